/*
 * Pairs a file path with an appointment id; both are set by the constructor and have getters but
 * no setters.
 */
package com.galviren.library.domain;

public class EnvioFotoInfo {
    private String path;
    private String citaId;
    public EnvioFotoInfo(String path, String citaId) {
        this.path = path;
        this.citaId = citaId;
    }
    public String getCitaId() { return citaId; }
    public String getPath() { return path; }
}
