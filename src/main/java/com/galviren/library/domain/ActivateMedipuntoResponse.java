/*
 * Public-field data object grouping identifiers, login and registration flags, country and
 * ID-number validation settings, and language, with no behaviour of its own.
 */
package com.galviren.library.domain;

public class ActivateMedipuntoResponse {

	/**
	 * Defaults to an empty string rather than null, while the other String fields stay null until
	 * assigned.
	 */
	public String URLVideoDemo = "";
	public String DominioServicio;
	public String nombre;
	public String idMedipunto;
	public String orientacion;
		public boolean permitirRegistroPacientes;
		public boolean PermitirAutoLogin = false;
		public boolean MantenerCopiaPassword = false;
		public boolean PedirCorreoDatosAdicionales = false;
		public boolean autologout;
		public boolean PasswordNumerico;
		/**
		 * Boxed Boolean, so unlike the primitive flags it can be null when never set, and unboxing
		 * it in that state throws.
		 */
		public Boolean InAppSupportActivo;
		public String planRegistro;
		public String recordType;
		public String pais;
		public String TipoUsername;
		public String ValidationExpressionCedula;
		public String LabelCedula;
		public String InicialesPais;
		public String Idioma;
	public int MaxLengthCedula;
	public String modoVC;
	public boolean PermitirCambioIdiomaLogin;
	
}
