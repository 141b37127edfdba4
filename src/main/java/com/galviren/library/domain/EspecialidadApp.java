/*
 * Keeps a single Especialidad for the whole process in a singleton built eagerly by the static
 * initializer. setEspecialidad replaces the value and getEspecialidad reads it; it is null until
 * the first set.
 */
package com.galviren.library.domain;

public class EspecialidadApp {

    private static EspecialidadApp instance;

    static {
        try {
            instance = new EspecialidadApp();
        } catch (Exception e) {
            throw new RuntimeException("Exception occured in creating singleton instance");
        }
    }

    private Especialidad especialidad;


    private EspecialidadApp() {
    }

    public static EspecialidadApp getInstance() {
        return instance;
    }

    public Especialidad getEspecialidad() {
        return instance.especialidad;
    }

    public void setEspecialidad(Especialidad especialidadData) {
        instance.especialidad = especialidadData;
    }

}
