/*
 * Holds a patient id and a location country value as public fields.
 */
package com.galviren.library.domain;

public class CambioPaisRequest {
	public String idpaciente;
	public String pais_ubicacion;
}
