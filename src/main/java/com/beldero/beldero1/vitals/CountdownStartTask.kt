package com.beldero.beldero1.vitals

/** Inicia la medición cuando finaliza el conteo. */
internal class CountdownStartTask(
    private val outer: ActivityCountdownListener
) : Runnable {
    /**
     * Posted only when deviceToken was non-null at countdown end.
     */
    override fun run() {
        outer.activity.startMeasurement()
    }
}
