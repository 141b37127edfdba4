/*
 * Stores and reads three Salesforce session values (an access token, the time of its last login
 * and a timeout) as key/value rows through HelperConfigurationSession. Each call builds a fresh
 * helper from the AppGlobal application context, so no state is held in memory between calls.
 * Setters upsert: they look the key up, then update when the returned entry carries that key and
 * save otherwise. Getters fall back when the stored value is null or empty, returning an empty
 * string, the current date or 480.
 */
package com.galviren.library.session;

import android.content.Context;
import android.text.TextUtils;

import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.store.ConfigurationSession;
import com.galviren.library.store.HelperConfigurationSession;

import java.util.Date;

/**
 * Manejo de parametros de sesion hacia salesforce
 */
public class SalesForceData {

    /**
     * Holds only static members, and every value lives in storage rather than in fields, so calls
     * from anywhere see the last value written.
     */
    public static class Session {
        /**
         * Key names of the three stored rows; renaming one leaves the value already saved under
         * the old name unreachable.
         */
        private static final String SESSION_ACCESS_TOKEN = "SessionAccessToken";
        private static final String SESSION_ACCESS_TOKEN_LAST_LOGIN = "SessionAccessTokenLastLogin";
        private static final String SALESFORCE_SESSION_TIMEOUT = "TimeoutSalesforce";

        public static String getSessionAccessToken() {
            String result = "";
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession config = helper.get(SESSION_ACCESS_TOKEN);
            // TextUtils.isEmpty treats null and "" alike, so both a missing and an empty stored
            // value leave the result as the empty string.
            if (!TextUtils.isEmpty(config.getDataValue())) {
                result = config.getDataValue();
            }
            return result;
        }

        public static void setSessionAccessToken(String accessToken) {
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession cSession = new ConfigurationSession();
            cSession.setKeyName(SESSION_ACCESS_TOKEN);
            cSession.setDataValue(accessToken);
            // The existing row is fetched only to choose between update and save; update is chosen
            // when the returned entry's key name equals this key.
            ConfigurationSession cSessionGet = helper.get(SESSION_ACCESS_TOKEN);
            if (cSessionGet.getKeyName().equals(SESSION_ACCESS_TOKEN)) {
                helper.update(cSession);
            } else {
                helper.save(cSession);
            }
        }

        public static Date getSessionAccessTokenLastLogin() {
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession config = helper.get(SESSION_ACCESS_TOKEN_LAST_LOGIN);
            if (!TextUtils.isEmpty(config.getDataValue())) {
                return helper.convertStringToDate(config.getDataValue());
            }
            // With nothing stored, the current moment is returned, so a login that was never
            // recorded looks like one that just happened.
            return new Date();
        }

        public static void setSessionAccessTokenLastLogin() {
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession cSession = new ConfigurationSession();
            cSession.setKeyName(SESSION_ACCESS_TOKEN_LAST_LOGIN);
            // The stored timestamp is the helper's current date-time text taken at call time,
            // which is why the method takes no argument.
            cSession.setDataValue(helper.getDateTime());
            ConfigurationSession cSessionGet = helper.get(SESSION_ACCESS_TOKEN_LAST_LOGIN);
            if (cSessionGet.getKeyName().equals(SESSION_ACCESS_TOKEN_LAST_LOGIN)) {
                helper.update(cSession);
            } else {
                helper.save(cSession);
            }
        }

        //region Sesion de salesforce
        public static void setTimeoutSalesforce(int timeOut) {
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession cSession = new ConfigurationSession();
            cSession.setKeyName(SALESFORCE_SESSION_TIMEOUT);
            // Stored as decimal text, for example 15 becomes "15", and parsed back by
            // getTimeoutSalesForce.
            cSession.setDataValue(Integer.toString(timeOut));
            ConfigurationSession cSessionGet = helper.get(SALESFORCE_SESSION_TIMEOUT);
            if (cSessionGet.getKeyName().equals(SALESFORCE_SESSION_TIMEOUT)) {
                helper.update(cSession);
            } else {
                helper.save(cSession);
            }
        }

        public static int getTimeoutSalesForce() {
            Context context = AppGlobal.getAppContext();
            HelperConfigurationSession helper = new HelperConfigurationSession(context);
            ConfigurationSession config = helper.get(SALESFORCE_SESSION_TIMEOUT);
            if (!TextUtils.isEmpty(config.getDataValue())) {
                // A stored value that is not a decimal int makes parseInt throw
                // NumberFormatException.
                return Integer.parseInt(config.getDataValue());
            }
            // Fallback when no timeout is stored: 8 * 60 = 480.
            return 8 * 60; // Default
        }
        //endregion
    }

}
