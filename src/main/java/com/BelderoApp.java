package com;

import android.app.Application;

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
    }
}
