/*
 * Serializable notification record with twelve string fields, each initialized to "" so an
 * unfilled field reads as empty rather than null. Only idPaciente and idNotification have
 * accessors. No serialVersionUID is declared, so the JVM computes one from the class shape, and
 * adding or removing fields makes copies serialized earlier fail to deserialize.
 */
package com.galviren.library.domain;

import java.io.Serializable;

public class Notification implements Serializable {

    public String idNotification = "";
    public String idPaciente = "";
    public String tituloNotificacion = "";
    public String notificacionDetalle = "";
    public String urlImagen = "";
    public String callToAction = "";
    public String labelCallToAction = "";
    public String urlCallToAction = "";
    public String notificacionLeida = "";
    public String mensajeCompuesto = "";
    public String notificacionFecha = "";
    public String textoLargo = "";

    public String getIdPaciente() {
        return idPaciente;
    }

    public void setIdPaciente(String idPaciente) {
        this.idPaciente = idPaciente;
    }

    public String getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(String idNotification) {
        this.idNotification = idNotification;
    }

    public Notification() {
        super();
    }
}
