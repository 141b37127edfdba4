/*
 * Applies kiosk restrictions to activities built on the YouTube player base activity. While the
 * kiosk flag is active, it swallows the volume up and down keys, broadcasts a request to close
 * system dialogs when the window loses focus, and dismisses the keyguard on creation. Back presses
 * are ignored whether or not kiosk mode is active.
 */
package com.beldero.beldero1.kiosk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KioskModeBaseYoutubeActivity extends YouTubeBaseActivity {

    private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

    public KioskModeBaseYoutubeActivity() {
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext())) {
            // Returning true marks the key as consumed, so blocked keys skip the default dispatch;
            // other keys go through normally.
            return this.blockedKeys.contains(event.getKeyCode())?true:super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus often means a system panel or dialog has opened; the broadcast asks the
        // system to close it.
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext()) && !hasFocus) {
            Intent closeDialog = new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            this.sendBroadcast(closeDialog);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(OnScreenOffReceiver.isKioskModeActive(this.getApplicationContext())) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
    }

    /**
     * Empty body: back never leaves this activity, unlike the base activity, which checks the
     * kiosk flag first.
     */
    public void onBackPressed() {

    }

}
