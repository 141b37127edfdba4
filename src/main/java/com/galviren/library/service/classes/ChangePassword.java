/*
 * Immutable holder for a credential-change request: current, new and copied password, new username
 * and its flag, device token, user, and client details such as domain, user agent, IP, URL,
 * locale, record type and the cookie and mobile flags. Every value is fixed in the constructor and
 * read through getters.
 */
package com.galviren.library.service.classes;

public class ChangePassword {
	private final String dominio;
	private final String userAgent;
	private final boolean cookies;
	private final String ip;
	private final String url;
	private final boolean movil;
	private final String local;
	private final String recordType;
	private final String user;
	private final String password;
	private final String newPassword;
	private final String newUsername;
	/**
	 * The username flag is a boxed Boolean, so it can be null, unlike the primitive cookies and
	 * movil.
	 */
	private final Boolean flagUserName;
	private final String deviceToken;
	private final String copiaPassword;

	/**
	 * The parameter order differs from the field order: the password fields, username, flag and
	 * token come first, then user and the client details, with movil and copiaPassword last. Many
	 * neighbouring parameters are Strings, so passing two of them in swapped order still compiles.
	 */
	public ChangePassword(String password, String newPassword,
			String newUsername, Boolean flagUsername, String deviceToken,
			String user, String dominio, String userAgent, boolean cookies,
			String ip, String url, String local, String recordType,
			boolean movil, String copiaPassword) {
		this.user = user;
		this.dominio = dominio;
		this.userAgent = userAgent;
		this.cookies = cookies;
		this.ip = ip;
		this.url = url;
		this.local = local;
		this.recordType = recordType;
		this.movil = movil;
		this.password = password;
		this.newPassword = newPassword;
		this.newUsername = newUsername;
		this.flagUserName = flagUsername;
		this.deviceToken = deviceToken;
		this.copiaPassword = copiaPassword;
	}

	public String getDominio() {
		return dominio;
	}

	public String getIp() {
		return ip;
	}

	public String getLocal() {
		return local;
	}

	public String getRecordType() {
		return recordType;
	}

	public String getUrl() {
		return url;
	}

	public String getUser() {
		return user;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public boolean isCookies() {
		return cookies;
	}

	public boolean isMovil() {
		return movil;
	}

	/**
	 * This returns the boxed value as it is; unboxing a null into a boolean throws
	 * NullPointerException.
	 */
	public Boolean getFlagUserName() {
		return flagUserName;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public String getNewUsername() {
		return newUsername;
	}

	public String getPassword() {
		return password;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getCopiaPassword() {
		return copiaPassword;
	}
}
