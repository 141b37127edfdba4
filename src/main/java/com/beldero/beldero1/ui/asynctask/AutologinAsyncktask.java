/*
 * Logs a user in with stored credentials off the main thread and sends the outcome back to the
 * splash screen. A constructor records the user, password, local and record type, plus an optional
 * provider choice. doInBackground passes these to VCHISuite.AutenticationSuite.login with the
 * remember flag set to true. onPostExecute stores the user as last user, then starts the app, asks
 * for a provider, or shows the server message. An exception from the login call becomes a result
 * with status "failed" instead of propagating.
 */
package com.beldero.beldero1.ui.asynctask;

import android.os.AsyncTask;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.SplashActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.ResultData;
import com.galviren.library.store.setting.SettingApp;

public class AutologinAsyncktask extends AsyncTask<Void, Void, ResultData<LoginInfo>> {

    String user;
    String passwd;

    SplashActivity contextoSplash;
    LoginPacienteActivity contextoLogin;
    boolean login;
    String local;
    String recordtype;
    String proveedor;
    boolean proveedor_especificado;

    /**
     * Constructor for the login screen. It sets contextoLogin only, so onPostExecute returns right
     * after storing the last user and runs no screen callback.
     */
    public AutologinAsyncktask(LoginPacienteActivity contexto, String user, String passwd, String local, String recordtype) {
        this.user = user;
        this.passwd = passwd;
        this.contextoLogin = contexto;
        login = true;
        this.local = local;
        this.recordtype = recordtype;
        this.proveedor = "";
        this.proveedor_especificado = false;
    }

    /**
     * The provider defaults to empty and not specified, which is the state before the server has
     * asked for one.
     */
    public AutologinAsyncktask(SplashActivity contexto, String user, String passwd, String local, String recordtype) {
        this.user = user;
        this.passwd = passwd;
        this.contextoSplash = contexto;
        login = true;
        this.local = local;
        this.recordtype = recordtype;
        this.proveedor = "";
        this.proveedor_especificado = false;
    }

    /**
     * Used once a provider has been chosen, so the login call carries proveedor together with
     * proveedor_especificado.
     */
    public AutologinAsyncktask(SplashActivity contexto, String user, String passwd, String local, String recordtype, String proveedor, boolean proveedor_especificado) {
        this.user = user;
        this.passwd = passwd;
        this.contextoSplash = contexto;
        login = true;
        this.local = local;
        this.recordtype = recordtype;
        this.proveedor = proveedor;
        this.proveedor_especificado = proveedor_especificado;
    }

    @Override
    protected ResultData<LoginInfo> doInBackground(Void... params) {

        // Created before the call so the catch block has an object to mark as failed when login
        // throws.
        ResultData<LoginInfo> resultData = new ResultData<>();
        try {
            resultData = VCHISuite.AutenticationSuite.login(this.user, this.passwd, true, local, recordtype, proveedor, proveedor_especificado);
        } catch (Exception e) {
            resultData.status = "failed";
        }
        return resultData;
    }

    @Override
    protected void onPostExecute(ResultData<LoginInfo> result) {
        super.onPostExecute(result);
        SettingApp resourcesApp = new SettingApp();
        // Stored whatever the outcome and whichever screen started the task, because it runs
        // before the null check below.
        resourcesApp.storeLastUser(user);

        if (contextoSplash == null) {
            return;
        }

        if (result.isOk()) {
            // Every constructor sets login to true, so a successful result reaches
            // iniciarApp(true).
            if (login) {
                contextoSplash.iniciarApp(true);
            } else {
                contextoSplash.iniciarApp(false);
            }

        } else {
            // the server asks the user to pick a provider
            if (result.getMessage().equals(contextoSplash.getString(R.string.mensajeLoginProveedor))) {
                contextoSplash.chooseProvider();
            } else {
                // Any other message is shown to the user as it came back in the result.
                contextoSplash.showMessage(result.getMessage());
            }
        }
    }
}
