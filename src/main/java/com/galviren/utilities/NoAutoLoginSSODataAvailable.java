package com.galviren.utilities;

/**
 * Thrown when no SSO auto-login data (partner and token) is stored.
 */
public class NoAutoLoginSSODataAvailable extends RuntimeException {

    public NoAutoLoginSSODataAvailable(String message) {
        super(message);
    }
}
