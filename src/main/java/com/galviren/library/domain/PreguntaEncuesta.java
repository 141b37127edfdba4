/*
 * Holds one survey question, with its order, text and the possible answers packed into a single
 * string.
 */
package com.galviren.library.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class PreguntaEncuesta implements Serializable {
    public String IDPregunta;
    public int Orden;
    public String Pregunta;
    public String Respuestas;
    public Boolean PreguntaConEscala;
    public Boolean isActual = false;

    public ArrayList<String> getRespuestasArrayList() {
		// Answers are split on " ** " with the surrounding spaces, so "Sí ** No" gives ["Sí",
		// "No"]. A null Respuestas throws here.
		ArrayList<String> arr = new ArrayList<String>(Arrays.asList(Respuestas.split(" \\*\\* ")));
    	return arr;
    }
}
