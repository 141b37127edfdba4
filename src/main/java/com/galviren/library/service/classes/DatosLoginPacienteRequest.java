/*
 * Immutable pair of domain and country strings, set in the constructor and read through getters.
 */
package com.galviren.library.service.classes;

public class DatosLoginPacienteRequest {

	private final String dominio;
	private final String pais;

	public DatosLoginPacienteRequest(String dominio, String pais) {

		this.dominio = dominio;
		this.pais = pais;

	}

	public String getDominio() {
		return dominio;
	}

	public String getPais() {
		return pais;
	}

}
