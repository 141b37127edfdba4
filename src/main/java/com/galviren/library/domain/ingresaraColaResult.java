/*
 * Holds the reply to joining a patient queue: queue id, session token, session id and wait time as
 * text.
 */
package com.galviren.library.domain;

public class ingresaraColaResult {
    public String idFilaPacientes;
    public Boolean AbrirSeguimiento;
    public String Token;
    public String SessionId;
    public String TiempoEspera;
	public String Minutos;
}
