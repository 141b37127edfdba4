/*
 * Collects a patient's vitals questionnaire before a measurement screen starts: a birth date when
 * none is on record, height, weight and four yes/no health answers. onCreate checks the login and
 * builds the request from the ValidacionesVitalsResult extra through llenarCuestionario. It then
 * binds views and wires them in initControls, which needs that request to exist already. Switch
 * toggles write straight into the shared request, while the continue button validates the text
 * fields, copies them in and saves on a background task. On success, a newly entered birth date
 * under 13 years gets a notice that leads back; otherwise the request, measurement id and updated
 * validations go to VitalsMeasurementActivity.
 */
package com.beldero.beldero1.vitals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.angads25.toggle.LabeledSwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.date.DatePickerStandar;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.classes.CuestionarioVitalsRequest;
import com.galviren.library.service.source.GuardarCuestionarioVitalsResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VitalsCuestionarioActivity extends KioskModeBaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Bundle key under which the current birth date text is handed to the fragment date picker on
     * older platforms.
     */
    private static final String FECHA_NACIMIENTO_TAG = "fecha_de_nacimiento";
    /**
     * True when the incoming validations hold no usable birth date, so the field is shown and
     * required; it is set only in llenarCuestionario.
     */
    private Boolean isPedirFechaNacimiento;
    /**
     * Fragment tag used to look up an already shown date picker so a second one is not opened on
     * top of it.
     */
    public static final String DATEPICKER_TAG ="datepicker";
    /**
     * Request sent to the server; filled from the validations, then edited in place by the
     * switches and by guardarCuestionario just before saving.
     */
    private CuestionarioVitalsRequest cuestionario;
    /**
     * Validations received from the caller; their height and weight are overwritten with the
     * entered values before they are forwarded.
     */
    private ValidacionesVitalsResult validacionesVitals;
    private LoginInfo loginInfo;
    private String idPaciente;

    Button btnContinuar;

    @BindView(R.id.fechaNacimientoInput)
    TextInputLayout fechaNacimientoInput;
    @BindView(R.id.alturaInput)
    TextInputLayout alturaInput;
    @BindView(R.id.pesoInput)
    TextInputLayout pesoInput;

    /**
     * These text fields are looked up in initControls, while their wrapping layouts are bound by
     * ButterKnife; errors can sit on either one.
     */
    AutoCompleteTextView textFechaNacimiento;
    AutoCompleteTextView textAltura;
    AutoCompleteTextView textPeso;
    @BindView(R.id.img_back)
    ImageView imageBack;

    @BindView(R.id.idVitalsFuma)
    LabeledSwitch btnSwitchFuma;
    @BindView(R.id.idVitalsDiabetico)
    LabeledSwitch btnSwitchDiabetico;
    @BindView(R.id.idVitalsHipertension)
    LabeledSwitch btnSwitchHipertension;
    @BindView(R.id.idVitalsTomaMedicina)
    LabeledSwitch btnSwitchTomaMedicina;


    public ProgressDialog progressDialog;
    public DialogInformation info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vitals_cuestionario);

        // Without login info the screen closes before any extras are read or views are wired.
        loginInfo = validarLoginInfo();
        if (loginInfo == null){
            finish();
            return;
        }

        // initControls reads cuestionario built here, so this screen needs extras carrying
        // validacionesVitals and idPaciente.
        if(getIntent().getExtras() != null) {
            validacionesVitals = (ValidacionesVitalsResult) getIntent().getSerializableExtra("validacionesVitals");
            idPaciente = getIntent().getExtras().getString("idPaciente");
            llenarCuestionario(getIntent().getExtras().getString("idPaciente"));
        }
        // Binding follows setContentView so the inflated views exist, and precedes initControls,
        // which uses the bound layouts and switches.
        ButterKnife.bind(this);
        initControls();
    }

    /**
     * Copies every prefilled answer from the validations into a fresh request under the given
     * patient id.
     */
    private void llenarCuestionario(String idPaciente) {
        cuestionario = new CuestionarioVitalsRequest();
        cuestionario.idpaciente = idPaciente;
        cuestionario.fecha_nacimiento = validacionesVitals.FechaNacimiento;
        cuestionario.altura = validacionesVitals.Altura;
        cuestionario.peso = validacionesVitals.Peso;
        cuestionario.fuma =  validacionesVitals.Fuma;
        cuestionario.diabetico = validacionesVitals.Diabetico;
        cuestionario.hipertenso = validacionesVitals.Hipertenso;
        cuestionario.toma_medicamentos_presion = validacionesVitals.TomaMedicamentosPresion;

        // A birth date counts as missing when it is null, empty, or the literal text "null" in any
        // case, such as "NULL".
        isPedirFechaNacimiento = cuestionario.fecha_nacimiento == null
                || cuestionario.fecha_nacimiento.toLowerCase().equals("null")
                || cuestionario.fecha_nacimiento.isEmpty();
    }

    /**
     * Writes the date as day/month/year without zero padding, so 5 March 2001 becomes "5/3/2001";
     * the picker's month is zero-based, hence the +1. Clearing the error and moving focus to
     * height lets the form continue.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String date = String.format("%d/%d/%d", dayOfMonth, month + 1, year);

        Calendar calendar = Calendar.getInstance();
        calendar.set( Calendar.YEAR, year );
        calendar.set( Calendar.MONTH, month );
        calendar.set( Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set( Calendar.HOUR_OF_DAY, 00);
        calendar.set( Calendar.MINUTE, 00);
        calendar.set( Calendar.SECOND, 00);
        calendar.set( Calendar.MILLISECOND, 00);

        textFechaNacimiento.setText(date);
        textFechaNacimiento.setError(null);
        textAltura.requestFocus();
    }

    /**
     * Prefilling the switches happens before their toggle listeners are attached, so setting them
     * on here writes nothing back into the request.
     */
    private void initControls() {
        btnContinuar = findViewById(R.id.btnContinuar);
        textFechaNacimiento = findViewById(R.id.fechaNacimiento);
        textAltura = findViewById(R.id.editTextAltura);
        textPeso = findViewById(R.id.editTextPeso);

        // Typing in any of the three fields clears the errors left by validarCampos.
        addTextChangedListener(textFechaNacimiento, fechaNacimientoInput);
        addTextChangedListener(textAltura, alturaInput);
        addTextChangedListener(textPeso, pesoInput);

        // The keyboard's "next" action on height jumps to weight.
        textAltura.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    textPeso.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // On weight, "next" ends editing by dropping focus and hiding the keyboard instead of
        // moving to another field.
        textPeso.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    v.clearFocus();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardarCuestionario();
            }
        });

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        // With a birth date already on record its input is hidden, and validarCampos skips it
        // because the same flag is false.
        if(isPedirFechaNacimiento){
            initFechaNacimiento();
        }else{
            fechaNacimientoInput.setVisibility(View.GONE);
        }

        // Only positive stored values are prefilled, so zero leaves the field empty;
        // Double.toString writes 170 as "170.0".
        if(cuestionario.altura > 0)
            textAltura.setText(Double.toString(cuestionario.altura));
        if(cuestionario.peso > 0)
            textPeso.setText(Double.toString(cuestionario.peso));
        if(cuestionario.fuma)
            btnSwitchFuma.setOn(true);
        if(cuestionario.diabetico)
            btnSwitchDiabetico.setOn(true);
        if(cuestionario.hipertenso)
            btnSwitchHipertension.setOn(true);
        if(cuestionario.toma_medicamentos_presion)
            btnSwitchTomaMedicina.setOn(true);

        // Each switch stores its current state into the matching request flag, read from the view
        // itself.
        btnSwitchFuma.setOnToggledListener((toggleableView, isOn) -> cuestionario.fuma = toggleableView.isOn());
        btnSwitchDiabetico.setOnToggledListener((toggleableView, isOn) -> cuestionario.diabetico = toggleableView.isOn());
        btnSwitchHipertension.setOnToggledListener((toggleableView, isOn) -> cuestionario.hipertenso = toggleableView.isOn());
        btnSwitchTomaMedicina.setOnToggledListener((toggleableView, isOn) -> cuestionario.toma_medicamentos_presion = toggleableView.isOn());
    }

    /**
     * Sets the app language from the login, seeds the date picker with the stored birth date or
     * today, and makes taps and focus on the birth date field open a picker.
     */
    private void initFechaNacimiento(){
        // Spanish is the default, and only the two listed language names change it; any other
        // value keeps "es".
        String language = "es";

        if(loginInfo.idioma != null) {
            switch (loginInfo.idioma) {
                case "Espa\u00f1ol":
                    language = "es";
                    break;
                case "Ingl\u00e9s":
                    language = "en";
                    break;
            }
        }

        // Changing the default locale and the base resources here affects the whole process, so
        // the picker and later text use this language.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        Calendar mcurrentTime = Calendar.getInstance();
        int year = mcurrentTime.get(Calendar.YEAR);
        int month = mcurrentTime.get(Calendar.MONTH);
        int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);


        // The stored date is read as yyyy-MM-dd from its first ten characters; "1990-07-15
        // 00:00:00" gives year 1990, month index 6 and day 15.
        if(cuestionario.fecha_nacimiento != null && !cuestionario.fecha_nacimiento.isEmpty()
                && !cuestionario.fecha_nacimiento.equalsIgnoreCase("null")) {
            String[] spliteado = cuestionario.fecha_nacimiento.substring(0, 10).split("-");

            year = Integer.parseInt(spliteado[0]);
            month = Integer.parseInt(spliteado[1]) - 1;
            day = Integer.parseInt(spliteado[2]);
        }

        // The platform dialog reports back through this activity's onDateSet and blocks dates
        // after the current moment.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this , year,month, day);
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        com.galviren.controls.date.DatePickerDialog datePickerDialog1 = com.galviren.controls.date.DatePickerDialog.newInstance(new com.galviren.controls.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.galviren.controls.date.DatePickerDialog view, int year, int month, int dayOfMonth) {
                String date = String.format("%d/%d/%d", dayOfMonth, month + 1, year);

                Calendar calendar = Calendar.getInstance();
                calendar.set( Calendar.YEAR, year );
                calendar.set( Calendar.MONTH, month );
                calendar.set( Calendar.DAY_OF_MONTH, dayOfMonth);
                calendar.set( Calendar.HOUR_OF_DAY, 00);
                calendar.set( Calendar.MINUTE, 00);
                calendar.set( Calendar.SECOND, 00);
                calendar.set( Calendar.MILLISECOND, 00);

                textFechaNacimiento.setText(date);
            }
        },year,month,  day, false);
        final DatePickerStandar datePickerStandar = new DatePickerStandar();
        // Fragment picker for older platforms, created with the field's text at setup time; the
        // reused bundle passes the current text on each show.
        final DatePickerStandar datePickerStandar1 = DatePickerStandar.newInstance(this, textFechaNacimiento.getText().toString());
        final Bundle bundle = new Bundle();

        // Above KitKat a tap hides the keyboard and shows the platform dialog; otherwise the
        // fragment picker opens only when none is shown under DATEPICKER_TAG.
        textFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeKeyboard();
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = findViewById(android.R.id.content);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    datePickerDialog.show();
                }else {
                    // The field stays unclickable until a date comes back through the listener
                    // below, which stops repeated taps opening more pickers.
                    textFechaNacimiento.setClickable(false);
                    String oldDate =textFechaNacimiento.getText().toString();
                    DatePickerStandar datePicker = (DatePickerStandar)getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
                    if (datePicker == null){
                        bundle.putString(FECHA_NACIMIENTO_TAG, oldDate);
                        datePickerStandar1.setArguments(bundle);
                        datePickerStandar1.setDatePickerDialogListener(new DatePickerStandar.DatePickerListener() {
                            @Override
                            public void dateDialogPickerDateSet(String date) {
                                textFechaNacimiento.setText(date);
                                textFechaNacimiento.setClickable(true);
                            }
                        });
                        datePickerStandar1.show(getFragmentManager(), DATEPICKER_TAG);
                    }
                }
            }});

        // Gaining focus opens the same picker as a tap, and each focus change also switches the
        // cursor and focusability; this fragment listener sets the text but does not restore
        // clickability.
        textFechaNacimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

                closeKeyboard();
                setEditTextFocus(b);
                if(b) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        View v = findViewById(android.R.id.content);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        datePickerDialog.show();
                    }
                    else{
                        String oldDate =textFechaNacimiento.getText().toString();
                        DatePickerStandar datePicker = (DatePickerStandar)getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
                        if (datePicker == null){
                            bundle.putString(FECHA_NACIMIENTO_TAG, oldDate);
                            datePickerStandar1.setArguments(bundle);
                            datePickerStandar1.setDatePickerDialogListener(new DatePickerStandar.DatePickerListener() {
                                @Override
                                public void dateDialogPickerDateSet(String date) {
                                    textFechaNacimiento.setText(date);
                                }
                            });
                            datePickerStandar1.show(getFragmentManager(), DATEPICKER_TAG);
                        }
                    }
                }
            }
        });
        // The field starts unfocusable and without a cursor, so taps reach the click listener
        // rather than placing a text cursor.
        setEditTextFocus(false);
    }

    private void closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = this.getCurrentFocus();;

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager)
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }


    /**
     * Switches the cursor and both focus modes of the birth date field together, keeping it from
     * being typed into while off.
     */
    public void setEditTextFocus(boolean isFocused)
    {
        textFechaNacimiento.setCursorVisible(isFocused);
        textFechaNacimiento.setFocusable(isFocused);
        textFechaNacimiento.setFocusableInTouchMode(isFocused);
    }

    /**
     * Fields are copied only after validation passes, so the parses below get valid numbers; a
     * birth date already on record is sent as an empty string.
     */
    private void guardarCuestionario() {
        if(validarCampos()) {
            cuestionario.fecha_nacimiento = isPedirFechaNacimiento ? textFechaNacimiento.getText().toString() : "";
            cuestionario.altura = Double.parseDouble(textAltura.getText().toString());
            cuestionario.peso = Double.parseDouble(textPeso.getText().toString());

            new GuardarCuestionarioAsyncTask().execute();
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all bad fields show errors,
     * and focus ends on the last one that failed; the flag means "something is wrong", hence the
     * negated return.
     */
    private boolean validarCampos(){
        boolean validar = false;
        if(isPedirFechaNacimiento && textFechaNacimiento.getText().length() == 0){
            fechaNacimientoInput.setError(getText(R.string.datosIncompletos));
            textFechaNacimiento.requestFocus();
            validar = true;
        }

        try{
            // Empty or zero counts as incomplete, while text that is not a number, such as "1,70",
            // lands in the catch and shows the incorrect-data message.
            if(textAltura.getText().length() == 0 || Double.parseDouble(textAltura.getText().toString()) == 0){
                alturaInput.setError(getText(R.string.datosIncompletos));
                textAltura.requestFocus();
                validar = true;
            }
        }catch (NumberFormatException numberFormatException){
            alturaInput.setError(getText(R.string.datos_incorrectos));
            textAltura.requestFocus();
            validar = true;
        }

        try {
            if (textPeso.getText().length() == 0 || Double.parseDouble(textPeso.getText().toString()) == 0) {
                pesoInput.setError(getText(R.string.datosIncompletos));
                textPeso.requestFocus();
                validar = true;
            }
        }catch (NumberFormatException numberFormatException){
            // This error is set on the text field itself rather than on pesoInput;
            // afterTextChanged clears both places.
            textPeso.setError(getText(R.string.datos_incorrectos));
            textPeso.requestFocus();
            validar = true;
        }

        return !validar;
    }

    /**
     * Forwards the request, the server's measurement id and the validations updated with the
     * entered height and weight, starting the next screen for a result with request code 23.
     */
    private void goToVitals(GuardarCuestionarioVitalsResult item){
        Intent intent = new Intent(this, VitalsMeasurementActivity.class);
        intent.putExtra("cuestionario", cuestionario);
        intent.putExtra("medidaId", item.medidaId);
        validacionesVitals.Altura = cuestionario.altura;
        validacionesVitals.Peso = cuestionario.peso;
        intent.putExtra("validacionesVitals", validacionesVitals);
        intent.putExtra("idPaciente", idPaciente);
        startActivityForResult(intent, 23);
    }

    /**
     * The back arrow and the under-age notice both leave through the normal back handling.
     */
    private void goToHome(){
        onBackPressed();
    }

    private void addTextChangedListener(final EditText et, final TextInputLayout input){
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                et.setError(null);
                input.setError(null);
            }
        });
    }

    private void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //GUARDAR CUESTIONARIO ASYNC TASK
    private class GuardarCuestionarioAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Written on the worker thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        ResultData<GuardarCuestionarioVitalsResult> resultData;
        Exception exception;

        @Override
        protected void onPreExecute() {
            // Kept on the activity so that onPostExecute and validateDate can dismiss it.
            progressDialog = new ProgressDialog(VitalsCuestionarioActivity.this);
            progressDialog.setMessage(getString(R.string.espere));
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... citas) {
            try {
                // Any exception is logged and leaves resultData null, since each run uses a new
                // task, and onPostExecute then shows the generic error message.
                resultData = VCHISuite.CitaSuite.guardarCuestionarioVitals(cuestionario);
            } catch (Exception e) {
                this.exception =e;
                LogManager.Logger.logError("GuardarCuestionarioAsyncTask", e);
                if (resultData != null) {
                    resultData.status = "failed";
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void nada) {
            if(resultData != null && resultData.isOk()) {
                progressDialog.dismiss();
                // The entered dd/MM/yyyy date is stored on the login as yyyy-MM-dd HH:mm:ss, so
                // "5/3/2001" becomes "2001-03-05 00:00:00"; a parse failure leaves the login
                // unchanged.
                if (isPedirFechaNacimiento) {
                    SimpleDateFormat input = new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date d;
                    try {
                        d = input.parse(cuestionario.fecha_nacimiento);
                        loginInfo.fechaNacimiento = output.format(d);
                        LoginInfoApp.getInstance().setLoginInfo(loginInfo);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                // The age check applies only to a newly entered birth date and runs after the save
                // has succeeded; under age, the notice sends the user back instead of on to
                // measurement.
                if(isPedirFechaNacimiento && !validateDate()) {
                    info = new DialogInformation().newInstance();
                    info.setTitulo(getString(R.string.labelaviso));
                    // "13" is the minimum age filled into the notice text, matching the limit in
                    // validateDate.
                    info.setContent(String.format(getString(R.string.Vitals_EdadMinima),"13"));
                    info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean ok) {
                            goToHome();
                        }
                    });
                    info.show(getFragmentManager(), "info");
                }else{
                    goToVitals(resultData.getData());
                }

            }else {
                progressDialog.dismiss();
                mostrarMensaje(resultData != null ? resultData.getMessage() : getString(R.string.mensaje_error));
            }
        }

        /**
         * Age in years is whole days since birth divided by 365, ignoring leap days; 4745 days
         * gives 13 and passes, while 4744 days gives 12 and fails.
         */
        private boolean validateDate() {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
            Date fecha = null;
            try {
                fecha = format.parse(cuestionario.fecha_nacimiento);
            } catch (ParseException e) {
                progressDialog.dismiss();
                mostrarMensaje(getString(R.string.mensaje_error));
            }

            //Get msec from each, and subtract.
            Date now = new Date();
            long diff = now.getTime() - fecha.getTime();
            int days = (int)Math.floor(diff / (1000 * 60 * 60 * 24));
            int years = days / 365;
            if(years < 13){
                return false;
            }
            return true;
        }
    }

    /**
     * Shows a notice with the given text and no click listener, unlike the under-age notice, which
     * leads back.
     */
    public void mostrarMensaje(String mensaje){
        info = new DialogInformation().newInstance();
        info.setTitulo(getString(R.string.labelaviso));
        info.setContent(mensaje);
        info.show(getFragmentManager(), "info");
    }

}
