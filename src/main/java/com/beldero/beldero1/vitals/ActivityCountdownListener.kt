/*
 * Passes the SDK countdown's tick, end and cancel events to the measurement activity. Each event
 * is wrapped in a Runnable and posted with runOnUiThread, so the views and measurement state are
 * changed only on the UI thread.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.utils.Countdown

class ActivityCountdownListener(internal val activity: VitalsMeasurementActivity) :
    Countdown.Listener {

    override fun onCountdownTick(value: Int) {
        activity.runOnUiThread(CountdownTickTask(this, value))
    }

    /**
     * deviceToken is checked when the countdown ends, not when it starts.
     */
    override fun onCountdownEnd() {
        // Al terminar: si hay token → iniciar; si no → reiniciar conteo
        if (VitalsMeasurementActivity.deviceToken != null) {
            activity.runOnUiThread(CountdownStartTask(this))
        } else {
            activity.runOnUiThread(CountdownRestartTask(this))
        }
    }

    override fun onCountdownCancel() {
        activity.runOnUiThread(CountdownCancelTask(this))
    }
}
