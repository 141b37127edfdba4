/*
 * Picks the message according to the flag the alarm intent carries and records a birthday
 * notification in shared preferences. It then builds and posts one auto-cancelling notification
 * whose tap starts SplashActivity in a new task. An intent with neither flag posts nothing.
 */
package com.galviren.utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.SplashActivity;
import com.galviren.controls.AlarmCustom;

/**
 * Receives the app's local alarms (AlarmCustom's birthday alarm, HomeActivity's appointment
 * reminders) and posts their message as a notification, on the channel SplashActivity creates,
 * that opens the app. A birthday alarm also stores that this user was notified, which
 * AlarmCustom.check_notification_status reads.
 */
public class AlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String message;
        // The birthday flag is checked first, so an intent that carries both flags is handled as a
        // birthday alarm.
        if (intent.getBooleanExtra(AlarmCustom.EXTRA_BIRTHDAY_LOCAL_NOTI, false)) {
            message = intent.getStringExtra(AlarmCustom.EXTRA_BIRTHDAY_MESSAGE);
            // Both keys go in one edit so they are stored together; apply writes them in the
            // background without blocking the receiver.
            context.getSharedPreferences(AlarmCustom.PREFERENCES_NOTIFICATIONS, Context.MODE_PRIVATE).edit()
                    .putBoolean(AlarmCustom.BIRTHDAY_NOTIFIED, true)
                    .putString(AlarmCustom.USER_TAG, intent.getStringExtra(AlarmCustom.EXTRA_BIRTHDAY_USER))
                    .apply();
        } else if (intent.getBooleanExtra(HomeActivity.EXTRA_LOCAL_NOTIFICATION, false)) {
            message = intent.getStringExtra(HomeActivity.EXTRA_NOTIFICATION_MESSAGE);
        } else {
            return;
        }

        Intent open = new Intent(context, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, and since the open intent carries no extras, updating it changes nothing;
        // Android 12 and above require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.notification_channel_id))
                .setSmallIcon(R.drawable.ic_stat_notify_msg)
                .setContentTitle(context.getString(R.string.NOTIFICATION_TITLE))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds folded below Integer.MAX_VALUE, so each alarm
        // gets its own notification instead of replacing the last one; for example, 2147483650 ms
        // gives id 3.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
