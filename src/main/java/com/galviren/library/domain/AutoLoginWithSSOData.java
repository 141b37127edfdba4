/*
 * Pairs a partner string with a mobile SSO string, both set by the constructor and exposed as
 * public fields.
 */
package com.galviren.library.domain;

public class AutoLoginWithSSOData {
	public AutoLoginWithSSOData(String partnerString, String cadenaSSOMovilString) {
		partner = partnerString;
		cadenaSSOMovil = cadenaSSOMovilString;
	}
	
	public String partner;
	public String cadenaSSOMovil;
}
