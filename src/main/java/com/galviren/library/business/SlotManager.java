/*
 * Filters appointment slots by date and time, using two settings of the selected specialty:
 * whether bookings start tomorrow, and how far ahead a slot must be to be offered today.
 */
package com.galviren.library.business;

import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.SlotCitaProgramada;

import java.util.ArrayList;

public interface SlotManager {
    abstract public boolean canBeShownToday(SlotCitaProgramada slot, Especialidad especialidad);

    abstract public ArrayList<SlotCitaProgramada> removeNotAvailableSlots(Especialidad especialidadSeleccionada, ArrayList<SlotCitaProgramada> listaSlotCitaSF);

    abstract public boolean canShowSlotsStartingTomorrow(Especialidad especialidadSeleccionada);

    abstract public boolean isSlotForTomorrow(SlotCitaProgramada slot);
}
