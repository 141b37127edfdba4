/*
 * Declares the settings contract: getters for language, orientation, local name, record type and a
 * boolean flag, plus storage for a provider and auto-login SSO data, opened by init(Context).
 */
package com.beldero.beldero1.ui.managers;

import android.content.Context;

import com.galviren.library.domain.AutoLoginWithSSOData;

public interface SharedPreferencesManager {

    String getOrientacion();
    String getIdioma();

    String getLocal();
    String getRecordType();
    boolean isMedipunto();

    void setProveedor(String proveedor);

    String getProveedor();

    void removeProveedor(String proveedor);

    void setAutoLoginSSOData(AutoLoginWithSSOData autoLoginSSOData);

    AutoLoginWithSSOData getAutoLoginSSOData();

    boolean isAutoLoginWithSSODataAvailable();

    void init(Context context);
}
