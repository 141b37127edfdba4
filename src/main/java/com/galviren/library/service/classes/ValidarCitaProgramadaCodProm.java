/*
 * Holds the same appointment data as ValidarCitaProgramada plus ip and orden_servicio; cloneClass
 * builds one of these from the other.
 */
package com.galviren.library.service.classes;

public class ValidarCitaProgramadaCodProm {
    public Cita_Agendada__c nCitaA;
    public String idpaciente_user;
    public String idpaciente_cita;
    public String idservicio;
    public String pais;
    /**
     * Starts as an empty string rather than null. cloneClass leaves it at this default because the
     * source type has no ip field.
     */
    public String ip = "";
    public String local;
    public String recordtype;
    public String orden_servicio = "";
    public String codigo;
    public String idcitap;
    public String especialidad;
    public String browser;
    public boolean movil;

    /**
     * Copies field by field into a new instance. nCitaA is copied as a reference, so both objects
     * share one Cita_Agendada__c. The source's idslot has no counterpart here and is dropped, and
     * a null argument throws NullPointerException on the first read.
     */
    public static ValidarCitaProgramadaCodProm cloneClass(ValidarCitaProgramada _ValidarCitaProgCodProm){
        ValidarCitaProgramadaCodProm _returnAux= new ValidarCitaProgramadaCodProm();
        _returnAux.nCitaA=_ValidarCitaProgCodProm.nCitaA;
        _returnAux.idpaciente_user=_ValidarCitaProgCodProm.idpaciente_user;
        _returnAux.idpaciente_cita=_ValidarCitaProgCodProm.idpaciente_cita;
        _returnAux.idservicio=_ValidarCitaProgCodProm.idservicio;
        _returnAux.pais=_ValidarCitaProgCodProm.pais;
        _returnAux.movil=_ValidarCitaProgCodProm.movil;
        _returnAux.local=_ValidarCitaProgCodProm.local;
        _returnAux.recordtype=_ValidarCitaProgCodProm.recordtype;
        _returnAux.codigo=_ValidarCitaProgCodProm.codigo;
        _returnAux.idcitap=_ValidarCitaProgCodProm.idcitap;
        _returnAux.especialidad=_ValidarCitaProgCodProm.especialidad;
        _returnAux.browser=_ValidarCitaProgCodProm.browser;
        return _returnAux;
    }
}
