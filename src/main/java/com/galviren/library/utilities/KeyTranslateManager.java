package com.galviren.library.utilities;

import android.content.Context;
import android.widget.TextView;

import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;

/**
 * Turns a message key (sent by the server or named by a screen) into its text: the string
 * resource of that name, or the key itself when there is none. "{termino}" in a text becomes the
 * specialty's term (the string resource "termino_" + KeyTerminoEspecialidad) when the current
 * specialty has one, else the string resource "termino".
 */
public class KeyTranslateManager {

    private static final String TERMINO = "{termino}";

    public static boolean isEspecialidadTermino() {
        Especialidad especialidad = EspecialidadApp.getInstance().getEspecialidad();
        return especialidad != null && especialidad.KeyTerminoEspecialidad != null && !especialidad.KeyTerminoEspecialidad.isEmpty();
    }

    public static String getMessageWithTermino(String key) {
        if (key == null) {
            return null;
        }
        Context context = AppGlobal.getAppContext();
        String termino = isEspecialidadTermino()
                ? Especialidad.getKeyValue(context, "termino_" + EspecialidadApp.getInstance().getEspecialidad().KeyTerminoEspecialidad)
                : Especialidad.getKeyValue(context, "termino");
        return Especialidad.getKeyValue(context, key).replace(TERMINO, termino);
    }

    /**
     * The text of the key with its %1$s, %2$s... filled from params in order.
     */
    public static String getMessageWithParameters(String key, String[] params) {
        String message = getMessageWithTermino(key);
        if (message == null || params == null) {
            return message;
        }
        return String.format(message, (Object[]) params);
    }

    /**
     * The short form of the specialty's term used under the key, e.g. "chat_siglas_Psicologo".
     */
    public static String getMessageForSiglasTermino(String key) {
        return Especialidad.getKeyValue(AppGlobal.getAppContext(), key + "_siglas_" + EspecialidadApp.getInstance().getEspecialidad().KeyTerminoEspecialidad);
    }

    public static void replaceTerminoTextView(TextView textView, String key) {
        textView.setText(getMessageWithTermino(key));
    }
}
