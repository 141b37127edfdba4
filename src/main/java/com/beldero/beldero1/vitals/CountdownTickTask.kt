package com.beldero.beldero1.vitals

/** Actualiza el número del contador en UI. */
internal class CountdownTickTask(
    private val outer: ActivityCountdownListener,
    private val value: Int
) : Runnable {
    /**
     * The tick value is shown as it is, with no formatting.
     */
    override fun run() {
        with(outer.activity) {
            countdownText.text = value.toString()
        }
    }
}
