/*
 * Carries payment-insert data as public fields, all null until assigned. monto is text while
 * tasa_cambio is a Double and actualizar_tasa a Boolean; no numeric conversion happens here.
 */
package com.galviren.library.domain;

public class InsertPaymentRequest {

	public String idpaciente;
	public String idcitaprogramada;
	public String record_type;
	public String local;
	public String dominio;
	public String status_pago;
	public String producto;
	public String monto;
	public String moneda;
	public String idmetodopago;
	public String pais;
	public String idcita;
	public String idplan;
	public String especialidad;
	public String idcodpac;
	public String ip;
	public Double tasa_cambio;
	public String iddoctor;
	public String segunda_moneda;
	public Boolean actualizar_tasa;

	public InsertPaymentRequest() {
		super();
	}
}
