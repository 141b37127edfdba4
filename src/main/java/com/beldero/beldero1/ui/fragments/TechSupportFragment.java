/*
 * Shows a popup form where the user enters a phone number and a description of a case, then sends
 * both as a support request. onCreateView inflates the layout, binds the fields and applies fonts.
 * onViewCreated sizes the window, fills in the phone from the current login info and reads two
 * shared-preference values that every request includes. Pressing send validates both fields, turns
 * the hosting activity's class name into a short screen label and runs
 * SolicitudSoporteAppAsyncTask. That task calls the library off the main thread, shows the result
 * in an information dialog and closes the form on success.
 */
package com.beldero.beldero1.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldero.beldero1.R;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.utilities.validators.Texts;

public class TechSupportFragment extends DialogFragment {

    public interface OnFragmentInteractionListener {
        void sendPhone(String phoneTxt);
    }


    @BindView(R.id.et_phone)
    EditText etTelefono;

    @BindView(R.id.et_caso)
    EditText etCaso;

    @BindView(R.id.tv_support_text)
    TextView tvSupport;

    @BindView(R.id.tv_tech_support)
    TextView tvTechSupport;

    @BindView(R.id.btn_send)
    TextView buttonSend;
    /**
     * Name of the preferences file that onViewCreated reads the two extra request values from.
     */
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    private static OnFragmentInteractionListener mListener;

    SharedPreferences sharedPref;

    /**
     * local and recordtype are loaded in onViewCreated and read by the background task; they fall
     * back to empty strings when their keys are absent.
     */
    private String local;
    private String recordtype;

    public TechSupportFragment() {

    }

    public static TechSupportFragment newInstance(String phoneNumber, AppCompatActivity actividad) {

        TechSupportFragment fragment = new TechSupportFragment();

        return fragment;
    }


    private View viewfragment;
    /**
     * Captured in onViewCreated and possibly null, in which case the request goes out with an
     * empty patient id.
     */
    private LoginInfo loginInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The title is dropped before the dialog gets its content view (right after this method).
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        viewfragment = inflater.inflate(R.layout.fragment_inapp_support, container);
        // Binding has to come before the typeface calls below, because those calls use the bound
        // TextViews.
        ButterKnife.bind(this, viewfragment);

        // Three asset fonts are applied: bold for the title, light for the support text and
        // regular for the send button.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Bold.ttf");
        tvTechSupport.setTypeface(type);

        Typeface type2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.ttf");
        tvSupport.setTypeface(type2);

        Typeface type3 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.ttf");
        buttonSend.setTypeface(type3);

        return viewfragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Sizes the window to the popup dimensions and clears the window background, so only the
        // layout's own background shows.
        int width = getResources().getDimensionPixelOffset(R.dimen.popup_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.popup_height);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Each watcher clears its field's error as soon as the text changes, so an error set by
        // validarCampos disappears once the user edits that field.
        addTextChangedListener(etTelefono);
        addTextChangedListener(etCaso);

        // Typed or pasted case text beyond 255 characters is cut off.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(255);
        etCaso.setFilters(filters);

        // Obtener SharedPreferences que contiene el nombre del medipunto y el recordtype
        sharedPref = getActivity().getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        // Obtener nombre medipunto
        local = sharedPref.getString("nombreMedipunto", "");
        //Obtener recordtype
        recordtype = sharedPref.getString("recordTypeMedipunto", "");

        loginInfo = LoginInfoApp.getInstance().getLoginInfo();

        // The phone is filled in only when it is present, non-empty and not the literal text
        // "null", so that word never shows up in the field.
        if (loginInfo != null && loginInfo.telefono != null && !loginInfo.telefono.isEmpty() && !loginInfo.telefono.equals("null")) {
            etTelefono.setText(loginInfo.telefono);
        }

