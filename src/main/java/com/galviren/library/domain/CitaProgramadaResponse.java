/*
 * Holds a success flag, an id and an array of error strings.
 */
package com.galviren.library.domain;

public class CitaProgramadaResponse {
	public boolean succes;
	public String id;
	public String[] errors;
}
