/*
 * Signs in through single sign-on with a partner and lid off the main thread and reports to a
 * Callback. On an ok result the returned LoginInfo is first stored in the LoginInfoApp singleton,
 * then passed to onSuccess. Any other result, including one marked "failed" after an exception,
 * calls onError. The callback must not be null, since onPostExecute calls it without a check.
 */
package com.beldero.beldero1.ui.asynctask;

import android.os.AsyncTask;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;

public class LoginWithSSOAsyncTask extends AsyncTask<Void, Void, ResultData<LoginInfo>> {

    private Callback callback;
    private String partner;
    private String lid;

    public LoginWithSSOAsyncTask(String partner, String lid, Callback callback){
        this.callback = callback;
        this.partner = partner;
        this.lid = lid;
    }

    @Override
    protected ResultData<LoginInfo> doInBackground(Void... voids) {
        ResultData<LoginInfo> resultData = new ResultData<>();

        try{
            resultData = VCHISuite.AutenticationSuite.loginWithSSO(this.partner, this.lid);
        } catch (Exception e){
            resultData.status = "failed";
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(ResultData<LoginInfo> resultadoData) {
        super.onPostExecute(resultadoData);

        if(resultadoData.isOk()){
            LoginInfoApp.getInstance().setLoginInfo(resultadoData.getData());
            this.callback.onSuccess(resultadoData.getData());
        } else {
            this.callback.onError();
        }
    }

    /**
     * Implemented by the caller; for each run exactly one of the two methods is called, on the
     * main thread.
     */
    public interface Callback {
        void onSuccess(LoginInfo data);
        void onError();
    }
}
