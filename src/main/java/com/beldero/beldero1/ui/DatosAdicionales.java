/*
 * Collects extra profile data (birth date, phone, identity number, insurer and an optional email)
 * for the logged-in patient, or for a dependent passed in the intent, and sends it to the backend.
 * onCreate reads shared preferences, login info and the dependent extras. It then binds the views
 * and calls initControls, which wires listeners and prefills the fields, followed by vaciarData
 * and initializeTipoUsuario. Every submit path (the continue button, a menu item, keyboard actions
 * and registrar) runs validarCampos, then llenarData, then starts a new UpdateDataAsyncTask. The
 * String fields fechaNac, telefono, cedula and aseguradora carry the values from llenarData to the
 * background call, and vaciarData resets them after a failed attempt.
 */
package com.beldero.beldero1.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.AlarmCustom;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.date.DatePickerStandar;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.validators.Texts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the platform OnDateSetListener so the activity itself receives dates from the
 * DatePickerDialog built in initControls.
 */
public class DatosAdicionales extends KioskModeBaseActivity  implements DatePickerDialog.OnDateSetListener {

    //Elementos de la interfaz
    Button btnContinuar;
    /**
     * Input views looked up with findViewById in initControls, not bound by ButterKnife.
     */
    AutoCompleteTextView textAseguradora, textCedula, textFechaNacimiento, textTelefono;
    /**
     * Layouts bound by ButterKnife in onCreate; they show error messages and hints for their
     * fields.
     */
    @BindView(R.id.telefonoInput)
    TextInputLayout telefonoInput;
    /**
     * Looked up by the same id as aseguradoraInput; this reference controls visibility, while
     * aseguradoraInput shows errors.
     */
    TextInputLayout textAseguradoraI;
    /**
     * Bound by ButterKnife, then assigned again by findViewById with the same id in initControls.
     */
    @BindView(R.id.cedulaInput)
    TextInputLayout cedulaInput;
    @BindView(R.id.aseguradoraInput)
    TextInputLayout aseguradoraInput;
    @BindView(R.id.fechaNacimientoInput)
    TextInputLayout fechaNacimientoInput;
    @BindView(R.id.optionalEmailInput)
    TextInputLayout optionalEmailInput;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Optional email field, shown only when initializeTipoUsuario finds that email must be asked
     * and the account has none.
     */
    AutoCompleteTextView textOptionalEmail;

    //Campos de texto
    public static final String PHONE_NUMBER = "Teléfono";
    /**
     * Compared with the stored username type and used as a setCustomHint key; the field matching
     * the username type is hidden and not validated.
     */
    public static final String IDENTIFICATION = "Cédula";
    /**
     * The setCustomHint key for the email field; validarCampos also skips the required-email check
     * when the username type equals this value.
     */
    public static final String EMAIL = "Email";

    //Data
    UpdateDataAsyncTask updateData;
    /**
     * Insurer names loaded from the aseguradoras string array and shown by ListSelectorDialog.
     */
    String [] listaAseguradora;
    /**
     * Form values copied by llenarData and read by UpdateDataAsyncTask; for a dependent, onCreate
     * first fills telefono, cedula and aseguradora from the intent extras.
     */
    String fechaNac;
    String telefono;
    String cedula;
    String aseguradora;
    /**
     * Midnight of the day last chosen in a date picker callback.
     */
    private Date selectedDate;
    /**
     * Preference stored under LABEL_TYPE_USERNAME that says which field the user logs in with; it
     * is compared with PHONE_NUMBER, IDENTIFICATION and EMAIL.
     */
    private String usernameType;
    private LoginInfo loginInfo;
    private String orientacion;
    SharedPreferences sharedPref;
    private boolean mediPunto;
    private String idioma;
    /**
     * Read from the ASK_EMAIL preference; together with an empty account email it decides whether
     * the email field is shown and required.
     */
    private boolean askEmail = false;
    /**
     * Bundle key under which the current date text is passed to DatePickerStandar.
     */
    private static final String FECHA_NACIMIENTO_TAG = "fecha_de_nacimiento";
    /**
     * Set from intent extras; switches prefill, validation and the backend call to the dependent
     * given in the "dependent" extra.
     */
    boolean isDependent = false;
    /**
     * When true, initControls collapses every field that already has a value, so only missing data
     * can be entered.
     */
    boolean EvitarCambiosDatosAdicionales = false;
    String idDependent = "";
    /**
     * Birth date of the dependent. It starts as the current date, so it stays non-null unless the
     * extra itself carries null.
     */
    Date fechaNacDependent = new Date();
    public static final String ASK_EMAIL = "PedirCorreoDatosAdicionales";


