/*
 * Holds two sets of settings for one component: startup values as strings and runtime values as
 * arbitrary objects, each keyed by an enum constant's name in a synchronized map. Subclasses
 * supply the defaults, the JSON key selecting their section, enum lookup and storage. A subclass
 * constructor must call createConfigJSONObject and then initInternal after the super constructor
 * has seeded the defaults, so JSON values overwrite them. Typed getters turn a stored value into a
 * string and parse it, giving null or a caller default on failure, and toJSONObject writes the
 * settings back in the nested shape the loader reads.
 */
package ai.dordevik.anurasdk.config;

import ai.dordevik.anurasdk.error.AnuraRuntimeError;
import ai.dordevik.anurasdk.utils.AnuLogUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Configuration<StartupEnumType extends Enum<StartupEnumType>,
        RuntimeEnumType extends Enum<RuntimeEnumType>> implements Cloneable {
    private static final String LOG_TAG = "Configuration";
    public static final String STARTUP_CONFIG_KEY = "startupConfig";
    public static final String RUNTIME_CONFIG_KEY = "runtimeConfig";
    /**
     * After createConfigJSONObject this holds only the section under getId(), or an empty object;
     * it is null before that call.
     */
    protected JSONObject jsonConfig;
    protected Context context;
    protected boolean isLoadedFromDisk;
    /**
     * Both maps key on enum constant names, so enum and String overloads reach the same entries.
     * Defaults keep their own types, such as Integer, while values read from JSON are strings.
     */
    private Map<String, Object> runtimeParameters;
    private Map<String, String> startupParameters;

    public Configuration(Context ctx) {
        this(ctx, null);
    }

    /**
     * Copies the subclass defaults into fresh synchronized maps under each constant's name; JSON
     * is applied later by the subclass. The default providers run before subclass fields are
     * initialised, so an override must rely only on constants, as CameraConfiguration's do.
     */
    public Configuration(Context ctx, String jsonString) {
        context = ctx;
        // Load default values
        Map<StartupEnumType, String> defaultStartup = getDefaultStartupConfig();
        Map<RuntimeEnumType, Object> defaultRuntime = getDefaultRuntimeConfig();
        startupParameters = Collections.synchronizedMap(new HashMap<>());
        runtimeParameters = Collections.synchronizedMap(new HashMap<>());
        if (defaultStartup != null) {
            for(StartupEnumType startupEnumType : defaultStartup.keySet()) {
                startupParameters.put(startupEnumType.name(), defaultStartup.get(startupEnumType));
            }
        }
        if (defaultRuntime != null) {
            for(RuntimeEnumType runtimeEnumType : defaultRuntime.keySet()) {
                runtimeParameters.put(runtimeEnumType.name(), defaultRuntime.get(runtimeEnumType));
            }
        }
    }

    @Override
    public Configuration clone() {
        try {
            Configuration newClass = (Configuration) super.clone();
            newClass.startupParameters = new HashMap<>();
            for(String key : startupParameters.keySet()){
                newClass.startupParameters.put(key, startupParameters.get(key));
            }
            newClass.runtimeParameters = new HashMap<>();
            for(String key : runtimeParameters.keySet()){
                newClass.runtimeParameters.put(key, runtimeParameters.get(key));
            }
            return newClass;
        } catch (CloneNotSupportedException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic inference makes T a RuntimeException at the call site and the cast is erased, so
        // the checked exception escapes undeclared; the method never returns, and callers write
        // throw sneakyThrow(e) only to satisfy the compiler.
        throw (T) thrown;
    }

    protected abstract Map<RuntimeEnumType, Object> getDefaultRuntimeConfig();

    protected abstract Map<StartupEnumType, String> getDefaultStartupConfig();

    public abstract String getId();

    protected abstract String loadConfig();

    public abstract void saveConfig();

    protected abstract RuntimeEnumType runtimeValueOf(String name);

    protected abstract StartupEnumType startupValueOf(String name);

    /**
     * Matches case-insensitively: "Y", "yes" or "TRUE" give true, "n", "No" or "false" give false,
     * and anything else, such as "1" or null, gives null so callers can apply their own default.
     */
    private Boolean parseBoolean(String bool) {
        if (bool != null) {
            if (bool.equalsIgnoreCase("y") || bool.equalsIgnoreCase("yes") || bool.equalsIgnoreCase("true")) {
                return true;
            } else if (bool.equalsIgnoreCase("n") || bool.equalsIgnoreCase("no") || bool.equalsIgnoreCase("false")) {
                return false;
            }

        }
        return null;
    }

    /**
     * Returns null rather than throwing for empty or non-numeric input, logging a warning; "42"
     * gives 42, while "4.2" or "" give null.
     */
    private Integer parseInteger(String strInt) {
        if (TextUtils.isEmpty(strInt)) {
            AnuLogUtil.w("Can not convert null to Integer");
            return null;
        }
        Integer rtn = null;
        try {
            rtn = Integer.parseInt(strInt);
        } catch (NumberFormatException e) {
            AnuLogUtil.w("Can not convert '" + strInt + "' to Integer");
        }
        return rtn;
    }

    /**
     * Same contract as parseInteger but for long values, so "2000000000000" parses here though it
     * overflows an int.
     */
    private Long parseLong(String strLong) {
        if (TextUtils.isEmpty(strLong)) {
            AnuLogUtil.w(LOG_TAG, "Can not convert null to Long");
            return null;
        }
        Long rtn = null;
        try {
            rtn = Long.parseLong(strLong);
        } catch (NumberFormatException e) {
            AnuLogUtil.w(LOG_TAG, "Can not convert '" + strLong + "' to Long");
        }
        return rtn;
    }

    /**
     * The value is stored as given, not converted; typed getters later use its toString form, so
     * an Integer 800 and the string "800" read back alike.
     */
    public void setRuntimeParameter(RuntimeEnumType type, Object value) {
        Objects.requireNonNull(type);
        runtimeParameters.put(type.name(), value);
    }

    public void setRuntimeParameter(String key, Object value) {
        Objects.requireNonNull(key);
        runtimeParameters.put(key, value);
    }

    /**
     * An explicit string wins over loadConfig, and a null or empty loaded text gives an empty
     * object. Malformed JSON is logged and rethrown as the unchecked AnuraRuntimeError.
     */
    protected void createConfigJSONObject(String jsonString) {
        try {
            if (jsonString != null) {
                jsonConfig = new JSONObject(jsonString);
            } else {
                String jsonConfigText = loadConfig();
                if (jsonConfigText != null && !jsonConfigText.isEmpty()) {
                    jsonConfig = new JSONObject(jsonConfigText);
                } else {
                    jsonConfig = new JSONObject();
                }
            }
        } catch (JSONException e) {
            AnuLogUtil.e(LOG_TAG, e);
            throw new AnuraRuntimeError(e.getMessage());
        }

        // Narrows to the section under getId(); when that key is missing and isLoadedFromDisk is
        // false the whole parse is discarded, so {"runtimeConfig":{"MAX_ISO":"800"}} without a
        // "Camera" wrapper changes nothing for CameraConfiguration.
        if (jsonConfig.has(getId())) {
            jsonConfig = jsonConfig.optJSONObject(getId());
        } else if (!isLoadedFromDisk) {
            jsonConfig = new JSONObject();
        }
    }

    public Context getContext() {
        return this.context;
    }

    public JSONObject getJsonConfiguration() {
        return jsonConfig;
    }

    /**
     * Returns the live synchronized map, not a copy, so writes through it change this
     * configuration.
     */
    public Map<String, Object> getRuntimeConfigs() {
        return runtimeParameters;
    }

    /**
     * Falls back to the subclass defaults only when the stored value is null, for example after
     * setRuntimeParameter(type, null).
     */
    public Object getRuntimeParameter(RuntimeEnumType type) {
        Objects.requireNonNull(type);
        Object value = runtimeParameters.get(type.name());
        if (value != null) {
            return value;
        }
        Map<RuntimeEnumType, Object> defaults = getDefaultRuntimeConfig();
        return defaults != null ? defaults.get(type) : null;
    }

    /**
     * Unlike the enum overload, this does no default fallback and accepts keys outside the enum.
     */
    public Object getRuntimeParameter(String value) {
        return runtimeParameters.get(value);
    }

    /**
     * Reads through the string form, so a stored Boolean.FALSE, "false" or "no" all yield false,
     * and unparseable text yields defaultValue.
     */
    public boolean getRuntimeParameterBoolean(RuntimeEnumType type, boolean defaultValue) {
        Boolean rtn = getRuntimeParameterBooleanObject(type);
        return rtn != null ? rtn : defaultValue;
    }

    public boolean getRuntimeParameterBoolean(RuntimeEnumType type) {
        Boolean rtn = getRuntimeParameterBooleanObject(type);
        return rtn != null ? rtn : false;
    }

    public Boolean getRuntimeParameterBooleanObject(RuntimeEnumType type) {
        return parseBoolean(getRuntimeParameterString(type));
    }

    /**
     * Empty or unparseable text logs a warning and gives null; "1.5" gives 1.5f.
     */
    public Float getRuntimeParameterFloat(RuntimeEnumType type) {
        String str = getRuntimeParameterString(type);
        if(TextUtils.isEmpty(str)) {
            AnuLogUtil.w("Can not convert null to Float");
            return null;
        }
        Float rtn = null;
        try {
            rtn = Float.parseFloat(str);
        } catch (NumberFormatException e) {
            AnuLogUtil.w("Can not convert '" + str + "' to Float");
        }
        return rtn;
    }

    public Float getRuntimeParameterFloat(RuntimeEnumType type, float defaultValue) {
        Float rtn = getRuntimeParameterFloat(type);
        return rtn != null ? rtn : defaultValue;
    }

    public Integer getRuntimeParameterInt(RuntimeEnumType type, Integer defaultValue) {
        Integer rtn = getRuntimeParameterInt(type);
        return rtn != null ? rtn : defaultValue;
    }

    /**
     * With CameraConfiguration defaults, MIN_ISO is stored as Integer 50, becomes "50" and parses
     * back to 50; a JSON value "abc" gives null, and the two-argument form then returns its
     * default.
     */
    public Integer getRuntimeParameterInt(RuntimeEnumType type) {
        return parseInteger(getRuntimeParameterString(type));
    }

    public Long getRuntimeParameterLong(RuntimeEnumType type, Long defaultValue) {
        Long rtn = getRuntimeParameterLong(type);
        return rtn != null ? rtn : defaultValue;
    }

    public Long getRuntimeParameterLong(RuntimeEnumType type) {
        return parseLong(getRuntimeParameterString(type));
    }

    /**
     * An exception from a value's toString is caught and logged, returning null as for a missing
     * value.
     */
    public String getRuntimeParameterString(RuntimeEnumType type) {
        Object temp = getRuntimeParameter(type);
        if(temp != null) {
            try {
                return temp.toString();
            } catch (Exception e) {
                AnuLogUtil.w("Failed to convert runtimeParameter to string due to " + e);
            }
        }
        return null;
    }

    public String getRuntimeParameterString(RuntimeEnumType type, String defaultValue) {
        String rtn = getRuntimeParameterString(type);
        return rtn != null ? rtn : defaultValue;
    }

    /**
     * Falls back to the subclass defaults when the key is absent, and logs the resolved value,
     * null included, at debug level.
     */
    public String getStartupParameter(StartupEnumType type) {
        Objects.requireNonNull(type);
        String startupParameter = startupParameters.get(type.name());
        if (startupParameter == null) {
            Map<StartupEnumType, String> defaults = getDefaultStartupConfig();
            startupParameter = defaults != null ? defaults.get(type) : null;
        }
        AnuLogUtil.d(LOG_TAG, "Startup key " + type.name() + " value " + startupParameter);
        return startupParameter;
    }

    public String getStartupParameter(String key) {
        Objects.requireNonNull(key);
        return startupParameters.get(key);
    }

    public boolean getStartupParameterBoolean(StartupEnumType type, boolean defaultValue) {
        Boolean rtn = getStartupParameterBooleanObject(type);
        return rtn != null ? rtn : defaultValue;
    }

    public boolean getStartupParameterBoolean(StartupEnumType type) {
        Boolean rtn = getStartupParameterBooleanObject(type);
        return rtn != null ? rtn : false;
    }

    public Boolean getStartupParameterBooleanObject(StartupEnumType type) {
        return parseBoolean(getStartupParameter(type));
    }

    public Integer getStartupParameterInt(StartupEnumType type, Integer defaultValue) {
        Integer rtn = getStartupParameterInt(type);
        return rtn != null ? rtn : defaultValue;
    }

    public Integer getStartupParameterInt(StartupEnumType type) {
        return parseInteger(getStartupParameter(type));
    }

    public Long getStartupParameterLong(StartupEnumType type, Long defaultValue) {
        Long rtn = getStartupParameterLong(type);
        return rtn != null ? rtn : defaultValue;
    }

    public Long getStartupParameterLong(StartupEnumType type) {
        return parseLong(getStartupParameter(type));
    }

    /**
     * Entries are stored as strings through getString, overwriting defaults of the same name; keys
     * are not checked against the enums, so unknown names are kept too. A key whose value fails to
     * read is logged and skipped, and an IllegalArgumentException skips it without a log.
     */
    protected void initInternal(JSONObject jsonConfig) {
        JSONObject startConfig = jsonConfig.optJSONObject(STARTUP_CONFIG_KEY);
        JSONObject runtimeConfig = jsonConfig.optJSONObject(RUNTIME_CONFIG_KEY);

        if (startConfig != null) {
            Iterator<String> keysItr = startConfig.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                try {
                    startupParameters.put(key, startConfig.getString(key));
                } catch (JSONException e) {
                    AnuLogUtil.w("Skipping start " + key +" due to: \n" + Log.getStackTraceString(e));
                } catch(IllegalArgumentException e) { }
            }
        } else {
            // Without a startupConfig section every top-level key is taken as a startup parameter,
            // so a section of just {"CAMERA_ID":"1"} sets CAMERA_ID to "1"; runtime values come
            // only from a runtimeConfig section.
            Iterator<String> keysItr = jsonConfig.keys();
            if(keysItr != null) {
                while (keysItr.hasNext()) {
                    String key = keysItr.next();
                    try {
                        startupParameters.put(key, jsonConfig.getString(key));
                    } catch (JSONException e) {
                        AnuLogUtil.w("Skipping start  " + key + " due to: \n" + Log.getStackTraceString(e));
                    } catch (IllegalArgumentException e) { }
                }
            }
        }

        if (runtimeConfig != null) {
            Iterator<String> keysItr = runtimeConfig.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                try {
                    runtimeParameters.put(key, runtimeConfig.getString(key));
                } catch (JSONException e) {
                    AnuLogUtil.w("Skipping runtime " + key + " due to: \n" + Log.getStackTraceString(e));
                } catch (IllegalArgumentException e) { }
            }
        }
    }

    public boolean isLoadedFromDisk() {
        return isLoadedFromDisk;
    }

    /**
     * Returns null instead of throwing when the name matches no constant, including case
     * mismatches such as "min_iso" or a null name.
     */
    public RuntimeEnumType nullableRuntimeValueOf(String name) {
        RuntimeEnumType rtnValue = null;
        try {
            rtnValue = runtimeValueOf(name);
        } catch (Exception e) { }
        return rtnValue;
    }

    public StartupEnumType nullableStartupValueOf(String name) {
        StartupEnumType rtnValue = null;
        try {
            rtnValue = startupValueOf(name);
        } catch (Exception e) { }
        return rtnValue;
    }

    /**
     * Produces {id:{"startupConfig":{...},"runtimeConfig":{...}}}, the shape
     * createConfigJSONObject and initInternal read, so passing its toString to a subclass
     * constructor restores the values, now as strings.
     */
    public JSONObject toJSONObject() {
        JSONObject returnObj = new JSONObject();
        JSONObject mainObj = new JSONObject();
        JSONObject startupObj = new JSONObject();
        JSONObject runTimeObj = new JSONObject();
        try {
            for (String key : startupParameters.keySet()) {
                startupObj.put(key, getStartupParameter(key));
            }
            mainObj.put(STARTUP_CONFIG_KEY, startupObj);
            for (String key : runtimeParameters.keySet()) {
                // The raw String getter is used, so an entry holding null reaches put, which on
                // Android's org.json removes the key instead of writing null.
                runTimeObj.put(key, getRuntimeParameter(key));
            }
            mainObj.put(RUNTIME_CONFIG_KEY, runTimeObj);
            returnObj.put(getId(), mainObj);
        } catch (Exception e) {

        }
        return returnObj;
    }
}
