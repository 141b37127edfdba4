/*
 * Checks off the main thread whether a remembered login is still valid, then tells SplashActivity
 * whether to start the app logged in. validateAutologin runs with the given local and record type,
 * and onPostExecute calls iniciarApp exactly once with the outcome.
 */
package com.beldero.beldero1.ui.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.beldero.beldero1.ui.SplashActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.ResultData;

public class LoginAutomatico extends AsyncTask<Void, Void, Void> {

    private SplashActivity contexto;
    ResultData<LoginInfo> resultData;
    private String local;
    private String recordtype;

    public LoginAutomatico(SplashActivity contexto, String local, String recordtype) {
        this.contexto = contexto;
        this.local = local;
        this.recordtype = recordtype;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        this.resultData = VCHISuite.AutenticationSuite.validateAutologin(this.local, this.recordtype);

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        super.onPostExecute(res);

        // True only when the call is ok, the patient id is not empty and two-factor is not
        // required. For example, an ok result with TwoFA set still leads to iniciarApp(false).
        if (this.resultData.isOk() && !TextUtils.isEmpty(this.resultData.getData().idPaciente) && !this.resultData.getData().TwoFA) {
            contexto.iniciarApp(true);
        } else {
            contexto.iniciarApp(false);
        }
    }
}
