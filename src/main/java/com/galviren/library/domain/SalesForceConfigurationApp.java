/*
 * Reads the stored server address and starts a session login to obtain one when none is stored.
 * Both the read and the store go through SettingApp.
 */
package com.galviren.library.domain;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.store.setting.SettingApp;

public class SalesForceConfigurationApp {



    public static String getServerAddress(){
        String serverAddress = "";
        SettingApp setting = new SettingApp();
        serverAddress = setting.getSFServerAddress();
        if (serverAddress==null || serverAddress.isEmpty())
        {
            // no address stored yet: a new session login provides it
            VCHISuite.AutenticationSuite.createSessionLogin();
            // The address is read again after the login. It can still be null or empty if the
            // login stored nothing.
            serverAddress = setting.getSFServerAddress();
        }
        return serverAddress;
    }

    public static void setServerAddress(String serverAddressData){

        // Persists the address so that later getServerAddress calls skip the login.
        new SettingApp().storeSFServerAddress(serverAddressData);

    }


}
