/*
 * Performs an interactive patient login off the main thread and, on success, stores session
 * details and moves on from the login screen. doInBackground takes the user and password as
 * params[0] and params[1], calls login with remember false and no provider, and saves the app
 * language from the account. onPostExecute then writes plan and country to the
 * "preferencesMedipunto" preferences, registers the user with Core, clears the stored last user
 * and opens either the terms or the home screen. On failure the server message is shown in a
 * dialog, but only if actividadActiva was true when the task was built. Exceptions in the
 * background are logged, and resultData stays null if the login call itself threw.
 */
package com.beldero.beldero1.ui.asynctask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.helpshift.Core;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.TerminosActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.SavedPreferences;
import com.galviren.library.store.setting.SettingApp;

public class LoginPacienteTask extends AsyncTask<String, Void, String> {
    private Activity contexto;
    /**
     * Set once at construction; onPostExecute checks it before showing a dialog on the activity.
     */
    private boolean actividadActiva;
    private ProgressDialog progressDialog;
    private ResultData<LoginInfo> resultData;
    private SettingApp configuracion;
    private DialogInformation dialogoInformacion;
    private SharedPreferences preferencias;
    SharedPreferences.Editor editor;
    private boolean mediPunto;
    private String local;
    private String recordtype;

    public LoginPacienteTask(Activity contexto, SettingApp configuracion, boolean actividadActiva, String local, String recordtype) {
        this.contexto = contexto;
        this.configuracion = configuracion;
        this.actividadActiva = actividadActiva;
        this.local = local;
        this.recordtype = recordtype;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is created but not shown here; onPostExecute dismisses it when it exists.
        progressDialog = new ProgressDialog(contexto);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Remember is false here, and the provider is sent empty and unspecified.
            resultData = VCHISuite.AutenticationSuite.login(params[0], params[1], false, local, recordtype, "", false);

            // Maps the account language to a code: "español" gives "es", "inglés" gives "en", and
            // anything else falls back to "es". Lower-casing first means "Inglés" also gives "en".
            // A null idioma throws and is only logged.
            switch (resultData.getData().idioma.toLowerCase()) {
                case "español":
                    configuracion.storeAppLanguage("es");
                    break;
                case "inglés":
                    configuracion.storeAppLanguage("en");
                    break;
                default:
                    configuracion.storeAppLanguage("es");
                    break;
            }
        } catch (Exception ex) {
            LogManager.Logger.logError("LoginPacienteFragment", ex);
        }
        // The password is returned whatever happened, so onPostExecute receives it as its
        // argument.
        return params[1];
    }

    @Override
    protected void onPostExecute(String password) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Null here means the login call itself threw, so nothing is shown and no screen changes.
        if (resultData == null) {
            return;
        }

        if (resultData.isOk()) {
            preferencias = contexto.getApplicationContext().getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
            editor = preferencias.edit();
            editor.putString("planMedipunto", resultData.getData().PlanRegistro);
            editor.putString("paisMedipunto", resultData.getData().pais);
            editor.apply();

            // Registers the patient with Core using the id, the first and last name joined by one
            // space, and the email.
            Core.login(resultData.getData().idPaciente, resultData.getData().nombre + " " + resultData.getData().apellido, resultData.getData().correo);

            // Cleared after a successful interactive login, whereas the autologin task stores the
            // user instead.
            configuracion.storeLastUser("");

            // Removes the plan and country just written when the account's local is not active and
            // mediPunto is true.
            if (!resultData.getData().LocalActivo && mediPunto) {
                SavedPreferences.limpiarSharedPreferences(contexto.getApplicationContext(), "preferencesMedipunto");
            }

            processUser(password);
        } else {
            if (actividadActiva) {
                progressDialog.dismiss();
                dialogoInformacion = new DialogInformation().newInstance();
                dialogoInformacion.setTitulo(contexto.getString(R.string.labelaviso));
                dialogoInformacion.setContent(resultData.getMessage());
                dialogoInformacion.show(contexto.getFragmentManager(), "info");
            }
        }
    }

    /**
     * aceptoTerminos is read from the LoginInfoApp singleton, not from resultData, so the branch
     * depends on whatever LoginInfo that singleton holds at this point.
     */
    private void processUser(String password) {
        // Users who have not accepted the terms go to TerminosActivity, which is started from the
        // activity. Everyone else goes to HomeActivity. In both cases the login screen
        // finishes.
        if (!LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos) {
            Intent intent = new Intent(contexto.getApplicationContext(), TerminosActivity.class);
            contexto.startActivity(intent);
            contexto.finish();
        } else {
            Intent intent = new Intent(contexto.getApplicationContext(), HomeActivity.class);
            contexto.startActivity(intent);
            contexto.finish();
        }
    }
}
