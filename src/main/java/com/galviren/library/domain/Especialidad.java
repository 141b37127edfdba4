/*
 * Models one specialty as read from JSON. Each @Expose field maps to the key named in its
 * @SerializedName, and the getters and setters only read and write those public fields. Values go
 * from the payload into fields with no validation and no derived state. LoginInfo keeps a list of
 * these and finds entries by nombre or KeyTerminoEspecialidad, and EspecialidadApp holds one in a
 * process-wide slot. Two helpers link display text and keys: getKeyNombre asks DynamicTranslate
 * for the key behind a value, and getKeyValue turns a key into an Android string resource.
 */
package com.galviren.library.domain;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * No constructor is declared, so Gson can use the implicit no-argument one. That lets field
 * initializers such as agendamientoActivo = false run before the JSON values are applied.
 */
public class Especialidad {

    /**
     * These two are primitive ints. When the payload omits MinutosAntelacionEntradaCita or
     * MinimoHorasAntesCancelar they stay 0, which cannot be told apart from an explicit 0.
     */
    @Expose
    @SerializedName("MinutosAntelacionEntradaCita")
    public int MinutosAntelacionEntradaCita;
    @Expose
    @SerializedName("MinimoHorasAntesCancelar")
    public int MinimoHorasAntesCancelar;

    /**
     * Both prices are kept as raw strings, unlike precioCita, which is a Double. Nothing here
     * parses or formats them.
     */
    @Expose
    @SerializedName("PrecioFonasa")
    public String PrecioFonasa;
    @Expose
    @SerializedName("PrecioHub")
    public String precioHub;

    public String getPrecioFonasa() {
        return PrecioFonasa;
    }

    public void setPrecioFonasa(String precioFonasa) {
        PrecioFonasa = precioFonasa;
    }

    public int getMinimoHorasAntesCancelar() {
        return MinimoHorasAntesCancelar;
    }

    public void setMinimoHorasAntesCancelar(int minimoHorasAntesCancelar) {
        MinimoHorasAntesCancelar = minimoHorasAntesCancelar;
    }

    /**
     * LoginInfo's getCurrentSpecialty, getVideoEsperaByName and getEspecialidadIzquierda compare
     * this with exact equals, while getVideoEsperaMedicinaGeneral compares it ignoring case. The
     * spelling and case in the payload therefore decide which entry matches.
     */
    @Expose
    @SerializedName("nombre")
    public String nombre;
    @Expose
    @SerializedName("imagen")
    public String imagen;
    @Expose
    @SerializedName("imagenSola")
    public String imagenSola;
    @Expose
    @SerializedName("imagenIntermedia")
    public String imagenIntermedia;
    /**
     * Spanish and English texts are held as separate fields, and nothing in this class picks one
     * of them by locale.
     */
    @Expose
    @SerializedName("introduccionES")
    public String introduccionES;
    @Expose
    @SerializedName("introduccionEN")
    public String introduccionEN;
    @Expose
    @SerializedName("requisitosES")
    public String requisitosES;
    @Expose
    @SerializedName("requisitosEN")
    public String requisitosEN;
    @Expose
    @SerializedName("paisSinPresencia")
    public String paisSinPresencia;
    /**
     * Boolean wrappers like this one are null when the key is absent. LoginInfo.isMedicinaGeneal
     * unboxes this one on a name match, and a null there throws NullPointerException.
     */
    @Expose
    @SerializedName("ondemandActivo")
    public Boolean ondemandActivo;