        // When the app's notifications are disabled, the ActivaPush text is appended to the
        // support text after a space.
        if (!NotificationManagerCompat.from(getActivity().getBaseContext()).areNotificationsEnabled()) {
            tvSupport.setText(tvSupport.getText() + " " + getString(R.string.ActivaPush));
        }
    }

    private void addTextChangedListener(final EditText et) {
        et.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                et.setError(null);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Marks each invalid field with an error and returns false if any check fails. The phone is
     * checked for emptiness first and then with Texts.Phone.isValidSimple; the case is checked
     * only for emptiness. Focus goes to the first invalid field, and requestFocus records whether
     * the phone already took it. Example: if both fields are empty, both get errors, focus stays
     * on the phone and the result is false.
     */
    boolean validarCampos() {
        boolean ok = true;
        boolean requestFocus = false;

        if (etTelefono.getText().length() == 0) {
            etTelefono.setError(getText(R.string.datosIncompletos));
            requestFocus = true;
            etTelefono.requestFocus();
            ok = false;
        }
        else if (!Texts.Phone.isValidSimple(etTelefono.getText().toString())) {
            etTelefono.setError(getText(R.string.telefono_adicionales));
            requestFocus = true;
            etTelefono.requestFocus();
            ok = false;
        }

        if (etCaso.getText().length() == 0) {
            etCaso.setError(getText(R.string.datosIncompletos));
            if (!requestFocus)
                etCaso.requestFocus();
            ok = false;
        }

        return ok;
    }

    @OnClick(R.id.btn_send)
    public void sendSupportRequest() {

        // Opción de enviar solicitud de error
        if (validarCampos()) {
            // The full class name is reduced to a screen label when it contains one of three known
            // names; any other name is sent unchanged. Example: a class name ending in
            // HomeActivity becomes Home.
            String nombreClaseActual=getActivity().getComponentName().getClassName();

            if(nombreClaseActual.contains("VideoConferenciaActivity"))
                nombreClaseActual="VideoConferencia";
            else if (nombreClaseActual.contains("HomeActivity"))
                nombreClaseActual="Home";
            else if (nombreClaseActual.contains("LoginPacienteActivity"))
                nombreClaseActual="Login";

            // The arguments go in the fixed order patient id, phone, case, screen, because
            // doInBackground reads them by index.
            new SolicitudSoporteAppAsyncTask().execute(loginInfo != null ? loginInfo.idPaciente : "", etTelefono.getText().toString(), etCaso.getText().toString(),nombreClaseActual);
        }
    }

    @OnClick(R.id.img_arrow)
    public void closeWindow() {
        // Dismiss fragment interno
       getDialog().dismiss();
    }


    /**
     * It is an inner class, so it can read viewfragment, local and recordtype and call isAdded and
     * closeWindow on the fragment.
     */
    public class SolicitudSoporteAppAsyncTask extends AsyncTask <String, Void, Void>
    {
        Exception exception;
        /**
         * The progress dialog is built when the task is created, so viewfragment must already be
         * set, which is true once onCreateView has run.
         */
        ProgressDialog progress = new ProgressDialog(viewfragment.getContext());

        // Variables con los parametros a enviar.
        String idpaciente;
        String telefono;
        String caso;
        String pantalla;

        ResultData<String> resultData;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress!=null){
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                // Parametros llamada SolicitudSoporteApp
                idpaciente = params[0];
                telefono= params[1];
                caso = params[2];
                pantalla=params[3];

                // This runs on a background thread; the result goes into a field for onPostExecute
                // instead of being returned.
                resultData = VCHISuite.UserSuite.solicitudSoporteApp(idpaciente, telefono, caso, local, recordtype, pantalla);

            }
            catch (Exception e)
            {
                // On any exception the error is logged and resultData is given the status failed,
                // creating it first if the call never assigned it, so the failure branch below has
                // a result to read.
                exception = e;
                LogManager.Logger.logError("SolicitudSoporteApp", e);
                if (resultData == null) {
                    resultData = new ResultData<>();
                }
                resultData.status = "failed";
            }

            return null;
        }

        protected void onPostExecute(Void result) {

            if (progress!=null){
                progress.dismiss();
                progress.hide();
            }
            // The form was closed or its screen rotated while the request ran: nothing to show on.
            if (!isAdded()) {
                return;
            }

            // On success the library's message is shown under the sent title and the form closes.
            // Otherwise the same message is shown under a warning title, and the form stays open
            // with the user's input.
            if (resultData.isOk())
            {
                DialogInformation dialogoInfo=new DialogInformation().newInstance();
                dialogoInfo.setTitulo(getString(R.string.medipunto_solicitud_enviada));
                dialogoInfo.setContent(resultData.getMessage());
                dialogoInfo.show(getActivity().getFragmentManager(), "info");

                // Dismiss fragment interno
                closeWindow();
            }
            else
            {
                // Error al llamar al metodo de la libreria
                DialogInformation dialogoInfo=new DialogInformation().newInstance();
                dialogoInfo.setTitulo(getString(R.string.labelaviso));
                dialogoInfo.setContent(resultData.getMessage());
                dialogoInfo.show(getActivity().getFragmentManager(), "info");
            }
        }
    }
}
