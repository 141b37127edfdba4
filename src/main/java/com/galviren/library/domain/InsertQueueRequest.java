/*
 * Request body for adding a queue entry, built as public fields that the caller fills in. The
 * object fields, including the Double vital-sign readings, start null until assigned.
 */
package com.galviren.library.domain;

public class InsertQueueRequest {

	public String idpaciente;
	public String idcontacto;
	public String recordType;
	public String idservicio;
	public String idcita_agendada;
	public String local;
	public String pais;
	public String token_control_calidad;
	public String token_doctor;
	public String tokbox_id;
	public String token_paciente;
	public Double temperatura;
	public String factura;
	public String dispositivo;
	public String presion;
	public Double frecuencia_cardiaca;
	public Double peso;
	public Boolean flag_ptosalud;
	public Double glicemia;
	public Integer minutos_paciente;
	public String especialista;
	public String browser;
	/**
	 * isMobile is the only primitive field in this class, so it defaults to false instead of null
	 * when never set.
	 */
	public boolean isMobile;
	public String ip;
	public String user_agent;
	public String device_token;
	public String orden_servicio;
	public String appId;

	public InsertQueueRequest() {
		super();
	}

}
