// Stand-in for Firebase Crashlytics (needs Google's servers): keeps keys, log lines and exceptions in memory.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps only the latest recorded exception and files the user ID among the custom keys as userId;
 * Crashlytics stores the user ID apart from custom keys.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, String> keys = new HashMap<>();
    public Throwable lastException;
    public final List<String> logs = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        keys.put("userId", id);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void log(String message) {
        logs.add(message);
    }

    public void recordException(Throwable throwable) {
        lastException = throwable;
    }
}
