/*
 * Country-specific login settings in public fields: password handling flags, username type and
 * ID-number validation data.
 */
package com.galviren.library.domain;

public class DatosLoginPaisResponse {
	public boolean MantenerCopiaPassword = false;
	public boolean PedirCorreoDatosAdicionales = false;
	public String pais;
	public String TipoUsername;
	public String ValidationExpressionCedula;
	public String LabelCedula;
	public int MaxLengthCedula;
	public boolean PasswordNumerico;
	public String InicialesPais;
	/**
	 * Empty string by default rather than null.
	 */
	public String CorreoSoporte = "";
}
