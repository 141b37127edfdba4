package com.beldero.beldero1.kiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.beldero.beldero1.ui.LoginPacienteActivity;

/**
 * Kiosk mode. isKioskModeActive reads the flag that LoginPacienteActivity's kiosk commands write.
 * Registered for ACTION_SCREEN_OFF (a broadcast only a registered receiver gets), it turns the
 * screen back on while kiosk mode is on, so the kiosk stays lit.
 */
public class OnScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && isKioskModeActive(context)) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A short full wake lock that causes wake-up turns the screen on; it then times out as usual.
            powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "beldero:kiosk").acquire(1000L);
        }
    }

    public static boolean isKioskModeActive(Context context) {
        return context.getSharedPreferences(LoginPacienteActivity.MY_PREFERENCES_KIOSK, Context.MODE_PRIVATE)
                .getBoolean(LoginPacienteActivity.KIOSK_STATE, false);
    }
}
