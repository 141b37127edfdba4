/*
 * Relaunches the app at SplashActivity when a broadcast arrives and kiosk mode is active.
 */
package com.beldero.beldero1.kiosk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.BelderoApp;
import com.beldero.beldero1.ui.SplashActivity;

public class BootReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		try {
			// Any exception here, including a failed cast to BelderoApp, is swallowed and nothing
			// is started.
			if (OnScreenOffReceiver.isKioskModeActive((BelderoApp) context.getApplicationContext())) {
				Intent configuracion = new Intent(context, SplashActivity.class);
				// A receiver has no activity task of its own, so the activity must start in a new
				// task.
				configuracion.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(configuracion);
			}
		}catch(Exception ex){}

	}

}