    /**
     * This is the only Boolean with an initializer, so it stays false rather than null when the
     * payload has no agendamientoActivo key.
     */
    @Expose
    @SerializedName("agendamientoActivo")
    public Boolean agendamientoActivo = false;
    /**
     * This is null when the key is absent.
     */
    @Expose
    @SerializedName("precioCita")
    public Double precioCita;
    @Expose
    @SerializedName("pagosCita")
    public String pagosCita;
    @Expose
    @SerializedName("citasDisponibles")
    public Integer citasDisponibles;
    @Expose
    @SerializedName("encuesta")
    public String encuesta;
    @Expose
    @SerializedName("encuestaES")
    public String encuestaES;
    @Expose
    @SerializedName("encuestaEN")
    public String encuestaEN;
    @Expose
    @SerializedName("grabar")
    public Boolean grabar;
    @Expose
    @SerializedName("videoEspera")
    public String videoEspera;
    /**
     * Schedule hours are stored as text exactly as received; no time parsing or range check
     * happens in this class.
     */
    @Expose
    @SerializedName("horaInicioAgendamiento")
    public String horaInicioAgendamiento;
    @Expose
    @SerializedName("horaFinAgendamiento")
    public String horaFinAgendamiento;
    @Expose
    @SerializedName("excluirFinSemanaAgendamiento")
    public Boolean excluirFinSemanaAgendamiento;
    @Expose
    @SerializedName("horario24HorasAgendamiento")
    public Boolean horario24HorasAgendamiento;
    /**
     * This is an Integer, so it is null when absent, and auto-unboxing it to int then throws
     * NullPointerException.
     */
    @Expose
    @SerializedName("duracionSlot")
    public Integer duracionSlot;
    @Expose
    @SerializedName("ofrecerPartirManana")
    public Boolean ofrecerPartirManana;
    @Expose
    @SerializedName("ofrecerPartirDe")
    public Integer ofrecerPartirDe;
    /**
     * The JSON key starts with a capital letter while the field does not, the same split as
     * precioHub and logoPartner.
     */
    @Expose
    @SerializedName("CitasProgramadasTransferibles")
    public Boolean citasProgramadasTransferibles;
    @Expose
    @SerializedName("horaInicioOnDemand")
    public String horaInicioOnDemand;
    @Expose
    @SerializedName("horaFinOnDemand")
    public String horaFinOnDemand;
    @Expose
    @SerializedName("excluirFinSemanaOnDemand")
    public Boolean excluirFinSemanaOnDemand;
    @Expose
    @SerializedName("horario24HorasOnDemand")
    public Boolean horario24HorasOnDemand;
    /**
     * LoginInfo.isEspecialidadesIntrosTutorials calls equals on this value, so an entry with a
     * null key throws NullPointerException there.
     */
    @Expose
    @SerializedName("KeyTerminoEspecialidad")
    public String KeyTerminoEspecialidad;
    @Expose
    @SerializedName("tuvoCitas")
    public Boolean tuvoCitas;
    @Expose
    @SerializedName("LogoPartner")
    public String logoPartner;
    @Expose
    @SerializedName("MostrarNombreDoctorSlots")
    public Boolean MostrarNombreDoctorSlots;
    @Expose
    @SerializedName("MostrarSlotsSoloMiServicio")
    public Boolean MostrarSlotsSoloMiServicio;
    /**
     * This field and MinutosAntelacionEntradaCita have no getter or setter and are reachable only
     * through the public field.
     */
    @Expose
    @SerializedName("PermitirAgendamientoSinSlot")
    public Boolean PermitirAgendamientoSinSlot;

    /**
     * This is the static counterpart of the instance getKeyNombre, for a name held outside an
     * Especialidad. Both delegate to DynamicTranslate.getKeyForValue and do no handling of their
     * own.
     */
    public static String getKeyNombre(String nombre) {
        return DynamicTranslate.getKeyForValue(nombre); //Obtiene la llave que equivale a un valor dada la información hasta ese momento del traducido dinámico.
    }

