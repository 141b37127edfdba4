/*
 * Runs a patient sign-up screen whose behaviour is driven by values read from the
 * "preferencesMedipunto" shared preferences: the mediPunto flag, screen orientation, username type
 * (email, phone or identification), numeric-password mode and identification rules. onCreate
 * configures the layout and starts PaisesAsyncTask to load the country list. Only when that load
 * succeeds does InitControls attach the field listeners, the selection dialogs and the register
 * button, so the form cannot be submitted before that. Submitting runs validarCampos, then
 * llenarData, then RegistroAsyncTask, which calls the registration service off the UI thread. On
 * success it stores the language and last user and opens the terms or home screen; on failure it
 * clears the collected data and shows a message. Both tasks share the activity's progressDialog
 * field and check the static isActivityActive flag before showing dialogs.
 */
package com.beldero.beldero1.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.RegistroPacienteFragment;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.CountryListApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.ListData;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.validators.Texts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Form values and configuration live in instance fields that the UI callbacks and the two inner
 * AsyncTask classes read and write directly, because the tasks are non-static inner classes of
 * this activity.
 */
public class RegistroActivity extends KioskModeBaseActivity {

    /**
     * Name of the shared preferences file that every setting in onCreate is read from;
     * InitControls spells the same name literally when it reads the stored country.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    /**
     * The three username-type values are compared with the stored usernameType to pick the hint,
     * the keyboard type, the validation rules, the optional-email field and which registration
     * call doInBackground makes.
     */
    public static final String EMAIL = "Email";
    public static final String IDENTIFICATION = "Cédula";
    public static final String PHONE_NUMBER = "Teléfono";
    /**
     * Preference key for the flag that decides whether the plain-text copy of the password is
     * sent; when the flag is false, doInBackground blanks copiaPassword before the call.
     */
    public static final String KEEP_PASSWORD = "MantenerCopiaPassword";
    /**
     * Preference keys for the username configuration read in onCreate: country prefix,
     * identification label, username type, numeric-password flag, identification regex and
     * identification maximum length.
     */
    public static final String LABEL_COUNTRY_INITIALS = "inicialesPais";
    public static final String LABEL_CEDULA = "labelCedula";
    public static final String LABEL_TYPE_USERNAME = "typeUsername";
    public static final String LABEL_NUMERIC_PASSWORD = "passwordNumerico";
    public static final String LABEL_EXPRESSION_VALIDATION = "expressionValidation";
    public static final String LABEL_MAX_LENGTH_VALIDATION = "maxLengthValidation";
    /**
     * Static, so it is shared by every instance; onCreate and onResume set it true and onPause
     * sets it false, and both tasks read it so that results arriving while the screen is paused
     * show no dialog.
     */
    public static boolean isActivityActive;
    public DialogInformation info;
    /**
     * Each task's onPreExecute replaces this with a new dialog, so it always points at the most
     * recently created one; onPause and onDestroy dismiss whatever it holds.
     */
    public ProgressDialog progressDialog;
    View fragmentView;
    /**
     * Latest registration task; a new submit cancels it if it has not finished, so only one
     * registration result is handled.
     */
    RegistroAsyncTask registrar;
    SharedPreferences sharedPref;
    /**
     * Started in onCreate; InitControls reads its getPaises result after it completes.
     */
    PaisesAsyncTask consultaPaisesAsyncTask;
    /**
     * Sorted country names shown by showDialogPais; filled only by InitControls.
     */
    String[] paises;
    @BindView(R.id.pais_input)
    AutoCompleteTextView paisInput;
    String[] sexoPersona;
    @BindView(R.id.register_email)
    AutoCompleteTextView registerEmail;
    @BindView(R.id.apellido)
    TextInputLayout editTextApellido;
    @BindView(R.id.nombrePaciente)
    TextInputLayout editTextNombre;
    @BindView(R.id.email)
    TextInputLayout editTextEmailPaciente;
    @BindView(R.id.email2)
    AutoCompleteTextView editTextEmailOptional;
    @BindView(R.id.emailTextInoutlayout)
    TextInputLayout editTextEmailOptionalInputLayout;
    @BindView(R.id.clave)
    TextInputLayout editTextClave;
    @BindView(R.id.pais)
    TextInputLayout editTextPais;
    @BindView(R.id.clave_text)
    AutoCompleteTextView editTextClaveView;
    @BindView(R.id.btn_registro)
    Button btn_registro;
    ImageView img;
    @BindView(R.id.sexo)
    TextInputLayout editTextSexo;
    @BindView(R.id.sexo_input)
    AutoCompleteTextView sexoInput;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    Context context;
    @BindView(R.id.titulo_registro)
    TextView titulo_registro;
    /**
     * Values collected by llenarData and passed to RegistroAsyncTask.execute; vaciarData resets
     * them after a failed registration.
     */
    String nombre, apellido, email, sexo, password, pais, userOptionalEmail;
    /**
     * Read from preferences in onCreate; when true the country comes from preferences and its
     * field is hidden, the register menu item is hidden, and validarCampos uses the username-type
     * rules instead of the plain email rules.
     */
    private boolean mediPunto = false;
    private Typeface mFontRegular;
    private Typeface mFontLight;
    private String idioma;
    private String orientacion;
    private String local;
    private String recordtype;
    private String dominioMedipunto;
    private String idplan;
    private String usernameType;
    private String labelCedula;
    private String countryInitials;
    private String expressionValidation;
    /**
     * Plain-text password copied by llenarData alongside the hash; doInBackground writes it back
     * to empty unless mantenerCopiaPassword is set.
     */
    private String copiaPassword;
    /**
     * When true the password is a numeric PIN of exactly 6 digits: onCreate limits typing to 6
     * digits and validarCampos requires length 6 in the mediPunto branch.
     */
    private boolean numericPassword;
    /**
     * Maximum identification length; the default of 0 means no limit, because both setCustomHint
     * and validarCampos apply it only when it is above 0.
     */
    private int maxLengthValidation;
    private SettingApp settings;
    private boolean mantenerCopiaPassword = false;
    /**
     * Whole-string character whitelist for passwords: ASCII letters plus ñ and Ñ, digits, the
     * listed symbols and whitespace (the doubled backslash gives the regex \s). The trailing *
     * lets the empty string match, so length is enforced separately. For example "abc 123!"
     * matches, but "abc^" fails because ^ is not in the class.
     */
    static final String PASSWORD_PATTERN = "[ña-zÑA-Z0-9’@&%#$+!_*().\\s]*";

