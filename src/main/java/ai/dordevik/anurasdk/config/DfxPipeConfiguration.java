/*
 * Supplies the configuration for the DfxPipe component. The constructor parses the given JSON text
 * and hands the inherited jsonConfig to initInternal, while the overrides give the base
 * Configuration class its id, its name-to-key lookups and its defaults. There are no startup keys.
 * Every runtime key gets a string default built from the DEFAULT_ constants, with all CHECK_ flags
 * and exposure calibration off. Nothing is loaded or saved by this class, since loadConfig returns
 * null and saveConfig does nothing.
 */
package ai.dordevik.anurasdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DfxPipeConfiguration extends Configuration<DfxPipeConfiguration.StartupKey, DfxPipeConfiguration.RuntimeKey> {

    /**
     * The base constructor must come first, as Java requires. initInternal is handed the inherited
     * jsonConfig field only after createConfigJSONObject has run on the same config text.
     */
    public DfxPipeConfiguration(Context context, String config) {
        super(context, config);

        createConfigJSONObject(config);
        initInternal(jsonConfig);
    }

    @Override
    public String getId() {
        return "DfxPipe";
    }

    @Override
    protected RuntimeKey runtimeValueOf(String str) {
        return RuntimeKey.valueOf(str);
    }

    @Override
    protected StartupKey startupValueOf(String str) {
        return StartupKey.valueOf(str);
    }

    @Override
    protected String loadConfig() {
        return null;
    }

    @Override
    public void saveConfig() {
    }

    @Override
    protected Map<StartupKey, String> getDefaultStartupConfig() {
        return new HashMap<>();
    }

    @Override
    protected Map getDefaultRuntimeConfig() {
        Map<RuntimeKey, String> defaultVals = new HashMap<>();
        defaultVals.put(RuntimeKey.BOX_CENTER_X_PCT, String.valueOf(DEFAULT_BOX_CENTER_X_PCT));
        defaultVals.put(RuntimeKey.BOX_CENTER_Y_PCT, String.valueOf(DEFAULT_BOX_CENTER_Y_PCT));
        defaultVals.put(RuntimeKey.BOX_WIDTH_PCT, String.valueOf(DEFAULT_BOX_WIDTH_PCT));
        defaultVals.put(RuntimeKey.BOX_HEIGHT_PCT, String.valueOf(DEFAULT_BOX_HEIGHT_PCT));
        defaultVals.put(RuntimeKey.MINIMUM_FRAME_RATE, String.valueOf(DEFAULT_MINIMUM_FRAME_RATE));
        defaultVals.put(RuntimeKey.DARK_THRESHOLD, String.valueOf(DEFAULT_DARK_THRESHOLD));
        defaultVals.put(RuntimeKey.BRIGHT_THRESHOLD, String.valueOf(DEFAULT_BRIGHT_THRESHOLD));
        defaultVals.put(RuntimeKey.BACK_LIGHT_THRESHOLD, String.valueOf(DEFAULT_BACK_LIGHT_THRESHOLD));
        defaultVals.put(RuntimeKey.BACK_LIGHT_SEARCH_FACTOR, String.valueOf(DEFAULT_BACK_LIGHT_SEARCH_FACTOR));
        defaultVals.put(RuntimeKey.BACK_LIGHT_MAX_PIXELS_PCT, String.valueOf(DEFAULT_BACK_LIGHT_MAX_PIXELS_PCT));
        defaultVals.put(RuntimeKey.MAX_FACE_ROTATE_LR_DEG, String.valueOf(DEFAULT_MAX_FACE_ROTATE_LR_DEG));
        defaultVals.put(RuntimeKey.MAX_FACE_ROTATE_UD_DEG, String.valueOf(DEFAULT_MAX_FACE_ROTATE_UD_DEG));
        defaultVals.put(RuntimeKey.MIN_INTER_PUPIL_DIST_PX, String.valueOf(DEFAULT_MIN_INTER_PUPIL_DIST_PX));
        defaultVals.put(RuntimeKey.MAX_FACE_MOVEMENT_MM, String.valueOf(DEFAULT_MAX_FACE_MOVEMENT_MM));
        defaultVals.put(RuntimeKey.FACE_MOVEMENT_WINDOW_MS, String.valueOf(DEFAULT_FACE_MOVEMENT_WINDOW_MS));
        defaultVals.put(RuntimeKey.MAX_EYEBROW_MOVEMENT_MM, String.valueOf(DEFAULT_MAX_EYEBROW_MOVEMENT_MM));
        defaultVals.put(RuntimeKey.CAMERA_ROTATE_CHUNK_THRESHOLD, String.valueOf(DEFAULT_CAMERA_ROTATE_CHUNK_THRESHOLD));
        defaultVals.put(RuntimeKey.CAMERA_ROTATE_WINDOW_THRESHOLD, String.valueOf(DEFAULT_CAMERA_ROTATE_WINDOW_THRESHOLD));
        defaultVals.put(RuntimeKey.TOTAL_NUMBER_CHUNKS, String.valueOf(DEFAULT_TOTAL_NUMBER_CHUNKS));
        defaultVals.put(RuntimeKey.DURATION_PER_CHUNK, String.valueOf(DEFAULT_DURATION_PER_CHUNK));
        // Each of the nine CHECK_ flags defaults to the string "false", so every check starts
        // switched off.
        defaultVals.put(RuntimeKey.CHECK_MINIMUM_FRAME_RATE, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_FACE_CENTERED, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_FACE_DISTANCE, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_FACE_DIRECTION, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_LIGHTING, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_FACE_MOVEMENT, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_BACK_LIGHT, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_EYEBROW_MOVEMENT, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.CHECK_CAMERA_MOVEMENT, Boolean.FALSE.toString());
        defaultVals.put(RuntimeKey.MIN_GREEN, String.valueOf(DEFAULT_MIN_GREEN));
        defaultVals.put(RuntimeKey.MAX_GREEN, String.valueOf(DEFAULT_MAX_GREEN));
        defaultVals.put(RuntimeKey.ENABLE_EXPOSURE_CALIBRATION, Boolean.FALSE.toString());
        // This is the only default written as an inline number rather than a DEFAULT_ constant;
        // String.valueOf(60000) yields "60000".
        defaultVals.put(RuntimeKey.EXPOSURE_CALIBRATION_DURATION_MS, String.valueOf(60000));
        return defaultVals;
    }

    /**
     * Constant names double as config key names through runtimeValueOf, so renaming a constant
     * changes which text key it matches, and stored configurations using the old name stop
     * resolving.
     */
    public enum RuntimeKey {
        BOX_CENTER_X_PCT,
        BOX_CENTER_Y_PCT,
        BOX_WIDTH_PCT,
        BOX_HEIGHT_PCT,
        MINIMUM_FRAME_RATE,
        DARK_THRESHOLD,
        BRIGHT_THRESHOLD,
        BACK_LIGHT_THRESHOLD,
        BACK_LIGHT_SEARCH_FACTOR,
        BACK_LIGHT_MAX_PIXELS_PCT,
        MAX_FACE_ROTATE_LR_DEG,
        MAX_FACE_ROTATE_UD_DEG,
        MIN_INTER_PUPIL_DIST_PX,
        MAX_FACE_MOVEMENT_MM,
        FACE_MOVEMENT_WINDOW_MS,
        MAX_EYEBROW_MOVEMENT_MM,
        CAMERA_ROTATE_CHUNK_THRESHOLD,
        CAMERA_ROTATE_WINDOW_THRESHOLD,
        TOTAL_NUMBER_CHUNKS,
        DURATION_PER_CHUNK,
        CHECK_MINIMUM_FRAME_RATE,
        CHECK_FACE_CENTERED,
        CHECK_FACE_DISTANCE,
        CHECK_FACE_DIRECTION,
        CHECK_LIGHTING,
        CHECK_FACE_MOVEMENT,
        CHECK_BACK_LIGHT,
        CHECK_CAMERA_MOVEMENT,
        CHECK_EYEBROW_MOVEMENT,
        MIN_GREEN,
        MAX_GREEN,
        ENABLE_EXPOSURE_CALIBRATION,
        EXPOSURE_CALIBRATION_DURATION_MS
    }

    public enum StartupKey {

    }

    public static final int DEFAULT_BOX_CENTER_X_PCT = 50;
    public static final int DEFAULT_BOX_CENTER_Y_PCT = 43;
    public static final int DEFAULT_BOX_WIDTH_PCT = 56;
    public static final int DEFAULT_BOX_HEIGHT_PCT = 53;
    public static final float DEFAULT_MINIMUM_FRAME_RATE = 27f;
    /**
     * The light bounds are ordered, with 16 below 255; 255 is also the BACK_LIGHT_THRESHOLD
     * default, held as a float.
     */
    public static final int DEFAULT_DARK_THRESHOLD = 16;
    public static final int DEFAULT_BRIGHT_THRESHOLD = 255;
    public static final float DEFAULT_BACK_LIGHT_THRESHOLD = 255f;
    public static final float DEFAULT_BACK_LIGHT_SEARCH_FACTOR = 1.5f;
    public static final float DEFAULT_BACK_LIGHT_MAX_PIXELS_PCT = 85f;
    public static final float DEFAULT_DURATION_PER_CHUNK = 5;
    public static final long DEFAULT_TOTAL_NUMBER_CHUNKS = 6;
    public static final float DEFAULT_MAX_FACE_ROTATE_LR_DEG = 15f;  //horizontal direction
    public static final float DEFAULT_CAMERA_ROTATE_CHUNK_THRESHOLD = 0.25f; //threshold to detect camera rotation
    public static final float DEFAULT_CAMERA_ROTATE_WINDOW_THRESHOLD = 0.05f; //threshold to detect camera rotation

    public static final float DEFAULT_MAX_FACE_ROTATE_UD_DEG = 25f;  //vertical direction
    public static final float DEFAULT_MIN_INTER_PUPIL_DIST_PX = 100;
    public static final float DEFAULT_MAX_FACE_MOVEMENT_MM = 10f;
    public static final long DEFAULT_FACE_MOVEMENT_WINDOW_MS = 2000; //time window
    public static final float DEFAULT_MAX_EYEBROW_MOVEMENT_MM = 6f;
    /**
     * The green bounds form an ordered pair, with 105 below 135.
     */
    public static final int DEFAULT_MIN_GREEN = 105;
    public static final int DEFAULT_MAX_GREEN = 135;



}
