/*
 * Persists app settings in two private SharedPreferences files through paired store and get
 * methods: the language lives in one file and every other value in the second. Each store call
 * opens its file through the global app context, writes one key with an editor and commits; each
 * get returns a fixed default when the key is absent. The token, the registration id and the
 * notification time share one version stamp, so writing any of them re-stamps the other two.
 * isAppForeground runs a background task that asks the activity manager whether this package's
 * process is in the foreground.
 */
package com.galviren.library.store.setting;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.galviren.library.domain.AppGlobal;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Holds no state of its own and reopens the preferences on every call, so separate instances read
 * and write the same stored values.
 */
public class SettingApp {
    /**
     * Name of the preferences file that holds every setting except the app language.
     */
    private static final String PREFS_NAME = "com.beldero.beldero1";
    /**
     * Second preferences file, used only by storeAppLanguage and getAppLanguage.
     */
    private static final String PREFS_MEDIPUNTO = "preferencesMedipunto";

    private static final String TWO_FACTOR_AUTHENTICATION_COOKIE = "2fa_cookie";
    private static final String APP_LANGUAGE = "idioma";
    private static final String LAST_USER = "last_user";
    private static final String IS_VC_ACTIVE = "vc_active";
    private static final String IS_CHAT_ACTIVE = "chat_active";
    private static final String CHAT_MESSAGE_COUNT = "chat_message_count";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String MSG_HELPSHIFT = "helpshift";
    private static final String MSJ_HELPSHIFT_READED = "msj_helpshift_readed";

    /**
     * Written together with the PayPal token, the registration id and the notification time.
     * Readers treat those values as stale when it differs from the current version.
     */
    private static final String PROPERTY_APP_VERSION = "app_Version";
    private static final String PROPERTY_TOKEN = "token_paypal";

    private static final String FIRST_TIME = "primer_uso";
    private static final String VITALS_FIRST_TIME = "vitals_first_time";

    private static final String FIRST_TIME_PROGRAMAR_CITA = "first_time_programar_cita";
    private static final String FIRST_TIME_CHAT = "first_time_chat";
    private static final String FIRST_TIME_VC = "first_time_video";
    private static final String LAST_TIME_LOGIN_INFO = "last_time_login";

    private static final String SALES_FORCE_SERVER_ADDRESS = "sf_server_address";

    private static final String RECORDAR_USUARIO = "recordar_usuario";

    private static final String AIRPORT_HOSPITAL_NOTIFICATION_TIME = "airport_hospital_notification_time";

    public SettingApp() {

    }

