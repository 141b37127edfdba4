/*
 * Immutable record of a patient's answer to a set of terms. The constructor stores its five
 * arguments unchanged and the getters return them. Nothing is validated, so null identifiers or
 * names pass through as given.
 */
package com.galviren.library.service.classes;

public class ProcessTerms {
    private final String idPaciente;
    private final String idTerminos;
    private final boolean aceptados;
    private final String nombre;
    private final String cedula;

    public ProcessTerms(String idPaciente, String idTerminos, boolean aceptados, String nombre, String cedula) {
        this.idPaciente = idPaciente;
        this.idTerminos = idTerminos;
        this.aceptados = aceptados;
        this.nombre = nombre;
        this.cedula = cedula;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    public String getIdTerminos() {
        return idTerminos;
    }

    public boolean isAceptados() {
        return aceptados;
    }

    public String getNombre() {
        return nombre;
    }

    public String getCedula() {
        return cedula;
    }
}
