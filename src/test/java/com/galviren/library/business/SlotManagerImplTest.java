package com.galviren.library.business;

import static org.junit.Assert.assertEquals;

import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.SlotCitaProgramada;

import org.junit.Test;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** The slot rules ProgramarCitaActivity applies to the stand-in's free slots. */
public class SlotManagerImplTest {

    private static int offered(boolean fromTomorrow, int minutesAhead, LocalDateTime... slots) {
        Especialidad especialidad = new Especialidad();
        especialidad.ofrecerPartirManana = fromTomorrow;
        especialidad.ofrecerPartirDe = minutesAhead;
        ArrayList<SlotCitaProgramada> list = new ArrayList<>();
        for (LocalDateTime at : slots) {
            SlotCitaProgramada slot = new SlotCitaProgramada();
            slot.Fecha = at.toLocalDate().toString();
            slot.HoraInicio = at.format(DateTimeFormatter.ofPattern("HH:mm"));
            list.add(slot);
        }
        return SlotManagerImpl.getInstance().removeNotAvailableSlots(especialidad, list).size();
    }

    @Test
    public void slotsOfTheComingYearAreOfferedLikeOthersAhead() {
        LocalDateTime now = LocalDateTime.now();
        // from tomorrow: today's slot is held back, the coming New Year's Day is offered
        assertEquals(0, offered(true, 0, now.toLocalDate().atStartOfDay()));
        assertEquals(1, offered(true, 0, now.plusYears(1).withDayOfYear(1)));
        // an hour's notice: this time of day a year on is far ahead
        assertEquals(1, offered(false, 60, now.plusYears(1).plusMinutes(10)));
    }
}
