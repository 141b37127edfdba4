/*
 * Implements the slot filtering as one shared instance, comparing each slot's date and start time
 * with the device clock. Slot dates are split on "-" as year, month and day, and start times on
 * ":" as hours and minutes. Months from both sides become one index, year times 12 plus month, so
 * months compare across year boundaries. The filter applies one of two rules to every slot, chosen
 * by the specialty's flag.
 */
package com.galviren.library.business;

import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.SlotCitaProgramada;

import java.util.ArrayList;
import java.util.Calendar;

public class SlotManagerImpl implements SlotManager {
    /**
     * Created once when the class loads; the private constructor leaves getInstance as the only
     * way to get it.
     */
    private static SlotManager slotManagerInstance = new SlotManagerImpl();

    public static SlotManager getInstance() {
        return slotManagerInstance;
    }

    private SlotManagerImpl() {
    }

    @Override
    public ArrayList<SlotCitaProgramada> removeNotAvailableSlots(Especialidad especialidadSeleccionada, ArrayList<SlotCitaProgramada> listaSlotCitaSF) {
        ArrayList<SlotCitaProgramada> aux = new ArrayList<>();
        for (SlotCitaProgramada slot: listaSlotCitaSF) {
            if (canShowSlotsStartingTomorrow(especialidadSeleccionada)) {
                if (isSlotForTomorrow(slot)) {
                    aux.add(slot);
                }
            }
            else if (canBeShownToday(slot,especialidadSeleccionada)) {
                aux.add(slot);
            }
        }

        return aux;
    }

    @Override
    public boolean canShowSlotsStartingTomorrow(Especialidad especialidad) {
        return especialidad.ofrecerPartirManana;
    }

    @Override
    public boolean isSlotForTomorrow(SlotCitaProgramada slot) {
        // A slot in a later month is tomorrow or later. In the same month its day must be after
        // today's: month index 100 and day 15 now against a slot dated day 16 gives true, against
        // day 15 gives false.
        boolean isSlotForTomorrow = true;
        if (getCurrentMonth() >= getSlotMonth(slot)) {
            if (getCurrentMonth() != getSlotMonth(slot) || getCurrentDay() >= getSlotDay(slot)) {
                isSlotForTomorrow = false;
            }
        }

        return isSlotForTomorrow;
    }

    @Override
    public boolean canBeShownToday(SlotCitaProgramada slot, Especialidad especialidad) {
        int iOfrecerPartirDe = especialidad.ofrecerPartirDe;
        if (getCurrentMonth() == getSlotMonth(slot)) {
            if (getCurrentDay() == getSlotDay(slot)) {
                // The gap is in minutes since midnight. For a slot at 10:30 (630) with the time
                // now 9:45 (585), the gap is 45: hidden if ofrecerPartirDe is 60, shown if it is
                // 30. A slot already past today has a negative gap.
                if (getSlotTimeInMinutes(slot) - getCurrentTimeInMinutes(getCurrentHourInMinutes(getCurrentHour()), getCurrentMinutes()) < iOfrecerPartirDe) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getCurrentDay() {
        Calendar now = Calendar.getInstance();
        int iCurrentDay = now.get(Calendar.DAY_OF_MONTH);
        return iCurrentDay;
    }

    private int getCurrentMonth() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, so the 1 puts them on the same scale as the month written in
        // the slot's date.
        return now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1; // since calendar month is 0-indexed; counted with the year, so January follows December
    }

    private int getSlotDay(SlotCitaProgramada slot) {
        return Integer.parseInt(slot.Fecha.split("-")[2]);
    }

    private int getSlotMonth(SlotCitaProgramada slot) {
        return Integer.parseInt(slot.Fecha.split("-")[0]) * 12 + Integer.parseInt(slot.Fecha.split("-")[1]);
    }

    private int getCurrentHour() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY);
    }

    private int getCurrentMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.MINUTE);
    }

    private int getSlotTimeInMinutes(SlotCitaProgramada slot) {
        String horaAsArray[] = slot.HoraInicio.split(":");
        // "10:30" gives 10 * 60 + 30 = 630.
        return Integer.parseInt(horaAsArray[0])*60 + Integer.parseInt(horaAsArray[1]);

    }

    private int getCurrentHourInMinutes(int hour) {
        return hour*60;
    }

    private int getCurrentTimeInMinutes(int hourInMinutes, int minutes) {
        return hourInMinutes + minutes;
    }
}
