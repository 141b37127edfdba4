/*
 * Shows a broadcast's message extra in a DialogInformation titled with the support-message label,
 * on the fragment manager of the kiosk activity passed to the constructor.
 */
package com.beldero.beldero1.kiosk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldero.beldero1.R;
import com.galviren.controls.DialogInformation;

class SupportMessageReceiver extends BroadcastReceiver {

    final KioskModeBaseActivity activity;

    SupportMessageReceiver(KioskModeBaseActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // A missing extra yields null, which is passed to the dialog unchanged.
        String message = intent.getStringExtra("message");
        DialogInformation dialog  = new DialogInformation().newInstance();

        dialog.setTitulo(activity.getString(R.string.labelmensajesoporte));
        dialog.setContent(message);
        dialog.setDialogInformationListener(null);
        // Passes 30 000 ms as the dialog's time setting.
        dialog.setTiempo(30 * 1000L);
        dialog.show(activity.getFragmentManager(), "info");
    }
}
