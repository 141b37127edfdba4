/*
 * Describes one appointment time slot for a doctor and specialty. All string fields start empty
 * and both flags start false, so unset strings are empty rather than null.
 */
package com.galviren.library.domain;

import java.io.Serializable;

public class SlotCitaProgramada implements Serializable {
    public String Id = "";
    public String IdCitaProgramada = "";
    public String DoctorId = "";
    public String Especialidad = "";
    public String Fecha = "";
    public String HoraInicio = "";
    public String HoraFin = "";
    public boolean Ocupado = false;
    public String Pais = "";
    public boolean ProgramadoPorOperaciones = false;

    public String NombreCompletoDoctor = "";
    public String NombreDoctor = "";

}
