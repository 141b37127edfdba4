/*
 * Immutable holder for login values: user and password, domain and client details, device token, a
 * proveedor_especificado flag and a cookie_2fa string. Every value is assigned once in the
 * constructor and read through getters, which keep the underscores of the fields they return.
 */
package com.galviren.library.service.classes;

public class LoginStructure {
	private final String dominio;
	private final String userAgent;
	/**
	 * cookies, movil and proveedor_especificado are boxed Booleans, so they can be null, and
	 * unboxing a null into a boolean throws NullPointerException.
	 */
	private final Boolean cookies;
	private final String ip;
	private final String url;
	private final String local;
	private final String recordType;
	private final Boolean movil;
	private final String user;
	private final String password;
	private final String deviceToken;
	private final Boolean proveedor_especificado;
	private final String cookie_2fa;

	/**
	 * Arguments are positional, with user and password first and cookie_2fa last. Many
	 * neighbouring parameters share the String type, so a swapped pair compiles without complaint.
	 */
	public LoginStructure(String user, String password, String dominio,
			String userAgent, Boolean cookies, String ip, String url,
			String local, String recordType, Boolean movil, String deviceToken,
			Boolean proveedor_especificado,
			String cookie_2fa) {
		this.user = user;
		this.password = password;
		this.dominio = dominio;
		this.userAgent = userAgent;
		this.cookies = cookies;
		this.ip = ip;
		this.url = url;
		this.local = local;
		this.recordType = recordType;
		this.movil = movil;
		this.deviceToken = deviceToken;
		this.proveedor_especificado = proveedor_especificado;
		this.cookie_2fa = cookie_2fa;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDominio() {
		return dominio;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public Boolean getCookies() {
		return cookies;
	}

	public String getIp() {
		return ip;
	}

	public String getUrl() {
		return url;
	}

	public String getLocal() {
		return local;
	}

	public String getRecordType() {
		return recordType;
	}

	public Boolean getMovil() {
		return movil;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public Boolean getProveedor_especificado() {
		return proveedor_especificado;
	}

	public String getCookie_2fa(){
		return cookie_2fa;
	}
}
