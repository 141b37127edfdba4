/*
 * Process-wide holder for the current survey: a question list and the EncuestaData it belongs to,
 * both in static fields. Setters replace the stored references and getters return them as they
 * are, so callers share the same list. Both are null until first set.
 */
package com.galviren.library.domain;

import java.util.ArrayList;

public class EncuestaApp {

    /**
     * Created in the static block when the class loads; it carries no data, since all the state is
     * static.
     */
    private static EncuestaApp instance = null;
    private static ArrayList<PreguntaEncuesta> encuestaArrayList;
    private static EncuestaData encuestaData;

    private EncuestaApp() {
    }

    static {
        try {
                instance = new EncuestaApp();
        } catch (Exception e) {
                throw new RuntimeException("Exception occured in creating singleton instance");
        }
    }

    public static EncuestaApp getInstance() {
        return instance;
    }

    public static ArrayList<PreguntaEncuesta> getEncuestaArrayList() {
        return encuestaArrayList;
    }

    public static void setEncuestaArrayList(ArrayList<PreguntaEncuesta> encuestaArrayList) {
        EncuestaApp.encuestaArrayList = encuestaArrayList;
    }

    public static EncuestaData getEncuestaData() {
        return encuestaData;
    }

    public static void setEncuestaData(EncuestaData encuestaData) {
        EncuestaApp.encuestaData = encuestaData;
    }
}
