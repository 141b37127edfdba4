/*
 * Timer task that dismisses the given dialog and then cancels the timer it runs on, so nothing
 * else scheduled on that timer runs.
 */
package com.galviren.controls;

import java.util.Timer;
import java.util.TimerTask;

class CloseDialogTask extends TimerTask {

    final DialogInformation dialog;
    final Timer timer;

    CloseDialogTask(final DialogInformation dialog, final Timer timerId) {
        this.dialog = dialog;
        this.timer = timerId;
    }

    @Override
    public void run() {
            dialog.dismiss();
            timer.cancel();
        }

}
