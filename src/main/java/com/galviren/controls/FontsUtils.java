/*
 * Five accessors name Montserrat asset paths and share one cache. Each typeface is created from
 * the assets on first request and reused afterwards.
 */
package com.galviren.controls;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The Montserrat typefaces, loaded once each from the assets' fonts folder.
 */
public class FontsUtils {

    /**
     * Keyed by asset path. Entries are never removed, so each loaded typeface lives as long as the
     * class.
     */
    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface getMonserratBold(Context context) {
        return get(context, "fonts/Montserrat-Bold.ttf");
    }

    public static Typeface getMonserratExtraBold(Context context) {
        return get(context, "fonts/Montserrat-ExtraBold.ttf");
    }

    public static Typeface getMonserratLight(Context context) {
        return get(context, "fonts/Montserrat-Light.ttf");
    }

    public static Typeface getMonserratRegular(Context context) {
        return get(context, "fonts/Montserrat-Regular.ttf");
    }

    public static Typeface getMonserratSemiBold(Context context) {
        return get(context, "fonts/Montserrat-SemiBold.ttf");
    }

    /**
     * Synchronized so that two threads asking for the same path at once create it only once. The
     * context is used only on the first call for a given path.
     */
    private static synchronized Typeface get(Context context, String asset) {
        Typeface typeface = fonts.get(asset);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), asset);
            fonts.put(asset, typeface);
        }
        return typeface;
    }
}
