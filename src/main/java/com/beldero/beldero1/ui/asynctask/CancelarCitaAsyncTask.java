/*
 * Cancels a scheduled appointment by id off the main thread while a progress dialog is shown, then
 * reports the outcome in an information dialog. The context must be a MyAppointmentsActivity,
 * because onPostExecute casts it to refresh the visit list on success and to reach the fragment
 * manager for the dialog.
 */
package com.beldero.beldero1.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.MyAppointmentsActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ResultData;

public class CancelarCitaAsyncTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private ResultData<Boolean> resultData;
    private ProgressDialog progressDialog;

    public CancelarCitaAsyncTask(final Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(this.context);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... strings) {

        if(strings.length > 0){
            // Only the first string is used as the appointment id; with no arguments an empty id
            // is sent.
            this.resultData = VCHISuite.CitaSuite.cancelarCitaProgramada(strings[0]);
        } else {
            this.resultData = VCHISuite.CitaSuite.cancelarCitaProgramada("");
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        progressDialog.dismiss();

        DialogInformation dialogInformation = new DialogInformation();
        dialogInformation.setTitulo(context.getString(R.string.labelaviso));
        dialogInformation.setTextOkButton(context.getString(R.string.OK));
        dialogInformation.setWithTitle(true);

        // On failure the dialog shows the message from the result; on success that message is
        // replaced by the fixed success text.
        String content = resultData.getMessage();

        if(resultData.isOk()){
            // cancelacion exitosa
            content = context.getString(R.string.cancelar_cita_exito);
            ((MyAppointmentsActivity) context).findVisitsList();
        }

        dialogInformation.setContent(content);

        // The tag "infoCancelarCitaFinal" names this dialog inside the activity's fragment
        // manager.
        dialogInformation.show(((MyAppointmentsActivity) context).getFragmentManager(), "infoCancelarCitaFinal");
    }
}
