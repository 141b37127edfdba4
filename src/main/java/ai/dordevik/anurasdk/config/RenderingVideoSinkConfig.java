/*
 * Holds the configuration of the rendering video sink. It has four startup keys that choose the
 * region and histogram face and filter, defaulting from the string constants, and four runtime
 * UPDATE_ flags that all default to "true". The constructor parses the JSON text before handing
 * jsonConfig to initInternal, and loading and saving do nothing here.
 */
package ai.dordevik.anurasdk.config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RenderingVideoSinkConfig extends Configuration<RenderingVideoSinkConfig.StartupKey, RenderingVideoSinkConfig.RuntimeKey> {

    public static final String NO_FILTER = "*";
    public static final String DEFAULT_REGION_FACE = "1";
    public static final String DEFAULT_REGION_FILTER = NO_FILTER;
    /**
     * This aliases DEFAULT_REGION_FACE, so changing the region face default also changes the
     * histogram face default.
     */
    public static final String DEFAULT_HISTOGRAM_FACE = DEFAULT_REGION_FACE;
    public static final String DEFAULT_HISTOGRAM_FILTER = "3#17#12#10";

    public RenderingVideoSinkConfig(Context context, String config) {
        super(context, config);
        createConfigJSONObject(config);
        initInternal(jsonConfig);
    }

    @Override
    public String getId() {
        return "RenderingVideoSink";
    }

    /**
     * Both key lookups use Enum.valueOf, so key names must match constant names exactly, and
     * unknown names throw IllegalArgumentException.
     */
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
        Map<StartupKey, String> defaultVals = new HashMap<>();
        defaultVals.put(StartupKey.REGION_FACE, DEFAULT_REGION_FACE);
        defaultVals.put(StartupKey.REGION_FILTER, DEFAULT_REGION_FILTER);
        defaultVals.put(StartupKey.HISTOGRAM_FACE, DEFAULT_HISTOGRAM_FACE);
        defaultVals.put(StartupKey.HISTOGRAM_FILTER, DEFAULT_HISTOGRAM_FILTER);
        return defaultVals;
    }

    @Override
    protected Map<RuntimeKey, Object> getDefaultRuntimeConfig() {
        // Values are declared as Object, but each one is stored as the string "true", not as a
        // Boolean.
        Map<RuntimeKey, Object> defaultVals = new HashMap<>();
        defaultVals.put(RuntimeKey.UPDATE_IMAGE, Boolean.TRUE.toString());
        defaultVals.put(RuntimeKey.UPDATE_REGIONS, Boolean.TRUE.toString());
        defaultVals.put(RuntimeKey.UPDATE_HISTOGRAM, Boolean.TRUE.toString());
        defaultVals.put(RuntimeKey.UPDATE_LINE, Boolean.TRUE.toString());
        return defaultVals;
    }

    public enum RuntimeKey {
        UPDATE_IMAGE,
        UPDATE_REGIONS,
        UPDATE_LINE,
        UPDATE_HISTOGRAM

    }

    public enum StartupKey {
        REGION_FACE,
        REGION_FILTER,
        HISTOGRAM_FACE,
        HISTOGRAM_FILTER
    }
}
