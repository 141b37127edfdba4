/*
 * Reads string settings from a JSON file bundled in the app's raw resources under the name
 * generalconfig. Each public getter in Data calls readKeyValue, which finds the resource id by
 * name, opens the resource and passes the stream to JSONReaderFile. JSONReaderFile reads the whole
 * stream as UTF-8 text and parses it into a JSONObject. Nothing is cached, so every getter call
 * reopens and reparses the file. A missing key or an unparseable file is logged and reads as an
 * empty string.
 */
package com.galviren.library.resource;

import com.BelderoApp;
import com.galviren.library.log.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralConfiguration {
    public static class Data {

        public static String getEvitarIntros() {
            return readKeyValue("EvitarIntros");
        }

        public static String getEvitarPantallasExplicativas() {
            return readKeyValue("EvitarPantallasExplicativas");
        }

        public static String getEsconderRegistro() {
            return readKeyValue("EsconderRegistro");
        }

        /**
         * Only the exact string "1" counts as true, so "true", "0" or a missing key (which reads
         * as "") all give false.
         */
        public static boolean getLoginenBotonRegistro() {
            return readKeyValue("LoginenBotonRegistro").equals("1");
        }

        public static String getPaisDatos() {
            return readKeyValue("Pais");
        }

        public static boolean getIntroWebActivada() {
            return readKeyValue("IntroWebActivada").equals("1");
        }

        public static String getActivacionWebUrl() {
            return readKeyValue("ActivacionWebUrl");
        }

        public static String getHintPasswordInicial() {
            return readKeyValue("HintPasswordInicial");
        }

        /**
         * The resource id is resolved by name through getIdentifier at run time, not through a
         * generated constant, and the file is opened and parsed again on every call.
         */
        private static String readKeyValue(String key) {
            InputStream in =
                    BelderoApp.getInstance().getResources()
                            .openRawResource(
                                    BelderoApp
                                            .getInstance()
                                            .getResources()
                                            .getIdentifier("raw/generalconfig", "raw", BelderoApp
                                                    .getInstance().getPackageName()));

            JSONObject configuration = JSONReaderFile.convertInputStringToJson(in);

            try {
                // getString throws JSONException when the key is absent, including when parsing
                // failed and an empty object came back, so control falls through to the "" return.
                return configuration.getString(key);
            } catch (JSONException e) {
                LogManager.Logger.logError("GeneralConfiguration.readKeyValue", e);
            }
            return "";
        }
    }

    private static class JSONReaderFile {

        /**
         * Copies the stream into a StringWriter in chunks of up to 1024 chars, then parses the
         * whole text as one JSON object. Read and parse errors are both logged, and an empty
         * JSONObject is returned, so the caller never gets null.
         */
        public static JSONObject convertInputStringToJson(InputStream in) {
            try {
                Writer writer = new StringWriter();

                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // The finally block closes the input stream even when a read throws partway
                    // through.
                    in.close();
                }
                return new JSONObject(writer.toString());

            } catch (IOException e) {
                LogManager.Logger.logError("JSONReaderFile", e);
            } catch (JSONException e) {
                LogManager.Logger.logError("JSONReaderFile", e);
            }
            return new JSONObject();
        }
    }
}
