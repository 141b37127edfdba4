package com.beldero.beldero1.vitals

/** Si SNR no es bueno, detiene la medición. */
internal class ResultStopTask(
    private val outer: PipelineAnalyzerListener
) : Runnable {
    /**
     * Posted only when the listener found a retry condition.
     */
    override fun run() {
        with(outer.activity) {
            stopMeasurement(true)
        }
    }
}
