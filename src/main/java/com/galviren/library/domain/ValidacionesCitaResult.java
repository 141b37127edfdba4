/*
 * Collects the checks made before an appointment: charge amount and currency, survey questions,
 * required steps and linked patient data. Its parameters and messages are plain strings.
 */
package com.galviren.library.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class ValidacionesCitaResult implements Serializable {
    public String IdCitaProgramada;
    public String Monto;
    public String Producto;
    public double Tasa;
    public String MonedaOriginal;
    public double MontoOriginal;
    public String Moneda;
    public String Especialidad;
    public boolean Cobrar;

	public boolean IrACita;
    public boolean CompletarDatosCita;

    public boolean EvitarCambiosDatosAdicionales;
	public ArrayList<PreguntaEncuesta> EncuestaM;
	public boolean ExigirTerminos;

	public String idPacienteCitaP;
	public String idCitaP;
	public PatientService patientService;

	public CitaProgramada citaProgramada;
	/**
	 * Starts as false, so it is never null unless assigned.
	 */
	public Boolean isDependent = false;

    public String Parametros;
    /**
     * "a;b" gives ["a", "b"]. A null Parametros gives a one-element array holding null, so index 0
     * always exists.
     */
    public String[] getParametros() {
        if (this.Parametros != null)
            return this.Parametros.split(";");
        else
            return new String[1];
    }

	 public String MensajeIntermedio;
	public String ParamsIntermedio;

	public String Mensaje;


}
