/*
 * Sends the vitals save request through VCHISuite.CitaSuite.guardarMedidasVitals and acts on its
 * isOk flag. On success it marks the activity finished, then opens the results screen with
 * resultExam. On failure it hides the waiting indicator and shows an error message that leads
 * home.
 */
package com.beldero.beldero1.vitals

import com.beldero.beldero1.R
import com.galviren.library.business.VCHISuite
import com.galviren.library.domain.VitalsExamResult
import com.galviren.library.service.classes.VitalsGuardarMedidasRequest

/** Guarda las mediciones en un hilo secundario. */
internal class SaveMeasurementsTask(
    val activity: VitalsMeasurementActivity,
    private val requestData: VitalsGuardarMedidasRequest,
    private val resultExam: VitalsExamResult
) : Runnable {
    override fun run() {
        with(activity) {
            val resultData =
                VCHISuite.CitaSuite.guardarMedidasVitals(requestData)
            if (resultData.isOk) {
                // isFinished is set before navigation starts.
                isFinished = true
                goToResultsScreen(resultExam)
            } else {
                // Only hiding the waiting view is posted to the UI thread; goToResultsScreen and
                // mostrarMensajeGoToHome are called from whatever thread runs this task.
                runOnUiThread(SaveHideWaitingTask(this@SaveMeasurementsTask))

                // Mensaje de error
                mostrarMensajeGoToHome(getString(R.string.mensaje_error))
            }
        }
    }
}
