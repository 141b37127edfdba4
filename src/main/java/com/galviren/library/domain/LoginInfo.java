/*
 * Carries the signed-in user's profile, plan, branding and feature flags, plus the list of
 * specialties. Fields initialized to "" read as empty text until filled; the other object fields
 * start null. The helpers search especialidades by name or key. isEspecialidadesIntrosTutorials,
 * isMedicinaGeneal and getCurrentSpecialty iterate it without a null check, while the two video
 * lookups return "" for a null or empty list.
 */
package com.galviren.library.domain;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class LoginInfo {

	public String nombreUsuario = "";
	public String emailSoporte = "";
	public String fechaNacimiento = "";
	public String sexo;
	public String telefono;
	public String edad;
	public boolean chat = false;
	public String idTerminos = "";
	public boolean aceptoTerminos;
	public String apellido;
	public Double Peso;
	public Double Altura;
	public boolean Diabetico;
	public boolean Hipertenso;
	public boolean Fuma;
	public boolean AccesoMisCitas;
	public boolean AccesoVITALS;
	public boolean Nutricontigo;
	public boolean AccesoVCsinWifi = false;
	public boolean SugerenciaEspecialidades;
	public String nombreMetodoPago;
	public String IdMetodoPago;
	public boolean PasswordNumerico;
	public boolean TomaMedicamentosPresion;

	public String plan = "";
	public String nombrePlan = "";
	public String clasePlan;

	public String empresa = "";
	public String cliente = "";
	public int TimeoutSalesforce;
	public int MaxLengthCedula;
	public String idioma = "";

	public List<Especialidad> especialidades;
	public ArrayList<PreguntaEncuesta> Encuesta;
	public boolean CitasProgramadasTransferibles;
	public boolean AccesoVCApp;

	public String Mensaje;
	public double precioCitasAdicionales;
	public boolean MostrarHoraMilitar;
	public boolean CitaMedipunto = false;
	public boolean excluirFinSemana;
	public String horaInicio;
	public String horaFin;
	public String URLVideoDemo = "";
	public boolean PermitirAutoLogin = false;
	public String EspecialidadIzquierda;
	public boolean AutoLogout;
    public String moneda;
    public String dominioPago;

	public String dominioPrincipal = "";
	public String logoPrincipal = "";
	public String logoSecundario = "";
	public String PoweredBy = "";
	public String timezone;
	
	/**
	 * These images are transient, so Gson's default settings skip them; they stay null after
	 * deserialization until set in code.
	 */
	public transient Bitmap logoPrincipalImage;
	public transient Bitmap logoSecundarioImage;
	public transient Bitmap PoweredByImage;

	public boolean PedirRatingApp = false;

	public String Token = "";

	public String URLBannerReembolso;
	public String PlanRegistro;

	public String Local;
	public String ModoVC;

	public String pais;

	public String Aseguradora;
	public String ExternalID;

	public String LabelCedula;
    public String ValidationExpressionCedula;
    public Boolean PedirCedula;
	public boolean PermitirRegistroPacientes;

	public Boolean InAppSupportActivo;
	public Boolean MantenerCopiaPassword;
	public boolean changePassword;
	public boolean TwoFA;
	public String TwoFAPor;
	public String TipoUsername;
	public boolean SuprimirHome;
	public String inicialesPais;
	public String Recordtype;
    public boolean PermitirEscogerDependiente;
    public boolean PermitirRegistrarOtroDependiente;
	public String Notificaciones;

	public String Parametros;
	public String credencial5;
	public boolean PedirCorreoDatosAdicionales;

	public String partner = "";
	public String cadenaSSOMovil = "";
	public boolean AccesoListadoEspecialidades;
	public boolean LocalActivo;
	public String PrecioHome;

	public String correo;
	public String orientacion;

	public String encuesta;
	public String title;
	public String idPaciente;
	public String nombre;
	public String servicio;
	public String cedula;
	public String idPagoServicio;
	public String idServicio;
	


	/**
	 * Splits Parametros on semicolons: "a;b" gives {"a","b"}. String.split drops trailing empty
	 * parts, so "a;b;" gives the same two items. A null Parametros yields a one-element array
	 * whose element is null.
	 */
	public String[] getParametros() {
			if ( this.Parametros != null ) return this.Parametros.split(";");
			else return new String[1];
	}

	public void setParametros(String parametros) {
        this.Parametros = parametros;
	}

	/**
	 * Checks every entry without breaking early and returns true if any KeyTerminoEspecialidad
	 * equals "Doctor", case-sensitive.
	 */
	public boolean isEspecialidadesIntrosTutorials() {
		boolean result = false;
		for (Especialidad esp : especialidades) {
			if (esp.getKeyTerminoEspecialidad().equals("Doctor")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns true when an entry is named exactly "Medicina General" and has ondemandActivo true.
	 * Case matters here, unlike getVideoEsperaMedicinaGeneral.
	 */
	public boolean isMedicinaGeneal() {
		Boolean result = false;
		for(Especialidad esp: especialidades) {
			if(esp.getNombre().equals("Medicina General") && esp.getOndemandActivo() )
				result = true;
		}
		return result;
	}

	/**
	 * A null part becomes one space before the join. So nombre "A" with apellido null gives "A"
	 * followed by two spaces, and both null gives three spaces.
	 */
	public String getNombreCompleto(){
		String fNombre =(nombre==null) ? " " : nombre;
		String fApellido =(apellido==null) ? " " : apellido;

		return fNombre+" "+fApellido;
	}

	/**
	 * Matches the name ignoring case and keeps looping, so the last matching entry's videoEspera
	 * wins. It returns "" when nothing matches, but null if the match has no video.
	 */
	public String getVideoEsperaMedicinaGeneral(){
		String videoEspera="";

		if(especialidades!=null && especialidades.size()>0){
			for(Especialidad esp: especialidades) {
				if(esp.getNombre().toLowerCase().equals("medicina general")){
					videoEspera=esp.getVideoEspera();
				}
			}
		}
		return videoEspera;
	}

	/**
	 * Uses an exact match and breaks on the first hit, so the first matching entry wins.
	 */
	public String getVideoEsperaByName(String nombreEsp){
		String videoEspera="";


		if(especialidades!=null && especialidades.size()>0){
			for(Especialidad esp: especialidades) {
				if(esp.getNombre().equals(nombreEsp)){
					videoEspera=esp.getVideoEspera();
					break;
				}
			}
		}
		return videoEspera;
	}

	/**
	 * Returns the entry whose nombre equals EspecialidadIzquierda. It returns null when that field
	 * is null, empty or unmatched; the list is touched only when the field is non-empty.
	 */
	public Especialidad getEspecialidadIzquierda(){
		Especialidad specialtySide = new Especialidad();
		if(EspecialidadIzquierda!=null && !EspecialidadIzquierda.equals("")){
			for(Especialidad esp: especialidades){
				if(esp.nombre.equals(EspecialidadIzquierda))
					return esp;
			}
		}
		return null;
	}

	/**
	 * Returns the first entry whose nombre exactly equals specialtySelected, or null.
	 * especialidades must be non-null.
	 */
	public Especialidad getCurrentSpecialty(String specialtySelected){ //Aquí llega el nombre de la especialidad
		for(Especialidad esp: especialidades){
			if(esp.nombre.equals(specialtySelected))
				return esp;
		}
		return null;
	}

	public LoginInfo() {
		super();
	}
}
