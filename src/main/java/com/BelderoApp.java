package com;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.galviren.library.log.LogManager;

/**
 * The app's Application: keeps the instance that AppGlobal and the raw settings readers ask for,
 * and starts the logger before anything logs.
 */
public class BelderoApp extends Application {

    private static BelderoApp instance;

    public static BelderoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogManager.Logger.initLogger(this);
        // Screen-off reaches only receivers registered in code; the receiver checks kiosk mode itself.
        registerReceiver(new OnScreenOffReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
