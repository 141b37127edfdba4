/*
 * Holds one notification's data as plain string fields, each read and written through a matching
 * getter and setter with no checks or conversion. Every field starts as an empty string, so a
 * getter returns null only after its setter was given null. Read state, date and call-to-action
 * data are also kept as text, so callers must interpret those values themselves.
 */
package com.galviren.library.domain.store;

import com.galviren.library.store.BaseModel;

public class ConfigurateNotificacion extends BaseModel {
    /**
     * Each setter stores its argument as given. Nothing trims, validates or ties one field to
     * another, so the call-to-action label and URL can be set independently of callToAction.
     */
    public String idNotification = "";
    public String idPaciente = "";
    public String tituloNotificacion = "";
    public String notificacionDetalle = "";
    public String urlImagen = "";
    public String callToAction = "";
    public String labelCallToAction = "";
    public String urlCallToAction = "";
    /**
     * Kept as text rather than a boolean; whatever string a caller stores is returned unchanged by
     * getNotificacionLeida.
     */
    public String notificacionLeida = "";
    public String mensajeCompuesto = "";
    /**
     * Also plain text; no date format is applied or checked here.
     */
    public String notificacionFecha = "";
    public String textoLargo = "";

    public String getIdNotification() {
        return idNotification;
    }

    public void setIdNotification(String idNotification) {
        this.idNotification = idNotification;
    }

    public String getIdPaciente() {
        return idPaciente;
    }

    public void setIdPaciente(String idPaciente) {
        this.idPaciente = idPaciente;
    }

    public String getTituloNotificacion() {
        return tituloNotificacion;
    }

    public void setTituloNotificacion(String tituloNotificacion) {
        this.tituloNotificacion = tituloNotificacion;
    }

    public String getNotificacionDetalle() {
        return notificacionDetalle;
    }

    public void setNotificacionDetalle(String notificacionDetalle) {
        this.notificacionDetalle = notificacionDetalle;
    }

    public String getUrlImagen() {
        return urlImagen;
    }

    public void setUrlImagen(String urlImagen) {
        this.urlImagen = urlImagen;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public String getLabelCallToAction() {
        return labelCallToAction;
    }

    public void setLabelCallToAction(String labelCallToAction) {
        this.labelCallToAction = labelCallToAction;
    }

    public String getUrlCallToAction() {
        return urlCallToAction;
    }

    public void setUrlCallToAction(String urlCallToAction) {
        this.urlCallToAction = urlCallToAction;
    }

    public String getNotificacionLeida() {
        return notificacionLeida;
    }

    public void setNotificacionLeida(String notificacionLeida) {
        this.notificacionLeida = notificacionLeida;
    }

    public String getMensajeCompuesto() {
        return mensajeCompuesto;
    }

    public void setMensajeCompuesto(String mensajeCompuesto) {
        this.mensajeCompuesto = mensajeCompuesto;
    }

    public String getNotificacionFecha() {
        return notificacionFecha;
    }

    public void setNotificacionFecha(String notificacionFecha) {
        this.notificacionFecha = notificacionFecha;
    }

    public String getTextoLargo() {
        return textoLargo;
    }

    public void setTextoLargo(String textoLargo) {
        this.textoLargo = textoLargo;
    }
}
