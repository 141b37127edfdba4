/*
 * Checks a two-factor code for a user off the main thread while a progress dialog is shown, and on
 * success lets the login screen continue. doInBackground takes the user and the code, calls
 * validatePhoneCode and, when the call is ok, stores the returned ValorCookie2FA through
 * SettingApp. onPostExecute shows the result message in a dialog unless the call is ok with a
 * non-empty cookie value; in that case it calls processUser on the activity. The context must be a
 * LoginPacienteActivity, because both branches cast it.
 */
package com.beldero.beldero1.ui.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.twoFactor.ValidarPhoneCodeResult;
import com.galviren.library.store.setting.SettingApp;

public class ValidateTwoFactorCodeAsyncTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private ResultData<ValidarPhoneCodeResult> resultData;
    private ProgressDialog progressDialog;

    public ValidateTwoFactorCodeAsyncTask(final Context context){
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

        if(strings.length < 2){
            return null;
        }

        String user = strings[0];
        String codigo_validacion = strings[1];

        ResultData<ValidarPhoneCodeResult> response = VCHISuite.AutenticationSuite.validatePhoneCode(user, codigo_validacion);
        this.resultData = response;

        if(this.resultData.isOk()){
            SettingApp settingApp = new SettingApp();
            // Stored as soon as the call is ok, before onPostExecute checks that the value is
            // present and non-empty.
            settingApp.storeValorCookie2FA(this.resultData.getData().ValorCookie2FA);
        }

        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        progressDialog.dismiss();

        // Any of four conditions fails the step: not ok, no data, a null cookie or an empty one.
        // For example, an ok response with ValorCookie2FA "" still shows the dialog.
        if(!this.resultData.isOk() || !(this.resultData.getData() != null) || !(this.resultData.getData().ValorCookie2FA != null) || this.resultData.getData().ValorCookie2FA.isEmpty()){
            DialogInformation dialogInformation = new DialogInformation();
            dialogInformation.setContent(resultData.getMessage());
            dialogInformation.setTitulo(context.getString(R.string.labelaviso));
            dialogInformation.setTextOkButton(context.getString(R.string.OK));
            dialogInformation.setWithTitle(true);
            // The tag "infoTwoFactor" names this dialog inside the login activity's fragment
            // manager.
            dialogInformation.show(((LoginPacienteActivity) context).getFragmentManager(), "infoTwoFactor");
        } else {
            // two-factor code accepted
            ((LoginPacienteActivity) context).processUser();
        }
    }
}
