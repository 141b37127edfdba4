/*
 * Carries every field of a payment update as public values. All of them are strings except the
 * account flag, so amounts travel as text.
 */
package com.galviren.library.domain;

public class UpdatePaymentRequest {
    public String idpago;
    public String idcitaprogramada;
    public String tranid;
    public String idmetodopago;
    public String monto;
    public String moneda;
    public String razon;
    public String origen;
    public boolean userhasaccount;
	public String ip;
	public String status_pago;
	public String parent_tranid;
	public String codigo_autorizacion;
	public String pasarela_id;
	public String idcita;
	public String paymenttype;
	public String digitos_tarjeta;
}
