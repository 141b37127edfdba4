/*
 * Mutable bag of public fields for validating a scheduled appointment, filled field by field by
 * callers. Unset strings are null and movil defaults to false.
 */
package com.galviren.library.service.classes;

public class ValidarCitaProgramada {
    public Cita_Agendada__c nCitaA;
    public String idpaciente_user;
    public String idpaciente_cita;
    public String idservicio;
    public String pais;
    public String local;
    public String recordtype;
    public String codigo;
    public String idcitap;
    public String idslot;
    public String especialidad;
    public String browser;
    public boolean movil;
}
