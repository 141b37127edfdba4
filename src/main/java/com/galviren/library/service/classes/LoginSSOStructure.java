/*
 * Immutable set of login values: a cadena string, partner, domain, user agent, IP, URL, a mobile
 * flag, device token and browser. They are exposed as public final fields rather than through
 * getters. movil is a boxed Boolean and may be null.
 */
package com.galviren.library.service.classes;

public class LoginSSOStructure {
	public final String cadena;
	public final String partner;
	public final String dominio;
	public final String userAgent;
	public final String ip;
	public final String url;
	public final Boolean movil;
	public final String deviceToken;
	public final String browser;

	public LoginSSOStructure(String cadena, String partner, String dominio,
			String userAgent, String ip, String url, Boolean movil,
			String deviceToken, String browser) {
		this.cadena = cadena;
		this.partner = partner;
		this.dominio = dominio;
		this.userAgent = userAgent;
		this.ip = ip;
		this.url = url;
		this.movil = movil;
		this.deviceToken = deviceToken;
		this.browser = browser;
	}

}