    /**
     * Static helper that works for any activity: it takes the window token from the focused view,
     * or from a throwaway view when nothing has focus, and passes flags 0 to the hide call.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFontRegular = FontsUtils.getMonserratRegular(this);
        mFontLight = FontsUtils.getMonserratLight(this);
        isActivityActive = true;

        // Used by RegistroAsyncTask.onPostExecute to store the app language after a successful
        // registration.
        settings = new SettingApp();
        // Every read below has a default (empty string, false or 0), so a device with nothing
        // stored gets portrait orientation, no username-type customisation, a normal password and
        // no identification length limit.
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        idioma = sharedPref.getString("idioma", "");
        orientacion = sharedPref.getString("orientacion", "");
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        dominioMedipunto = sharedPref.getString("dominioServicio", "");
        idplan = sharedPref.getString("planMedipunto", "");
        countryInitials = sharedPref.getString(LABEL_COUNTRY_INITIALS, "");
        labelCedula = sharedPref.getString(LABEL_CEDULA, "");
        usernameType = sharedPref.getString(LABEL_TYPE_USERNAME, "");
        numericPassword = sharedPref.getBoolean(LABEL_NUMERIC_PASSWORD, false);
        expressionValidation = sharedPref.getString(LABEL_EXPRESSION_VALIDATION, "");
        maxLengthValidation = sharedPref.getInt(LABEL_MAX_LENGTH_VALIDATION, 0);
        mantenerCopiaPassword = sharedPref.getBoolean(KEEP_PASSWORD, false);

        // Only the exact stored value "Horizontal" selects landscape; any other value, including
        // the empty default, selects portrait.
        if (orientacion.equals("Horizontal")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        }
        setContentView(R.layout.mc_registro_paciente);
        ButterKnife.bind(this);

        // The bound toolbar may be absent; setActionBar below checks for a null action bar itself.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }


        // An empty title hides the title text while keeping the up arrow, which
        // onOptionsItemSelected handles.
        setActionBar("", true);

        // A numeric input type on its own would show the digits, so the transformation method
        // masks them. The LengthFilter stops input at 6 characters, and the counter maximum shows
        // the same limit of 6.
        if (numericPassword) {
            MaterialEditText confirmarContraseña = (MaterialEditText) findViewById(R.id.confirmarClave);

            editTextClaveView.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextClaveView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextClave.setCounterMaxLength(6);
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.LengthFilter(6);
            editTextClaveView.setFilters(filterArray);
        }


        // When the username is a phone number or identification, the main field no longer holds an
        // email, so a separate optional email field is shown. Its height is set to WRAP_CONTENT
        // and requestLayout makes the layout measure it again.
        if (usernameType.equals(PHONE_NUMBER) || usernameType.equals(IDENTIFICATION)) {
            editTextEmailOptionalInputLayout.setHint(getResources().getString(R.string.optional_email));
            editTextEmailOptional.getLayoutParams().height = ActionBar.LayoutParams.WRAP_CONTENT;
            editTextEmailOptionalInputLayout.setVisibility(View.VISIBLE);
            editTextEmailOptional.requestLayout();
        } else {
            editTextEmailOptionalInputLayout.setVisibility(View.GONE);
        }

        // With no stored type the default hint and input type stay as they are; an unknown type
        // reaches the default branch of setCustomHint and changes nothing.
        if (!usernameType.equals("")) {
            setCustomHint(usernameType, labelCedula, maxLengthValidation);
        }



        // Application context that doInBackground passes to insertPatientLoginEspecial.
        context = getApplicationContext();
        // Controls are wired only in this task's onPostExecute, through InitControls, once the
        // country list has loaded.
        consultaPaisesAsyncTask = new PaisesAsyncTask();
        consultaPaisesAsyncTask.execute();

        getIntent().getExtras();
        LogManager.Logger.sendLogScreen("RegistroPaciente");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * In mediPunto mode the register action item is hidden; returning true always shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuactionregistro, menu);
        if (mediPunto) {
            MenuItem itemactionregistro = menu.findItem(R.id.action_registro);
            itemactionregistro.setVisible(false);
        }
        return true;
    }

    /**
     * Only the home/up item is handled, but every item is reported as consumed. Home opens the
     * login screen and finishes this one, so it leaves the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
            finish();
        }

        return true;
    }

    /**
     * Runs only when validarCampos passes. llenarData must run before the sex mapping because it
     * reads sexo from the field. An unfinished earlier task is cancelled, so its onPostExecute
     * does not run and cannot handle a second result.
     */
    private void registarUsuario() {
        if (validarCampos()) {
            llenarData();

            if (registrar != null && !(registrar.getStatus() == AsyncTask.Status.FINISHED)) {
                registrar.cancel(true);
            }
            // Maps English selector labels to the Spanish values sent to the service; for example
            // "Female" becomes "Femenino", and any other value, such as a label already in
            // Spanish, is sent unchanged.
            if (sexo.equals("Male")) {
                sexo = "Masculino";
            } else if (sexo.equals("Female")) {
                sexo = "Femenino";
            }

            if (mediPunto) {
                this.registrar = new RegistroAsyncTask();
                // Argument order must match the params indexes 0 to 6 read in doInBackground.
                // userOptionalEmail is still null if it was never set; doInBackground reads it
                // only for phone or identification usernames, after a null check.
                this.registrar.execute(nombre, apellido, sexo, pais, email, password, userOptionalEmail);
            } else {
                this.registrar = new RegistroAsyncTask();
                this.registrar.execute(nombre, apellido, sexo, pais, email, password, userOptionalEmail);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityActive = true;

    }

    /**
     * Dismisses the progress dialog so it is not left attached to the window being destroyed.
     */
    @Override
    protected void onDestroy() {

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Both dialogs are dismissed on every pause. Clearing isActivityActive stops a task that
     * finishes while the screen is paused from opening a new dialog.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (this.progressDialog != null)
            this.progressDialog.dismiss();

        if (this.info != null)
            this.info.dismiss();

        isActivityActive = false;
    }

    /**
     * The pattern is compiled on every call. matches() requires the whole string to fit the class,
     * so a single character outside it fails, and an empty string passes.
     */
    public boolean PasswordValidator(String s) {

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(s);

        return matcher.matches();
    }

    /**
     * Called only from PaisesAsyncTask.onPostExecute after a successful load, so getPaises is
     * non-null here. Arrays.sort orders that array in place, and the same array is what
     * showDialogPais lists. The text watchers below clear an error that validarCampos set once
     * their field has any text.
     */
    public void InitControls() {
        sexoPersona = getResources().getStringArray(R.array.sexos);
        paises = this.consultaPaisesAsyncTask.getPaises();
        Arrays.sort(paises);

        titulo_registro.setTypeface(mFontRegular);
        btn_registro.setTypeface(mFontRegular);

        setEditTextStyle(editTextNombre);
        editTextNombre.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // The error clears only when text is present; deleting all text afterwards does
                // not bring it back until the next validation.
                if (s.toString().length() > 0) {
                    editTextNombre.setError(null);
                }
            }
        });

