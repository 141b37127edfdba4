/*
 * Reads and writes settings in the private Android preferences file "preferencesMedipunto" through
 * one lazily created instance. getInstance builds it without a Context, so sharedPref stays null
 * until init(Context) opens the file. Every other method dereferences sharedPref and throws
 * NullPointerException if called before init.
 */
package com.beldero.beldero1.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.galviren.library.domain.AutoLoginWithSSOData;
import com.galviren.utilities.NoAutoLoginSSODataAvailable;

public class SharedPreferencesManagerImpl implements SharedPreferencesManager{

    private static final String NO_AUTO_LOGIN_SSO_DATA_AVAILABLE_MESSAGE = "No data available";
    private static final String PROVIDER = "proveedor";
    private static final String IS_MEDIPUNTO = "esMedipunto";
    private static final String ORIENTATION = "orientacion";
    private static final String NAME_MEDIPUNTO = "nombreMedipunto";
    private static final String LANGUAJE = "idioma";
    private static final String DEFAULT_VALUE = "";
    private static final String PARTNER = "PARTNER";
    private static final String SSO_AUTO_LOGIN_TOKEN = "SSO_AUTO_LOGIN_TOKEN";
    private static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    private static final String RECORD_TYPE_MEDIPUNTO = "recordTypeMedipunto";

    private static SharedPreferencesManager sharedPreferencesManager;
    private SharedPreferences sharedPref;

    private Context context;

    public static SharedPreferencesManager getInstance() {
        if (sharedPreferencesManager == null) {
            sharedPreferencesManager = new SharedPreferencesManagerImpl();
        }
        return sharedPreferencesManager;
    }

    private SharedPreferencesManagerImpl() {
        // context is still null here, so nothing is opened yet; init must run before any other
        // call.
        initSharedPref();
    }

    private void initSharedPref() {
        if (context != null) {
            sharedPref = context.getSharedPreferences(
                    MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        }
    }

    @Override
    public void init(Context context) {
        // Keeps the Context and opens the file; calling init again reopens it with the new
        // Context.
        this.context = context;
        initSharedPref();
    }

    @Override
    public void setProveedor(String proveedor) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getProveedor sees the value immediately.
        sharedPref.edit().putString(PROVIDER, proveedor).apply();
    }

    @Override
    public String getProveedor() {
        // Returns null, not DEFAULT_VALUE, when no provider is stored.
        return sharedPref.getString(PROVIDER, null);
    }

    @Override
    public void removeProveedor(String proveedor) {
        // Deletes the provider key, after which getProveedor returns null again.
        sharedPref.edit().remove(PROVIDER).apply();
    }

    @Override
    public void setAutoLoginSSOData(AutoLoginWithSSOData autoLoginSSOData) {
        // Partner and token are stored in two separate edits. A null field removes its key, and
        // the pair then counts as unavailable.
        sharedPref.edit().putString(PARTNER, autoLoginSSOData.partner).apply();
        sharedPref.edit().putString(SSO_AUTO_LOGIN_TOKEN, autoLoginSSOData.cadenaSSOMovil).apply();
    }

    @Override
    public AutoLoginWithSSOData getAutoLoginSSOData() throws NoAutoLoginSSODataAvailable {
        // A missing key reads as DEFAULT_VALUE, so absent and stored-default values are treated
        // alike. For example, a stored partner with no token still throws
        // NoAutoLoginSSODataAvailable.
        String partner = sharedPref.getString(PARTNER, DEFAULT_VALUE);
        String token = sharedPref.getString(SSO_AUTO_LOGIN_TOKEN, DEFAULT_VALUE);

        if (partner.equals(DEFAULT_VALUE) || token.equals(DEFAULT_VALUE)) {
            throw new NoAutoLoginSSODataAvailable(NO_AUTO_LOGIN_SSO_DATA_AVAILABLE_MESSAGE);
        } else {
            return new AutoLoginWithSSOData(partner, token);
        }
    }

    @Override
    public boolean isAutoLoginWithSSODataAvailable() {
        String partner = sharedPref.getString(PARTNER, DEFAULT_VALUE);
        String token = sharedPref.getString(SSO_AUTO_LOGIN_TOKEN, DEFAULT_VALUE);

        // Same test as getAutoLoginSSOData, so true means that call returns instead of throwing.
        return !partner.equals(DEFAULT_VALUE) && !token.equals(DEFAULT_VALUE);
    }

    @Override
    public boolean isMedipunto() {
        // No method of this class writes these keys, so each getter returns false or DEFAULT_VALUE
        // until the file holds them.
        return sharedPref.getBoolean(IS_MEDIPUNTO, false);
    }

    @Override
    public String getIdioma() {
        return sharedPref.getString(LANGUAJE, DEFAULT_VALUE);
    }

    @Override
    public String getOrientacion() {
        return sharedPref.getString(ORIENTATION, DEFAULT_VALUE);
    }

    @Override
    public String getLocal() {
        return sharedPref.getString(NAME_MEDIPUNTO, DEFAULT_VALUE);
    }

    @Override
    public String getRecordType(){
        return sharedPref.getString(RECORD_TYPE_MEDIPUNTO,DEFAULT_VALUE);
    }

}
