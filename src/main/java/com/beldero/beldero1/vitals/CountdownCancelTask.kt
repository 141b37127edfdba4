/*
 * Runs on the UI thread when the countdown is cancelled. It stops the measurement, then shows 0 on
 * the countdown label.
 */
package com.beldero.beldero1.vitals

/** Cancelación de conteo. */
internal class CountdownCancelTask(
    private val outer: ActivityCountdownListener
) : Runnable {
    override fun run() {
        with(outer.activity) {
            stopMeasurement(true)
            countdownText.text = "0"
        }
    }
}
