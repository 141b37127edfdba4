/*
 * Drives the patient login screen. onCreate reads per-device settings from the
 * "preferencesMedipunto" preferences and binds the views with ButterKnife. It then sets
 * orientation, hints and visibility from those settings. Login runs validateControls, then
 * LoginPacienteTask, which hashes the password and calls VCHISuite on a background thread. On
 * success the task stores the returned settings and goes through validateTwoFactorAuthentication
 * to processUser, which opens the change-password, terms or home screen. Exact words typed in the
 * username field act as commands that show the version, crash the app, toggle kiosk mode, or send
 * device activation through ActivateMedipuntoTask, whose result reaches recievedBus on the Otto
 * bus.
 */
package com.beldero.beldero1.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.google.android.material.textfield.TextInputLayout;
import com.helpshift.Core;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.asynctask.ResendTwoFactorCodeAsyncTask;
import com.beldero.beldero1.ui.asynctask.ValidateTwoFactorCodeAsyncTask;
import com.beldero.beldero1.ui.change_password.ChangePasswordActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.galviren.controls.BusStation;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogTwoFactorAuthentication;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.MyCountDownTimer;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ActivateMedipuntoResponse;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ProveedoresList;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.resource.GeneralConfiguration;
import com.galviren.library.resource.SavedPreferences;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.validators.Texts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extends KioskModeBaseActivity and uses countDownTimer, startTime, noStartTimer and
 * enableStatusBar, none of which is declared in this class.
 */
public class LoginPacienteActivity extends KioskModeBaseActivity {

//region Constants
    public static final String MY_PREFERENCES = "preferences";
    /**
     * Passed as the "calling_activity_id" extra whenever processUser launches TerminosActivity or
     * HomeActivity.
     */
    public static final int ACTIVITY_ID = 1011;
    /**
     * Preferences file that holds the KIOSK_STATE boolean. The kiosk typed commands write it, and
     * so does a successful activation in ActivateMedipuntoTask.
     */
    public static final String MY_PREFERENCES_KIOSK = "preferences.kiosk";
    /**
     * Stays null until a kiosk command or a successful activation opens the kiosk preferences;
     * each of those reassigns it before writing.
     */
    SharedPreferences kioskSharedPref;
    public static final String KIOSK_STATE = "kioskModeActive";
    //endregion

    //region  Variables
    private static final int PERMISSION_CAMERA = 1;
    /**
     * Request code for the single batch request made by checkPermissions.
     */
    private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Shared by both tasks. iniciarSesion creates it before building LoginPacienteTask, whose
     * constructor shows it. ActivateMedipuntoTask.onPreExecute replaces it. onPause dismisses
     * whichever one is showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Holds the activity itself, so anonymous listeners and inner tasks can build intents and
     * dialogs without qualifying this.
     */
    Context context = this;
    LoginPacienteTask loginPacienteTask;
    /**
     * Set to true in onResume and false in onPause. LoginPacienteTask shows its failure dialog or
     * provider chooser only while this is true, so no dialog opens over a paused screen.
     */
    boolean isActivityActive=true;

    //endregion

    //region Views
    @BindView(R.id.passTextView)
    AutoCompleteTextView passwordEditText;
    @BindView(R.id.usuarioTextView)
    AutoCompleteTextView usernameEditText;
    @BindView(R.id.usuarioInput)
    TextInputLayout usuarioInput;
    @BindView(R.id.passInput)
    TextInputLayout passInput;
    @BindView(R.id.mc_login_button)
    Button loginButton;
    @BindView(R.id.mc_login_signup_action)
    TextView registrarPacienteButton;
    @BindView(R.id.mc_login_remenber_user)
    ImageButton rememberUsernameSwitch;
    @BindView(R.id.mc_login_text_title)
    TextView login_title;
    @BindView(R.id.mc_login_signup_question)
    TextView signup_question;
    @BindView(R.id.mc_login_remember)
    TextView recuperarClaveButton;
    @BindView(R.id.mc_login_linear_signup)
    LinearLayout signupUserLinear;
    @BindView(R.id.mc_login_remenber_user_text)
    TextView rememberUserText;
    @BindView(R.id.labelVideoEvento)
    TextView labelVideoEvento;
    @BindView(R.id.mc_login_relative_remember)
    LinearLayout recordarUsuario;

    //endregion


    //region Instance Variables
    String dominio,macAddress,modelo,versionAndroid,appVersion,orientacion, idioma;
    /**
     * Username rules read in onCreate. usernameType is compared with IDENTIFICATION, PHONE_NUMBER
     * and EMAIL. An empty value gets the email check in validateControls and no custom hint.
     */
    private  String labelCedula,usernameType,expressionValidation,inicialesPais,countryInitials;
    /**
     * A value of 0, which is also the preference default, turns off the identification length
     * limit, because validateControls checks it only when it is greater than 0.
     */
    private int maxLengthValidation;
    /**
     * Holds the hash of the last password submitted. It is written by
     * LoginPacienteTask.doInBackground and later passed by processUser to ChangePasswordActivity.
     */
    String password;
    /**
     * activar tells the activation request whether to activate (true) or only send a request
     * (false). The command handlers set it after getActivationRequirements has reset it to false.
     */
    boolean activar,mostrarMensaje,permitirAutoLogin;
    /**
     * Overwritten on every PasswordValidator call, so the values only reflect the most recent
     * check.
     */
    Pattern pattern;
    Matcher matcher;
    boolean passwordnumerico = false;
    Locale myLocale;
    /**
     * The failure dialog opened by LoginPacienteTask; onPause dismisses it if one was created.
     */
    public DialogInformation info;
    /**
     * sharedPref points at the device preferences and is refreshed after activation.
     * LoginPacienteTask writes the resolved language through it. mySharedPref opens the general
     * "preferences" file.
     */
    SharedPreferences sharedPref;
    SharedPreferences mySharedPref;
    /**
     * True once activation has stored esMedipunto. It switches on the demo timer, the auto-login
     * rules for the username and remember switch, and the clearing of device settings when the
     * server reports the location inactive.
     */
    boolean mediPunto;
    /**
     * recordtype and local (the stored nombreMedipunto) are sent unchanged with every login
     * request.
     */
    String recordtype;
    /**
     * Domain picked in showProviderSelector. loginWithProvider marks that the next
     * LoginPacienteTask must send it, and doInBackground resets the flag so only one attempt uses
     * it.
     */
    String proveedor;
    boolean loginWithProvider = false;
    boolean inAppSupportActivo = false;
    /**
     * The whole password must consist of letters a to z in either case, ñ or Ñ, digits, the listed
     * symbols and whitespace. For example "contraseña 1" matches, but "canción" fails because á is
     * not in the class. An empty string matches, so the length check in validateControls is what
     * rejects it.
     */
    static final String PASSWORD_PATTERN ="[ña-zÑA-Z0-9’@&%#$+!_*().\\s]*";
    /**
     * Device configuration file. It is written by activation and by successful logins, and wiped
     * entirely by the "desactivar medipunto" command or when a device-mode login reports the
     * location inactive.
     */
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
    private static final int PERMISSION_EXTERNAL_STORAGE = 0;

