/*
 * Changes the account password off the main thread and reports to a ChangePasswordCallback.
 * doInBackground reads six strings in a fixed order: old password, new password, a password copy,
 * domain, local and record type. It sends the new password hashed with VCHISuite.SHA.hash256. On
 * success, onPostExecute stores that same hash as the remembered credential for the current
 * LoginInfo and then calls success; otherwise it passes the message to fail. Any exception in the
 * background, including fewer than six params, becomes a result with status "failed".
 */
package com.beldero.beldero1.ui.asynctask;

import android.os.AsyncTask;

import com.beldero.beldero1.ui.change_password.ChangePasswordCallback;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;

public class CambioClaveAsyncTask extends AsyncTask<String, Void, Void> {

    private String claveVieja;
    private String claveNueva;
    private String copiaPassword;
    private String dominio;
    private ResultData<LoginInfo> data;
    private ChangePasswordCallback callback;
    private String local;
    private String recordtype;

    public CambioClaveAsyncTask(ChangePasswordCallback callback){
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            this.claveVieja = params[0];
            this.claveNueva = params[1];
            this.copiaPassword = params[2];
            this.dominio = params[3];
            this.local = params[4];
            this.recordtype = params[5];
            // Only the new password is hashed here; the old password and the copy are sent as
            // given.
            this.data= VCHISuite.AutenticationSuite.changePassword(claveVieja, VCHISuite.SHA.hash256(claveNueva), copiaPassword, dominio, this.local, this.recordtype);
        } catch (Exception e){
            // Replacing the result gives onPostExecute a non-null data to test even when the call
            // threw.
            this.data = new ResultData<>();
            this.data.status = "failed";
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(this.data.isOk()){
            // Hashing again with the same function keeps the remembered value equal to the one
            // sent to the server.
            VCHISuite.AutenticationSuite.setLoginInfoRememberBasic(LoginInfoApp.getInstance().getLoginInfo() , VCHISuite.SHA.hash256(this.claveNueva));

            if(this.callback != null){
                this.callback.success();
            }

        } else {
            if(this.callback != null){
                // fail receives an empty string when the result carries no message, never null.
                String mensaje = "";
                if(data != null && data.getMessage() != null){
                    mensaje = data.getMessage();
                }

                this.callback.fail(mensaje);
            }

        }
    }
}
