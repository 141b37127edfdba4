package com.galviren.library.utilities;

import android.os.Build;

/**
 * The device's Android version, as the requests describe it.
 */
public class OSUtils {

    public static String getVersionInfo() {
        return String.format("%s (API %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
    }
}
