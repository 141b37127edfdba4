/*
 * Shows one accepted analyzer result on the UI thread: the measurement ID, SNR, heart rate, MSI
 * and both blood pressures, plus a histogram colour chosen by SNR quality. It runs only for
 * results the listener did not mark for a retry.
 */
package com.beldero.beldero1.vitals

import ai.dordevik.anurasdk.core.AnalyzerResult

/** Mostrar UI con resultados parciales y preparar guardado al terminar chunks. */
internal class ResultDisplayTask(
    private val outer: PipelineAnalyzerListener,
    private val result: AnalyzerResult
) : Runnable {
    override fun run() {
        with(outer.activity) {
            meansurementIdTv.text = "Measurement ID: ${result.measurementID}"
            snrTextView.text = "SNR: ${result.snr}"
            heartBeatTextView.text = "Heart Beat: ${result.heartRate}"
            msiTv.text = "MSI: ${result.msi}"
            bpDTv.text = "Blood Pressure Diastolic: ${result.bpDiastolic}"
            bpSTv.text = "Blood Pressure Systolic: ${result.bpSystolic}"

            // Color de los histogramas según la calidad del SNR
            if (result.isSnrGood) {
                render.setHistogramsColor(255, 255, 0, 0)
            } else {
                render.setHistogramsColor(255, 255, 255, 255)
            }

            // With TOTAL_NUMBER_CHUNKS of 5, the result at index 4 or higher ends the run. The
            // measurement is stopped before prepareAndSaveResults is called. A final result that
            // triggers a retry never reaches this point, so it is not saved.
            if (result.resultIndex + 1 >= VitalsMeasurementActivity.TOTAL_NUMBER_CHUNKS) {
                stopMeasurement(true)
                prepareAndSaveResults(result)
            }
        }
    }
}
