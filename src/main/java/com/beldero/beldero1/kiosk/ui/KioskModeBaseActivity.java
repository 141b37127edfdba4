/*
 * Base activity that applies kiosk behaviour while the shared kiosk flag reports it active. It
 * dismisses the keyguard, asks for overlay permission where needed, adds an overlay view across
 * the top of the screen, and removes it on destroy. On devices flagged as medipunto in shared
 * preferences, each user interaction restarts the countDownTimer that subclasses create. It forces
 * the UI locale from a saved language code before the base context is attached. It also sends the
 * user to splash or login when no logged-in patient is found.
 */
package com.beldero.beldero1.kiosk.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.customViewGroup;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.SplashActivity;
import com.galviren.controls.FontsUtils;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.resource.Configurations;
import com.galviren.library.store.HelperConfigurationSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class KioskModeBaseActivity extends AppCompatActivity {

    private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
    private boolean admAvailable;

    /**
     * Request code that links the overlay-permission settings screen back to onActivityResult.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 4545;

    private BroadcastReceiver event_amazon_notification;
    protected customViewGroup blockingView = null;

    /**
     * Created by subclasses; this class only cancels and restarts it, so it stays null unless a
     * subclass assigns it.
     */
    protected CountDownTimer countDownTimer;
    /**
     * Default countdown length of 30 s, with a 1 s tick in interval, for subclasses that build
     * countDownTimer.
     */
    protected long startTime = 30 * 1000;
    protected final long interval = 1 * 1000;
    /**
     * When true, onUserInteraction cancels the timer without restarting it.
     */
    protected boolean noStartTimer = false;
    private boolean mediPunto = false;
    /**
     * Also reassigned in updateConfigurationIfSupported, which runs from attachBaseContext before
     * onCreate.
     */
    protected SharedPreferences sharePref;
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";

    private LoginInfo loginInfo;


    public KioskModeBaseActivity() {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * True only when the stored RememberUser value is non-empty and parses as "true", ignoring
     * case; any other text counts as false.
     */
    public static boolean isLoginRemember() {
        String remember = (new HelperConfigurationSession(AppGlobal.getAppContext())).get("RememberUser").getDataValue();
        return !TextUtils.isEmpty(remember) && Boolean.parseBoolean(remember);
    }
    /**
     * Returns the cached login when it has a patient id. Otherwise it starts SplashActivity if the
     * user chose to be remembered, or the patient login screen if not, and returns null. This
     * activity is not finished, so callers must handle null.
     */
    public LoginInfo validarLoginInfo(){
        if(LoginInfoApp.getInstance() != null && LoginInfoApp.getInstance().getLoginInfo() != null && LoginInfoApp.getInstance().getLoginInfo().idPaciente != null){
            loginInfo = LoginInfoApp.getInstance().getLoginInfo();
            return loginInfo;
        }else{
            if(KioskModeBaseActivity.isLoginRemember()) {
                Intent i = new Intent(this, SplashActivity.class);
                startActivity(i);
            }else {
                Intent i = new Intent(this, LoginPacienteActivity.class);
                startActivity(i);
            }
            return null;
        }
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharePref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, MODE_PRIVATE);
        // Read in onCreate, before any interaction can arrive; it gates the timer handling in
        // onUserInteraction.
        mediPunto = sharePref.getBoolean("esMedipunto", false);


        this.admAvailable = this.isADMAvailable();
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext())) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            // From API 23, drawing an overlay needs a user-granted permission; without it the
            // overlay waits for onActivityResult.
            if(Build.VERSION.SDK_INT >= 23) {
                if(!Settings.canDrawOverlays(this)) {
                    //need to ask for permission
                    Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                    intent.setData(Uri.parse("package:" + this.getPackageName()));
                    this.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                }
                else
                    this.disableStatusBar();
            }
            else
                this.disableStatusBar();
        }

        // Analytics collection is turned off in the sandbox environment so test sessions are not
        // recorded.
        if(Configurations.Connection.isSandBoxEnviroment()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission is checked again instead of trusting resultCode, and the overlay is added
        // only if it is now granted.
        if(requestCode == OVERLAY_PERMISSION_REQ_CODE &&
                OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext()) &&
                (Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(this))) {
            this.disableStatusBar();
        }
    }


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    protected void onPause() {
        super.onPause();
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext())) {

            // The timer is cancelled so it cannot fire while the activity is in the background;
            // only in kiosk mode.
            if(countDownTimer != null){
                countDownTimer.cancel();
            }

            android.app.ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        }
    }

    protected void onResume() {
        super.onResume();
        getString(R.string.intent_msg_action);
    }

    /**
     * In kiosk mode back does nothing, so the user cannot leave through the activity stack.
     */
    public void onBackPressed() {
        if(!OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext())) {
            super.onBackPressed();
        }
    }

    /**
     * Checks whether the named messaging class can be loaded at runtime; onCreate stores the
     * result in admAvailable.
     */
    public boolean isADMAvailable() {
        boolean available;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            available = true;
        } catch (ClassNotFoundException e) {
            Log.i("ADM", "ADM not available");
            available = false;
        }

        return available;
    }

    protected void disableStatusBar() {
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // From API 26 apps may only add TYPE_APPLICATION_OVERLAY windows; older releases use
        // TYPE_SYSTEM_ERROR.
        localLayoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        //this is to enable the notification to recieve touch events
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                // Draws over status bar
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCH_MODAL lets touches
        // outside the overlay pass to windows below.
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        // 40 scaled pixels, converted to pixels: with scaledDensity 2.0 this gives 80 px, and with
        // 1.33 it gives 53.2, which the cast truncates to 53.
        localLayoutParams.height = (int) (40 * getResources().getDisplayMetrics().scaledDensity);
        localLayoutParams.format = PixelFormat.TRANSPARENT;

        // Each call creates and adds a new view and overwrites the field, so only the latest view
        // can be removed by enableStatusBar or onDestroy.
        this.blockingView = new customViewGroup(this);
        manager.addView(this.blockingView, localLayoutParams);
    }

    /**
     * Removes the view synchronously and clears the field, so a second call does nothing.
     */
    protected void enableStatusBar() {
        if (this.blockingView != null) {
            WindowManager manager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
            manager.removeViewImmediate(this.blockingView);
            this.blockingView = null;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Only a view that is still shown is removed here, and the field keeps its reference
        // afterwards.
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext()) &&
                this.blockingView != null && this.blockingView.isShown()) {
            WindowManager manager = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
            manager.removeView(this.blockingView);
        }
    }

    /**
     * Walks the view tree depth-first and sets the regular font on every TextView leaf, including
     * subclasses such as Button, but not on the ViewGroups themselves. An exception is swallowed
     * and ends the walk at that point.
     */
    protected void overrideFonts(final View v) {

        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(FontsUtils.getMonserratRegular(this));
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Each touch or key cancels the timer and, unless noStartTimer is set, starts it again
        // from its full length. The timer therefore finishes only after one full period with no
        // interaction.
        if(mediPunto) {
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            if(!noStartTimer){
                if (countDownTimer != null) // hubo interaccion con el usuario. Comienza a correr el comunidor nuevamente
                    countDownTimer.start();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // A fresh Configuration has no locale, so the saved language becomes the override.
        applyOverrideConfiguration(newBase, new Configuration());
    }

    public void applyOverrideConfiguration(Context base, Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(updateConfigurationIfSupported(base, overrideConfiguration));
    }

    /**
     * A configuration that already has a locale is returned unchanged. Otherwise the idioma
     * preference is read and, when non-empty, set as the locale. For example, "en" sets English,
     * while an empty value leaves no locale, so the system default applies.
     */
    private Configuration updateConfigurationIfSupported(Context context, Configuration configuration) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            if (!configuration.getLocales().isEmpty()) {
                return configuration;
            }
        }
        else if (configuration.locale != null) {
            return configuration;
        }

        // Uses the incoming base context, because this runs before the activity's own context is
        // attached.
        sharePref = context.getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, MODE_PRIVATE);
        String idioma = sharePref.getString("idioma", "");

        Locale locale = new Locale(idioma);

        if(!"".equals(idioma)){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            }
            else {
                configuration.locale = locale;
            }
        }

        return configuration;
    }
}
