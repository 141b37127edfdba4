/*
 * Six public string fields of a login response, null until assigned.
 */
package com.galviren.library.domain;

public class LoginResponse {

	public String id;
	public String tokenType;
	public String issueAt;
	public String signature;
	public String instanceUrl;
	public String accessToken;

	public LoginResponse() {
		super();
	}
}
