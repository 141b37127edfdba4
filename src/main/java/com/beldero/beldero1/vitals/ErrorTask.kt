/*
 * Handles an analyzer error on the UI thread. A network error first reconnects the shared
 * DeepFXClient; every error then stops the measurement and is passed to handleError.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.error.AnuraError
import ai.dordevik.anurasdk.network.DeepFXClient

/** Manejo de errores en el analizador. */
internal class ErrorTask(
    private val outer: PipelineAnalyzerListener,
    private val error: AnuraError
) : Runnable {
    override fun run() {
        with(outer.activity) {
            // Only NETWORK_ERROR triggers a reconnect; the stop and the handleError call happen
            // for every error.
            if (error == AnuraError.NETWORK_ERROR) {
                DeepFXClient.getInstance().connect()
            }
            stopMeasurement(true)
            handleError(error)
        }
    }
}
