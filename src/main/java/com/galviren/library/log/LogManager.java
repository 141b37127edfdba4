/*
 * Logs errors to Logcat and sends errors, events and screen views to Firebase Analytics through
 * static methods that share one FirebaseAnalytics instance. initLogger must run first. It sets
 * that instance and, when given the Application, tracks the current activity through lifecycle
 * callbacks so sendLogScreen can name it. Exception reports carry a location string built from the
 * user name, the patient id and the tag.
 */
package com.galviren.library.log;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfoApp;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogManager {


    private static Context _context;
    /**
     * The activity last created or resumed. It is null before any activity is tracked, and it is
     * cleared when that same activity is destroyed. It is set only when initLogger received an
     * Application.
     */
    private static Activity _activity;
    /**
     * Null until initLogger runs; every send method dereferences it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    public static class Logger{


        public static void initLogger(Context context){

            _context = context;
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // Screen views are sent for the activity being shown, which the application reports
            // as each one is created or resumed.
            if (context instanceof Application) {
                ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { _activity = activity; }
                    @Override public void onActivityStarted(Activity activity) { }
                    @Override public void onActivityResumed(Activity activity) { _activity = activity; }
                    @Override public void onActivityPaused(Activity activity) { }
                    @Override public void onActivityStopped(Activity activity) { }
                    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
                    @Override public void onActivityDestroyed(Activity activity) { if (_activity == activity) _activity = null; }
                });
            }

        }

        /**
         * Writes the full message to Logcat at error level, then also sends the exception to
         * Firebase through sendLogException.
         */
        public static void logError(String tag, Exception ex){

            Log.e(tag, createMessage(tag,ex));
            sendLogException(tag,ex);


        }

        private static String createMessage(String tag, Exception ex){

            StringBuilder builder = new StringBuilder();

            builder.append("Tag: "+tag);
            builder.append(" | ");
            // getMessage can return null, in which case the text reads "Message: null".
            builder.append("Message: "+ ex.getMessage());
            builder.append(" | ");
            builder.append("StackTrace: " + Log.getStackTraceString(ex));
            return builder.toString();

        }

        public static void sendLogScreen(String nameScreen){

            // Uses whichever activity the lifecycle callbacks last recorded.
            mFirebaseAnalytics.setCurrentScreen(_activity,nameScreen,null);

        }

        public static void sendLogException(String tag, Exception ex){


            StringWriter errors = new StringWriter();
            ex.printStackTrace(new PrintWriter(errors));

            // These defaults stay if the lookups below throw early. The catch resets only
            // userName, so idPaciente keeps whatever it held when the exception was thrown.
            String userName = "NoObtenido";
            String idPaciente  = "idPaciente";

            try {
                // User name fallbacks, in order: the non-empty nombreUsuario from the current
                // login info, else the remembered login user when remembering is on, else
                // "Desconocido".
                userName = LoginInfoApp.getInstance().getLoginInfo() != null && LoginInfoApp.getInstance().getLoginInfo().nombreUsuario != null && !LoginInfoApp.getInstance().getLoginInfo().nombreUsuario.isEmpty() ? LoginInfoApp.getInstance().getLoginInfo().nombreUsuario : VCHISuite.AutenticationSuite.isLoginRemember() ? VCHISuite.AutenticationSuite.getUserLoginRemember() : "Desconocido";
                idPaciente = LoginInfoApp.getInstance().getLoginInfo() != null && LoginInfoApp.getInstance().getLoginInfo().idPaciente != null && !LoginInfoApp.getInstance().getLoginInfo().idPaciente.isEmpty() ? LoginInfoApp.getInstance().getLoginInfo().idPaciente : "idPaciente";
            } catch (Exception e) {
                userName = "NoObtenido";
            }

            Bundle params = new Bundle();
            // Joined with colons. For example, user "u1" with no patient id and tag "Login" gives
            // "u1:idPaciente:Login".
            params.putString("location", userName+":"+idPaciente+":"+tag);
            params.putString("stacktrace", errors.toString());
            mFirebaseAnalytics.logEvent("exception", params);

        }


        public static void sendLogEvent(String category, String action, String label){

            Bundle params = new Bundle();
            params.putString("category", category);
            params.putString("action", action);
            params.putString("label", label);
            // Logged under the event name "evento", with the three values as separate parameters.
            mFirebaseAnalytics.logEvent("evento", params);

        }


        /**
         * Applies the same fallback chain as sendLogException and returns "NoObtenido" if any
         * lookup throws.
         */
        public static String getUserNameForLog() {

            String userName = "NoObtenido";

            try {
                userName = LoginInfoApp.getInstance().getLoginInfo() != null && LoginInfoApp.getInstance().getLoginInfo().nombreUsuario != null && !LoginInfoApp.getInstance().getLoginInfo().nombreUsuario.isEmpty() ? LoginInfoApp.getInstance().getLoginInfo().nombreUsuario : VCHISuite.AutenticationSuite.isLoginRemember() ? VCHISuite.AutenticationSuite.getUserLoginRemember() : "Desconocido";
            } catch (Exception e) {
                userName = "NoObtenido";
            }

            return userName;

        }

    }

}
