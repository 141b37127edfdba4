/*
 * Keeps one LoginInfo for the whole process in a singleton built eagerly by the static
 * initializer. setLoginInfo stores it, getLoginInfo returns it, and it is null before the first
 * set.
 */
package com.galviren.library.domain;

public class LoginInfoApp {

    private static LoginInfoApp instance;

    static {
        try {
            instance = new LoginInfoApp();
        } catch (Exception e) {
            throw new RuntimeException(
                    "Exception occured in creating singleton instance");
        }
    }

    private LoginInfo loginInfo;

    private LoginInfoApp() {
    }

    public static LoginInfoApp getInstance() {
        return instance;
    }

    public LoginInfo getLoginInfo() {
        return instance.loginInfo;
    }

    /**
     * This is static, so it needs no getInstance call. Afterwards getLoginInfo returns null until
     * setLoginInfo runs again.
     */
    public static void NulificarLoginInfo() {
        instance.loginInfo = null;
    }

    public void setLoginInfo(LoginInfo loginInfoData) {
        instance.loginInfo = loginInfoData;
    }
}
