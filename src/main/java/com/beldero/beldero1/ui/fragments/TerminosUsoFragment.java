/*
 * Shows the terms of use in a web view and records whether the user accepts them. onCreateView
 * reads the terms id from the current login info and starts GetTerminosUsoTask. That task fetches
 * the HTML off the main thread, loads it, and only then adds accept and cancel buttons through the
 * hosting PlantillaActivity. Each button runs ProcessTermsTask, which sends the choice to the
 * library and removes the buttons. It then shows MainFragment when the call succeeded and the
 * terms were accepted, or LoginPacienteFragment otherwise.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;

public class TerminosUsoFragment extends Fragment {
    Context context;
    View fragmentView;
    View botones;
    WebView localWebView;
    TextView texto;
    String idTerminos;
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.terminosuso,
                container, false);

        localWebView = fragmentView.findViewById(R.id.webViewTerminosUso);

        ((PlantillaActivity) getActivity()).setActionBar("", false);
        // The activity must be a PlantillaActivity and login info must be present, because both
        // are used here without checks.
        idTerminos = LoginInfoApp.getInstance().getLoginInfo().idTerminos;
        // It is created before either task starts, because both tasks show it in onPreExecute.
        progressDialog= new ProgressDialog(fragmentView.getContext());

        GetTerminosUsoTask task = new GetTerminosUsoTask();
        task.execute();

        LogManager.Logger.sendLogScreen("TerminosUso");

        return fragmentView;
    }

    /**
     * Called only after the terms have loaded, so the user cannot accept or decline before seeing
     * them. botones keeps the inflated view so that ProcessTermsTask can remove it later.
     */
    public void setButtons() {
        // inflar botones
        botones = ((PlantillaActivity) getActivity()).setButtonsTerminos();
        Button b1 = botones.findViewById(R.id.btn_terminos_aceptar);
        Button b2 = botones.findViewById(R.id.btn_terminos_cancelar);

        b1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                procesarTerminos(true);
            }

        });

        b2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                procesarTerminos(false);
            }

        });
    }

    @Override
    public void onPause(){
        super.onPause();

        // Dismissing on pause keeps the shared progress dialog from outliving the screen, for
        // example when ProcessTermsTask replaces this fragment.
        if(progressDialog!=null)
            progressDialog.dismiss();

    }

    private void procesarTerminos(boolean valor) {
        ProcessTermsTask task = new ProcessTermsTask();
        task.execute(valor);
    }

    class GetTerminosUsoTask extends AsyncTask<Void, Void, Void> {
        String terminosUso;

        public GetTerminosUsoTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... somethings) {

            // The HTML is kept in a field because the WebView can only be touched in
            // onPostExecute, on the main thread.
            terminosUso = VCHISuite.UserSuite.getTerminosUso(idTerminos);

            return null;
        }

        protected void onPostExecute(Void result) {

            localWebView.loadDataWithBaseURL(null, terminosUso, "text/html", "utf-8", null);

            // Once the fragment has no activity there is nowhere to add the buttons, so the task
            // stops here.
            if (getActivity() == null) return;
            setButtons();

            progressDialog.dismiss();
        }
    }



    /* Envia a la libreria si el usuario acepta los terminos de uso.
    Si se aceptan y todo va bien, muestra el inicio; si no, vuelve al login */
    class ProcessTermsTask extends AsyncTask<Boolean, Void, Void> {
        boolean localAcceptTerms;
        ResultData<String> resultData;

        public ProcessTermsTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Boolean... acceptTerms) {

            // The choice is kept for onPostExecute, where a successful call alone does not lead to
            // the home screen; the terms must also have been accepted.
            localAcceptTerms = acceptTerms[0];

            resultData = VCHISuite.UserSuite.processTerminos(localAcceptTerms);

            return null;
        }

        protected void onPostExecute(Void result) {

            // remove only the terms and conditions buttons
            if (botones.getParent() == null) return;
            ((ViewManager) botones.getParent()).removeView(botones);
            // Example: declining with a successful call still goes to LoginPacienteFragment, and
            // so does accepting when the call fails.
            if (resultData.isOk() && localAcceptTerms) {
                // show the home
                ((PlantillaActivity) getActivity()).replaceFragment(new MainFragment());
            }

            else {
                // Si todo va mal volver al login
                //if dont accept TERMS of service, go to login
                ((PlantillaActivity) getActivity()).replaceFragment(new LoginPacienteFragment());

            }

        }
    }



}
