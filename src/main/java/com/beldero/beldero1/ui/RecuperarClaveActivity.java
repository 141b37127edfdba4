/*
 * Lets a user request a password reset and follows the reply through dialogs until they return to
 * login. onCreate reads the kiosk settings from the preferencesMedipunto file, and validarCampo
 * checks the typed username against the configured username type. recoverPassword then runs the
 * request off the main thread through InitSessionTask, whose result opens a decision or
 * confirmation dialog, a provider picker or an info message. The decision dialog and the provider
 * picker each start a new task after changing shared fields such as secondCall, localEmail,
 * proveedor and loginWithProvider. While the activity is paused, results are held in
 * isScreenActive, the static result fields and pendingInfoMessage, and onResume shows them.
 */
package com.beldero.beldero1.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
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
import com.beldero.beldero1.ui.managers.SharedPreferencesManagerImpl;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ProveedoresList;
import com.galviren.library.domain.ResetPasswordResult;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.validators.Texts;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity behind the password recovery screen; InitSessionTask reads and writes its fields
 * directly, so the activity's fields carry all state between requests and dialogs.
 */
public class RecuperarClaveActivity extends KioskModeBaseActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private String idioma;
    SharedPreferences sharedPref;

    /**
     * Static, so these values are shared by every instance of this activity and outlive any single
     * one; onPostExecute fills the last two when a successful result arrives while paused, and
     * onResume shows and clears them.
     */
    private static boolean isScreenActive = true;
    private static boolean showResetPasswordResult = false;
    private static String resetPasswordMessage = "";

    /**
     * Info message that arrived while the screen was paused; onResume shows it once and sets it
     * back to null.
     */
    private String pendingInfoMessage;

    private String orientacion;

    @BindView(R.id.editTextCorreoUsuario)
    AutoCompleteTextView editTextCorreoUsuario;
    @BindView(R.id.CorreoUsuario)
    TextInputLayout correoUsuarioInput;

    private String correoUsuario;
    private String local;
    private String recordtype;
    /**
     * Used by InitSessionTask to build its ProgressDialog on this activity.
     */
    Context context = this;
    SettingApp settings;
    private InitSessionTask initSessionTask;
    private String proveedor;

    private boolean mediPunto;
    private boolean passwordNumerico = false;
    private String usernameType;
    private String labelCedula;
    private String expressionValidation;
    /**
     * 0, the default when the key is missing, turns off the identification length check in
     * validarCampo.
     */
    private int maxLengthValidation;
    private String inicialesPais;
    /**
     * These three values go to resetUserPassword as they are; the decision dialogs set localEmail
     * and secondCall before the follow-up request.
     */
    private boolean localEmail = false;
    private String email = "";
    private boolean secondCall = false;
    /**
     * While true, every recoverPassword call clears localEmail, email and secondCall before
     * sending.
     */
    private boolean firstTimeResetPassword = true;
    private boolean showMessageForRecoverPassword = true;

    /**
     * Set by the provider picker so the next request sends proveedor; doInBackground clears it
     * after that one request.
     */
    private boolean loginWithProvider = false;

    private String correoSoporte;

    /**
     * Keys read from the preferences file in onCreate.
     */
    public static final String LABEL_TYPE_USERNAME = "typeUsername";
    public static final String LABEL_CEDULA = "labelCedula";
    public static final String LABEL_EXPRESSION_VALIDATION = "expressionValidation";
    public static final String LABEL_MAX_LENGTH_VALIDATION = "maxLengthValidation";

    public static final String LABEL_COUNTRY_INITIALS = "inicialesPais";
    public static final String LABEL_NUMERIC_PASSWORD = "passwordNumerico";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferencesManagerImpl.getInstance().init(this);

        settings = new SettingApp();
        // Every setting comes from this file, and missing keys fall back to empty strings, 0 or
        // false; for example, an unset username type keeps the e-mail validation in validarCampo.
        sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        idioma = sharedPref.getString("idioma", "");
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        orientacion = sharedPref.getString("orientacion", "");
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        usernameType = sharedPref.getString(LABEL_TYPE_USERNAME, "");
        labelCedula = sharedPref.getString(LABEL_CEDULA, "");
        inicialesPais = sharedPref.getString(LABEL_COUNTRY_INITIALS, "");
        expressionValidation = sharedPref.getString(LABEL_EXPRESSION_VALIDATION, "");
        maxLengthValidation = sharedPref.getInt(LABEL_MAX_LENGTH_VALIDATION, 0);
        passwordNumerico = sharedPref.getBoolean(LABEL_NUMERIC_PASSWORD, false);
        correoSoporte = sharedPref.getString("CorreoSoporte","");

        // Any value other than exactly "Horizontal", the empty default included, locks the screen
        // to portrait.
        if (orientacion.equals("Horizontal")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        // Both branches inflate the same layout; the kiosk branch turns the home arrow off and the
        // other turns it on. ButterKnife.bind must run before InitControls and setSupportActionBar
        // because both use the bound views.
        if (mediPunto) {
            setContentView(R.layout.mc_recover_password_activity);
            ButterKnife.bind(this);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            InitControls();
            setActionBarMedipunto("", false);
        } else {

            setContentView(R.layout.mc_recover_password_activity);
            ButterKnife.bind(this);
            InitControls();
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
            setActionBar("", true);
        }

        // Only a configured username type changes the hint and keyboard; otherwise the layout's
        // own hint stays.
        if (!usernameType.isEmpty()) {
            setCustomHint(usernameType, labelCedula);
        }
    }


    /**
     * Compares the stored type with the three constants; an unknown value matches no case and
     * leaves the field as laid out. For identification, an empty configured label falls back to
     * the cedulaHint string.
     */
    private void setCustomHint(String usernameType, String labelCedula) {
        switch (usernameType) {
            case IDENTIFICATION:
                if (labelCedula.isEmpty()) {
                    labelCedula = getResources().getString(R.string.cedulaHint);
                }
                correoUsuarioInput.setHint(labelCedula);
                editTextCorreoUsuario.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PHONE_NUMBER:
                correoUsuarioInput.setHint(getResources().getString(R.string.telefono));
                editTextCorreoUsuario.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case EMAIL:
                correoUsuarioInput.setHint(getResources().getString(R.string.email));
                editTextCorreoUsuario.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }
    }


    public static final String MY_PREFERENCES = "preferences";
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";

    /**
     * These keys are the message values a ResetPasswordResult can carry, and
     * mostrarMensajeDialogoCustom switches on them.
     */
    public static final String RESET_PASSWORD_DECISION_NO_EMAIL = "LocalReset_DecisionSinEmail";
    public static final String RESET_PASSWORD_DECISION_NO_EMAIL_FARMACY = "LocalReset_DecisionSinEmail_Farmacia";
    public static final String RESET_PASSWORD_DECISION_EMAIL = "LocalReset_DecisionConEmail";
    public static final String RESET_PASSWORD_DECISION_EMAIL_FARMACY = "LocalReset_DecisionConEmail_Farmacia";

    public static final String RESET_PASSWORD_RESET_LINK = "ResetPassword_LinkResetEnviado";
    public static final String RESET_PASSWORD_TEMPORAL_SENT = "ResetPassword_PasswordTemporalEnviado";

    /**
     * Values stored under typeUsername; they are compared exactly, accents included.
     */
    public static final String PHONE_NUMBER = "Teléfono";
    public static final String EMAIL = "Email";
    public static final String IDENTIFICATION = "Cédula";


    /**
     * Dialog used by showInfoDialog; onPostExecute replaces it for each result, and onPause
     * dismisses it while a request runs.
     */
    public DialogInformation info;

    /**
     * Shows the e-mail-sent notice; any button on it leads back to login.
     */
    public void mostrarMensajeDialogo() {
        DialogInformation information = new DialogInformation().newInstance();
        information.setTitulo(getResources().getString(R.string.labelaviso));
        information.setContent(getResources().getString(R.string.correoenviadocambioclave));
        information.show(getFragmentManager(), "info");
        information.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean pulso) {
                goToLogin();
            }
        });
    }

    public void goToLogin() {
        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
        finish();
    }

    /**
     * Builds a dialog for a result key and acts on the button pressed, passed in as pulso. In the
     * two with-email decision cases both buttons send a second request with secondCall true, and
     * one of them also sets localEmail. A key that matches no case still shows a dialog, with no
     * title or content set here.
     */
    public void mostrarMensajeDialogoCustom(final String mensaje) {
        final DialogInformation info = new DialogInformation().newInstance();

        switch (mensaje) {
            case RESET_PASSWORD_DECISION_EMAIL:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.LocalReset_DecisionConEmail));
                info.setCancelOkButtons();
                info.setTextOkButton(getString(R.string.medipunto_send_to_me_forgot_password_button_label));
                info.setTextCancelButton(getString(R.string.medipunto_send_to_admin_forgot_password_button_label));
                info.setCancelOkButtons();
                break;

            case RESET_PASSWORD_DECISION_EMAIL_FARMACY:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.LocalReset_DecisionConEmail_Farmacia));
                info.setTextOkButton(getString(R.string.medipunto_send_to_me_forgot_password_button_label));
                info.setTextCancelButton(getString(R.string.medipunto_send_to_farmacy_forgot_password_button_label));
                info.setCancelOkButtons();
                break;

            case RESET_PASSWORD_DECISION_NO_EMAIL:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.LocalReset_DecisionSinEmail));
                info.setTextOkButton(getString(R.string.medipunto_send_to_admin_forgot_password_button_label));
                info.setTextCancelButton(getString(R.string.cancel_label));
                info.setCancelOkButtons();
                break;

            case RESET_PASSWORD_DECISION_NO_EMAIL_FARMACY:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.LocalReset_DecisionSinEmail_Farmacia));
                info.setTextOkButton(getString(R.string.medipunto_send_to_farmacy_forgot_password_button_label));
                info.setTextCancelButton(getString(R.string.cancel_label));
                info.setCancelOkButtons();
                break;

            case RESET_PASSWORD_RESET_LINK:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.ResetPassword_LinkResetEnviado));
                break;

            case RESET_PASSWORD_TEMPORAL_SENT:
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.ResetPassword_PasswordTemporalEnviado));
                break;
        }

        // The listener switches on the same final mensaje, so the button handling always matches
        // the content that was shown.
        info.show(getFragmentManager(), "info");
        info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean pulso) {
                switch (mensaje) {
                    case RESET_PASSWORD_DECISION_EMAIL:
                        if (!pulso) {
                            secondCall = true;
                            localEmail = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                            info.dismiss();
                        } else {
                            secondCall = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                            info.dismiss();
                        }
                        break;

                    case RESET_PASSWORD_DECISION_EMAIL_FARMACY:
                        if (!pulso) {
                            secondCall = true;
                            localEmail = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                            info.dismiss();
                        } else {
                            secondCall = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                            info.dismiss();
                        }
                        break;

                    // Without an e-mail, only one button sends the follow-up request, with
                    // localEmail true; the other just closes the dialog.
                    case RESET_PASSWORD_DECISION_NO_EMAIL:
                        if (pulso) {
                            secondCall = true;
                            localEmail = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                        }
                        info.dismiss();
                        break;

                    case RESET_PASSWORD_DECISION_NO_EMAIL_FARMACY:
                        if (pulso) {
                            secondCall = true;
                            localEmail = true;
                            initSessionTask = new InitSessionTask();
                            initSessionTask.execute("");
                        }
                        info.dismiss();
                        break;

                    // For the two result notices only one button leaves for login; the other only
                    // closes the dialog.
                    case RESET_PASSWORD_RESET_LINK:
                    case RESET_PASSWORD_TEMPORAL_SENT:
                        if (pulso) {
                            goToLogin();
                        }
                        break;
                }

                // Runs after every case, so the dialog is closed even when a branch has already
                // dismissed it.
                info.dismiss();
                showMessageForRecoverPassword = false;

            }
        });
    }

    /**
     * Hides the soft keyboard using the first field's window token, or the second's when the first
     * is null; every call in this class passes the username field and null.
     */
    public void ocultarTeclado(AutoCompleteTextView editText, EditText editTextEmail) {

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (editText != null)
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        else
            imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
    }

    // Limpia el error al escribir y lanza la recuperacion al pulsar enter
    private void InitControls() {

        editTextCorreoUsuario.requestFocus();

        editTextCorreoUsuario.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the TextInputLayout error on each edit removes the message validarCampo
                // set as soon as the user changes the text.
                correoUsuarioInput.setError(null);
            }

        });

        editTextCorreoUsuario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either a hardware Enter key event or the keyboard's Done action;
                // returning false also lets the system run its default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    Log.i("PRESS", "Enter pressed");
                    recoverPassword();
                }
                return false;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menuactionregistro, menu);
        if (mediPunto)//oculta boton registro
        {
            menu.findItem(R.id.action_registro).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //oculta el teclado
        ocultarTeclado(editTextCorreoUsuario, null);
        int id = item.getItemId();

        // The home arrow opens login and finishes this screen instead of plain up navigation;
        // other items go to the superclass.
        if (id == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Validar usuario pide correo valido,telefono con minimo 6 caracteres,validar cedula antes de enviar
    private boolean validarCampo() {

        // Every check for the chosen type runs, and each failure overwrites the field error, so
        // the last failing check's message is shown.
        boolean hayErrores = false;

        // An empty username type is validated as an e-mail. Empty input fails both checks, and the
        // later datosIncompletos message replaces correoincorrecto.
        if (usernameType.equals(EMAIL) || usernameType.equals("")) {
            if (!Texts.Email.isValid(editTextCorreoUsuario.getText().toString())) {
                editTextCorreoUsuario.requestFocus();
                correoUsuarioInput.setError(getText(R.string.correoincorrecto));
                hayErrores = true;
            }
            if (editTextCorreoUsuario.getText().length() == 0) {
                editTextCorreoUsuario.requestFocus();
                correoUsuarioInput.setError(getText(R.string.datosIncompletos));
                hayErrores = true;
            }
        } else if (usernameType.equals(PHONE_NUMBER)) {
            // A phone number needs at least six characters, all digits: "12345" fails on length
            // and "12345a" on the pattern.
            if (editTextCorreoUsuario.getText().toString().length() < 6 || !editTextCorreoUsuario.getText().toString().matches("^[0-9]*$")) {
                correoUsuarioInput.requestFocus();
                correoUsuarioInput.setError(getText(R.string.telefono_adicionales));
                hayErrores = true;
            }
        } else if (usernameType.equals(IDENTIFICATION)) {
            // The length limit applies only when maxLengthValidation is positive; with a limit of
            // 8, a 9-character entry fails.
            if (maxLengthValidation > 0 && editTextCorreoUsuario.getText().toString().length() > maxLengthValidation) {
                correoUsuarioInput.requestFocus();
                correoUsuarioInput.setError(getText(R.string.datos_incorrectos));
                hayErrores = true;
            }
            //Si existe expresión de validación
            if (!expressionValidation.isEmpty()) {

                // matches() requires the stored expression to cover the whole input, not just part
                // of it.
                Pattern pattern = Pattern.compile(expressionValidation);
                Matcher matcher = pattern.matcher(editTextCorreoUsuario.getText());
                if (!matcher.matches()) {
                    correoUsuarioInput.requestFocus();
                    correoUsuarioInput.setError(getText(R.string.datos_incorrectos));
                    hayErrores = true;
                }
            }

        }

        return !hayErrores;
    }

    /**
     * Hides the keyboard, validates, builds the username to send and starts a new InitSessionTask;
     * if validation fails nothing is sent and the error stays on the field.
     */
    public void recoverPassword() {
        //oculta el teclado
        ocultarTeclado(editTextCorreoUsuario, null);
        //Si validarCampo retorna true
        if (validarCampo()) {
            correoUsuario = editTextCorreoUsuario.getText().toString();

            //Si el tipo de usuario es teléfono o cédula, agregarle las iniciales a la cadena
            if (usernameType.equals(PHONE_NUMBER) || usernameType.equals(IDENTIFICATION)) {
                // Phone and identification usernames get the country initials prepended, as at
                // login. For example, inicialesPais "AB" and input "1234567" send "AB1234567".
                correoUsuario = inicialesPais + correoUsuario;
            }

            // On a first request the follow-up flags are cleared, so the service gets a fresh
            // attempt and not a second call.
            if (firstTimeResetPassword) {
                localEmail = false;
                email = "";
                secondCall = false;
            }

            // A new task is created each time because an AsyncTask instance can be executed only
            // once.
            initSessionTask = new InitSessionTask();
            initSessionTask.execute("");
        }
    }

    /**
     * Overload that takes a View, the signature a layout onClick attribute needs.
     */
    public void recoverPassword(View v){
        recoverPassword();
    }

    //muestra los proveedores para reset
    public void showProviderSelector(final String[] nombreProveedores, final String[] dominioProveedores) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RecuperarClaveActivity.this);
        builder.setTitle(getResources().getString(R.string.elegirProveedor));
        builder.setItems(nombreProveedores, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                proveedor = dominioProveedores[which];
                loginWithProvider = true;
                SharedPreferencesManagerImpl.getInstance().setProveedor(proveedor);

                initSessionTask = new InitSessionTask();
                initSessionTask.execute("");
            }
        });

        builder.show();
    }

    /**
     * Shows the back arrow only when home is true and a title only for a non-empty name; onCreate
     * passes an empty name, so no title appears.
     */
    public void setActionBarMedipunto(String nombre, Boolean home) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayHomeAsUpEnabled(home);
            actionBar.setHomeButtonEnabled(home);
            actionBar.setDisplayShowTitleEnabled(nombre.length() > 0);

            if (nombre.length() > 0) {
                actionBar.setTitle(nombre);
            }


        }
    }

    /**
     * Same setup as setActionBarMedipunto; the non-kiosk branch of onCreate calls it with home
     * true.
     */
    public void setActionBar(String nombre, Boolean home) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayHomeAsUpEnabled(home);
            actionBar.setHomeButtonEnabled(home);
            actionBar.setDisplayShowTitleEnabled(nombre.length() > 0);

            if (nombre.length() > 0) {
                actionBar.setTitle(nombre);
            }

        }
    }

    /**
     * Button handler that starts the login screen and finishes this one, the same as
     * onBackPressed.
     */
    public void cancelar(View v) {
        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
        finish();
    }

    /**
     * Shows results that arrived while paused: first a successful reset message through
     * mostrarMensajeDialogoCustom, then a queued info message, each cleared so it appears once.
     */
    @Override
    public void onResume() {
        super.onResume();
        isScreenActive = true;
        if (showResetPasswordResult) {
            mostrarMensajeDialogoCustom(resetPasswordMessage);
            showResetPasswordResult = false;
        }
        if (pendingInfoMessage != null) {
            // Cleared before showInfoDialog, which can queue it again if the screen is inactive.
            String message = pendingInfoMessage;
            pendingInfoMessage = null;
            showInfoDialog(message);
        }
    }

    /**
     * Drops the message when the activity is being destroyed or finishing, queues it while paused,
     * and otherwise shows it on the info dialog set by onPostExecute.
     */
    private void showInfoDialog(String content) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        if (!isScreenActive) {
            pendingInfoMessage = content;
            return;
        }
        info.setContent(content);
        info.show(getFragmentManager(), "info");
    }

    /**
     * Marks the screen inactive so later results wait for onResume, and closes a visible info
     * dialog while a request is still running.
     */
    @Override
    public void onPause() {
        super.onPause();
        isScreenActive = false;
        if (initSessionTask != null && initSessionTask.getStatus() == AsyncTask.Status.RUNNING) {
            if (info != null && info.isVisible()) {
                info.dismiss();
            }
        }
    }

    /**
     * Runs one reset request: it shows a progress dialog, calls resetUserPassword on a background
     * thread with the activity's current fields, then handles the result on the main thread.
     */
    class InitSessionTask extends AsyncTask<String, Void, String> {

        private ResultData resultData;
        ProgressDialog progress;

        public InitSessionTask() {
            progress = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // The provider form sends the chosen domain and true; loginWithProvider is cleared
                // afterwards, so later requests go without a provider unless the picker runs
                // again.
                if (!loginWithProvider) {
                    resultData = VCHISuite.AutenticationSuite.resetUserPassword(correoUsuario, local, recordtype, "", false, localEmail, email, secondCall);
                } else {
                    resultData = VCHISuite.AutenticationSuite.resetUserPassword(correoUsuario, local, recordtype, proveedor, true, localEmail, email, secondCall);
                    loginWithProvider = false;
                }

            } catch (Exception e) {
                // Crashlytics
                LogManager.Logger.logError("RecuperarClaveFragment", e);
                // Any exception leaves resultData null, which onPostExecute reports with the
                // generic msgError text; the typed username is attached as the Crashlytics user
                // id.
                FirebaseCrashlytics.getInstance().setUserId(editTextCorreoUsuario.getText().toString());
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // The String result is not used; the outcome travels through resultData.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The progress dialog is dismissed only while the activity is still alive.
            if (!isDestroyed() && !isFinishing() && progress != null) {
                progress.dismiss();
            }
            info = new DialogInformation().newInstance();
            info.setTitulo(getResources().getString(R.string.labelaviso));

            // Success while paused stores the message key in the static fields for onResume;
            // otherwise the dialog opens at once. For example, ResetPassword_LinkResetEnviado
            // opens the link-sent notice.
            if (resultData != null && resultData.isOk()) {
                if (!isScreenActive) {
                    resetPasswordMessage = ((ResetPasswordResult) resultData.getData()).getMensaje();
                    showResetPasswordResult = true;
                } else {
                    mostrarMensajeDialogoCustom(((ResetPasswordResult) resultData.getData()).getMensaje());
                }
            } else if (resultData != null && (resultData.getMessage().equals("RecuperacionExitosa_EscogerProveedor"))) {
                String nombres[] = new String[ProveedoresList.getProveedores().entrySet().size()];
                String dominios[] = new String[ProveedoresList.getProveedores().entrySet().size()];

                int i = 0;
                for (Map.Entry<String, String> entry : ProveedoresList.getProveedores().entrySet()) {
                    System.out.println(entry.getKey() + " = " + entry.getValue());

                    nombres[i] = entry.getKey().toString();
                    dominios[i] = entry.getValue().toString();
                    i++;
                }

                showProviderSelector(nombres, dominios);
            } else if (resultData != null) {
                String contentMessage = resultData.getMessage();
                // For ResetNoCorreo_Soporte, the support address from preferences fills the
                // message's parameter.
                if(resultData.message.equals("ResetNoCorreo_Soporte")){
                    String[] items = {correoSoporte};
                    contentMessage = resultData.getMessageWithParameters(resultData.message,items);
                }

                showInfoDialog(contentMessage);
            } else {
                showInfoDialog(getString(R.string.msgError));
            }

        }

        /**
         * Closes the progress dialog on cancellation, but only while the activity is still alive.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            if (!isDestroyed() && !isFinishing())
                progress.dismiss();
        }

    }
}