    /**
     * Resolves keyName to the text of the string resource with that name in the caller's package,
     * falling back to keyName itself. Any Exception in the lookup is swallowed, including one from
     * a null context. For example, a key with no matching resource comes back unchanged.
     */
    public static String getKeyValue(Context context, String keyName) {
        String keyValue = keyName;
        try {
            // getIdentifier returns 0 when no string resource has that name. getString(0) then
            // throws Resources.NotFoundException, which is caught below.
            int resId = context.getResources().getIdentifier(keyName, "string", context.getPackageName());
            keyValue = context.getResources().getString(resId);
        } catch (Exception e) {
            // Si no existe el recurso se devuelve la llave tal cual
        }
        return keyValue;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getImagenSola() {
        return imagenSola;
    }

    public void setImagenSola(String imagenSola) {
        this.imagenSola = imagenSola;
    }

    public String getImagenIntermedia() {
        return imagenIntermedia;
    }

    public void setImagenIntermedia(String imagenIntermedia) {
        this.imagenIntermedia = imagenIntermedia;
    }

    public String getLogoPartner() {
        return logoPartner;
    }

    public void setLogoPartner(String logoPartner) {
        this.logoPartner = logoPartner;
    }

    public String getIntroduccionES() {
        return introduccionES;
    }

    public void setIntroduccionES(String introduccionES) {
        this.introduccionES = introduccionES;
    }

    public String getIntroduccionEN() {
        return introduccionEN;
    }

    public void setIntroduccionEN(String introduccionEN) {
        this.introduccionEN = introduccionEN;
    }

    public String getRequisitosES() {
        return requisitosES;
    }

    public void setRequisitosES(String requisitosES) {
        this.requisitosES = requisitosES;
    }

    public String getRequisitosEN() {
        return requisitosEN;
    }

    public void setRequisitosEN(String requisitosEN) {
        this.requisitosEN = requisitosEN;
    }

    public String getPaisSinPresencia() {
        return paisSinPresencia;
    }

    public void setPaisSinPresencia(String paisSinPresencia) {
        this.paisSinPresencia = paisSinPresencia;
    }

    /**
     * This returns null when the payload left ondemandActivo out.
     */
    public Boolean getOndemandActivo() {
        return ondemandActivo;
    }

    public void setOndemandActivo(Boolean ondemandActivo) {
        this.ondemandActivo = ondemandActivo;
    }

    /**
     * This returns false rather than null for a payload without the key, because of the field
     * initializer. Passing null to the setter still makes it null.
     */
    public Boolean getAgendamientoActivo() {
        return agendamientoActivo;
    }

    public void setAgendamientoActivo(Boolean agendamientoActivo) {
        this.agendamientoActivo = agendamientoActivo;
    }

    public Double getPrecioCita() {
        return precioCita;
    }

    public void setPrecioCita(Double precioCita) {
        this.precioCita = precioCita;
    }

    public String getPagosCita() {
        return pagosCita;
    }

    public void setPagosCita(String pagosCita) {
        this.pagosCita = pagosCita;
    }

    public Integer getCitasDisponibles() {
        return citasDisponibles;
    }

    public void setCitasDisponibles(Integer citasDisponibles) {
        this.citasDisponibles = citasDisponibles;
    }

    public String getEncuesta() {
        return encuesta;
    }

    public void setEncuesta(String encuesta) {
        this.encuesta = encuesta;
    }

    public String getEncuestaES() {
        return encuestaES;
    }

    public void setEncuestaES(String encuestaES) {
        this.encuestaES = encuestaES;
    }

    public String getEncuestaEN() {
        return encuestaEN;
    }

    public void setEncuestaEN(String encuestaEN) {
        this.encuestaEN = encuestaEN;
    }

    public Boolean getGrabar() {
        return grabar;
    }

    public void setGrabar(Boolean grabar) {
        this.grabar = grabar;
    }

    public String getVideoEspera() {
        return videoEspera;
    }

    public void setVideoEspera(String videoEspera) {
        this.videoEspera = videoEspera;
    }

    public String getHoraInicioAgendamiento() {
        return horaInicioAgendamiento;
    }

    public void setHoraInicioAgendamiento(String horaInicioAgendamiento) {
        this.horaInicioAgendamiento = horaInicioAgendamiento;
    }

    public String getHoraFinAgendamiento() {
        return horaFinAgendamiento;
    }

    public void setHoraFinAgendamiento(String horaFinAgendamiento) {
        this.horaFinAgendamiento = horaFinAgendamiento;
    }

    public Boolean getExcluirFinSemanaAgendamiento() {
        return excluirFinSemanaAgendamiento;
    }

    public void setExcluirFinSemanaAgendamiento(Boolean excluirFinSemanaAgendamiento) {
        this.excluirFinSemanaAgendamiento = excluirFinSemanaAgendamiento;
    }

    public Boolean getHorario24HorasAgendamiento() {
        return horario24HorasAgendamiento;
    }

    public void setHorario24HorasAgendamiento(Boolean horario24HorasAgendamiento) {
        this.horario24HorasAgendamiento = horario24HorasAgendamiento;
    }

    public Integer getDuracionSlot() {
        return duracionSlot;
    }

    public void setDuracionSlot(Integer duracionSlot) {
        this.duracionSlot = duracionSlot;
    }

    public Boolean getOfrecerPartirManana() {
        return ofrecerPartirManana;
    }

    public void setOfrecerPartirManana(Boolean ofrecerPartirManana) {
        this.ofrecerPartirManana = ofrecerPartirManana;
    }

    public Integer getOfrecerPartirDe() {
        return ofrecerPartirDe;
    }

    public void setOfrecerPartirDe(Integer ofrecerPartirDe) {
        this.ofrecerPartirDe = ofrecerPartirDe;
    }

    public Boolean getCitasProgramadasTransferibles() {
        return citasProgramadasTransferibles;
    }

    public void setCitasProgramadasTransferibles(Boolean citasProgramadasTransferibles) {
        this.citasProgramadasTransferibles = citasProgramadasTransferibles;
    }

    public String getHoraInicioOnDemand() {
        return horaInicioOnDemand;
    }

    public void setHoraInicioOnDemand(String horaInicioOnDemand) {
        this.horaInicioOnDemand = horaInicioOnDemand;
    }

    public String getHoraFinOnDemand() {
        return horaFinOnDemand;
    }

    public void setHoraFinOnDemand(String horaFinOnDemand) {
        this.horaFinOnDemand = horaFinOnDemand;
    }

    public Boolean getExcluirFinSemanaOnDemand() {
        return excluirFinSemanaOnDemand;
    }

    public void setExcluirFinSemanaOnDemand(Boolean excluirFinSemanaOnDemand) {
        this.excluirFinSemanaOnDemand = excluirFinSemanaOnDemand;
    }

    public Boolean getHorario24HorasOnDemand() {
        return horario24HorasOnDemand;
    }

    public void setHorario24HorasOnDemand(Boolean horario24HorasOnDemand) {
        this.horario24HorasOnDemand = horario24HorasOnDemand;
    }

    public String getPrecioHub() {
        return precioHub;
    }

    public void setPrecioHub(String precioHub) {
        this.precioHub = precioHub;
    }

    /**
     * This uses this entry's nombre, so a null nombre is handed to the lookup as null.
     */
    public String getKeyNombre() {
        return DynamicTranslate.getKeyForValue(getNombre()); //Obtiene la llave que equivale a un valor dada la información hasta ese momento del traducido dinámico.
    }

    public String getKeyTerminoEspecialidad() {
        return KeyTerminoEspecialidad;
    }

    public void setKeyTerminoEspecialidad(String KeyTerminoEspecialidad) {
        this.KeyTerminoEspecialidad = KeyTerminoEspecialidad;
    }

    public Boolean getTuvoCitas() {
        return tuvoCitas;
    }

    public void setTuvoCitas(Boolean tuvoCitas) {
        this.tuvoCitas = tuvoCitas;
    }

    public Boolean getMostrarNombreDoctorSlots() {
        return MostrarNombreDoctorSlots;
    }

    public void setMostrarNombreDoctorSlots(Boolean mostrarNombreDoctorSlots) {
        MostrarNombreDoctorSlots = mostrarNombreDoctorSlots;
    }

    public Boolean getMostrarSlotsSoloMiServicio() {
        return MostrarSlotsSoloMiServicio;
    }

    public void setMostrarSlotsSoloMiServicio(Boolean mostrarSlotsSoloMiServicio) {
        MostrarSlotsSoloMiServicio = mostrarSlotsSoloMiServicio;
    }
}
