package com.galviren.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galviren.library.service.source.BusinessServices;

/**
 * Receives the delete intent of a push notification (McFirebaseMessagingService) when the user
 * swipes it away, and logs the "dismissed" push event with the notification's fields, as
 * HomeActivity logs "opened". Like there, only a notification with an external id is logged.
 */
public class NotificationDismissedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras == null || !extras.getBoolean("FromNotification")) return;
        final String externalid = extras.getString("externalid");
        if (externalid == null || externalid.isEmpty()) return;

        // The log is a network call: it runs off the main thread while the broadcast is kept open.
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BusinessServices.APIVCHI.logPush(externalid, extras.getString("pacienteid"), extras.getString("mensaje"),
                            extras.getString("notificacionid"), extras.getString("campana"), extras.getString("calltoaction"), "dismissed");
                } finally {
                    pendingResult.finish();
                }
            }
        }).start();
    }
}
