/*
 * Holds an activity shared through a static field, an expiry starting at zero and app settings; it
 * declares no methods.
 */
package com.galviren.library.service.source;

import android.app.Activity;

import com.galviren.library.store.setting.SettingApp;

public class PayPalServices {

    private static Activity app;
    private long expires = 0;
    private SettingApp settings;

}