    /**
     * Keys under which ActivateMedipuntoTask stores the username rules and onCreate reads them
     * back.
     */
    public static final String LABEL_CEDULA = "labelCedula";
    public static final String LABEL_TYPE_USERNAME = "typeUsername";
    public static final String LABEL_EXPRESSION_VALIDATION = "expressionValidation";
    public static final String LABEL_COUNTRY_INITIALS = "inicialesPais";
    public static final String LABEL_NUMERIC_PASSWORD = "passwordNumerico";
    public static final String LABEL_MAX_LENGTH_VALIDATION = "maxLengthValidation";

    /**
     * local is the stored device name. urlVideoDemo holds only the text after the last '=' of the
     * server's demo video URL, or an empty string when there is no video.
     */
    String local,urlVideoDemo;
    /**
     * Controls whether the signup row is visible. It defaults to true until activation stores the
     * server's PermitirRegistroPacientes value.
     */
    boolean permitirRegistar=true;

    /**
     * Exact values, accents included, that usernameType is compared with and that setCustomHint
     * switches on. A server value spelled any other way matches none of them.
     */
    public static final String IDENTIFICATION ="Cédula";
    public static final String PHONE_NUMBER ="Teléfono";
    public static final String EMAIL ="Email";
    Bus bus;
    /**
     * Created first in onCreate. It persists the last user, the remember choice, the app language,
     * the first-time flags and the registration id.
     */
    SettingApp settings;

    //endregion

    //region Methods


