/*
 * Camera settings built on the generic two-tier Configuration: runtime defaults for red, green and
 * blue bounds, exposure-time and ISO bounds and four boolean switches, plus one startup key,
 * CAMERA_ID, which has no default. JSON is read from the object under the "Camera" key, because
 * getId returns that name. Nothing is loaded from or saved to storage, so a null JSON string
 * leaves only the defaults.
 */
package ai.dordevik.anurasdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CameraConfiguration extends Configuration<CameraConfiguration.StartupKey,
        CameraConfiguration.RuntimeKey> {
    /**
     * The defaults getDefaultRuntimeConfig stores.
     */
    public static final int DEFAULT_MIN_RED = 40;
    public static final int DEFAULT_MAX_RED = 100;
    public static final int DEFAULT_MIN_GREEN = 105;
    public static final int DEFAULT_MAX_GREEN = 135;
    public static final int DEFAULT_MIN_BLUE = 105;
    public static final int DEFAULT_MAX_BLUE = 135;
    /**
     * Minimum and maximum exposure time.
     */
    public static final int DEFAULT_MIN_EXPOSURE_TIME = 50000;
    public static final int DEFAULT_MAX_EXPOSURE_TIME = 2000000000;
    /**
     * Minimum and maximum ISO.
     */
    public static final int DEFAULT_MIN_ISO = 50;
    public static final int DEFAULT_MAX_ISO = 1000;
    /**
     * Order matters: the superclass constructor seeds the defaults, createConfigJSONObject selects
     * the "Camera" section, and initInternal overlays it. For example
     * {"Camera":{"runtimeConfig":{"MAX_ISO":"800"}}} makes MAX_ISO "800" while MIN_ISO stays 50.
     */
    public CameraConfiguration(Context ctx, String jsonString) {
        super(ctx, jsonString);
        // Create JSON object
        createConfigJSONObject(jsonString);

        initInternal(jsonConfig);
    }

    @Override
    protected String loadConfig() {
        // Returning null makes createConfigJSONObject fall back to an empty JSON object when no
        // string is passed.
        return null;
    }

    @Override
    public void saveConfig() {

    }

    @Override
    public String getId() {
        return "Camera";
    }

    @Override
    protected Map<RuntimeKey, Object> getDefaultRuntimeConfig() {
        Map<RuntimeKey, Object> defaultConfig = new HashMap<>();
        defaultConfig.put(RuntimeKey.MIN_RED, DEFAULT_MIN_RED);
        defaultConfig.put(RuntimeKey.MAX_RED, DEFAULT_MAX_RED);
        defaultConfig.put(RuntimeKey.MIN_GREEN, DEFAULT_MIN_GREEN);
        defaultConfig.put(RuntimeKey.MAX_GREEN, DEFAULT_MAX_GREEN);
        defaultConfig.put(RuntimeKey.MIN_BLUE, DEFAULT_MIN_BLUE);
        defaultConfig.put(RuntimeKey.MAX_BLUE, DEFAULT_MAX_BLUE);
        defaultConfig.put(RuntimeKey.MIN_EXPOSURE_TIME, DEFAULT_MIN_EXPOSURE_TIME);
        defaultConfig.put(RuntimeKey.MAX_EXPOSURE_TIME, DEFAULT_MAX_EXPOSURE_TIME);
        defaultConfig.put(RuntimeKey.MIN_ISO, DEFAULT_MIN_ISO);
        defaultConfig.put(RuntimeKey.MAX_ISO, DEFAULT_MAX_ISO);

        // The switches are stored as the string "false" rather than a Boolean, matching the string
        // form JSON values take; getRuntimeParameterBoolean parses either.
        defaultConfig.put(RuntimeKey.ENABLE_CALIBRATION, Boolean.FALSE.toString());
        defaultConfig.put(RuntimeKey.USE_WHITE_BALANCE, Boolean.FALSE.toString());
        defaultConfig.put(RuntimeKey.USE_ISO_EXPOSURE_TIME, Boolean.FALSE.toString());
        defaultConfig.put(RuntimeKey.USE_AE_COMPENSATION, Boolean.FALSE.toString());
        return defaultConfig;
    }

    @Override
    protected Map<StartupKey, String> getDefaultStartupConfig() {
        // With no startup defaults, getStartupParameter(StartupKey.CAMERA_ID) returns null unless
        // the JSON supplies it.
        return new HashMap<>();
    }

    @Override
    protected RuntimeKey runtimeValueOf(String name) {
        // Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown names;
        // nullableRuntimeValueOf turns that into null.
        return RuntimeKey.valueOf(name);
    }

    @Override
    protected StartupKey startupValueOf(String name) {
        return StartupKey.valueOf(name);
    }

    public enum RuntimeKey {
        MIN_RED, MAX_RED, MIN_GREEN, MAX_GREEN, MIN_BLUE, MAX_BLUE,
        MIN_EXPOSURE_TIME, MAX_EXPOSURE_TIME,
        MIN_ISO, MAX_ISO,
        ENABLE_CALIBRATION,
        USE_WHITE_BALANCE,
        USE_ISO_EXPOSURE_TIME,
        USE_AE_COMPENSATION
    }

    public enum StartupKey {
        CAMERA_ID
    }
}
