/*
 * Immutable support request raised from the app: the constructor stores the eight strings it
 * receives and each getter returns one of them unchanged. Nothing is validated or trimmed, so
 * empty or null values reach readers exactly as given.
 */
package com.galviren.library.service.classes;

public class SolicitudSoporteApp {
    private final String dominio;
    private final String idPaciente;
    private final String telefono;
    private final String caso;
    private final String local;
    private final String recordtype;
    private final String plataforma;
    private final String pantalla;

    public SolicitudSoporteApp(String dominio, String idPaciente, String telefono, String caso,
                               String local, String recordtype, String plataforma, String pantalla) {
        this.dominio = dominio;
        this.idPaciente = idPaciente;
        this.telefono = telefono;
        this.caso = caso;
        this.local = local;
        this.recordtype = recordtype;
        this.plataforma = plataforma;

        // Every field is final, so each must be assigned here. A field added to this class needs
        // its own assignment in the constructor or the class will not compile.
        this.pantalla = pantalla;
    }

    public String getDominio() {
        return dominio;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCaso() {
        return caso;
    }

    public String getLocal() {
        return local;
    }

    public String getRecordtype() {
        return recordtype;
    }

    public String getPlataforma() {
        return plataforma;
    }

    public String getPantalla() {
        return pantalla;
    }
}
