/*
 * Immutable set of inputs for validating an appointment request. The constructor stores thirteen
 * values unchanged, and each is readable as a public final field and, for most, through a getter.
 * Nothing is checked, so nulls pass through.
 */
package com.galviren.library.service.classes;

public class ValidacionesCitaRequest {
    public final String idPacienteUser;
    public final String idPacienteCita;
    public final String idServicio;
    public final String pais;
    public final String ip;
    public final String local;
    public final String recordType;
    public final Boolean movil;
    public final String ordenServicio;
    public final String codigo;
    public final String browser;
    public final String especialidad;
    /**
     * Has no getter, so callers read this boxed value straight from the field. It may be null, and
     * unboxing a null throws NullPointerException.
     */
    public final Boolean nocobrar_forzado;

    public String getBrowser() {
        return browser;
    }

    public ValidacionesCitaRequest(String idPacienteUser, String idPacienteCita, String idServicio, String pais,
                                   String ip, String local, String recordType, Boolean movil, String ordenServicio,
                                   String codigoPromocional, String Browser, String Especialidad, Boolean nocobrar_forzado) {
        this.idPacienteUser = idPacienteUser;
        this.idPacienteCita = idPacienteCita;
        this.idServicio = idServicio;
        this.pais = pais;
        this.ip = ip;
        this.local = local;
        this.recordType = recordType;
        this.movil = movil;
        this.ordenServicio = ordenServicio;
        // The constructor parameter codigoPromocional is what lands in codigo, so getCodigo
        // returns that argument.
        this.codigo = codigoPromocional;
        this.browser = Browser;
        this.especialidad = Especialidad;
        this.nocobrar_forzado = nocobrar_forzado;
    }

    public String getIdPacienteCita() {
        return idPacienteCita;
    }

    public String getIdPacienteUser() {
        return idPacienteUser;
    }

    public String getIdServicio() {
        return idServicio;
    }

    public String getIp() {
        return ip;
    }

    public String getLocal() {
        return local;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getOrdenServicio() {
        return ordenServicio;
    }

    public String getPais() {
        return pais;
    }

    public String getRecordType() {
        return recordType;
    }

    /**
     * Returns the boxed flag as given, null included, rather than defaulting it to false.
     */
    public Boolean isMovil() {
        return movil;
    }

    public String getEspecialidad() {
        return especialidad;
    }
}
