/*
 * Carries the inputs of a password-reset request as values fixed at construction and read back
 * through getters. The constructor copies all thirteen arguments without checks. Nothing here
 * changes them later, including the three fields not declared final, since the class has no
 * setters.
 */
package com.galviren.library.service.classes;

public class ResetPassword {
    private final String user;
    private final String dominio;
    private final String userAgent;
    private final boolean cookies;
    private final String ip;
    private final String url;
    private final String local;
    private final String recordType;
    private final boolean movil;
    /**
     * Declared as a boxed Boolean but filled from a primitive boolean parameter, so after
     * construction it is never null.
     */
    private final Boolean proveedor_especificado;
    private boolean localEmail;
    private String email;
    private boolean secondCall;

    public ResetPassword(String user, String dominio, String userAgent, boolean cookies, String ip, String url,
                         String local, String recordType, boolean movil, boolean proveedor_especificado,
                         boolean localEmail, String email, boolean secondCall) {
        this.user = user;
        this.dominio = dominio;
        this.userAgent = userAgent;
        this.cookies = cookies;
        this.ip = ip;
        this.url = url;
        this.local = local;
        this.recordType = recordType;
        this.movil = movil;
        this.proveedor_especificado = proveedor_especificado;
        this.localEmail = localEmail;
        this.email = email;
        this.secondCall = secondCall;
    }

    /**
     * Returns the boxed field. getProveedorEspecificado below returns the same value unboxed, so
     * callers may use either.
     */
    public Boolean getProveedor_especificado() {
        return proveedor_especificado;
    }

    public boolean isLocalEmail() {
        return localEmail;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSecondCall() {
        return secondCall;
    }

    public String getUser() {
        return user;
    }

    public String getDominio() {
        return dominio;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isCookies() {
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

    public boolean isMovil() {
        return movil;
    }

    /**
     * Unboxes the same field as getProveedor_especificado. Because the constructor always stores a
     * non-null value, this unboxing cannot throw.
     */
    public boolean getProveedorEspecificado() {
        return proveedor_especificado;
    }
}
