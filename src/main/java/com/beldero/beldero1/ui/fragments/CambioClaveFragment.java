/*
 * Lets the user set a new password. When the action-bar item is tapped, validarCampos checks the
 * two EditText fields. Only if they pass does CambioClaveAsyncTask run, with the old password, the
 * new one, the payment domain from the login singleton, and the local and recordtype fields. The
 * task calls the change-password service off the main thread behind a progress dialog. It then
 * moves to the terms-of-use or main screen, or shows the failure message in a dialog. The old
 * password is read only when the request is sent, so it must be set through newInstance before the
 * fragment is shown.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;

public class CambioClaveFragment extends Fragment {


    View fragmentview;
    EditText editTextPasswordNuevo;
    EditText editTextConfirmacionPassword;
    /**
     * passwdNuevo is filled only by a successful validarCampos, and passwdViejo only by
     * newInstance.
     */
    String passwdNuevo, passwdViejo;
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    SharedPreferences sharedPref;
    String local;
    String  recordtype;

    /**
     * This is an instance method, not a static factory: it stores the old password on this same
     * object and returns it, so callers chain it after the constructor. The old password is later
     * sent without going through hash256, unlike the new one.
     */
    public CambioClaveFragment newInstance(String passwordViejo) {
        this.passwdViejo = passwordViejo;
        return  this;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(R.layout.cambiodeclave, null);
        setHasOptionsMenu(true);
        // InitControls looks views up in fragmentview, so it has to run after the inflate above.
        InitControls();
        LogManager.Logger.sendLogScreen("CambioClave");
        return fragmentview;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menuactionregistro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The keyboard is hidden before the switch, so it closes for every menu item, including
        // ones handed on to super.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextConfirmacionPassword.getWindowToken(), 0);

        switch (item.getItemId()) {
            case android.R.id.home:
                ((PlantillaActivity) getActivity()).replaceFragment(new LoginPacienteFragment());
                return true;


            case R.id.action_registro:

                // The request starts only when validation passes. Otherwise the field errors set
                // by validarCampos stay on screen, and true is still returned so the tap counts as
                // handled.
                if (validarCampos())
                    new CambioClaveAsyncTask().execute(
                            passwdViejo,
                            passwdNuevo,
                            LoginInfoApp.getInstance().getLoginInfo().dominioPago, local, recordtype);


                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    void InitControls() {

        Typeface mFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        ((PlantillaActivity) getActivity()).setActionBar("Establecer contraseña", Boolean.valueOf(true));
        editTextPasswordNuevo = (EditText) fragmentview.findViewById(R.id.editTextPasswdNuevo);
        editTextConfirmacionPassword = (EditText) fragmentview.findViewById(R.id.editTextConfirmarPasswd);
        editTextPasswordNuevo.setTypeface(mFont);
        editTextConfirmacionPassword.setTypeface(mFont);
    }

    boolean validarCampos() {
        // All four checks run in order and each failure adds to the count. Each failing check also
        // moves focus, so the last failing check decides which field ends up focused.
        boolean value = true;

        int cantidadErrores = 0;
        // Example: new "abc12" with an empty confirmation fails here because the texts differ.
        // "abc12" also fails the length check below, giving two errors.
        if(!editTextPasswordNuevo.getText().toString().contentEquals(editTextConfirmacionPassword.getText().toString()) || (editTextPasswordNuevo.getText().length() > 0 && editTextConfirmacionPassword.getText().length() == 0))
        {
            cantidadErrores++;
            editTextConfirmacionPassword.requestFocus();
            editTextConfirmacionPassword.setError(getText(R.string.clavesnocoinciden));
        }

        // Lengths 1 to 5 are too short; an empty new password is left to the last check. With
        // "abc" typed in both fields only this check fails, so the method returns false.
        if (editTextPasswordNuevo.getText().length() > 0 && editTextPasswordNuevo.getText().length() <6) {
            cantidadErrores++;
            editTextPasswordNuevo.requestFocus();
            editTextPasswordNuevo.setError(getText(R.string.contraseñacorta));
        }

        if (editTextPasswordNuevo.getText().length() > 20) {
            cantidadErrores++;
            editTextPasswordNuevo.requestFocus();
            editTextPasswordNuevo.setError(getText(R.string.contraseñalarga));
        }

        // When both fields are empty the texts are equal, so the earlier checks all pass and only
        // this one reports, marking both fields.
        if (editTextPasswordNuevo.getText().length() == 0 && editTextConfirmacionPassword.getText().length() == 0){
            cantidadErrores++;
            editTextPasswordNuevo.requestFocus();
            editTextPasswordNuevo.setError(getText(R.string.error_campos_obligatorios));
            editTextConfirmacionPassword.setError(getText(R.string.error_campos_obligatorios));
        }

        // passwdNuevo is stored only on success, so a failed attempt leaves any earlier value in
        // place.
        if (cantidadErrores == 0) {
            value = true;
            passwdNuevo = editTextPasswordNuevo.getText().toString();
        } else
            value = false;
        return value;
    }

    class CambioClaveAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Built when the task object is created, so fragmentview must already be inflated by then.
         */
        ProgressDialog progressDialog = new ProgressDialog(fragmentview.getContext());
        Exception exception;
        String claveVieja, claveNueva, dominio, local, recordtype;
        ResultData<LoginInfo> data;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // The parameter order must match the execute call: old password, new password, domain,
            // local, recordtype.
            try {
                claveVieja = params[0];
                claveNueva = params[1];
                dominio = params[2];
                local = params[3];
                recordtype = params[4];

                // Only the new password is passed through SHA.hash256, and the third argument is
                // an empty string.
                data = VCHISuite.AutenticationSuite.changePassword(claveVieja, VCHISuite.SHA.hash256(claveNueva), "", dominio, local, recordtype);

            } catch (Exception e) {
                exception = e;
                LogManager.Logger.logError("Cambio Clave Requerido", exception);
                if (data != null)
                    data.status = "failed";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            DialogInformation dialogInformation = new DialogInformation().newInstance();
            dialogInformation.setTitulo(getString(R.string.labelaviso));

            // Success means a non-null result whose isOk is true. Otherwise the dialog shows the
            // result's message, or the caught exception's message when no result came back.
            if (data != null && data.isOk()) {
                processUser();
            } else {
                dialogInformation.setContent(data != null ? data.getMessage() : exception.getMessage());
                dialogInformation.show(getFragmentManager(), "info");
            }
            progressDialog.dismiss();
            progressDialog.hide();
        }

        private void processUser() {
            // When aceptoTerminos is false the user goes to the terms-of-use screen first; when it
            // is true they go straight to the main screen.
            if (!LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos)
                ((PlantillaActivity) getActivity()).replaceFragment(new TerminosUsoFragment());
            else
                ((PlantillaActivity) getActivity()).replaceFragment(new MainFragment());
        }
    }
}
