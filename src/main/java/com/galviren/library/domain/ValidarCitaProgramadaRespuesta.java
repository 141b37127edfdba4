/*
 * Holds the reply to an appointment validation: charge amount and currency, a main message and an
 * intermediate message, each with its own semicolon-separated parameters, plus optional new login
 * data.
 */
package com.galviren.library.domain;

public class ValidarCitaProgramadaRespuesta {
    public String IdCitaProgramada;
    public double Monto;
    public String Producto;
    public double Tasa;
    public String MonedaOriginal;
    public Double MontoOriginal;
    public String Moneda;
    public String Mensaje;
    public boolean Cobrar;

	public String ParamsIntermedio;
	public String MensajeIntermedio;

    public String Parametros;
    public String[] getParametros() {
        if (this.Parametros != null)
            return this.Parametros.split(";");
        else
            return new String[1];
    }

    /**
     * Splits ParamsIntermedio the same way as getParametros, so "x;y" gives ["x", "y"].
     */
    public String[] getParametrosIntermedios() {
        if (this.ParamsIntermedio != null)
            return this.ParamsIntermedio.split(";");
        else
            return new String[1];
    }

	/**
	 * Returns null when nuevoLoginInfo is null, and also if reading its data throws.
	 */
	public LoginInfo getNuevoLoginInfoData()
	{
		try
		{
			if (nuevoLoginInfo != null)
			{
				return nuevoLoginInfo.data;
			}
		}
		catch (Exception ex)
		{
		}
		return  null;
	}

	public CambioLoginInfo nuevoLoginInfo;
}