    /**
     * commit writes synchronously before returning, and its boolean result is ignored, so a failed
     * write goes unreported; the other setters follow the same pattern.
     */
    public void storeFirstTimeProgramarCita(boolean firstTimeProgramarCita){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_TIME_PROGRAMAR_CITA,firstTimeProgramarCita);
        editor.commit();
    }

    /**
     * Defaults to false when the flag was never stored, unlike getFirstTime and
     * getVitalsFirstTime, which default to true.
     */
    public boolean getFirstTimeProgramarCita(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(FIRST_TIME_PROGRAMAR_CITA, false);
    }

    /**
     * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException;
     * this applies to every setter here that takes a Boolean.
     */
    public void storeFirstTimeChat(Boolean firtTimeChat){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_TIME_CHAT,firtTimeChat);
        editor.commit();
    }

    public Boolean getFirstTimeChat(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(FIRST_TIME_CHAT, false);
    }

    public void storeFirstTimeVC(Boolean firstTimeVC){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_TIME_VC,firstTimeVC);
        editor.commit();
    }

    public Boolean getFirstTimeVC(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(FIRST_TIME_VC, false);
    }

    public void storeLastTimeLogin(long lasTime){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(LAST_TIME_LOGIN_INFO,lasTime);
        editor.commit();
    }

    /**
     * Returns Long.MIN_VALUE when no login time has been stored, which lets callers tell that case
     * apart from a real timestamp.
     */
    public long getLastTimeLogin(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getLong(LAST_TIME_LOGIN_INFO, Long.MIN_VALUE);
    }

    public void storeStatusVCActive(Boolean statusActive){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_VC_ACTIVE,statusActive);
        editor.commit();
    }

    public Boolean getIsVCActive(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(IS_VC_ACTIVE, false);
    }

    public void storeStatusChatActive(Boolean statusActive){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(IS_CHAT_ACTIVE,statusActive);
        editor.commit();
    }

    public Boolean getIsChatActive(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(IS_CHAT_ACTIVE, false);
    }

    public void storeChatMessageCount(int messageCount){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(CHAT_MESSAGE_COUNT,messageCount);
        editor.commit();
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public int getChatMessageCount(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getInt(CHAT_MESSAGE_COUNT, 0);
    }

    public void storeMsjReceivedHelpshift(Boolean hayMsj){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MSG_HELPSHIFT, hayMsj);
        editor.commit();
    }

    public Boolean getValidarMsjHelpshift(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(MSG_HELPSHIFT, false);
    }

    public void storeStatusMsjReaded(Boolean isForeground){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(MSJ_HELPSHIFT_READED, isForeground);
        editor.commit();
    }

    public Boolean isMsjReaded(){
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(MSJ_HELPSHIFT_READED, false);
    }

    public void storeLastUser(String user){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LAST_USER, user);
        editor.commit();
    }

    /**
     * Returns an empty string both when no user was stored and when opening the preferences
     * throws, so the two cases look the same to callers.
     */
    public String getLastUser(){
        try {
            SharedPreferences prefs = this.getPreferences();
            return prefs.getString(LAST_USER, "");
        }
        catch (Exception e){
            return "";
        }
    }

    public void storeRecordarUsuario(Boolean recordar){
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(RECORDAR_USUARIO, recordar);
        editor.commit();
    }

    /**
     * Defaults to true when the key is absent but returns false if reading throws, so a failure
     * turns remembering off.
     */
    public Boolean getRecordarUsuario(){
        try {
            SharedPreferences prefs = this.getPreferences();
            return prefs.getBoolean(RECORDAR_USUARIO, true);
        }
        catch (Exception e){
            return false;
        }
    }

    /**
     * Any exception while writing is logged and swallowed, and the caller gets no signal that the
     * language was not saved.
     */
    public void storeAppLanguage(String idioma) {
        try{
            SharedPreferences prefs = this.getMedipuntoPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(APP_LANGUAGE,idioma);
            editor.commit();
        }
        catch (Exception ex) {
            Log.e("Shared Preferences", "Error storeAppLanguage");
        }
    }

    public String getAppLanguage() {
        try {
            SharedPreferences prefs = this.getMedipuntoPreferences();
            return prefs.getString(APP_LANGUAGE, "");
        }
        catch (Exception e){
            return "";
        }
    }

    public void storeFirstTime(Boolean firstTime) {
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FIRST_TIME,firstTime);
        editor.commit();
    }

    /**
     * Reads true until storeFirstTime(false) has been committed.
     */
    public boolean getFirstTime() {
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(FIRST_TIME, true);
    }

    public void storeVitalsFirstTime(Boolean firstTime) {
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(VITALS_FIRST_TIME,firstTime);
        editor.commit();
    }

    public boolean getVitalsFirstTime() {
        SharedPreferences prefs = this.getPreferences();
        return prefs.getBoolean(VITALS_FIRST_TIME, true);
    }

    /**
     * Writes the current version stamp next to the token, and getTokenPayPal compares against that
     * stamp; the three versioned values share the stamp key, so this also refreshes it for the
     * registration id and the notification time.
     */
    public void storeTokenPaypal(String tokenPaypal) {
        final SharedPreferences prefs = getPreferences();
        final float appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_TOKEN, tokenPaypal);
        editor.putFloat(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public String getTokenPayPal() {
        final SharedPreferences prefs = this.getPreferences();
        final String tokenPayPal = prefs.getString(PROPERTY_TOKEN, "");

        // A missing or empty token returns early, before the version is read.
        if (tokenPayPal.isEmpty()) return "";

        final float registeredVersion = prefs.getFloat(PROPERTY_APP_VERSION, Float.MIN_VALUE);
        final float currentVersion = this.getAppVersion();
        // Uses exact float equality: a token stored under a version parsed as 2.5 is hidden once
        // the installed version parses to 2.6, and it shows again if the version parses back to
        // 2.5.
        if (registeredVersion != currentVersion) return "";

        return tokenPayPal;
    }

    public void storeSFServerAddress(String sfServerAddress) {
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SALES_FORCE_SERVER_ADDRESS, sfServerAddress);
        editor.commit();
    }

    public String getSFServerAddress() {
        final SharedPreferences prefs = this.getPreferences();
        return prefs.getString(SALES_FORCE_SERVER_ADDRESS, "");
    }

    public void storeValorCookie2FA(String cookie2FA) {
        SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TWO_FACTOR_AUTHENTICATION_COOKIE, cookie2FA);
        editor.commit();
    }

    public String getValorCookie2FA() {
        final SharedPreferences prefs = this.getPreferences();
        return prefs.getString(TWO_FACTOR_AUTHENTICATION_COOKIE, "");
    }

    /**
     * Stamps the version in the same way as storeTokenPaypal, sharing the same stamp key.
     */
    public void storeRegistrationId(String regId) {
        final SharedPreferences prefs = getPreferences();
        final float appVersion = getAppVersion();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putFloat(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    public String getRegistrationId() {
        final SharedPreferences prefs = this.getPreferences();
        final String registrationId = prefs.getString(PROPERTY_REG_ID, "");

        if (registrationId.isEmpty()) return "";

        // The stored stamp and the current version must be exactly equal, the same comparison that
        // getTokenPayPal makes.
        final float registeredVersion = prefs.getFloat(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        final float currentVersion = this.getAppVersion();
        if (registeredVersion != currentVersion) return "";

        return registrationId;
    }

    /**
     * Opens the file through the application context held by AppGlobal; MODE_PRIVATE limits access
     * to this app.
     */
    private SharedPreferences getPreferences() {
        return AppGlobal.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getMedipuntoPreferences() {
        return AppGlobal.getAppContext().getSharedPreferences(PREFS_MEDIPUNTO, Context.MODE_PRIVATE);
    }

    /**
     * Parses versionName as a float: "2.5" gives 2.5f, and "1.10" and "1.1" both give 1.1f, so
     * they count as the same version. A name like "2.5.1" makes parseFloat throw
     * NumberFormatException, which is not caught here and reaches the caller of any versioned
     * getter or setter. A missing package is rethrown as a RuntimeException.
     */
    private float getAppVersion() {
        try {
            return Float.parseFloat(AppGlobal.getAppContext().getPackageManager().getPackageInfo(AppGlobal.getAppContext().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * get() blocks the calling thread until the background task finishes; any exception from
     * execute or get, such as an interruption, is printed and leaves the result false.
     */
    public Boolean isAppForeground(){
        Boolean isForeground = false;
        try {
            isForeground = new ForegroundCheck().execute().get();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return isForeground;
    }

    /**
     * Inner non-static task, so each instance keeps a reference to its SettingApp; an AsyncTask
     * instance can execute only once, which is why isAppForeground builds a new one for each
     * check.
     */
    public class ForegroundCheck extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Exceptions from the activity manager query become false instead of surfacing through
            // get() in isAppForeground.
            try {
                return isAppOnForeground(AppGlobal.getAppContext());
            }
            catch (Exception e){
                return false;
            }
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list counts as not being in the foreground.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process whose name equals the package name exactly counts; a process
                // running under a suffixed name, such as the package followed by a colon and a
                // label, never matches.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The pattern quotes Z as a literal, so the text is written in the device's default time zone
     * despite the suffix; the getter parses with the same default zone, so the round trip holds
     * while the zone is unchanged, and milliseconds are dropped.
     */
    public void  storeAirportHospitalNotificationTime(Date dateNotification){
        final SharedPreferences prefs = this.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        try {
            // Null clears the time by storing an empty string, which the getter reports as null.
            if (dateNotification != null){
                editor.putString(AIRPORT_HOSPITAL_NOTIFICATION_TIME, dateFormat.format(dateNotification));
            } else {
                editor.putString(AIRPORT_HOSPITAL_NOTIFICATION_TIME, "");
            }
        } catch (Exception e) {
            editor.putString(AIRPORT_HOSPITAL_NOTIFICATION_TIME, "");
        }
        // The version stamp is written even when the time is being cleared.
        editor.putFloat(PROPERTY_APP_VERSION, getAppVersion());
        editor.commit();
    }

    public Date  getAirportHospitalNotificationTime(){
        final SharedPreferences prefs = this.getPreferences();
        final String airportHospitalNotificationTime = prefs.getString(AIRPORT_HOSPITAL_NOTIFICATION_TIME, "");

        // An empty value returns null before the version check runs.
        if (airportHospitalNotificationTime.isEmpty()) {
            return null;
        }

        // A stored time is returned only if it was stored under the current app version.
        final float registeredVersion = prefs.getFloat(PROPERTY_APP_VERSION, Float.MIN_VALUE);
        final float currentVersion = this.getAppVersion();

        if (registeredVersion != currentVersion) {
            return null;
        }

        // A parse failure also returns null, the same result as an absent or stale value.
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            return dateFormat.parse(airportHospitalNotificationTime);
        } catch (Exception e) {
            return null;
        }
    }
}
