package com.beldero.beldero1.vitals;

import android.content.SharedPreferences;
import android.os.Build;

import ai.dordevik.anurasdk.network.DeepAffexDataSpec;
import ai.dordevik.anurasdk.network.RestClient;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import com.beldero.beldero1.BuildConfig;
import com.galviren.library.domain.AppGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of the vitals SDK licence, as MainActivity.kt does it for the sample: points the
 * SDK at the servers of the "nura_sample_config" settings, checks the stored device licence or
 * registers one through RestClient, and puts the study file into filesDir. The measurement screen
 * runs only with the "device_token" this leaves in the settings.
 */
public class VitalsConnectionManager {

    private static final String TAG = "VitalsConnectionManager";
    private static final String STUDY_FILE = "mobile20200625.dat";

    public void connect(final SharedPreferences prefs, String filesDir) {
        DeepAffexDataSpec.REST_SERVER = prefs.getString("rest_server_key", VitalsMeasurementActivity.Companion.getSAMPLE_REST_URL());
        DeepAffexDataSpec.WS_SERVER = prefs.getString("ws_server_key", VitalsMeasurementActivity.Companion.getSAMPLE_WS_URL());
        final String licenseKey = prefs.getString("license_key", VitalsMeasurementActivity.Companion.getLICENSE_KEY());
        copyStudyFile(filesDir);

        RestClient.getInstance().setListener(new RestClient.Listener() {
            @Override
            public void onResult(int actionCode, String jsonString) {
                try {
                    if (actionCode == RestClient.ACTION_REGISTER_LICENSE) {
                        prefs.edit().putString("device_token", new JSONObject(jsonString).getString("Token")).commit();
                    } else if (actionCode == RestClient.ACTION_EXPIRE_LICENSE && !new JSONObject(jsonString).getBoolean("ActiveLicense")) {
                        prefs.edit().remove("device_token").commit();
                    }
                } catch (JSONException e) {
                    AnuLogUtil.e(TAG, "licence reply: " + e.getMessage());
                }
            }

            @Override
            public void onError(String error, int errorCode) {
                // An unknown token is registered again; a refused or expired licence leaves no
                // token, so the measurement screen does not start.
                if ("INVALID_TOKEN".equalsIgnoreCase(error) || "INVALID_LICENSE_KEY".equalsIgnoreCase(error) || "LICENSE_EXPIRED".equalsIgnoreCase(error))
                    prefs.edit().remove("device_token").commit();
                if ("INVALID_TOKEN".equalsIgnoreCase(error))
                    register(licenseKey);
            }
        });

        String deviceToken = prefs.getString("device_token", null);
        if (deviceToken == null)
            register(licenseKey);
        else
            RestClient.getInstance().getLicenseStatus(deviceToken);
    }

    private void register(String licenseKey) {
        String info = Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.VERSION.RELEASE;
        RestClient.getInstance().registerLicense(info, BuildConfig.VERSION_NAME, licenseKey);
    }

    /**
     * Copies the study file shipped in the assets into filesDir, where the measurement screen
     * reads it.
     */
    private void copyStudyFile(String filesDir) {
        try (InputStream in = AppGlobal.getAppContext().getAssets().open(STUDY_FILE);
             OutputStream out = new FileOutputStream(filesDir + File.separator + STUDY_FILE)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } catch (Exception e) {
            AnuLogUtil.e(TAG, "copyStudyFile: " + e.getMessage());
        }
    }
}