    /**
     * Name of the private SharedPreferences file read in onCreate.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    public static final String LABEL_TYPE_USERNAME = "typeUsername";
    /**
     * Fragment tag used to find an already shown DatePickerStandar, so a second one is not opened
     * on top.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    /**
     * Filled by validarCampos only when the entered email passes Texts.Email.isValid; otherwise it
     * stays "" and is sent as such.
     */
    private String optionalEmail = "";

    SettingApp settings;
    /**
     * Created anew in each task's onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog progressDialog;
    public DialogInformation info;

    /**
     * Shows the date as day/month/year without zero padding; picking 5 March 2001 gives
     * monthOfYear 2 and the text "5/3/2001", which convertirFecha parses back later.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        String date = String.format("%d/%d/%d", dayOfMonth, monthOfYear + 1, year);
        // Every time field is set below, so selectedDate is midnight of the chosen day in the
        // device time zone.
        Calendar calendar =  Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        selectedDate = calendar.getTime();
        textFechaNacimiento.setText(date);
        // Clears any error left by a failed validation on this field.
        textFechaNacimiento.setError(null);
    }

    /**
     * The home arrow goes back to HomeActivity and closes this screen; any other menu item submits
     * the form through registarUsuario.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            default:
                registarUsuario();
                return true;
        }

    }

    /**
     * Steps run in a fixed order. Preferences and login info come first, because a missing login
     * ends the activity before any view is created. Dependent extras must be read before
     * initControls, which uses them to prefill. vaciarData runs after initControls, so the extras
     * copied into telefono, cedula and aseguradora are used for display and then cleared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingApp();

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        // Tags crash reports with the last stored user.
        crashlytics.setUserId(settings.getLastUser());

        //Estado
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        orientacion = sharedPref.getString("orientacion","");
        idioma = sharedPref.getString("idioma","");

        //Obtengo login info
        loginInfo = super.validarLoginInfo();
        // Without login info the activity finishes and returns, so later code can read loginInfo
        // fields without a null check.
        if (loginInfo != null) {
            FirebaseCrashlytics crashlytics1 = FirebaseCrashlytics.getInstance();
            crashlytics1.setCustomKey("LoginInfo: ",(loginInfo != null)? loginInfo.toString(): "Login Info NULL");
            usernameType = sharedPref.getString(LABEL_TYPE_USERNAME, "");
            askEmail = sharedPref.getBoolean(ASK_EMAIL, false);
        } else {
            finish();
            return;
        }

        // Any value other than "Horizontal", including the empty default, locks the screen to
        // portrait.
        if(orientacion.equals("Horizontal")){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        // A failure here, such as isDependent being true with no "dependent" extra, is only
        // logged, and the dependent fields keep their defaults.
        try {
            isDependent =  getIntent().getBooleanExtra("isDependent", false);
            idDependent = getIntent().getStringExtra("idDependent");
            EvitarCambiosDatosAdicionales =  getIntent().getBooleanExtra("EvitarCambiosDatosAdicionales", false);
            if(isDependent){
                PatientService pacienteSel = (PatientService) getIntent().getSerializableExtra("dependent");
                cedula = pacienteSel.Cedula;
                telefono = pacienteSel.Telefono;
                aseguradora = pacienteSel.Aseguradora;
                fechaNacDependent = pacienteSel.Fecha_de_Nacimiento;
            }
        }catch (Exception ex){
            Log.e("ERROR","Evaluating Dependent Extras");
        }

        //Establezco el layout según configuración

        if(mediPunto){
            setContentView(R.layout.datos_adicionales);

        }else{
            setContentView(R.layout.datos_adicionales);
        }

        // Binds the @BindView fields; this must happen before setActionBar and initControls, which
        // use toolbar and the input layouts.
        ButterKnife.bind(this);

        //Setting toolbar
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // An empty title hides the title text while the back arrow stays visible.
        setActionBar("", true);

        //Control de Elementos UI
        initControls();
        vaciarData();

        initializeTipoUsuario();


    }

    /**
     * Runs after initControls, so hiding a field here overrides the VISIBLE that initControls may
     * set on the identity number field. The email hint is set only when the email field is shown.
     */
    private void initializeTipoUsuario() {

        setCustomHint(IDENTIFICATION);
        //Ocultar Cedula o Telefono si ya es el nombre de usuario
        if(usernameType.equals(PHONE_NUMBER)){
            telefonoInput.setVisibility(View.GONE);
        }else if(usernameType.equals(IDENTIFICATION)){
            cedulaInput.setVisibility(View.GONE);
        }

        if(askEmail && loginInfo.correo.isEmpty()){
            textOptionalEmail.setVisibility(View.VISIBLE);
            textOptionalEmail.setText("");
            setCustomHint(EMAIL);
        }else{
            textOptionalEmail.setVisibility(View.GONE);
        }
    }

