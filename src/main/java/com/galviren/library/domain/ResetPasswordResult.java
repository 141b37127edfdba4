/*
 * Carries a password-reset message and its semicolon-separated parameters.
 */
package com.galviren.library.domain;

public class ResetPasswordResult {
    private String Mensaje;
	public String Parametros;

    /**
     * A null Parametros gives a one-element array holding null.
     */
    public String[] getParametros() {
		if (this.Parametros != null)
			return this.Parametros.split(";");
		else
			return new String[1];
    }

	public String getMensaje() {
		return Mensaje;
	}
}
