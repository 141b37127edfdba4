/*
 * Pair of patient id and appointment id, stored by EncuestaApp next to the survey questions.
 */
package com.galviren.library.domain;

public class EncuestaData {
    public String idPaciente;
    public String idCita;
}
