/*
 * Fetches the vitals history for a request id off the main thread, then either opens
 * VitalsResultadosActivity with it or shows a notice dialog. onPreExecute shows a progress dialog
 * and casts the context to Activity, so the context must be an Activity. onPostExecute dismisses
 * the dialog and branches three ways. A failed call shows a generic error, an ok call with null or
 * empty data shows the empty-history notice, and any other list is handed on in an Intent.
 */
package com.beldero.beldero1.ui.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.beldero.beldero1.R;
import com.beldero.beldero1.vitals.VitalsResultadosActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ResultData;
import com.galviren.library.service.source.VitalsHistory;

import java.io.Serializable;
import java.util.List;

public class ListarHistoricoVitalsAsyncTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private ProgressDialog progressDialog;
    private ResultData<List<VitalsHistory>> resultData;
    private Activity activity;

    public ListarHistoricoVitalsAsyncTask(final Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(this.context);
        progressDialog.show();
        // Kept as an Activity because showMessage and goToHistory need its fragment manager and
        // startActivity.
        this.activity = (Activity) context;
    }

    @Override
    protected String doInBackground(String... strings) {

        if(strings.length < 1){
            return null;
        }

        // Only the first string is read; any extra arguments are ignored.
        String requestId = strings[0];

        this.resultData = VCHISuite.CitaSuite.buscarHistoricoVitals(requestId);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        progressDialog.dismiss();

        if(resultData.isOk()){
            // Null data and a list of size zero are treated alike; both reach the empty-history
            // message.
            if(resultData.getData() == null || resultData.getData().size() == 0){
                showMessage(activity.getString(R.string.labelaviso), activity.getString(R.string.vitals_history_empty));
            } else {
                goToHistory(resultData.getData());
            }
        } else {
            showMessage(activity.getString(R.string.labelaviso), activity.getString(R.string.error_generic));
        }
    }

    private void showMessage(final String titulo, final String content) {
        // newInstance is called on a fresh DialogInformation, and the instance it returns is the
        // one configured and shown.
        DialogInformation dialogInformation = new DialogInformation().newInstance();
        dialogInformation.setTitulo(titulo);
        dialogInformation.setContent(content);
        dialogInformation.show(activity.getFragmentManager(), "AVISO");
    }

    private void goToHistory(List<VitalsHistory> listHistory){
        Intent intent = new Intent(activity, VitalsResultadosActivity.class);
        // The list goes under the key listVitalsHistory with isHistory set to true. The cast to
        // Serializable lets putExtra accept it, so the list's runtime type must be serializable.
        intent.putExtra("isHistory", true);
        intent.putExtra("listVitalsHistory", (Serializable) listHistory);
        activity.startActivity(intent);
    }
}