        setEditTextStyle(editTextApellido);
        editTextApellido.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                if (s.toString().length() > 0) {
                    editTextApellido.setError(null);
                }
            }
        });

        setEditTextStyle(editTextSexo);
        setEditTextStyle(editTextPais);
        setEditTextStyle(editTextEmailPaciente);
        setEditTextStyle(editTextEmailOptionalInputLayout);
        editTextEmailPaciente.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    editTextEmailPaciente.setError(null);
                }

            }
        });
        setEditTextStyle(editTextClave);
        editTextClave.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    editTextClave.setError(null);
                }

            }
        });

        // The Done key on the password keyboard submits the form exactly as the register button
        // does.
        editTextClaveView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registarUsuario();
                    return true;
                }
                return false;
            }
        });

        // Removing the key listener stops typing in the sex and country fields, so their values
        // come only from the selection dialogs.
        sexoInput.setKeyListener(null);
        paisInput.setKeyListener(null);
        // Both a click and gaining focus open the dialog: focus covers reaching the field by
        // moving between fields, and click covers tapping a field that already has focus.
        editTextSexo.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogGenero();

            }
        });
        editTextSexo.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {

                    showDialogGenero();

                }

            }
        });

        // In mediPunto mode the country is the stored "paisMedipunto" value, or "Default" when
        // none is stored, and the field is hidden without a click listener; otherwise tapping the
        // field opens the country list.
        if (this.mediPunto) {

            // This local preferences object hides the field of the same name but opens the same
            // file.
            SharedPreferences sharedPref = RegistroActivity.this.getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);

            String pais = sharedPref.getString("paisMedipunto", "Default");
            editTextPais.getEditText().setText(pais.toString());
            editTextPais.setVisibility(View.GONE);
        } else {
            editTextPais.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showDialogPais();
                }
            });
        }
        // Together with showDialogGenero this forms a chain: choosing a sex moves focus here,
        // which opens the country dialog, and choosing a country then moves focus to the username
        // field and shows the keyboard.
        editTextPais.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {

                    showDialogPais();

                }

            }
        });
        btn_registro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registarUsuario();
            }
        });
    }

    //set the font editTextStyle
    private void setEditTextStyle(final TextInputLayout editText) {


        editText.setTypeface(mFontLight);
        // Applies the light font to both the layout's hint and its inner EditText, and sets the
        // text colour to Grey700.
        EditText editTextPro = editText.getEditText();
        editTextPro.setTypeface(mFontLight);
        editTextPro.setTextColor(getResources().getColor(R.color.Grey700));
    }

    /**
     * The keyboard is suppressed through the window's soft-input mode and also hidden explicitly,
     * so it does not cover the list dialog. After a choice, focus moves to the next visible field:
     * the username field in mediPunto mode, where the country is hidden, and otherwise the country
     * field, which opens its own dialog when it gains focus.
     */
    public void showDialogGenero() {

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ListSelectorDialog dialog = ListSelectorDialog.newInstance(RegistroActivity.this, getString(R.string.genero), sexoPersona);
        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

        dialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
            @Override
            public void setItemSelected(String item) {
                editTextSexo.getEditText().setText(item);
                editTextSexo.setError(null);

                if (mediPunto) {
                    editTextEmailPaciente.requestFocus();
                } else {
                    editTextPais.requestFocus();
                }


            }
        });

        // Showing a fragment dialog on a finishing or destroyed activity is skipped; a focus
        // change during teardown can still call this method.
        if(!isFinishing()&&!isDestroyed()) {
            dialog.show(getFragmentManager(), "genero");
        }
    }

    /**
     * Lists the sorted paises array. The choice is written into the country field, its error is
     * cleared, focus moves to the username field, and SHOW_FORCED brings the keyboard back, since
     * it was hidden while the dialog was open.
     */
    public void showDialogPais() {

        final ListSelectorDialog dialog = ListSelectorDialog.newInstance(RegistroActivity.this, getString(R.string.pais), paises);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        InputMethodManager keyboard = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

        dialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
            @Override
            public void setItemSelected(String item) {
                editTextPais.getEditText().setText(item);
                editTextPais.setError(null);
                editTextEmailPaciente.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInputFromWindow(editTextEmailPaciente.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            }
        });
        dialog.show(getFragmentManager(), "pais");

    }

    /**
     * The first view's window token is used when it is non-null; otherwise the second view is
     * used, so at least one argument must be non-null.
     */
    public void ocultarTeclado(MaterialEditText editTextC1, EditText editTextC2) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (editTextC1 != null) {
            imm.hideSoftInputFromWindow(editTextC1.getWindowToken(), 0);
        } else {
            imm.hideSoftInputFromWindow(editTextC2.getWindowToken(), 0);
        }
    }

    /**
     * Every check runs, even after an earlier one fails, so all failing fields show errors
     * together. Each failure calls requestFocus, so the last failing field in check order ends up
     * with focus. When one field fails two checks, the later setError message replaces the earlier
     * one. Returns true only if no check failed.
     */
    boolean validarCampos() {
        boolean errors = false;
        if (mediPunto) {
            // An empty username type is validated as an email. For an empty field the
            // datosIncompletos message replaces the format error, whatever isValid returned.
            if (usernameType.equals(EMAIL) || usernameType.equals("")) {
                if (!Texts.Email.isValid(editTextEmailPaciente.getEditText().getText().toString())) {
                    errors = true;
                    editTextEmailPaciente.requestFocus();
                    editTextEmailPaciente.setError(getText(R.string.correoincorrecto));
                }
                if (editTextEmailPaciente.getEditText().getText().length() == 0) {
                    editTextEmailPaciente.requestFocus();
                    editTextEmailPaciente.setError(getText(R.string.datosIncompletos));
                    errors = true;
                }

            } else if (usernameType.equals(PHONE_NUMBER)) {
                // A phone username needs at least 6 characters, all digits: "12345" fails on
                // length, "12345a" fails on the digit pattern, and "123456" passes.
                if (editTextEmailPaciente.getEditText().getText().toString().length() < 6 || !editTextEmailPaciente.getEditText().getText().toString().matches("^[0-9]*$")) {
                    editTextEmailPaciente.requestFocus();
                    editTextEmailPaciente.setError(getText(R.string.telefono_adicionales));
                    errors = true;
                }
            } else if (usernameType.equals(IDENTIFICATION)) {
                if (editTextEmailPaciente.getEditText().getText().length() == 0) {
                    editTextEmailPaciente.requestFocus();
                    editTextEmailPaciente.setError(getText(R.string.datosIncompletos));
                    errors = true;
                }
                // Applies only when a positive limit is stored; input longer than the limit is
                // rejected with datos_incorrectos.
                if (maxLengthValidation > 0) {
                    if (editTextEmailPaciente.getEditText().getText().toString().length() > maxLengthValidation) {
                        editTextEmailPaciente.requestFocus();
                        editTextEmailPaciente.setError(getText(R.string.datos_incorrectos));
                        errors = true;
                    }
                }
                // The stored expression must match the whole text of registerEmail; an empty
                // expression skips this check.
                if (!expressionValidation.isEmpty()) {
                    Pattern pattern = Pattern.compile(expressionValidation);
                    Matcher matcher = pattern.matcher(registerEmail.getText());
                    if (!matcher.matches()) {
                        editTextEmailPaciente.requestFocus();
                        editTextEmailPaciente.setError(getText(R.string.datos_incorrectos));
                        errors = true;
                    }
                }
            }

            // The optional email is checked only when something was typed; when it is empty it
            // passes.
            if (editTextEmailOptional != null && !editTextEmailOptional.getText().toString().isEmpty()) {
                if (!Texts.Email.isValid(editTextEmailOptional.getText().toString())) {
                    errors = true;
                    editTextEmailOptional.requestFocus();
                    editTextEmailOptional.setError(getText(R.string.correoincorrecto));
                }
            }

            // In numeric mode the PIN must be exactly 6 characters (for example "12345" fails).
            // Otherwise it must be 6 to 64 characters, and the upper bound is checked on
            // editTextClaveView.
            if (numericPassword) {
                if (editTextClave.getEditText().getText().length() != 6) {
                    editTextClave.requestFocus();
                    editTextClave.setError(getText(R.string.contraseñacorta));
                    errors = true;
                }
            } else {
                if (editTextClave.getEditText().getText().length() < 6) {
                    editTextClave.requestFocus();
                    editTextClave.setError(getText(R.string.contraseñalongitud));
                    errors = true;
                }

                if (editTextClaveView.getText().length() > 64) {
                    editTextClaveView.requestFocus();
                    editTextClaveView.setError(getText(R.string.contraseñalarga));
                    errors = true;
                }
            }

            // First and last names must both be 1 to 30 characters long.
            if (editTextApellido.getEditText().getText().length() == 0) {
                editTextApellido.requestFocus();
                editTextApellido.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextApellido.getEditText().getText().length() > 30) {
                editTextApellido.requestFocus();
                editTextApellido.setError(getText(R.string.menoscaracteresapellido));
                errors = true;
            }
            if (editTextNombre.getEditText().getText().length() == 0) {
                editTextNombre.requestFocus();
                editTextNombre.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextNombre.getEditText().getText().length() > 30) {
                editTextNombre.requestFocus();
                editTextNombre.setError(getText(R.string.menoscaracteresnombre));
                errors = true;
            }

            // This check sets no focus; focusing the sex field would open its dialog through the
            // focus listener.
            if (editTextSexo.getEditText().getText().length() == 0) {
                editTextSexo.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
        } else {
            // Without mediPunto, the username is always validated as an email regardless of
            // usernameType, the password must be 6 to 64 characters, and the country must be
            // chosen; like sex, the country check sets no focus because focusing it opens its
            // dialog.
            if (editTextClave.getEditText().getText().length() < 6) {
                editTextClave.requestFocus();
                editTextClave.setError(getText(R.string.contraseñacorta));
                errors = true;
            }
            if (editTextClave.getEditText().getText().length() > 64) {
                editTextClave.requestFocus();
                editTextClave.setError(getText(R.string.contraseñalarga));
                errors = true;
            }
            if (!Texts.Email.isValid(editTextEmailPaciente.getEditText().getText().toString())) {
                editTextEmailPaciente.requestFocus();
                editTextEmailPaciente.setError(getText(R.string.correoincorrecto));
                errors = true;
            }
            if (editTextEmailPaciente.getEditText().getText().length() == 0) {
                editTextEmailPaciente.requestFocus();
                editTextEmailPaciente.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextPais.getEditText().getText().length() == 0) {
                editTextPais.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextSexo.getEditText().getText().length() == 0) {
                editTextSexo.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextApellido.getEditText().getText().length() == 0) {
                editTextApellido.requestFocus();
                editTextApellido.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextApellido.getEditText().getText().length() > 30) {
                editTextApellido.requestFocus();
                editTextApellido.setError(getText(R.string.menoscaracteresapellido));
                errors = true;
            }
            if (editTextNombre.getEditText().getText().length() == 0) {
                editTextNombre.requestFocus();
                editTextNombre.setError(getText(R.string.datosIncompletos));
                errors = true;
            }
            if (editTextNombre.getEditText().getText().length() > 30) {
                editTextNombre.requestFocus();
                editTextNombre.setError(getText(R.string.menoscaracteresnombre));
                errors = true;
            }
        }

        // Runs in both modes and last, so its message wins on the password field: "ab^" fails both
        // the length check and this one, and the user sees caracteresinvalidos.
        if (!PasswordValidator(editTextClave.getEditText().getText().toString())) {
            editTextClave.requestFocus();
            editTextClave.setError(getText(R.string.caracteresinvalidos));
            errors = true;
        }
        if (errors)
            return false;
        return true;
    }

    /**
     * Reads the fields after validation. The password is sent as VCHISuite.SHA.hash256 of the
     * typed text, and the typed text itself is kept in copiaPassword. userOptionalEmail is set
     * only for phone or identification usernames; for other types it keeps its previous value.
     */
    public void llenarData() {
        nombre = editTextNombre.getEditText().getText().toString();
        apellido = editTextApellido.getEditText().getText().toString();
        email = editTextEmailPaciente.getEditText().getText().toString();
        password = VCHISuite.SHA.hash256(editTextClave.getEditText().getText().toString());
        sexo = editTextSexo.getEditText().getText().toString();
        pais = editTextPais.getEditText().getText().toString();
        copiaPassword = editTextClave.getEditText().getText().toString();
        if (usernameType.equals(IDENTIFICATION) || usernameType.equals(PHONE_NUMBER)) {
            if (!editTextEmailOptional.getText().toString().isEmpty()) {
                userOptionalEmail = editTextEmailOptional.getText().toString();
            } else {
                userOptionalEmail = "";
            }
        }
    }

    /**
     * Called after a failed registration; it resets the text values that llenarData collected,
     * except the password hash and copiaPassword.
     */
    public void vaciarData() {
        nombre = "";
        apellido = "";
        email = "";
        sexo = "";
        pais = "";
        userOptionalEmail = "";
    }

    /**
     * Opens the terms screen with isFromSignUp set to true, using NEW_TASK and CLEAR_TOP flags,
     * then finishes this screen so back does not return to the form.
     */
    public void iniciarTerminos() {
        final Intent intent = new Intent(RegistroActivity.this, TerminosActivity.class);
        intent.putExtra("isFromSignUp", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();


    }

    /**
     * Keeps the dialog in info so that onPause can dismiss it.
     */
    public void mostrarMensaje(String mensaje) {

        info = new DialogInformation().newInstance();
        info.setTitulo(getString(R.string.labelaviso));
        info.setContent(mensaje);
        info.show(getFragmentManager(), "info");
    }

    /**
     * Same title logic as setActionBar, but without the null check on the action bar and without
     * setting the back drawable; an empty title hides the title text.
     */
    public void setActionBarMedipunto(String title, Boolean homeEnable) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(homeEnable);
        actionBar.setHomeButtonEnabled(homeEnable);
        boolean showTitle = title.length() > 0;
        actionBar.setDisplayShowTitleEnabled(showTitle);
        if (showTitle) {
            actionBar.setTitle(title);
        }

    }

    /**
     * Sets the back drawable as the up indicator. The title is shown only when it is non-empty,
     * and when there is no action bar the method does nothing.
     */
    public void setActionBar(String title, Boolean homeEnable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayHomeAsUpEnabled(homeEnable);
            actionBar.setHomeButtonEnabled(homeEnable);
            boolean showTitle = title.length() > 0;
            actionBar.setDisplayShowTitleEnabled(showTitle);
            if (showTitle) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * Takes a View so it can be used as a click handler; like back and up, it opens the login
     * screen and finishes this one.
     */
    public void cancelar(View view) {
        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
        finish();

    }


    /**
     * Back does not simply pop this screen; it starts the login screen and finishes this one, the
     * same as the up button.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(getApplicationContext(), LoginPacienteActivity.class));
        finish();
    }

    /**
     * Sets the username field's hint and keyboard for each type. Identification uses a text
     * keyboard with the stored label as hint and, when the limit is positive, a LengthFilter that
     * stops typing at maxLengthValidation characters.
     */
    private void setCustomHint(String typeUsername, String labelCedula, int maxLengthValidation) {
        switch (typeUsername) {
            case EMAIL:
                editTextEmailPaciente.setHint(getResources().getString(R.string.email));
                registerEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;

            case PHONE_NUMBER:
                editTextEmailPaciente.setHint(getResources().getString(R.string.telefono));
                registerEmail.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case IDENTIFICATION:
                editTextEmailPaciente.setHint(labelCedula);
                registerEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (maxLengthValidation > 0) {
                    InputFilter[] filterArray = new InputFilter[1];
                    filterArray[0] = new InputFilter.LengthFilter(maxLengthValidation);
                    registerEmail.setFilters(filterArray);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uses the raw type string as the hint, unlike setCustomHint, which uses localized strings or
     * the stored label.
     */
    private void setUsernameType(final String typeUsername) {
        editTextEmailPaciente.setHint(typeUsername);
    }

    /**
     * Each execution gets its own copies of the form values in these fields. doInBackground writes
     * resultData, and onPostExecute reads it back on the UI thread.
     */
    public class RegistroAsyncTask extends AsyncTask<String, Void, Void> {
        String nombre;
        String apellido;
        String sexo;
        String pais, emailOptional;
        String email;
        String password;
        ResultData<LoginInfo> resultData;
        Exception exception;

        /**
         * The result is preset to failed with a fixed message key. If the service call throws
         * before assigning resultData, onPostExecute still sees a failure and shows that message.
         */
        @Override
        protected void onPreExecute() {

            RegistroActivity.this.progressDialog = new ProgressDialog(RegistroActivity.this);
            RegistroActivity.this.progressDialog.setMessage(getString(R.string.espere));
            if (RegistroActivity.this.progressDialog != null) {
                RegistroActivity.this.progressDialog.show();
            }
            resultData = new ResultData<LoginInfo>();
            resultData.status = "failed";
            resultData.message = "Disculpe_Error";
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                nombre = params[0];
                apellido = params[1];
                sexo = params[2];
                pais = params[3];
                email = params[4];
                // username as typed, before the country prefix is added
                String enteredUsername = email;
                password = params[5];
                emailOptional = params[6];
                // Writes the activity's copiaPassword from the background thread; it stays
                // non-empty only when the keep-password preference is true.
                if (!mantenerCopiaPassword)
                    copiaPassword = "";
                // Phone and identification usernames get the stored country prefix. With
                // countryInitials "AB" and typed "123456", the service receives "AB123456" as
                // username and "123456" as the typed value.
                if (usernameType.equals(PHONE_NUMBER) || usernameType.equals(IDENTIFICATION)) {
                    email = countryInitials + email;
                }
                // Phone and identification users go through the special call, which gets the
                // optional email, the country name resolved from the selected label, a true flag
                // only for identification, and the unprefixed username. Email users go through
                // insertPatient, which gets the raw country plus the stored local, record type,
                // domain and plan values.
                if (usernameType.equals(IDENTIFICATION) || usernameType.equals(PHONE_NUMBER)) {
                    if (emailOptional == null) emailOptional = "";
                    resultData = VCHISuite.AutenticationSuite.insertPatientLoginEspecial(
                            nombre.trim(), apellido.trim(), email.trim(), emailOptional.trim(), password.trim(), sexo.trim(),
                            CountryListApp.getCountryName(pais.trim()), (usernameType.equals(IDENTIFICATION) ? true : false),
                            enteredUsername, copiaPassword, context
                    );
                } else {
                    resultData = VCHISuite.AutenticationSuite.insertPatient(
                            nombre.trim(), apellido.trim(), email.trim(), password.trim(), sexo.trim(), pais.trim(), local,
                            recordtype, dominioMedipunto, idplan, copiaPassword);
                }


            } catch (Exception e) {
                // The exception is kept and logged, and the status is forced to failed; the
                // message is whatever resultData already held, usually the preset one.
                this.exception = e;
                LogManager.Logger.logError("Registro", e);
                resultData.status = "failed";


            }
            return null;
        }

        /**
         * On success the last user is stored as typed in the field, without the country prefix.
         * The service language is lowercased before matching, so "Español" stores "es", "Inglés"
         * stores "en", and any other value also stores "es". apply() writes the preference in the
         * background. The progress dialog is not dismissed here; onPause and onDestroy dismiss it
         * as the screen finishes.
         */
        @Override
        protected void onPostExecute(Void arg) {
            String idiomaTemp;
            if (resultData.isOk()) {
                new SettingApp().storeLastUser(editTextEmailPaciente.getEditText().getText().toString());
                idiomaTemp = resultData.getData().idioma.toLowerCase();
                SharedPreferences.Editor editor = sharedPref.edit();
                switch (idiomaTemp) {
                    case "español":
                        settings.storeAppLanguage("es");
                        editor.putString("idioma", "es");
                        break;
                    case "inglés":
                        settings.storeAppLanguage("en");
                        editor.putString("idioma", "en");
                        break;

                    default:
                        settings.storeAppLanguage("es");
                        editor.putString("idioma", "es");
                        break;
                }

                editor.apply();
                processUser();
            } else {
                if (RegistroActivity.this.progressDialog != null && RegistroActivity.this.progressDialog.isShowing()) {
                    RegistroActivity.this.progressDialog.dismiss();
                }
                vaciarData();
                if (RegistroActivity.isActivityActive)
                    mostrarMensaje(resultData.getMessage());
            }

        }

        /**
         * Parses with the "dd/M/yyyy" pattern. When the text cannot be parsed, it logs the stack
         * trace and returns the Date created above, which holds the current time.
         */
        private Date convertirFecha(String fecha) {
            SimpleDateFormat formato = new SimpleDateFormat("dd/M/yyyy");
            Date fechaDate = new Date();
            try {
                fechaDate = formato.parse(fecha);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            return fechaDate;
        }

        /**
         * The terms screen opens only when the terms are not yet accepted and a terms id is
         * present; otherwise, including when the id is empty, the home screen opens. Both paths
         * finish this activity.
         */
        private void processUser() {
            boolean aceptoTerminos = LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos;
            String idTerminos = LoginInfoApp.getInstance().getLoginInfo().idTerminos;
            if (!aceptoTerminos && !idTerminos.isEmpty()) {
                iniciarTerminos();
            } else {

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Loads the country list that InitControls needs, and it is the only caller of InitControls;
     * resultData starts as an empty ResultData so that onPostExecute has an object to check even
     * when the load throws.
     */
    public class PaisesAsyncTask extends AsyncTask<Void, Void, Void> {
        String[] paises;
        String[] data;
        RegistroPacienteFragment registro;
        private Context context;
        ResultData<String[]> resultData = new ResultData<String[]>();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Assigns the activity's shared progressDialog, which onPostExecute dismisses.
            progressDialog = new ProgressDialog(RegistroActivity.this);
            progressDialog.setMessage(getString(R.string.espere));
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            try {
                // A thrown exception is only logged, leaving the initial resultData for
                // onPostExecute to check.
                resultData = ListData.CountryData.getCountryList();
            } catch (Exception ex) {
                LogManager.Logger.logError("PaisesAsyncTask", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            // Results that arrive while the activity is finishing or destroyed are dropped. While
            // it is paused, InitControls still runs, but no error dialog is shown.
            if (!RegistroActivity.this.isDestroyed() && !RegistroActivity.this.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (resultData.isOk()) {
                    data = resultData.getData();
                    // Copies the service array, so InitControls sorts this copy and leaves data in
                    // its original order.
                    paises = new String[data.length];
                    System.arraycopy(data, 0, paises, 0, data.length);
                    RegistroActivity.this.InitControls();
                } else if (isActivityActive) {
                    DialogInformation dialogInformation = new DialogInformation().newInstance();
                    dialogInformation.setContent(resultData.getMessage());
                    dialogInformation.setTitulo(RegistroActivity.this.getString(R.string.labelaviso));
                    dialogInformation.show(getFragmentManager(), "Info");
                }
            }
        }

        /**
         * Returns null until a successful onPostExecute has filled the array.
         */
        public String[] getPaises() {
            return paises;
        }
    }

}
