/*
 * Runs the password-recovery screen: the user types an email and taps the action-bar item, which
 * validates the address and starts InitSessionTask to call
 * VCHISuite.AutenticationSuite.resetUserPassword in the background. On success the activity shows
 * its message dialog and the screen returns to a new LoginPacienteFragment; otherwise the server
 * message appears in a DialogInformation. The Up button also goes back to a new login fragment.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.utilities.validators.Texts;

public class RecuperarClaveFragment extends Fragment {

    View fragmentView;
    MaterialEditText editTextCorreoUsuario;
    Context context;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((PlantillaActivity)getActivity()).setActionBar(getString(R.string.labeltitulorecuperarclave), true);
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.recuperarclave, container, false);
        // Required so that onCreateOptionsMenu runs and the menuactionregistro item appears.
        setHasOptionsMenu(true);

        InitControls();
        editTextCorreoUsuario.requestFocus();

        LogManager.Logger.sendLogScreen("RecuperarClave");

        return fragmentView;
    }

    private void InitControls(){
        AppGlobal.setAppContext(context);

        editTextCorreoUsuario = (MaterialEditText)fragmentView.findViewById(R.id.editTextCorreoUsuario);
        editTextCorreoUsuario.requestFocus();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menuactionregistro, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ((PlantillaActivity) getActivity()).ocultarTeclado(editTextCorreoUsuario, null);
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                ((PlantillaActivity)getActivity()).replaceFragment(new LoginPacienteFragment());
                return true;
            case R.id.action_registro:{
                recuperarClave();
                // After recovery starts, the case breaks out and the method returns super's
                // result.
                break;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    void recuperarClave(){

        ((PlantillaActivity) getActivity()).ocultarTeclado(editTextCorreoUsuario, null);
        // An invalid email only marks the field with an error; the request starts only for a valid
        // address.
        if (!Texts.Email.isValid(editTextCorreoUsuario.getText().toString()))
        {
            editTextCorreoUsuario.requestFocus();
            editTextCorreoUsuario.setError(getText(R.string.correoincorrecto));
        }
        else
            new InitSessionTask().execute(editTextCorreoUsuario.getText().toString());
    }

    class InitSessionTask extends AsyncTask<String, Void, String> {

        ProgressDialog progress;
        private ResultData resultData;

        public InitSessionTask() {
            progress = new ProgressDialog(fragmentView.getContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Only the email is passed; every other argument is "" or false.
            resultData = VCHISuite.AutenticationSuite.resetUserPassword(arg0[0], "", "", "", false, false, "", false);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.dismiss();

            // The dialog is built for both outcomes but shown only on failure.
            DialogInformation info = new DialogInformation().newInstance();
            info.setTitulo(getString(R.string.labelaviso));
            // On success the activity's mostrarMensajeDialogo receives 1, and the login screen
            // replaces this one.
            if (resultData.isOk()) {
                ((PlantillaActivity)getActivity()).mostrarMensajeDialogo(1);
                ((PlantillaActivity)getActivity()).replaceFragment(new LoginPacienteFragment());
            } else {
                info.setContent(resultData.getMessage());
                info.show(getFragmentManager(), "info");
            }
        }
    }
}
