/*
 * Keeps a process-wide lookup from provider name to domain, filled from a JSON array of objects.
 */
package com.galviren.library.domain;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProveedoresList {
    /**
     * The map is static and never cleared, so each setProveedores call adds to whatever earlier
     * calls stored.
     */
    private static HashMap<String, String> hashProveedores = new HashMap<String, String>();

    public static HashMap<String, String> getProveedores() {
        return hashProveedores;
    }

    public static void setProveedores(JSONArray proveedores) {
        if (proveedores != null) {
            for (int i = 0; i < proveedores.length(); i++) {
                try
                {
                    JSONObject jsonObject = proveedores.getJSONObject(i);
                    // A repeated name overwrites the earlier domain.
                    hashProveedores.put(jsonObject.getString("nombre"), jsonObject.getString("dominio"));
                }
                catch (JSONException ex)
                {
                    // An entry missing either key is skipped and the loop continues with the next
                    // one.
                    ex.printStackTrace();
                }
            }
        }
    }
}
