package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.utils.AnuLogUtil

/** Reinicia el conteo si no hay token de usuario. */
internal class CountdownRestartTask(
    private val outer: ActivityCountdownListener
) : Runnable {
    /**
     * Stops first, then restarts the countdown. This repeats every time it ends without a token.
     */
    override fun run() {
        with(outer.activity) {
            stopMeasurement(true)
            countdown.start()
            AnuLogUtil.d("MeasurementActivity", "No user token restart...")
        }
    }
}
