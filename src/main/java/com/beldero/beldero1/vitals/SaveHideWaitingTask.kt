/*
 * Posted to the UI thread after a failed save. It hides the waiting indicator by setting it to
 * GONE.
 */
package com.beldero.beldero1.vitals

import android.view.View

/** Oculta el indicador de espera. */
internal class SaveHideWaitingTask(
    private val outer: SaveMeasurementsTask
) : Runnable {
    override fun run() {
        with(outer.activity) {
            dialogWaiting.visibility = View.GONE
        }
    }
}