    /**
     * The title is shown only for a non-empty titulo; mostrarHome toggles both the up arrow and
     * the home button.
     */
    public void setActionBar(String titulo, Boolean mostrarHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back); // set a custom icon for the default home button
            actionBar.setDisplayHomeAsUpEnabled(mostrarHome); // show or hide the default home button
            actionBar.setHomeButtonEnabled(mostrarHome);
            actionBar.setDisplayShowTitleEnabled(titulo.length()>0); // show the title only when there is one
            if(titulo.length()>0)
                actionBar.setTitle(titulo);
        }

    }

    /**
     * Clears the error on both the field and its layout after any edit, so a message set by
     * validarCampos disappears as soon as the user corrects the value.
     */
    private void addTextChangedListener(EditText editText, TextInputLayout textInputLayout){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                editText.setError(null);
                textInputLayout.setError(null);
            }
        });
    }


    /**
     * Looks up the views, attaches listeners and prefills each field, from the dependent extras
     * when isDependent is set and otherwise from loginInfo. It then decides which optional fields
     * are visible and sets up the date pickers and keyboard actions. All of this must run before
     * vaciarData, which clears the extra values read here.
     */
    private void initControls() {

        btnContinuar = (Button) findViewById(R.id.btnContinuar);
        textAseguradora = (AutoCompleteTextView) findViewById(R.id.aseguradora);
        textAseguradoraI = findViewById(R.id.aseguradoraInput);
        textCedula = findViewById(R.id.cedula);
        cedulaInput = findViewById(R.id.cedulaInput);
        textFechaNacimiento = (AutoCompleteTextView) findViewById(R.id.fechaNacimiento);
        textTelefono = findViewById(R.id.editTextTelefono);
        textOptionalEmail = findViewById(R.id.optionalEmail);


        addTextChangedListener(textAseguradora, aseguradoraInput);
        addTextChangedListener(textCedula, cedulaInput);
        addTextChangedListener(textFechaNacimiento, fechaNacimientoInput);
        addTextChangedListener(textTelefono, telefonoInput);
        addTextChangedListener(textOptionalEmail, optionalEmailInput);

        // Same flow as registarUsuario, plus a birthday alarm scheduled from the date text when
        // the mediPunto flag is off. The alarm is skipped for an empty date or the literal text
        // "null".
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validarCampos()){

                    if(!mediPunto) {
                        //CREAR ALARMA para Cumpleaños
                        String fechaNac = textFechaNacimiento.getText().toString();
                        AlarmCustom alarma = new AlarmCustom();
                        if (fechaNac != null && (!fechaNac.isEmpty() && !fechaNac.equals("null")))
                            alarma.setAlarmBirthday(getString(R.string.alarma_cumple), fechaNac, alarma.check_notification_status(), false);
                    }
                    //Se registran los datos ingresados por el usuario
                    llenarData();

                    // An unfinished earlier task is cancelled, so only the newest request can
                    // finish the activity or show an error; a cancelled AsyncTask does not reach
                    // onPostExecute.
                    if(updateData!=null) {
                        if (!(updateData.getStatus() == AsyncTask.Status.FINISHED))
                            updateData.cancel(true);
                    }

                    updateData = new UpdateDataAsyncTask();
                    updateData.execute();

                }else {
                    // Validation failed, so stale values are cleared.
                    vaciarData();
                }
            }
        });

        //Asigno los valores
        if(isDependent){
            mostrarFechaNacimiento(fechaNacDependent);

            textTelefono.setText(telefono);
        }else if(loginInfo != null) {
            if (loginInfo.fechaNacimiento != null && (!loginInfo.fechaNacimiento.isEmpty() && !loginInfo.fechaNacimiento.equals("null"))) {
                convertirMostrarFechaNacimiento(loginInfo.fechaNacimiento);
            }
            if (loginInfo.telefono != null && (!loginInfo.telefono.isEmpty() && !loginInfo.telefono.equals("null")) ) {
                textTelefono.setText(loginInfo.telefono);
            }
        }else{
            //Si no existe ningún usuario válido se vuelve a la pantalla de login
            Intent intent = new Intent(getBaseContext(), LoginPacienteActivity.class);
            startActivity(intent);
        }
        // The identity number field is shown only when the account asks for it, and its length is
        // capped at MaxLengthCedula.
        if(loginInfo.PedirCedula) {
            textCedula.setFilters(new InputFilter[]{new InputFilter.LengthFilter(loginInfo.MaxLengthCedula)});
            cedulaInput.setVisibility(View.VISIBLE);

            if(isDependent){
                textCedula.setText(cedula);
            }else if(loginInfo.cedula != null && ((!loginInfo.cedula.isEmpty()) && (!loginInfo.cedula.equals("null"))) ){
                textCedula.setText(loginInfo.cedula);
            }
        }else{
            cedulaInput.setVisibility(View.GONE);
        }

        // The insurer field exists only when isAseguradora holds. A tap and gaining focus each
        // open the same list dialog; choosing an entry fills the field, clears focus and hides the
        // keyboard.
        if(isAseguradora()){
            listaAseguradora = getResources().getStringArray(R.array.aseguradoras);

            textAseguradoraI.setVisibility(View.VISIBLE);

            textAseguradora.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    ListSelectorDialog listDialog = ListSelectorDialog.newInstance(DatosAdicionales.this,getString(R.string.aseguradora),listaAseguradora);
                    listDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String value) {
                            textAseguradora.setText(value);
                            v.clearFocus();
                            hideKeyboard(v);
                        }
                    });
                    listDialog.show(getFragmentManager(),"aseguradora");
                    hideKeyboard(v);
                }
            });

            textAseguradora.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(final View v, boolean hasFocus) {

                    if(hasFocus) {

                        ListSelectorDialog listDialog = ListSelectorDialog.newInstance(DatosAdicionales.this,getString(R.string.aseguradora),listaAseguradora);
                        listDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                            @Override
                            public void setItemSelected(String value) {
                                textAseguradora.setText(value);
                                v.clearFocus();
                                hideKeyboard(v);
                            }
                        });
                        listDialog.show(getFragmentManager(),"aseguradora");
                        hideKeyboard(v);

                    }

                }
            });

            if (isDependent){
                textAseguradora.setText(aseguradora);
            }else if(loginInfo.Aseguradora != null && (loginInfo.Aseguradora.isEmpty() == false && loginInfo.Aseguradora.equals("null") == false) ){
                textAseguradora.setText(loginInfo.Aseguradora);
            }

        }else{
            // setHeight(0) collapses the field besides hiding its layout.
            textAseguradoraI.setVisibility(View.GONE);
            textAseguradora.setHeight(0);
        }

        /**
         * Se establece el locale según el idioma del usuario (español por defecto)
         */
        String language = "es";
        if(loginInfo.idioma != null) {
            switch (loginInfo.idioma) {
                case "Español":
                    language = "es";
                    break;
                case "Inglés":
                    language = "en";
                    break;
            }
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // The pickers open on today unless the account has a dash-separated birth date.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month=now.get(Calendar.MONTH);
        int day=now.get(Calendar.DAY_OF_MONTH);

        // Expects "yyyy-MM-dd" in the first 10 characters; "1985-07-14 00:00:00" is cut to
        // "1985-07-14" and gives year 1985, month 6 (zero-based, so July) and day 14.
        if(loginInfo.fechaNacimiento != null  && (loginInfo.fechaNacimiento.isEmpty() == false && loginInfo.fechaNacimiento.equals("null") == false) && loginInfo.fechaNacimiento.contains("-")){
            String fechaNacimiento = loginInfo.fechaNacimiento;
            if(fechaNacimiento.length() >= 10){
                fechaNacimiento = fechaNacimiento.substring(0,10);
            }
            String[] fechaArreglo   = fechaNacimiento.split("-");
            year = Integer.parseInt(fechaArreglo[0]);
            month = Integer.parseInt(fechaArreglo[1]) - 1;
            day = Integer.parseInt(fechaArreglo[2]);
        }


        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        // Blocks future dates.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        //VChI Datepickers
        com.galviren.controls.date.DatePickerDialog datePickerDialogOther = com.galviren.controls.date.DatePickerDialog.newInstance(new com.galviren.controls.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.galviren.controls.date.DatePickerDialog view, int year, int month, int day) {
                String strDate = String.format("%d/%d/%d", day, month + 1, year);
                Calendar calendar =  Calendar.getInstance();
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                selectedDate = calendar.getTime();
                textFechaNacimiento.setText(strDate);

            }
        }, year, month, day, false);

        com.galviren.controls.date.DatePickerStandar pickerStandar = new com.galviren.controls.date.DatePickerStandar();

        // Created once, with the date text already prefilled above; the current text is passed
        // again in its arguments each time it opens.
        final com.galviren.controls.date.DatePickerStandar finalDatePickerStandar = com.galviren.controls.date.DatePickerStandar.newInstance(this, textFechaNacimiento.getText().toString());

        final Bundle oldInstanceState = new Bundle();
        // On API levels above 19, hides the keyboard and opens the platform date picker. On older
        // levels it shows DatePickerStandar only when no fragment with DATEPICKER_TAG is present,
        // and the field stays unclickable until a date comes back.
        textFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( android.os.Build.VERSION.SDK_INT > 19){
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                    datePickerDialog.show();
                }else{
                    textFechaNacimiento.setClickable(false);
                    String TEXTO_FECHA = textFechaNacimiento.getText().toString();
                    com.galviren.controls.date.DatePickerStandar datePickerInstance = (com.galviren.controls.date.DatePickerStandar) getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
                    if (datePickerInstance == null) {
                        oldInstanceState.putString(FECHA_NACIMIENTO_TAG, TEXTO_FECHA);
                        finalDatePickerStandar.setArguments(oldInstanceState);
                        finalDatePickerStandar.setDatePickerDialogListener(new com.galviren.controls.date.DatePickerStandar.DatePickerListener() {
                            @Override
                            public void dateDialogPickerDateSet(String dateSelected) {
                                textFechaNacimiento.setText(dateSelected);
                                textFechaNacimiento.setClickable(true);
                            }
                        });
                        finalDatePickerStandar.show(getFragmentManager(), DATEPICKER_TAG);
                    }
                }
            }
        });
        // Same choice as the click listener, run when the field gains focus; this path does not
        // change the clickable state.
        textFechaNacimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    if( android.os.Build.VERSION.SDK_INT > 19){
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                        datePickerDialog.show();
                    }else{
                        String TEXTO_FECHA = textFechaNacimiento.getText().toString();
                        com.galviren.controls.date.DatePickerStandar datePickerInstance = (com.galviren.controls.date.DatePickerStandar) getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
                        if (datePickerInstance == null) {
                            oldInstanceState.putString(FECHA_NACIMIENTO_TAG, TEXTO_FECHA);
                            finalDatePickerStandar.setArguments(oldInstanceState);
                            finalDatePickerStandar.setDatePickerDialogListener(new com.galviren.controls.date.DatePickerStandar.DatePickerListener() {
                                @Override
                                public void dateDialogPickerDateSet(String dateSelected) {
                                    textFechaNacimiento.setText(dateSelected);
                                }
                            });
                            finalDatePickerStandar.show(getFragmentManager(), DATEPICKER_TAG);
                        }
                    }
                }
            }
        });

        //ACCIONES para guiar al usuario con el teclado
        textAseguradora.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    registarUsuario();
                    handled = true;
                }
                return handled;
            }
        });
        textCedula.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if(isAseguradora())
                        textAseguradora.requestFocus();
                    else
                        registarUsuario();
                    handled = true;
                }
                return handled;
            }
        });


        textCedula.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            registarUsuario();
                            handled = true;
                            break;
                        default:
                            break;
                    }
                }
                return handled;
            }
        });

        textOptionalEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registarUsuario();
                    handled = true;
                }
                return handled;
            }
        });

        // Collapses fields that already hold data. For a dependent the values come from the
        // extras; this runs before vaciarData clears them. For the user they come from loginInfo,
        // where the text "null" counts as missing except for the insurer.
        if(EvitarCambiosDatosAdicionales){
            if(isDependent){
                if((telefono != null && (!telefono.isEmpty()))) {
                    telefonoInput.setVisibility(View.GONE);
                    textTelefono.setHeight(0);
                }
                if((cedula != null && (!cedula.isEmpty()))) {
                    cedulaInput.setVisibility(View.GONE);
                    textCedula.setHeight(0);
                }
                if((aseguradora != null && (!aseguradora.isEmpty()))) {
                    textAseguradoraI.setVisibility(View.GONE);
                    textAseguradora.setHeight(0);
                }
                // fechaNacDependent starts as the current date, so the birth date field is hidden
                // whenever this mode is on and the extra did not set it to null.
                if(fechaNacDependent != null){
                    fechaNacimientoInput.setVisibility(View.GONE);
                    textFechaNacimiento.setHeight(0);
                }
            }else{
                if(!loginInfo.telefono.isEmpty() && !loginInfo.telefono.equals("null")) {
                    telefonoInput.setVisibility(View.GONE);
                    textTelefono.setHeight(0);
                }
                if(!loginInfo.cedula.isEmpty() && !loginInfo.cedula.equals("null")) {
                    cedulaInput.setVisibility(View.GONE);
                    textCedula.setHeight(0);
                }
                if(!loginInfo.Aseguradora.isEmpty()) {
                    textAseguradoraI.setVisibility(View.GONE);
                    textAseguradora.setHeight(0);
                }
                if(!loginInfo.fechaNacimiento.isEmpty() && !loginInfo.fechaNacimiento.equals("null")){
                    fechaNacimientoInput.setVisibility(View.GONE);
                    textFechaNacimiento.setHeight(0);
                }
            }
        }



    }

    /**
     * Closes the soft keyboard using the window token of the given view.
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Parses the backend format "yyyy-MM-dd HH:mm:ss" and shows d/M/yyyy; "1985-07-14 00:00:00"
     * becomes "14/7/1985". A value without the time part throws ParseException, and the field is
     * then left unchanged.
     */
    private void convertirMostrarFechaNacimiento(String date){
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(currentDate.parse(date));
            textFechaNacimiento.setText( String.format("%d/%d/%d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)) );
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dependent's birth date as d/M/yyyy; any exception, including a null date, is
     * printed and leaves the field unchanged.
     */
    private void mostrarFechaNacimiento(Date fechaNac){
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(fechaNac);
            textFechaNacimiento.setText( String.format("%d/%d/%d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR)) );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the account country is "Chile" and it has no insurer yet; this decides
     * whether the insurer field is shown, validated and copied by llenarData.
     */
    private boolean isAseguradora() {
        return loginInfo.pais.equals("Chile") && loginInfo.Aseguradora.isEmpty() ;
    }

    /**
     * Checks each shown field in screen order and marks every failing field with an error.
     * campoIndex counts the errors so that, in most cases, only the first failing field takes
     * focus. Returns true only when no check failed.
     */
    boolean validarCampos() {
        boolean isEmptyErrors = false;
        View focusView = null;
        int campoIndex = 0;

        // The date check comes first, so it takes focus without looking at campoIndex.
        if (textFechaNacimiento.getText().length() == 0) {
            fechaNacimientoInput.setError(getText(R.string.datosIncompletos));
            ++campoIndex;
            focusView = textFechaNacimiento;
            focusView.requestFocus();
            isEmptyErrors = true;
        }
        // Skipped when the user logs in with a phone number, since that field is hidden. An empty
        // phone fails both checks, and the later message "datosIncompletos" replaces the format
        // error.
        if(!usernameType.equals(PHONE_NUMBER)) {
            if (!Texts.Phone.isValidSimple(textTelefono.getText().toString())) {
                telefonoInput.setError(getText(R.string.telefono_adicionales));
                ++campoIndex;
                if (campoIndex == 1) {
                    focusView = textTelefono;
                    focusView.requestFocus();
                }
                isEmptyErrors = true;
            }
            if (textTelefono.getText().length() == 0) {
                telefonoInput.setError(getText(R.string.datosIncompletos));
                ++campoIndex;
                if (campoIndex == 1) {
                    focusView = textTelefono;
                    focusView.requestFocus();
                }
                isEmptyErrors = true;
            }
        }
        // Skipped when the user logs in with the identity number. An empty value is an error only
        // for the user's own data; a non-empty value must match the account's
        // ValidationExpressionCedula.
        if(!usernameType.equals(IDENTIFICATION)) {
            if(loginInfo.PedirCedula && (textCedula.getText().length() == 0) && !isDependent){
                cedulaInput.setError(getText(R.string.datosIncompletos));
                ++campoIndex;
                if (campoIndex == 1) {
                    focusView = textCedula;
                    focusView.requestFocus();
                }
                isEmptyErrors = true;
            }
            if(loginInfo.PedirCedula && textCedula.getText().length()>0 && !Texts.CustomText.isValid(textCedula.getText().toString(),loginInfo.ValidationExpressionCedula)){
                cedulaInput.setError(getText(R.string.datos_incorrectos));
                ++campoIndex;
                if (campoIndex == 1) {
                    focusView = textCedula;
                    focusView.requestFocus();
                }
                isEmptyErrors = true;
            }
        }

        // Does not advance campoIndex; it takes focus only if no earlier check failed.
        if(isAseguradora()){
            if(textAseguradora.getText().length() == 0){
                aseguradoraInput.setError(getText(R.string.datosIncompletos));
                if ( campoIndex == 0){
                    focusView = textAseguradora;
                    focusView.requestFocus();
                }
                isEmptyErrors = true;
            }
        }

        if(!usernameType.equals(EMAIL)){
            // Email is required only when email is asked for, the username type is known and is
            // not email, the account has no email, and the app is not in MediPunto mode.
            if(!usernameType.isEmpty())
                if(askEmail && loginInfo.correo.isEmpty() && (!mediPunto)){
                    if(textOptionalEmail.getText().toString().isEmpty()){
                        optionalEmailInput.setError(getText(R.string.datosIncompletos));
                        ++campoIndex;
                        if ( campoIndex == 1){
                            focusView = textOptionalEmail;
                            focusView.requestFocus();
                        }
                        isEmptyErrors = true;
                    }
                }
        }
        // Any entered email is checked for format whether or not it is required; only a valid
        // address is stored in optionalEmail for the request.
        if(!textOptionalEmail.getText().toString().isEmpty()){
            if(!Texts.Email.isValid(textOptionalEmail.getText().toString())){
                focusView = textOptionalEmail;
                focusView.requestFocus();
                optionalEmailInput.setError(getText(R.string.correoincorrecto));
                isEmptyErrors = true;
            }else
                optionalEmail = textOptionalEmail.getText().toString();
        }

        return !isEmptyErrors;
    }

    /**
     * Copies the fields into the shared strings for UpdateDataAsyncTask. The identity number and
     * insurer are copied only when those fields are in use; otherwise they keep their previous
     * value, which is "" after vaciarData.
     */
    public void llenarData() {

        fechaNac = textFechaNacimiento.getText().toString();
        telefono = textTelefono.getText().toString();
        if(loginInfo.PedirCedula)
            cedula = textCedula.getText().toString();

        if(isAseguradora())
            aseguradora = textAseguradora.getText().toString();


    }

    /**
     * Resets the four values sent to the backend to empty strings; called after onCreate setup and
     * after every failed validation or request.
     */
    public void vaciarData() {

        fechaNac="";
        telefono="";
        cedula ="";
        aseguradora = "";

    }

    /**
     * Sends the collected data off the UI thread and reports the outcome on it. The progress
     * dialog opens in onPreExecute. doInBackground picks the dependent or patient call, and
     * onPostExecute either finishes with result 1 or clears the data and shows the server message.
     */
    public class UpdateDataAsyncTask extends AsyncTask<String,Void,Void>{

        ResultData resultData;
        Exception exception;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DatosAdicionales.this);
            progressDialog.setMessage(getString(R.string.espere));

            if (progressDialog != null)
                progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                if(isDependent){
                    // Dependents are updated by idDependent; both calls receive the birth date
                    // parsed by convertirFecha and the optionalEmail chosen in validarCampos.
                    resultData = VCHISuite.AutenticationSuite.modificaDependiente(idDependent,cedula,convertirFecha(fechaNac),telefono,aseguradora,optionalEmail);
                }else{
                    resultData = VCHISuite.AutenticationSuite.modificaPaciente(cedula,convertirFecha(fechaNac),telefono,aseguradora,optionalEmail);
                }

            } catch (Exception e) {
                // Any exception becomes a failed ResultData with the message "Disculpe_Error", so
                // onPostExecute still has a result to show.
                exception = e;
                LogManager.Logger.logError("DatosAdicionales",e);
                if (resultData == null)
                    resultData = new ResultData();
                resultData.status = "failed";
                resultData.message = "Disculpe_Error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (resultData.isOk()) {

                if (progressDialog != null)
                    progressDialog.dismiss();

                // Result code 1 tells the caller the data was saved; cancelar uses 0.
                setResult(1); //Success
                finish();
            } else {
                if (progressDialog != null)
                    progressDialog.dismiss();

                vaciarData();
                mostrarMensaje(resultData.getMessage());
            }
        }

        /**
         * Parses the d/M/yyyy text made by the pickers; SimpleDateFormat accepts one-digit days in
         * parsing, so "5/3/2001" gives 5 March 2001 at midnight. If parsing fails, the current
         * date and time are returned instead.
         */
        private Date convertirFecha(String fecha) {
            SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy");
            Date resultfecha = new Date();
            try {
                resultfecha = format.parse(fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return resultfecha;
        }
    }

    /**
     * Shows the given text in an information dialog with the "labelaviso" title.
     */
    public void mostrarMensaje(String mensaje){
        info = new DialogInformation().newInstance();
        info.setTitulo(getString(R.string.labelaviso));
        info.setContent(mensaje);
        info.show(getFragmentManager(), "info");
    }

    /**
     * Closes the screen with result code 0.
     */
    public void cancelar (View v){
        setResult(0); //Cancel
        finish();
    }

    /**
     * Same validate, copy and submit sequence as registarUsuario, without hiding the keyboard.
     */
    public void registrar (View v){
        if(validarCampos()){

            //Se registran los datos ingresados por el usuario
            llenarData();

            if(updateData!=null) {
                if (!(updateData.getStatus() == AsyncTask.Status.FINISHED))
                    updateData.cancel(true);
            }

            updateData = new UpdateDataAsyncTask();
            updateData.execute();

        }else {
            vaciarData();
        }
    }

    /**
     * Uses the first argument's window token when it is non-null, otherwise the second's; one of
     * them must be non-null.
     */
    public void ocultarTeclado(MaterialEditText editText, EditText editText1){
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(editText!=null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        else
            imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
    }

    /**
     * Submit path for menu items and keyboard actions: hides the keyboard, validates, copies the
     * data, cancels any running request and starts a new one. On a validation failure it clears
     * the shared values.
     */
    private void registarUsuario() {

        ocultarTeclado(null,textTelefono);

        if(validarCampos()){

            //Se registran los datos ingresados por el usuario
            llenarData();

            if(updateData!=null) {
                if (!(updateData.getStatus() == AsyncTask.Status.FINISHED))
                    updateData.cancel(true);
            }

            updateData = new UpdateDataAsyncTask();
            updateData.execute();

        }else {
            vaciarData();
        }
    }

    /**
     * Sets the hint and keyboard type for one field. For the identity number, a non-empty
     * LabelCedula from the account replaces the default hint, with "RUT" followed by the text
     * "(sin puntos ni guion)". The email hint depends on the mediPunto flag.
     */
    private void setCustomHint(String forCase) {
        switch (forCase) {
            case IDENTIFICATION:
                cedulaInput.setHint(getResources().getString(R.string.cedulaHint));
                if(!loginInfo.LabelCedula.isEmpty()){
                    cedulaInput.setHint(loginInfo.LabelCedula.replace("RUT","RUT (sin puntos ni guion)"));
                }
                textCedula.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case PHONE_NUMBER:
                telefonoInput.setHint(getResources().getString(R.string.telefono));
                textTelefono.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case EMAIL:
                optionalEmailInput.setHint(mediPunto ? getResources().getString(R.string.optional_email) : getResources().getString(R.string.email));
                textOptionalEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }
}
