/*
 * Erases every entry in the private SharedPreferences file with the given name, using commit so
 * the write is synchronous.
 */
package com.galviren.library.resource;

import android.content.Context;
import android.content.SharedPreferences;

public class SavedPreferences {
    public static void limpiarSharedPreferences(Context context, String tMedicion) {
        SharedPreferences datosUser = context.getSharedPreferences(tMedicion,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = datosUser.edit();
        editor.clear().commit();
    }
}
