package com.beldero.beldero1.vitals;

import android.os.Bundle;

import ai.dordevik.anurasdk.config.Configuration;

import java.util.Map;

/**
 * Carries a configuration's runtime parameters to the settings screen and back, as text under
 * their key names.
 */
public class BundleUtils {

    public static Bundle createRuntimeBundle(Configuration configuration) {
        Bundle bundle = new Bundle();
        Map<String, Object> runtimeConfigs = configuration.getRuntimeConfigs();
        for (Map.Entry<String, Object> entry : runtimeConfigs.entrySet())
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        return bundle;
    }

    public static void updateRuntimeConfiguration(Configuration configuration, Bundle bundle) {
        for (String key : bundle.keySet())
            configuration.setRuntimeParameter(key, bundle.getString(key));
    }
}
