/*
 * Static helpers for applying a locale. getAppContext reads the saved language code from the
 * private shared preferences file named by MY_PREFERENCES_MEDIPUNTO and, when one is stored,
 * returns a context whose resources use that locale. setLocale instead pushes a locale onto an
 * activity's resources. Both change the JVM default Locale as a side effect, so later
 * locale-sensitive formatting follows the last call made.
 */
package com.galviren.library.domain;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.BelderoApp;

import java.util.Locale;

public class AppGlobal {
    
    private static AppGlobal instance = null;
	public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    
    private static Context appContext;
    
    // private constructor
    private AppGlobal() {    	
    }
    
    static {
        try {
                instance = new AppGlobal();
        } catch (Exception e) {
                throw new RuntimeException("Exception occured in creating singleton instance");
        }
    }

    public static AppGlobal getInstance() {
        return instance;
    }
    
	
	/**
	 * The local argument is a language code handed straight to Locale, and the new Configuration
	 * carries only that locale.
	 */
	public static void setLocale(String local, Activity activity) {
		Locale locale = new Locale(local);
		Locale.setDefault(locale);
		Configuration configuration = new Configuration();
		configuration.locale = locale;
		activity.getResources().updateConfiguration(configuration, null);

	}

	public static Context getAppContext() {
		
		Context context = BelderoApp.getInstance();
		SharedPreferences lprefs = context.getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
			// An empty default means no saved language, and in that case the plain application
			// context is returned untouched.
			String idioma = lprefs.getString("idioma", "");
			if (!idioma.isEmpty()) {
				// Aplicar el idioma guardado en preferencias
				Locale locale = new Locale(idioma); 
				Resources res = context.getResources();
		        DisplayMetrics dm = res.getDisplayMetrics();
		        Configuration conf = res.getConfiguration();
		        Locale.setDefault(locale);
		        if (android.os.Build.VERSION.SDK_INT >= 24) {
		        	conf.setLocale(locale);
		        } else {
		        	conf.locale = locale;
		        }
		        
		        // From API 24 a new configuration context is built and returned, leaving the
		        // shared application resources as they were; older versions update those resources
		        // in place, which affects every later lookup through them.
		        if (android.os.Build.VERSION.SDK_INT >= 24) {
		        	context = context.createConfigurationContext(conf);
		        } else {
		        	res.updateConfiguration(conf, dm);
		        }
			}
		
		return context;
	}
	
	public static void setAppContext(Context context) {
		appContext = context;
	}
}
