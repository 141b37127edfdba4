/*
 * Holds the values of a log request as public, mutable fields. No constructor logic or initializer
 * sets them, so every field, including the Boolean cookies, starts null.
 */
package com.galviren.library.domain;

public class InsertLogRequest {

	public String ip;
	public String browser;
	public String user_agent;
	public String idaccount;
	public String idcontacto;
	public String nombre_de_usuario;
	public String busqueda_por;
	public String termino_busqueda;
	public String nacionalidad;
	public String resultado_log;
	public String cedula;
	public String accion;
	public String idpaciente;
	public String datos_paciente;
	public String iduser;
	public Boolean cookies;
	public String URL;
	public String num_factura;
	public String from_interfaz;
	public String datos_nuevo_paciente;

	public InsertLogRequest() {
		super();
	}
}
