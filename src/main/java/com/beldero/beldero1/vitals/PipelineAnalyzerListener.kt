/*
 * Receives cloud analyzer results and errors for the measurement activity. For each result it
 * decides whether to stop for a retry or to display the values, then posts that action to the UI
 * thread as a task. Each result also updates preSnr and may set isNewRetry, which this code never
 * clears.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.core.AnalyzerResult
import ai.dordevik.anurasdk.core.CloudAnalyzerListener
import ai.dordevik.anurasdk.error.AnuraError
import ai.dordevik.anurasdk.utils.AnuLogUtil

class PipelineAnalyzerListener(internal val activity: VitalsMeasurementActivity) :
    CloudAnalyzerListener {

    override fun onStartAnalyzing() {
        //no-op
    }

    override fun onResult(result: AnalyzerResult) {
        AnuLogUtil.d("MeasurementActivity", "JSON result: ${result.jsonResult} index: ${result.resultIndex}")
        var retry = false

        // Indexes 0 and 1 retry only when they are the last expected result. From index 2 on, a
        // poor SNR retries unless snr is exactly -90 at index 2, or exactly -100 at index 3 or
        // later. Example: index 2, snr -90, isSnrGood false gives no retry.
        if (result.resultIndex == 2) {
            val snr: Float = result.snr
            retry = !result.isSnrGood && snr != -90F
            if (retry) activity.isNewRetry = true
        } else if (result.resultIndex >= 3) {
            val snr: Float = result.snr
            retry = !result.isSnrGood && snr != -100F
            if (retry) activity.isNewRetry = true
        } else if (result.resultIndex + 1 == result.numberOfResults) {
            if (!result.isSnrGood) {
                retry = true
                activity.isNewRetry = true
            }
        }

        // preSnr is set before branching, so it holds the latest SNR even when the result triggers
        // a stop.
        activity.preSnr = result.snr

        if (retry) {
            activity.runOnUiThread(ResultStopTask(this))
        } else {
            activity.runOnUiThread(ResultDisplayTask(this, result))
        }
    }

    override fun onError(error: AnuraError) {
        AnuLogUtil.e("MeasurementActivity", "CloudAnalyzerListener onError:${error.name}")
        activity.runOnUiThread(ErrorTask(this, error))
    }
}
