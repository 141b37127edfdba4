/*
 * Immutable request for validating one appointment for a patient, exposed both as public final
 * fields and through matching getters.
 */
package com.galviren.library.service.classes;

public class ValidacionesCitaPRequest {
    public final String idPaciente;
    public final String idCita;
    public final Boolean movil;
    public final String local;
    public final String recordtype;
    public final String browser;

    public ValidacionesCitaPRequest(String idPaciente, String idCita, Boolean movil, String local, String recordtype, String Browser) {
        this.idPaciente = idPaciente;
        this.idCita = idCita;
        this.movil = movil;
        this.local = local;
        this.recordtype = recordtype;
        this.browser = Browser;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    public String getIdCita() {
        return idCita;
    }

    /**
     * Returns the boxed movil, which is null if the caller passed null. Assigning the result to a
     * primitive boolean would then throw NullPointerException.
     */
    public Boolean isMovil() {
        return movil;
    }

    public String getLocal() {
        return local;
    }

    public String getRecordtype() {
        return recordtype;
    }

    public String getBrowser() {
        return browser;
    }
}