    public static String getMacAddr() {
        // Looks for the interface named wlan0, ignoring case, and formats its hardware address as
        // uppercase two-digit hex pairs joined by colons. It returns an empty string when wlan0
        // has no hardware address. It returns "02:00:00:00:00:00" when no interface is called
        // wlan0 or the enumeration throws.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Every interface other than wlan0 is skipped, so a device without Wi-Fi reaches
                // the fixed fallback value.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }
                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Formatter prints a negative byte as its unsigned value, so byte -1 becomes
                    // "FF:" and byte 10 becomes "0A:".
                    res1.append(String.format("%02X:", b));
                }
                // Removes the trailing colon, turning "0A:FF:" into "0A:FF".
                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (Exception ex) {
        }
        return "02:00:00:00:00:00";
    }




    /**
     * Reads the whole file as text through a 1024-character buffer. Any IOException from opening
     * or reading goes to the caller, and getMacAddressEthernet turns it into a null result.
     */
    public static String loadFileAsString(String filePath)
            throws IOException {
        StringBuffer fileData = new StringBuffer(1000);
        BufferedReader reader = new BufferedReader(
                new FileReader(filePath));
        char[] buf = new char[1024];
        int numRead = 0;
        // read returns -1 at end of file. Only the numRead characters actually filled are
        // appended, so stale buffer contents from a previous read never leak in.
        while ((numRead = reader.read(buf)) != -1) {
            String readData = String.valueOf(buf, 0, numRead);
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }


    /**
     * Only reached through its getter and setter; nothing else in this class reads it.
     */
    String menssaje;

    public String getMenssaje() {
        return menssaje;
    }

    public void setMenssaje(String menssaje) {
        this.menssaje = menssaje;
    }

    public boolean isMostrarMensaje() {
        return mostrarMensaje;
    }

    public void setMostrarMensaje(boolean mostrarMensaje) {
        this.mostrarMensaje = mostrarMensaje;
    }

    /**
     * Runs when "forzarerror" is typed into the username field. The uncaught exception is thrown
     * on the main thread from inside a TextWatcher.
     */
    public void forceCrash() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Cancels the demo timer and unregisters from the bus, which pairs with register in onCreate.
     * Otto keeps registered subscribers, so without this a post could reach recievedBus on a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null){countDownTimer.cancel();}
        BusStation.getBus().unregister(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before anything below, because InitControls, the first-time flags and the
        // registration id all read it.
        settings = new SettingApp();
        // Registering here lets recievedBus receive strings posted to the shared bus, including
        // the orientation that ActivateMedipuntoTask posts after a successful activation.
        BusStation.getBus().register(this);
        // The returned Uri is discarded.
        this.getIntent().getData();

        mySharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        // Before any activation these keys fall back to their defaults: not in device mode,
        // registration allowed, auto login off, no username type and no length limit.
        sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        idioma = sharedPref.getString("idioma", "");
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        permitirRegistar = sharedPref.getBoolean("PermitirRegistroPacientes", true);
        orientacion = sharedPref.getString("orientacion", "");
        permitirAutoLogin = sharedPref.getBoolean("permitirAutoLogin", false);
        inAppSupportActivo = sharedPref.getBoolean("InAppSupportActivo", false);
        urlVideoDemo = sharedPref.getString("urlVideoDemo", "");
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        labelCedula  = sharedPref.getString(LABEL_CEDULA, "");
        usernameType = sharedPref.getString(LABEL_TYPE_USERNAME, "");
        expressionValidation = sharedPref.getString(LABEL_EXPRESSION_VALIDATION, "");
        countryInitials = sharedPref.getString(LABEL_COUNTRY_INITIALS, "");
        passwordnumerico = sharedPref.getBoolean(LABEL_NUMERIC_PASSWORD, false);
        maxLengthValidation = sharedPref.getInt(LABEL_MAX_LENGTH_VALIDATION, 0);

        // Only the exact string "Horizontal" requests landscape; an empty or any other value gives
        // portrait. onResume and recievedBus apply the same rule again.
        if(orientacion.equals("Horizontal")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);}
        else{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);}

        setContentView(R.layout.mc_login_activity);
        // Has to follow setContentView, because binding looks up the @BindView ids in the inflated
        // layout.
        ButterKnife.bind(this);

        // Shows the support button, whose click is bound by CallSupportWindow.
        if(inAppSupportActivo == true){
            ImageView btnSupport = findViewById(R.id.btn_support);
            btnSupport.setVisibility(View.VISIBLE);
        }

        // In device mode the timer starts only when a demo video id is stored. It counts down from
        // the inherited startTime in 1000 ms ticks, tagged "login".
        if(mediPunto){
            if(!urlVideoDemo.isEmpty()){
                countDownTimer = new MyCountDownTimer(startTime, 1000, context, "login");
                countDownTimer.start();
            }
            // With auto login disabled the remember row is hidden and its image cleared, so
            // rememberIsChecked reads false and no username is kept.
            if(permitirAutoLogin == true){
                recordarUsuario.setVisibility(View.VISIBLE);
            }else{
                recordarUsuario.setVisibility(View.INVISIBLE);
                rememberUsernameSwitch.setImageDrawable(null);
            }
            // An empty usernameType matches no case in setCustomHint, so the layout's default hint
            // stays.
            setCustomHint(usernameType, labelCedula);
        }
        else{
            // Outside device mode, the initial-password hint appears only when the configured
            // value is exactly "1" and settings still report the first run.
            String passHint = "";
            passHint = GeneralConfiguration.Data.getHintPasswordInicial();
            boolean isFisrTime = settings.getFirstTime();
            if(!passHint.isEmpty() && passHint.equals("1") && isFisrTime){
                TextView passwordHint = findViewById(R.id.mc_login_hint_password_inicial);
                passwordHint.setVisibility(View.VISIBLE);
            }
            if(!usernameType.isEmpty()){
                setCustomHint(usernameType, labelCedula);
            }
        }

        //Evaluar si muestra pantallas explicativas en el Login
        if(settings.getFirstTimeVC() == false && GeneralConfiguration.Data.getEvitarPantallasExplicativas().equals("1")){
            // When EvitarPantallasExplicativas is "1", each of the VC, ProgramarCita and Chat
            // first-time flags that is still false is stored as true. A flag that is already true
            // is left alone.
            settings.storeFirstTimeVC(true);
        }
        if(settings.getFirstTimeProgramarCita() == false && GeneralConfiguration.Data.getEvitarPantallasExplicativas().equals("1")){
            settings.storeFirstTimeProgramarCita(true);
        }
        if(settings.getFirstTimeChat() == false && GeneralConfiguration.Data.getEvitarPantallasExplicativas().equals("1")){
            settings.storeFirstTimeChat(true);
        }

        // Runs after the preferences and views are ready, because it reads mediPunto,
        // permitirAutoLogin, permitirRegistar and urlVideoDemo.
        InitControls();
        LogManager.Logger.sendLogScreen("Login");
        // Runtime permission requests only exist from API 23 on; older versions grant them at
        // install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            checkPermissions();
        }

        //Esconde el boton Registros de la pantalla de login
        if(GeneralConfiguration.Data.getEsconderRegistro().equals("1")) {
            // EsconderRegistro "1" hides the signup row. This runs after InitControls, so it
            // overrides the visibility that InitControls set from permitirRegistar.
            LinearLayout linearSignup = findViewById(R.id.mc_login_linear_signup);
            if (linearSignup != null) {
               linearSignup.setVisibility(View.GONE);
            }
        }
        // Logs the stored registration id under the tag er_devicetoken.
        String regId = settings.getRegistrationId();
        Log.d("er_devicetoken", regId);


    }

        /**
         * Asks for storage, camera and audio in one dialog. The request is made only when
         * write-storage or camera is missing, so with both granted nothing is requested even if
         * RECORD_AUDIO is not.
         */
        private void checkPermissions() {
        if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || !checkPermission(Manifest.permission.CAMERA)){
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                 requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission_group.MICROPHONE, Manifest.permission.RECORD_AUDIO},ASK_MULTIPLE_PERMISSION_REQUEST_CODE);

             }

            }

        }


    /**
     * Returns true only for PERMISSION_GRANTED; any other result counts as missing.
     */
    private boolean checkPermission(String permiso) {
       int result = ContextCompat.checkSelfPermission(this, permiso);
        if(result== PackageManager.PERMISSION_GRANTED){
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * If the platform says a rationale should be shown, it only shows a toast with the permission
     * notice text; otherwise it requests that one permission with the given code.
     */
    private void requestPermission(String permiso, final  int request_code) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permiso)) {
            Toast.makeText(this, getString(R.string.permission_gps_notice), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permiso}, request_code);
        }
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

    }

    /**
     * Outside kiosk mode, Back moves the whole task to the background instead of finishing the
     * login screen. In kiosk mode the base class handles Back.
     */
    @Override
    public void onBackPressed() {
        if(!OnScreenOffReceiver.isKioskModeActive(getApplicationContext())) {
            moveTaskToBack(true);
        } else super.onBackPressed();
    }

    /**
     * Closes the login session each time the screen becomes visible, then fills the username again
     * under the same rules InitControls uses.
     */
    @Override
    public void onResume() {
        isActivityActive = true;
        VCHISuite.AutenticationSuite.closeLoginSession();
        // The last user is restored in normal mode, and in device mode only when auto login is
        // allowed. When no last user is stored and device mode forbids auto login, both fields are
        // cleared. When a last user exists but device mode forbids auto login, nothing changes
        // here.
        if(usernameEditText != null && !settings.getLastUser().isEmpty()){
            if(mediPunto && permitirAutoLogin){
                usernameEditText.setText(settings.getLastUser());
            }else if(!mediPunto){
                usernameEditText.setText(settings.getLastUser());
            }
        }
        else if(mediPunto && !permitirAutoLogin){
            usernameEditText.setText("");
            limpiarCampos();
        }
        if(orientacion.equals("Horizontal")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);}
        else{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);}

        // super.onResume runs only after the fields and orientation have been set.
        super.onResume();
    }

    /**
     * Dismisses the progress dialog and the information dialog while the window still exists. The
     * demo timer is cancelled only in device mode.
     */
    @Override
    public void onPause() {
        super.onPause();
        isActivityActive = false;
        if (progressDialog != null && progressDialog.isShowing()) {progressDialog.dismiss();}
        if(info != null){info.dismiss();}
        if(mediPunto && countDownTimer != null){countDownTimer.cancel();}
    }


    /**
     * Reads the eth0 address file, uppercases it and keeps the first 17 characters, the length of
     * a colon-separated address such as "0A:1B:2C:3D:4E:5F". It returns null when reading throws
     * IOException.
     */
    public String getMacAddressEthernet(){
        String macAddress = null;
        try {
            macAddress = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
        } catch (IOException e) {
        }
        return macAddress;
    }

    /**
     * Handles the "versionapp" command by showing the package name, version code and version name
     * in a long toast. Any failure is only printed.
     */
    private void showAppVersion() {
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Toast.makeText(getApplicationContext(),
                    "PackageName = " + pInfo.packageName + "\nVersionCode = "+ pInfo.versionCode
                            + "\nVersionName = "+ pInfo.versionName,
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            System.out.println(" Exception in onCreate() : e = "+e);
        }
    }

    /**
     * When the model already starts with the manufacturer only the model is returned, e.g.
     * manufacturer "maker" and model "maker X1" give "maker X1", since capitalize leaves the
     * model's own case. Otherwise both are joined, e.g. "maker" and "Z2" give "Maker Z2".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Runs every check instead of stopping at the first failure, so several fields can show errors
     * at once. It returns false if any check failed.
     */
    boolean validateControls() {

        boolean validate = true;
        boolean nuevoError= false;

        int length= passwordEditText.getText().length();
        // An empty password gets the incomplete-data error. Because the username check runs next,
        // focus ends on the username whenever that check also fails.
        if (length == 0) {
            passwordEditText.requestFocus();
            passInput.setError(getText(R.string.datosIncompletos));
            validate = false;
            nuevoError = true;
        }

        if (usernameEditText.getText().length() == 0) {
            usernameEditText.requestFocus();
            usuarioInput.setError(getText(R.string.datosIncompletos));
            validate = false;
            nuevoError = true;
        }

        String validar = usernameEditText.getText().toString();
        // An empty usernameType is validated as an email, the same as EMAIL.
        if(usernameType.equals(EMAIL) || usernameType.equals("")){
            if(!Texts.Email.isValid(validar)) {
                usernameEditText.requestFocus();
                usuarioInput.setError(getText(R.string.correoincorrecto));
                validate=false;
                nuevoError=true;
            }
        }
        if(usernameType.equals(IDENTIFICATION)){
            // The length limit applies only when it is positive, e.g. a limit of 10 rejects an
            // 11-character identification. This error is set on the text field itself rather than
            // on its layout.
            if(maxLengthValidation > 0 && usernameEditText.getText().toString().length() > maxLengthValidation) {
                usernameEditText.requestFocus();
                usernameEditText.setError(getText(R.string.datos_incorrectos));
                validate = false;
                nuevoError = true;
            }
            // The configured expression is compiled on every call and must match the whole input.
            // For example "[0-9]{8}" rejects "1234567" and "1234567A".
            if(!expressionValidation.isEmpty()) {
                Pattern patron = Pattern.compile(expressionValidation);
                Matcher matcher = patron.matcher(usernameEditText.getText());
                if (!matcher.matches()) {
                    usernameEditText.requestFocus();
                    usuarioInput.setError(getText(R.string.datos_incorrectos));
                    validate = false;
                    nuevoError = true;
                }
            }
        }
        if(usernameType.equals(PHONE_NUMBER)) {
            // A phone username needs at least 6 characters, all digits. "12345" and "12-3456"
            // fail, while "123456" passes.
            if(validar.length()<6 || !validar.matches("^[0-9]*$")){
                usernameEditText.requestFocus();
                usernameEditText.setError(getText(R.string.telefono_adicionales));
                validate= false;
                nuevoError=true;
            }
        }

        // Any username or empty-password failure sends focus back to the username. It also marks
        // nuevoError, so the password-rule checks below do not take focus.
        if (!validate) {usernameEditText.requestFocus(); nuevoError=true;}

        // The character rule runs even on an empty password, which matches the pattern and is then
        // caught by the length check below.
        boolean isValid = PasswordValidator(passwordEditText.getText().toString());
        if(!isValid) {
            if(!nuevoError){
                passwordEditText.requestFocus();
            }
            passInput.setError(getText(R.string.caracteresinvalidos));
            validate=false;
            nuevoError=true;
        }
        // Length must be between 6 and 64 inclusive: 5 characters fails, 6 and 64 pass, 65 fails.
        if(passwordEditText.getText().length() < 6 || passwordEditText.getText().length() > 64){
            if(!nuevoError){
                passwordEditText.requestFocus();
            }
            passInput.setError(getText(R.string.contraseñalongitud));
            validate=false;
            nuevoError=true;
        }

        return validate;
    }

    /**
     * Called from onCreate and again on every bus post through recievedBus, so fonts, listeners
     * and visibility are re-applied from the current field values each time.
     */
    private void InitControls() {

        Typeface typeface = FontsUtils.getMonserratRegular(this);
        Typeface typefacelight = FontsUtils.getMonserratLight(this);

        login_title.setTypeface(typeface);
        usernameEditText.setTypeface(typefacelight);
        passwordEditText.setTypeface(typefacelight);
        rememberUserText.setTypeface(typefacelight);
        loginButton.setTypeface(typeface);
        recuperarClaveButton.setTypeface(typeface);
        signup_question.setTypeface(typefacelight);
        registrarPacienteButton.setTypeface(typeface);

        // The remember switch has no separate state. A visible "checked" image means on and a null
        // drawable means off, which is what rememberIsChecked tests.
        if (settings.getRecordarUsuario() == true) {
            rememberUsernameSwitch.setImageDrawable(getResources().getDrawable(R.drawable.checked));
        } else {
            rememberUsernameSwitch.setImageDrawable(null);
        }

        // Flips the image and persists the new choice immediately, whether or not a login follows.
        rememberUsernameSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean rememberEnabled;
                if (rememberIsChecked()) {
                    rememberUsernameSwitch.setImageDrawable(null);
                    rememberEnabled = false;
                } else {
                    rememberUsernameSwitch.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                    rememberEnabled = true;
                }
                settings.storeRecordarUsuario(rememberEnabled);
            }

        });

        // The video link is wired only in device mode. It opens VideoDemo2Activity with "ir" set
        // to "login" and finishes this screen.
        if(mediPunto && labelVideoEvento != null)
        {
            labelVideoEvento.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the inherited noStartTimer flag before leaving this screen.
                    noStartTimer=true;
                    Intent intent = new Intent (LoginPacienteActivity.this.getApplicationContext(),VideoDemo2Activity.class);
                    intent.putExtra("ir","login");
                    startActivity(intent);
                    finish();
                }
            });
        }

        // With no video id stored, the label is hidden even outside device mode.
        if(urlVideoDemo != null && urlVideoDemo.isEmpty() && labelVideoEvento != null){
            labelVideoEvento.setVisibility(View.INVISIBLE);
        }


        // Shows or hides the signup link and its row together.
        if(!permitirRegistar){
            registrarPacienteButton.setVisibility(View.INVISIBLE);
            signupUserLinear.setVisibility(View.INVISIBLE);
        }else
        {
            registrarPacienteButton.setVisibility(View.VISIBLE);
            signupUserLinear.setVisibility(View.VISIBLE);
        }

        // Device mode without auto login always starts with an empty username; the last-user block
        // at the end of this method then leaves it empty.
        if(mediPunto && !permitirAutoLogin){
            usernameEditText.setText("");
        }

        // Clears the password error after every edit, so a stale message disappears as soon as the
        // user types.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passInput.setError(null);
            }
        });

        // After clearing the error, the whole field is compared with fixed command words. The
        // match is exact and case-sensitive, and because it runs after every edit a command fires
        // on the keystroke that completes it.
        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                usuarioInput.setError(null);
                // Comandos ocultos escritos en el campo de usuario
                if(editable.toString().equals("versionapp")){
                    showAppVersion();
                }else if(editable.toString().equals("forzarerror")){
                    forceCrash();

                }

                else if(editable.toString().equals("soy medipunto")) {
                    // "soy medipunto" gathers the device details, opens a login session and clears
                    // the remembered login info. It then sends the request with activar false, for
                    // which a successful answer only shows "Solicitud Enviada.".
                    getActivationRequirements();
                    VCHISuite.AutenticationSuite.createSessionLogin();
                    activar = false;
                    LoginInfo li = new LoginInfo();
                    VCHISuite.AutenticationSuite.setLoginInfoRemember(li, "", "", false);
                    final ActivateMedipuntoTask activateMedipuntoTask = new ActivateMedipuntoTask(dominio, macAddress, activar, modelo, versionAndroid, appVersion);
                    activateMedipuntoTask.execute();
                    // Watchdog: if the task is still RUNNING after 30000 ms it is cancelled with
                    // interruption. onCancelled then dismisses the progress dialog and
                    // onPostExecute does not run.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activateMedipuntoTask.getStatus() == AsyncTask.Status.RUNNING) {
                                activateMedipuntoTask.cancel(true);
                            }
                        }
                    }, 30000);
                    // Clearing the field fires afterTextChanged again with empty text, which
                    // matches no command.
                    usernameEditText.setText("");
                }
                else if(editable.toString().equals("activar medipunto")) {
                    // "activar medipunto" sends the same request with activar true. On success
                    // ActivateMedipuntoTask stores the device configuration, turns kiosk mode on
                    // and restarts this screen.
                    getActivationRequirements();
                    VCHISuite.AutenticationSuite.createSessionLogin();
                    activar = true;
                    LoginInfo li = new LoginInfo();
                    VCHISuite.AutenticationSuite.setLoginInfoRemember(li, "", "", false);
                    final ActivateMedipuntoTask activateMedipuntoTask = new ActivateMedipuntoTask(dominio, macAddress, activar, modelo, versionAndroid, appVersion);
                    activateMedipuntoTask.execute();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activateMedipuntoTask.getStatus() == AsyncTask.Status.RUNNING) {
                                activateMedipuntoTask.cancel(true);
                            }
                        }
                    }, 30000);
                   usernameEditText.setText("");
                }
               else if(editable.toString().equals("desactivar modo kiosco")){
                    usernameEditText.setText("");
                    Context context = getApplicationContext();
                    Toast.makeText(context, "Modo Kiosco Desactivado!",Toast.LENGTH_SHORT).show();
                    kioskSharedPref = getSharedPreferences(MY_PREFERENCES_KIOSK, MODE_PRIVATE);
                    kioskSharedPref.edit().putBoolean(KIOSK_STATE, false).commit();

                    // Runs only when a component of this package is a preferred HOME activity. It
                    // enables FakeLauncherActivity, starts a HOME intent in a new task, then puts
                    // the component back to its manifest default. DONT_KILL_APP keeps the process
                    // alive through both changes.
                    if (isMyAppLauncherDefault()) {
                        PackageManager p = context.getPackageManager();
                        ComponentName componentName = new ComponentName(getApplicationContext(), FakeLauncherActivity.class);
                        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startMain);
                        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    }
                    enableStatusBar();
                }
                else if(editable.toString().equals("activar modo kiosco")){
                    usernameEditText.setText("");

                    Context context = getApplicationContext();
                    Toast.makeText(context, "Modo Kiosco Activado!",Toast.LENGTH_SHORT).show();
                    kioskSharedPref = getSharedPreferences(MY_PREFERENCES_KIOSK, MODE_PRIVATE);
                    kioskSharedPref.edit().putBoolean(KIOSK_STATE, true).commit();
                    finish();
                    startActivity(getIntent());

                }else if(editable.toString().equals("desactivar medipunto")){
                    usernameEditText.setText("");
                    Context context = getApplicationContext();
                    Toast.makeText(context, "Modo Kiosco Desactivado!",Toast.LENGTH_SHORT).show();
                    kioskSharedPref = getSharedPreferences(MY_PREFERENCES_KIOSK, MODE_PRIVATE);
                    kioskSharedPref.edit().putBoolean(KIOSK_STATE, false).commit();

                    if (isMyAppLauncherDefault()) {
                        PackageManager p = context.getPackageManager();
                        ComponentName componentName = new ComponentName(getApplicationContext(), FakeLauncherActivity.class);
                        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startMain);
                        p.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
                    }

                    SavedPreferences.limpiarSharedPreferences(context,MY_PREFERENCES_MEDIPUNTO);

                    enableStatusBar();
                }

            }
        });

        // The Done key starts the same login as the button. It returns true for every action id,
        // so every editor action on the password field is consumed.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    iniciarSesion();
                }
                return true;
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {

                iniciarSesion();

            }
        });



        // Opens password recovery and finishes this screen, so Back from there does not return
        // here.
        recuperarClaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), RecuperarClaveActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Opens RegistroActivity and finishes this screen.
        signupUserLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //Iniciar código de registro de cuenta.
                Intent intent = new Intent(context, RegistroActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Restores the last user under the same rules as onResume. The null check matters because
        // the value goes straight into isEmpty.
        String lastUser = settings.getLastUser();

        if (lastUser != null && !lastUser.isEmpty()) {
            if(mediPunto && permitirAutoLogin){
                usernameEditText.setText(settings.getLastUser());
            }else if(!mediPunto){
                usernameEditText.setText(settings.getLastUser());
            }
        }
        // In device mode with a stored video id, the video label is underlined and shown.
        if(mediPunto && !urlVideoDemo.isEmpty()){mostrarLabelVideoEvento();}
    }

    /**
     * The two arrays are parallel, so the name at an index goes with the domain at the same index.
     * Picking an item stores the domain, sets loginWithProvider and starts a new
     * LoginPacienteTask. That task reads the current fields again and reuses the progressDialog
     * that iniciarSesion created earlier.
     */
    public void showProviderSelector(final String[] nombreProveedores, final String[] dominioProveedores) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.elegirProveedor));
        builder.setItems(nombreProveedores, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                proveedor = dominioProveedores[item];
                loginWithProvider = true;
                new LoginPacienteTask().execute();
            }
        });

        builder.show();
    }

    /**
     * Fills the fields the next ActivateMedipuntoTask is built from. It resets activar to false,
     * so the command handlers must set activar after calling it. The MAC comes from the Wi-Fi info
     * first. If that is null or "02:00:00:00:00:00", it falls back to getMacAddr on API 22 and
     * above or to the eth0 file on older versions.
     */
    private void getActivationRequirements() {
        PackageManager packageManager = getPackageManager();
        PackageInfo pInfo = null;

        try {
            pInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersion = pInfo.versionName;
        activar = false;
        dominio = Configurations.Connection.getDominio();
        modelo = getDeviceName();
        versionAndroid = Build.VERSION.RELEASE;
        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean test = true;
        if (manager != null) {
            WifiInfo info = manager.getConnectionInfo();
            if (info != null) {
                macAddress = info.getMacAddress();
                test = false;
            }
        }
        if (macAddress == null || macAddress.equals("02:00:00:00:00:00")) {
            test = true;
        }
        if (test) {
            // SDK_INT greater than LOLLIPOP means API 22 or newer; API 21 and below read the
            // Ethernet address file instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                macAddress = getMacAddr();
            } else {
                macAddress = getMacAddressEthernet();
            }
        }
    }

    /**
     * Hides the keyboard and creates the progress dialog before validating, because the
     * LoginPacienteTask constructor shows that dialog. When validation fails the dialog is created
     * but never shown.
     */
    private void iniciarSesion() {
        ocultarTeclado(passwordEditText,null);
        progressDialog = new ProgressDialog(context);
        if (validateControls()) {
            loginPacienteTask = new LoginPacienteTask();
            loginPacienteTask.execute();

        }

    }


    /**
     * Copies the login's left specialty into EspecialidadApp, then routes in a fixed order. A
     * required password change goes to ChangePasswordActivity with the stored hash. Otherwise
     * unaccepted terms with a non-empty idTerminos open TerminosActivity. Otherwise HomeActivity
     * opens. Only the terms and home branches finish this screen.
     */
    public void processUser(){
        EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getEspecialidadIzquierda());
        if(LoginInfoApp.getInstance().getLoginInfo().changePassword) {
            ChangePasswordActivity.startChangePasswordActivity(this, password);
        }else {
                if (LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos == false && !LoginInfoApp.getInstance().getLoginInfo().idTerminos.isEmpty()) {
                    Intent intentTerminos = new Intent(getApplicationContext(), TerminosActivity.class);
                    intentTerminos.putExtra("ocultarBotones", false);
                    intentTerminos.putExtra("isFromSignUp", true);
                    intentTerminos.putExtra("calling_activity_id", ACTIVITY_ID);
                    context.startActivity(intentTerminos);
                    finish();
                } else {
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.putExtra("calling_activity_id", ACTIVITY_ID);
                    startActivity(intent);
                    finish();

                }

            }
    }

    /**
     * Compiles PASSWORD_PATTERN on each call and requires the whole string to match; it returns
     * true for the empty string.
     */
    public boolean PasswordValidator (String password){
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();

    }


    /**
     * Upper-cases only the first character, e.g. "maker" gives "Maker". Null or empty input gives
     * "", and an input that already starts uppercase is returned unchanged.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Otto delivers every String posted on the shared bus. Any value other than "Horizontal" sets
     * portrait, including "finish". The remember row is then reset under the device-mode rules,
     * and InitControls runs on the UI thread. "finish" additionally sets noStartTimer and finishes
     * the activity.
     */
    @Subscribe
    public void recievedBus(String data)//receive data from the bus and updates the screen
    {
        if(data.equals("Horizontal")){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);}
        else{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);}
        if(mediPunto == true){
            if(permitirAutoLogin == true){
                recordarUsuario.setVisibility(View.VISIBLE);
            }else{
                recordarUsuario.setVisibility(View.INVISIBLE);
                rememberUsernameSwitch.setImageDrawable(null);
            }
        }
        runOnUiThread(new Runnable() {
            public void run() {
                InitControls();
            }
        });
        if(data.equals("finish")){noStartTimer=true; finish();}
    }

    /**
     * Asks PackageManager for the preferred activities that match a MAIN/HOME filter. It returns
     * true when any of them belongs to this package and false when the list is empty or holds only
     * other packages.
     */
    private boolean isMyAppLauncherDefault() {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);

        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        filters.add(filter);

        final String myPackageName = getPackageName();
        List<ComponentName> activities = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();

        // You can use name of your package here as third argument
        packageManager.getPreferredActivities(filters, activities, null);

        for (ComponentName activity : activities) {
            if (myPackageName.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * ORs the underline flag into the existing paint flags, keeping the others, before setting the
     * text and showing the label.
     */
    private void mostrarLabelVideoEvento()
    {
        if(labelVideoEvento != null)
        {
            labelVideoEvento.setPaintFlags(labelVideoEvento.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            labelVideoEvento.setText(getResources().getString(R.string.videoEvento));
            labelVideoEvento.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the video label without removing its space from the layout.
     */
    private void ocutarLabelVideoEvento(){
        if(labelVideoEvento != null){
            labelVideoEvento.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the window token of et when it is not null, otherwise that of et2, so callers must pass
     * at least one non-null field.
     */
    public void ocultarTeclado(EditText et,EditText et2)
    {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(et != null)
        {
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
        else
        {
            imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
        }
    }

    /**
     * Clears only the password; the username is handled separately by the remember rules.
     */
    private void limpiarCampos(){
        passwordEditText.setText("");
    }

    /**
     * Shows the dialog only while the activity is alive. Pressing its button finishes the activity
     * and relaunches it with the same intent.
     */
    private void showActivationMessage(String message) {
        if (!isDestroyed() && !isFinishing()) {
            DialogInformation information = new DialogInformation().newInstance();
            information.setTitulo(getString(R.string.labelaviso));
            information.setContent(message);
            information.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                @Override
                public void setDialogOnClickListener(boolean isRegister) {
                    finish();
                    startActivity(getIntent());
                }
            });
            information.show(getFragmentManager(), "info");
        }

    }

    /**
     * Any drawable at all counts as checked; only null means off.
     */
    private boolean rememberIsChecked() {
        Drawable myDrawable = rememberUsernameSwitch.getDrawable();
        if (myDrawable != null) {
            return true;
        } else {
            return false;
        }
    }
    //1. Iniciar Sesión: Muestra la ventana modal para 2 factores de autenticación.
    private void validateTwoFactorAuthentication(){
        // When the login info does not require two factors, processUser runs at once. Otherwise a
        // dialog collects the code, and its listener answers VALIDATE and RESEND_CODE with their
        // own async tasks.
        if (!LoginInfoApp.getInstance().getLoginInfo().TwoFA){
            processUser();
        }else{
            DialogTwoFactorAuthentication dialogTwoFactorAuthentication = DialogTwoFactorAuthentication.newInstance(this);
            dialogTwoFactorAuthentication.setDialogTwoFactorAuthenticationListener((messageType, text) -> {
                switch (messageType){
                    case VALIDATE:
                        // Sends the patient id and the code typed in the dialog to
                        // ValidateTwoFactorCodeAsyncTask, built with the dialog's context.
                        ValidateTwoFactorCodeAsyncTask vTwoFactorAsyncTask = new ValidateTwoFactorCodeAsyncTask(dialogTwoFactorAuthentication.getContext());
                        vTwoFactorAsyncTask.execute(LoginInfoApp.getInstance().getLoginInfo().idPaciente, text);
                        break;
                    case RESEND_CODE:
                        ResendTwoFactorCodeAsyncTask resendTwoFactorAsyncTask = new ResendTwoFactorCodeAsyncTask(dialogTwoFactorAuthentication.getContext());

                        // The resend channel is EMAIL when TwoFAPor equals "email" in any letter
                        // case, and SMS for every other value. The dialog text is updated to match
                        // before the request goes out.
                        if (LoginInfoApp.getInstance().getLoginInfo().TwoFAPor.toUpperCase().equals("EMAIL")){
                            dialogTwoFactorAuthentication.setContentMessage(getString(R.string.two_factor_resend_mail));
                            resendTwoFactorAsyncTask.execute("EMAIL", LoginInfoApp.getInstance().getLoginInfo().idPaciente);

                        }else{
                            dialogTwoFactorAuthentication.setContentMessage(getString(R.string.two_factor_resend_sms));
                            resendTwoFactorAsyncTask.execute("SMS", LoginInfoApp.getInstance().getLoginInfo().idPaciente);
                        }
                        break;
                }
            });

            // Only the email channel replaces the dialog's initial text; other channels keep the
            // dialog's default content.
            if (LoginInfoApp.getInstance().getLoginInfo().TwoFAPor.toUpperCase().equals("EMAIL"))
                dialogTwoFactorAuthentication.setContent(getString(R.string.two_factor_mail_message));

            dialogTwoFactorAuthentication.show(getFragmentManager(), "twoFactor");
        }
    }

    /**
     * Identification uses the configured label, or the default identification hint when the label
     * is empty, and keeps a text keyboard with the email variation. Email gets the email hint.
     * Phone switches to a numeric keyboard. Any other type changes nothing.
     */
    private void setCustomHint(String tipo, String labelCedula){
        switch (tipo){
            case IDENTIFICATION:
                String mensaje = labelCedula;
                if (labelCedula.isEmpty())
                    mensaje = getResources().getString(R.string.cedulaHint);
                usuarioInput.setHint(mensaje);
                usernameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case EMAIL:
                usuarioInput.setHint(getResources().getString(R.string.email));
                usernameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PHONE_NUMBER:
                usuarioInput.setHint(getResources().getString(R.string.telefono));
                usernameEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
        }
    }

    @Optional
    @OnClick(R.id.btn_support)
    public void CallSupportWindow(){
        Intent intent = new Intent(getApplicationContext(), SoporteActivity.class);
        startActivity(intent);
    }

//endregion

//region Tasks

    class ActivateMedipuntoTask extends AsyncTask<Void, Void, Void> {


        /**
         * The constructor copies its arguments into these fields, so later changes to the
         * activity's fields do not affect a task that is already running.
         */
        private ResultData<ActivateMedipuntoResponse> resultData;
        boolean activar;
        String dominio;
        String macAddress;
        String modelo;
        String versionAndroid;
        String appVersion;


        public ActivateMedipuntoTask( String dominio, String macAddress, boolean activar, String modelo, String versionAndroid, String appVersion) {

            this.dominio = dominio;
            this.activar = activar;
            this.appVersion = appVersion;
            this.modelo = modelo;
            this.versionAndroid = versionAndroid;
            this.macAddress = macAddress;

        }

        @Override
        protected void onPreExecute() {
            // Replaces the shared progressDialog field, which onPause and the login task also use.
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // A thrown exception is logged and leaves resultData null, which onPostExecute reports
            // with the "Medipunto no activado!" toast.
            try {
                resultData = VCHISuite.ActivationSuite.activarMedipunto(dominio, macAddress, activar, modelo, versionAndroid, appVersion);

            } catch (Exception ex) {

                LogManager.Logger.logError("LoginPacienteFragment", ex);
            }
            return null;
        }

        /**
         * Called instead of onPostExecute after a cancel, so the watchdog's cancel still closes
         * the dialog when the activity is alive.
         */
        @Override
        protected void onCancelled(Void aVoid){
            super.onCancelled();
            if (progressDialog != null && !isDestroyed() && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && !isDestroyed() && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // No result shows a toast. A failed result shows the server message in a dialog.
            // Success with activar false shows "Solicitud Enviada.". Success with activar true
            // stores the device configuration below.
            if (resultData != null) {
                if (resultData.isOk()) {
                    if (activar) {
                        // This local variable hides the activity's sharedPref field, which is
                        // reassigned further down after the commit.
                        SharedPreferences sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("idMedipunto", resultData.getData().idMedipunto);
                        editor.putBoolean("autoLogOut", resultData.getData().autologout);
                        editor.putString("nombreMedipunto", resultData.getData().nombre);
                        editor.putString("planMedipunto", resultData.getData().planRegistro);
                        editor.putString("orientacion", resultData.getData().orientacion);
                        editor.putString("modoVCMedipunto", resultData.getData().modoVC);
                        editor.putString("recordTypeMedipunto", resultData.getData().recordType);
                        editor.putString("paisMedipunto", resultData.getData().pais);
                        editor.putBoolean("esMedipunto", true);
                        editor.putBoolean("PermitirRegistroPacientes", resultData.getData().permitirRegistroPacientes);
                        editor.putBoolean("permitirAutoLogin", resultData.getData().PermitirAutoLogin);
                        editor.putBoolean("MantenerCopiaPassword", resultData.getData().MantenerCopiaPassword);
                        editor.putString("idioma", resultData.getData().Idioma);
                        editor.putString("dominioServicio", resultData.getData().DominioServicio);
                        editor.putBoolean("PedirCorreoDatosAdicionales", resultData.getData().PedirCorreoDatosAdicionales);
                        editor.putBoolean("InAppSupportActivo", resultData.getData().InAppSupportActivo);


                        // Lowercased "español" maps to "es", "inglés" to "en", and any other
                        // non-empty value to "es". The mapped code replaces the raw idioma stored
                        // above. An empty value skips the block, so the empty string stays stored
                        // and the locale is unchanged.
                        String languageToLoad = resultData.getData().Idioma.toLowerCase();
                        if(!languageToLoad.equals("")) {
                            switch (languageToLoad){
                                case "español":
                                    languageToLoad = "es";
                                    settings.storeAppLanguage(languageToLoad);
                                    editor.putString("idioma", languageToLoad);
                                    break;
                                case "inglés":
                                    languageToLoad = "en";
                                    settings.storeAppLanguage(languageToLoad);
                                    editor.putString("idioma", languageToLoad);
                                    break;
                                default:
                                    languageToLoad = "es";
                                    settings.storeAppLanguage(languageToLoad);
                                    editor.putString("idioma", languageToLoad);
                                    break;
                            }

                            Locale locale = new Locale(languageToLoad);
                            Resources resources = getApplicationContext().getResources();
                            DisplayMetrics dm = resources.getDisplayMetrics();
                            Configuration config = resources.getConfiguration();

                            // Sets the JVM default locale, then applies it to the application
                            // configuration through the API that matches the platform level.
                            Locale.setDefault(locale);

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                config.setLocale(locale);
                            } else {
                                config.locale = locale;
                            }

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {

                                getApplicationContext().createConfigurationContext(config);
                            } else {
                                resources.updateConfiguration(config, dm);
                            }
                        }

                        editor.putBoolean("PermitirCambioIdiomaLogin", resultData.getData().PermitirCambioIdiomaLogin);


                        // Only the text after the last '=' is kept, e.g. "…watch?v=abc123" stores
                        // "abc123". A URL without '=' is kept whole, because lastIndexOf returns
                        // -1 and substring(0) copies everything.
                        if(!resultData.getData().URLVideoDemo.isEmpty()){
                            String videoDemoSrc = resultData.getData().URLVideoDemo;
                            urlVideoDemo = videoDemoSrc.substring(videoDemoSrc.lastIndexOf("=") + 1);
                            editor.putString("urlVideoDemo", urlVideoDemo);
                        }else {
                            editor.putString("urlVideoDemo", resultData.getData().URLVideoDemo);
                            urlVideoDemo = resultData.getData().URLVideoDemo;
                        }

                        // Turns the support button on right away; it is never hidden here when the
                        // flag is false.
                        if(resultData.getData().InAppSupportActivo){
                            ImageView btnSupport = findViewById(R.id.btn_support);
                            btnSupport.setVisibility(View.VISIBLE);
                        }

                        // Stores the username rules that onCreate reads back under the LABEL_
                        // keys.
                        editor.putString(LABEL_CEDULA, resultData.getData().LabelCedula);
                        editor.putString(LABEL_EXPRESSION_VALIDATION, resultData.getData().ValidationExpressionCedula);
                        editor.putInt(LABEL_MAX_LENGTH_VALIDATION, resultData.getData().MaxLengthCedula);
                        editor.putString(LABEL_TYPE_USERNAME, resultData.getData().TipoUsername);
                        editor.putString(LABEL_COUNTRY_INITIALS, resultData.getData().InicialesPais);
                        editor.putBoolean(LABEL_NUMERIC_PASSWORD, resultData.getData().PasswordNumerico);

                        inicialesPais = resultData.getData().InicialesPais;
                        permitirRegistar = resultData.getData().permitirRegistroPacientes;
                        if(!resultData.getData().permitirRegistroPacientes){
                            registrarPacienteButton.setVisibility(View.INVISIBLE);
                            signupUserLinear.setVisibility(View.INVISIBLE);
                        }else
                        {
                            registrarPacienteButton.setVisibility(View.VISIBLE);
                            signupUserLinear.setVisibility(View.VISIBLE);
                        }

                        // commit writes synchronously, so the onCreate of the relaunched activity
                        // below reads the new values.
                        editor.commit();
                        setCustomHint(resultData.getData().TipoUsername, resultData.getData().LabelCedula);
                        // Reopens the device preferences so the field matches the values just
                        // committed.
                        LoginPacienteActivity.this.sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);

                        // Posting the orientation string reaches this activity's own recievedBus,
                        // which sets the orientation and runs InitControls again.
                        BusStation.getBus().post(resultData.getData().orientacion);
                        if(resultData.getData().PermitirAutoLogin == true){
                            recordarUsuario.setVisibility(View.VISIBLE);
                            rememberUsernameSwitch.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                        }else{
                            recordarUsuario.setVisibility(View.INVISIBLE);
                            rememberUsernameSwitch.setImageDrawable(null);
                        }
                        // A new SettingApp clears the stored last user, so the device starts with
                        // no remembered username.
                        SettingApp settings = new SettingApp();
                        settings.storeLastUser("");
                        usernameEditText.setText("");

                        // With a demo video a new timer starts and the label is shown and wired to
                        // the video screen; without one the label is hidden.
                        if(!resultData.getData().URLVideoDemo.isEmpty()){
                            countDownTimer = new MyCountDownTimer(startTime, 1000, context, "login");
                            countDownTimer.start();
                            mostrarLabelVideoEvento();
                            labelVideoEvento.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    noStartTimer=true;
                                    Intent intent = new Intent (LoginPacienteActivity.this.getApplicationContext(),VideoDemo2Activity.class);
                                    intent.putExtra("ir","login");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }else{
                            ocutarLabelVideoEvento();
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.medipunto_Activado), Toast.LENGTH_LONG).show();
                        // Activation always turns kiosk mode on, then the activity is relaunched
                        // so it is created with the new configuration.
                        kioskSharedPref = getSharedPreferences(MY_PREFERENCES_KIOSK, MODE_PRIVATE);
                        kioskSharedPref.edit().putBoolean(KIOSK_STATE, true).commit();
                        finish();
                        startActivity(getIntent());

                    } else {
                        showActivationMessage("Solicitud Enviada.");
                    }


                } else {
                    String mensajeError = resultData.getMessage();
                    showActivationMessage(mensajeError);
                }
            } else {
                Toast.makeText(getApplicationContext(), "Medipunto no activado!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The field initializers run on the main thread when the task is built, capturing the
     * username, the password and the remember switch before doInBackground starts. The constructor
     * shows progressDialog, so it must already exist.
     */
    class LoginPacienteTask extends AsyncTask<Void, Void, Void> {
        private ResultData<LoginInfo> resultData;
        String user = usernameEditText.getText().toString();
        String passwordText = passwordEditText.getText().toString();
        Boolean isRememberCheck = rememberIsChecked();
        public LoginPacienteTask() {
            progressDialog.setMessage(getString(R.string.espere));
            progressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            // Starts with an empty non-null result, so onPostExecute can call isOk even when the
            // login call throws before assigning resultData.
            resultData = new ResultData<>();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            String lenguaje = "";
            try {
                // The hash is kept in the activity's password field so processUser can hand it to
                // ChangePasswordActivity.
                password = VCHISuite.SHA.hash256(passwordText);
                boolean rememberEnable = isRememberCheck;
                String proveedorSelected = "";
                boolean test = false;
                // In device mode without auto login the remember flag is always sent as false,
                // whatever the switch shows.
                if (mediPunto && !permitirAutoLogin) {
                    rememberEnable = false;
                }
                // Provider mode consumes the flag so only this attempt uses the chosen domain, and
                // passes true as the final login argument.
                if (loginWithProvider) {
                    proveedorSelected = proveedor;
                    loginWithProvider = false;
                    test = true;
                }

                // Country initials are prefixed for phone and identification usernames, e.g.
                // initials "AB" and "123456" send "AB123456". user belongs to this task instance,
                // so a retry does not add the prefix twice.
                if (usernameType.equals(PHONE_NUMBER) || usernameType.equals(IDENTIFICATION))
                {
                    user = countryInitials + user;
                }

                resultData = VCHISuite.AutenticationSuite.login(user, password, rememberEnable, local, recordtype, proveedorSelected, test);
                // Only "español" and "inglés", compared in lowercase, change the stored language;
                // any other value leaves it as it was. An exception here is logged, with
                // resultData already holding the server answer.
                String idiomaApp = resultData.getData().idioma.toLowerCase();
                final SharedPreferences.Editor editor = sharedPref.edit();

                switch (idiomaApp){
                    case "español":
                        lenguaje = "es";
                        settings.storeAppLanguage(lenguaje);
                        editor.putString("idioma", lenguaje);
                        break;

                    case "inglés":
                        lenguaje = "en";
                        settings.storeAppLanguage(lenguaje);
                        editor.putString("idioma", lenguaje);
                        break;

                }

                // apply writes asynchronously, unlike the commit calls used elsewhere in this
                // class.
                editor.apply();

            } catch (Exception ex) {
                LogManager.Logger.logError("LoginPacienteFragment", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progressDialog != null && !isDestroyed() && !isFinishing() && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
            // On success the server settings are stored and the user is registered with the in-app
            // support library via Core.login. The remembered username is updated and the password
            // cleared before the two-factor step decides the next screen.
            if (resultData.isOk()) {
                SharedPreferences sharedPrefSession = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPrefSession.edit();

                editor.putString("planMedipunto", resultData.getData().PlanRegistro);
                editor.putString("paisMedipunto",resultData.getData().pais);
                editor.putString("modoVCMedipunto", resultData.getData().ModoVC);
                editor.putBoolean("PermitirRegistroPacientes", resultData.getData().PermitirRegistroPacientes);
                editor.putString("orientacion", resultData.getData().orientacion);
                editor.putBoolean("permitirAutoLogin", resultData.getData().PermitirAutoLogin);
                editor.putBoolean("autoLogOut", resultData.getData().AutoLogout);

                if(mediPunto){
                    editor.putBoolean("MantenerCopiaPassword", resultData.getData().MantenerCopiaPassword);
                    editor.putBoolean("PedirCorreoDatosAdicionales", resultData.getData().PedirCorreoDatosAdicionales);
                }

                if(!resultData.getData().URLVideoDemo.isEmpty()){
                    String videoDemoSrc = resultData.getData().URLVideoDemo;
                    urlVideoDemo = videoDemoSrc.substring(videoDemoSrc.lastIndexOf("=") + 1);
                    editor.putString("urlVideoDemo", urlVideoDemo);
                }else {
                    editor.putString("urlVideoDemo", resultData.getData().URLVideoDemo);
                    urlVideoDemo = resultData.getData().URLVideoDemo;
                }

                editor.commit();

                Core.login(resultData.getData().idPaciente, resultData.getData().nombre + " " + resultData.getData().apellido, resultData.getData().correo);

                // Reads the switch as it is now, not the captured isRememberCheck. It stores the
                // username as typed, without the country prefix.
                if (rememberIsChecked()) {
                    settings.storeLastUser(usernameEditText.getText().toString());
                } else {
                    settings.storeLastUser("");
                }

                if (progressDialog != null && !isDestroyed() && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                limpiarCampos();

                // A device-mode login whose LocalActivo is false wipes the device configuration;
                // the two-factor step still runs afterwards.
                if(!resultData.getData().LocalActivo && mediPunto){
                    SavedPreferences.limpiarSharedPreferences(context, MY_PREFERENCES_MEDIPUNTO);
                }

                validateTwoFactorAuthentication();


            } else {
                // Failures are reported only while the screen is resumed and alive. The message
                // "LoginExitoso_EscogerProveedor" opens the provider chooser; any other message is
                // shown in the information dialog.
                if (isActivityActive && !isDestroyed() && !isFinishing()) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    if (resultData.getMessage().equals("LoginExitoso_EscogerProveedor")) {
                        int index = 0;
                        // The arrays are sized from the provider map and filled in its iteration
                        // order, which fixes the order of names in the chooser.
                        String[] nombreProveedores = new String[ProveedoresList.getProveedores().entrySet().size()];
                        String[] dominioProveedores = new String[ProveedoresList.getProveedores().entrySet().size()];
                        for (Map.Entry entry : ProveedoresList.getProveedores().entrySet()) {
                            System.out.println(entry.getKey() + " = " + entry.getValue());
                            nombreProveedores[index] = entry.getKey().toString();
                            dominioProveedores[index] = entry.getValue().toString();
                            index++;
                        }
                        showProviderSelector(nombreProveedores, dominioProveedores);
                    } else {
                        if(isFinishing() || isDestroyed()){return;}
                        info = new DialogInformation().newInstance();
                        info.setTitulo(getString(R.string.labelaviso));
                        info.setContent(resultData.getMessage());
                        // With a null listener the dialog's button has no extra action here.
                        info.setDialogInformationListener(null);
                        info.show(getFragmentManager(), "info");
                    }
                }
            }
        }
    }
//endregion
}
