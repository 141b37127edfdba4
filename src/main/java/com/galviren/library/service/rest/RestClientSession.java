package com.galviren.library.service.rest;

/**
 * Client for the OAuth token request: the form POST of RestClientBase, without the 401 retry of
 * RestClientSalesForce (that retry logs in again, which would call this client once more).
 */
public class RestClientSession extends RestClientBase {
}
