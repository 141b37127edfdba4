/*
 * Immutable holder for a device activation request: domain, device id, an activation flag, device
 * model, operating system, version and device token. Every value is set once in the constructor
 * and read through getters, so changing any value means building a new instance. The constructor
 * parameter device_token is stored in the field deviceToken.
 */
package com.galviren.library.service.classes;

public class ActivateMedipuntoStructure {
	private final String dominio;
	private final String idDispositivo;
	private final boolean activar;
	private final String modeloDispositivo;
	private final String sistemaOperativo;
	private final String version;
	private final String deviceToken;

	public ActivateMedipuntoStructure(String dominio, String idDispositivo,
			boolean activar, String modeloDispositivo, String sistemaOperativo,
			String version, String device_token) {
		this.dominio = dominio;
		this.idDispositivo = idDispositivo;
		this.activar = activar;
		this.modeloDispositivo = modeloDispositivo;
		this.sistemaOperativo = sistemaOperativo;
		this.version = version;
		this.deviceToken = device_token;
	}

	public boolean isActivar() {
		return activar;
	}

	public String getDominio() {
		return dominio;
	}

	public String getIdDispositivo() {
		return idDispositivo;
	}

	public String getModeloDispositivo() {
		return modeloDispositivo;
	}

	public String getSistemaOperativo() {
		return sistemaOperativo;
	}

	public String getVersion() {
		return version;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

}
