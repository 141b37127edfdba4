/*
 * Asks the server to resend a two-factor code, by email or by SMS, off the main thread.
 * doInBackground expects the channel type first and the destination second; with fewer than two
 * strings it makes no call. onPostExecute does nothing beyond the superclass call, and the
 * response is kept only in resultData.
 */
package com.beldero.beldero1.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ResultData;

public class ResendTwoFactorCodeAsyncTask extends AsyncTask<String, Void, String> {

    private Context context;
    private ResultData<Boolean> resultData;
    private ProgressDialog progressDialog;

    public ResendTwoFactorCodeAsyncTask(Context context){
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(this.context);
    }

    @Override
    protected String doInBackground(String... strings) {
        if(strings.length < 2){
            return null;
        }

        String tipo = strings[0];
        String valor = strings[1];

        // Only the exact string "EMAIL" selects the email route; any other type, such as "SMS" or
        // "email", sends an SMS.
        if(tipo.equals("EMAIL")){
            this.resultData = VCHISuite.AutenticationSuite.EnviarCodigo2FA(valor);
        } else{
            this.resultData = VCHISuite.AutenticationSuite.EnviarSMS2FA(valor);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
