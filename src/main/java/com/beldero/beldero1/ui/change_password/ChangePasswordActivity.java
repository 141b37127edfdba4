/*
 * Screen where the user sets a new password, either a six-character numeric one or free text, and
 * confirms it. Settings read from the preferences file in onCreate decide the keyboard type,
 * whether a copy of the new password is sent, and the local and record type values. The old
 * password arrives as an intent extra from startChangePasswordActivity. Pressing the button, or
 * Done on the confirm field, hands both fields to the presenter, which calls back into showError,
 * showProgress, dismissProgress or showErrorDialog. attachBaseContext swaps in a context with the
 * saved language before any of this runs.
 */
package com.beldero.beldero1.ui.change_password;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.managers.SharedPreferencesManager;
import com.beldero.beldero1.ui.managers.SharedPreferencesManagerImpl;
import com.galviren.controls.DialogInformation;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.store.setting.SettingApp;

import java.util.Locale;

public class ChangePasswordActivity extends AppCompatActivity implements ChangePasswordContracts.View {

    /**
     * Intent extra key that carries the temporary password from startChangePasswordActivity to
     * onCreate.
     */
    private static final String PASS_KEY = "PASS_KEY";
    private static final String FRAGMENT_DIALOG_TAG = "FRAGMENT_DIALOG_TAG";
    /**
     * Name of the private preferences file that onCreate reads for the numeric-password flag and
     * the other settings.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";

    @BindView(R.id.textPasswdNuevo)
    TextInputLayout editTextPasswdNuevo;
    @BindView(R.id.editTextPasswdNuevo)
    AutoCompleteTextView editTextPasswdNuevoA;
    @BindView(R.id.textConfirmarPasswd)
    TextInputLayout editTextConfirmarPasswd;
    @BindView(R.id.editTextConfirmarPasswd)
    AutoCompleteTextView editTextConfirmarPasswdA;
    @BindView(R.id.btn_change_pass)
    Button changePassword;
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    private SharedPreferencesManager sharedPreferencesManager;
    SharedPreferences sharedPref;
    /**
     * Preference key of the flag that switches both fields to a numeric keyboard limited to six
     * characters.
     */
    public static final String LABEL_NUMERIC_PASSWORD = "passwordNumerico";
    private boolean numericPassword;
    private DialogInformation info;
    private SettingApp settings;
    private ChangePasswordContracts.Presenter mPresenter;
    private boolean mediPunto = false;
    private String recordtype;
    private String local;
    /**
     * When true, changePasswordButtonPressed sends the new password text as keyMirror; otherwise
     * keyMirror is an empty string.
     */
    private boolean mantenerCopiaPassword;

    /**
     * Current password taken from the launching intent and passed to the presenter as the old
     * password; it stays null if the extra is missing.
     */
    private String password;

    /**
     * Starts this screen with passwordTemp stored under PASS_KEY, which onCreate reads back into
     * password.
     */
    public static void startChangePasswordActivity (Activity callerActivity, String passwordTemp) {
        Intent changePassIntent = new Intent(callerActivity, ChangePasswordActivity.class);
        changePassIntent.putExtra(PASS_KEY, passwordTemp);
        callerActivity.startActivity(changePassIntent);
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the view must be
     * attached to a window.
     */
    private void hideKeyboard(View view){
        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Collects the field contents, the stored old password and the settings loaded in onCreate,
     * and passes them to the presenter, which validates them before any request is made.
     */
    private void changePasswordButtonPressed() {
        boolean pass6D = numericPassword;
        String keyMirror = "";
        if (mantenerCopiaPassword)
            keyMirror = editTextPasswdNuevoA.getText().toString();
        mPresenter.onChangePasswordButtonPressed(
                editTextPasswdNuevoA.getText(),
                editTextConfirmarPasswdA.getText(),
                password,
                pass6D,
                keyMirror,
                LoginInfoApp.getInstance().getLoginInfo().dominioPago,
                local,
                recordtype);
    }

    /**
     * Same steps as setActionBar; it is called with false in Medipunto mode, so no back arrow is
     * shown.
     */
    public void setActionBarMedipunto(String titulo, Boolean MostrarHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayHomeAsUpEnabled(MostrarHome);
            actionBar.setHomeButtonEnabled(MostrarHome);
            // An empty titulo turns the title off instead of showing a blank one, and both callers
            // in initcontrols pass "".
            boolean muestraTitulo = (titulo.length() > 0);
            actionBar.setDisplayShowTitleEnabled(muestraTitulo);
            if (muestraTitulo)
                actionBar.setTitle(titulo);
        }
    }

    public void setActionBar(String titulo, Boolean MostrarHome) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back); //boton flecha color
            actionBar.setDisplayHomeAsUpEnabled(MostrarHome);
            actionBar.setHomeButtonEnabled(MostrarHome);
            boolean muestraTitulo = (titulo.length() > 0);
            actionBar.setDisplayShowTitleEnabled(muestraTitulo);
            if (muestraTitulo)
                actionBar.setTitle(titulo);
        }
    }

    /**
     * Iniciar Controles
     **/
    private void initcontrols() {
        // Runs after ButterKnife.bind in onCreate because it uses the bound views; the preferences
        // manager is fetched and initialised here with the application context.
        sharedPreferencesManager = SharedPreferencesManagerImpl.getInstance();
        sharedPreferencesManager.init(getApplicationContext());

        settings = new SettingApp();

        // The toolbar must become the support action bar before the calls below, since they act on
        // getSupportActionBar and do nothing when it is null.
        Toolbar toolbar = this.toolbar;
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // Medipunto mode gets no back arrow; otherwise the arrow is shown and
        // onOptionsItemSelected handles it.
        if (sharedPreferencesManager.isMedipunto()) {
            setActionBarMedipunto("", false);
        } else {
            setActionBar("", true);
        }

        //Ajusta orientación
        if (sharedPreferencesManager.getOrientacion().equals("Horizontal")) {
            // Only the exact value "Horizontal" selects landscape; any other stored value falls to
            // portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        // A button press hides the keyboard first and then submits.
        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(view);
                changePasswordButtonPressed();
            }
        });

        changePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(view);
                    changePasswordButtonPressed();
                    return true;
                }
                return false;
            }
        });

        // Done on the confirm field submits without hiding the keyboard; returning true marks the
        // action as consumed, and false leaves other IME actions to their default handling.
        editTextConfirmarPasswdA.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changePasswordButtonPressed();
                    return true;
                }
                return false;
            }
        });

        //Ajusta teclado si debe ser numérico
        if (numericPassword) {
            // Numeric mode uses a digit keyboard and masked text, and both fields share one
            // LengthFilter array that caps input at six characters, matching the exact-length rule
            // the presenter applies when pass6D is true.
            editTextPasswdNuevoA.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextPasswdNuevoA.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextPasswdNuevo.setCounterMaxLength(6);
            InputFilter[] fArray = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter(6);
            editTextPasswdNuevoA.setFilters(fArray);

            editTextConfirmarPasswdA.setInputType(InputType.TYPE_CLASS_NUMBER);
            editTextConfirmarPasswdA.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextConfirmarPasswd.setCounterMaxLength(6);
            editTextConfirmarPasswdA.setFilters(fArray);
        } else {
            // Free-text mode only masks the input; the 6 to 64 length limits are checked by the
            // presenter.
            editTextPasswdNuevoA.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editTextConfirmarPasswdA.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are read before initcontrols because it needs numericPassword to set up the
        // fields.
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        numericPassword = sharedPref.getBoolean(LABEL_NUMERIC_PASSWORD, false);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        mantenerCopiaPassword = sharedPref.getBoolean("MantenerCopiaPassword", false);
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        setContentView(R.layout.activity_change_password);
        // Binding must come before the presenter and initcontrols use the views.
        ButterKnife.bind(this);
        // The presenter is built with this activity, which it casts to Activity for its router.
        mPresenter = new ChangePasswordPresenter(this);
        initcontrols();
        // The password extra is read last; when PASS_KEY is absent, password stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle.getString(PASS_KEY) != null)
            password = bundle.getString(PASS_KEY);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the presenter's interactor and router, so a late result from the background
        // task is dropped instead of reaching this destroyed screen.
        mPresenter.onDestroy();
    }

    @Override
    public void showError(int codeError) {
        // Codes come from ChangePasswordPresenter.validarCampos. Code 4 marks both fields, the
        // other codes mark one field, and an unknown code shows nothing.
        switch (codeError) {
            case 1: //Las claves no coinciden
                editTextConfirmarPasswdA.requestFocus();
                editTextConfirmarPasswdA.setError(getText(R.string.clavesnocoinciden));
                break;
            case 2: //Clave muy corta
                editTextPasswdNuevoA.requestFocus();
                editTextPasswdNuevoA.setError(getText(R.string.contraseñacorta));
                break;
            case 3://Clave muy larga, máximo 64
                editTextPasswdNuevoA.requestFocus();
                editTextPasswdNuevoA.setError(getText(R.string.contraseñalarga));
                break;
            case 4:
                editTextPasswdNuevoA.requestFocus();
                editTextPasswdNuevoA.setError(getText(R.string.error_campos_obligatorios));
                editTextConfirmarPasswdA.setError(getText(R.string.error_campos_obligatorios));
                break;
            case 5: //La clave debe tener exactamente 6 dígitos
                editTextPasswdNuevoA.requestFocus();
                editTextPasswdNuevoA.setError(getText(R.string.contraseña6digitos));
                break;
            case 6:
                editTextPasswdNuevoA.requestFocus();
                editTextPasswdNuevoA.setError(getText(R.string.caracteresinvalidos));
                break;
        }
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showErrorDialog(String message) {
        // Each call builds a new dialog with the warning title and the given message, shown
        // through the framework fragment manager under a fixed tag.
        info = new DialogInformation().newInstance();
        info.setTitulo(getString(R.string.labelaviso));
        info.setContent(message);
        info.show(getFragmentManager(), FRAGMENT_DIALOG_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow opens the patient login screen and finishes this one, instead of
            // returning to the previous activity.
            case android.R.id.home:
                Intent passDialogIntent = new Intent(getApplicationContext(), LoginPacienteActivity.class);
                startActivity(passDialogIntent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs before onCreate, so the saved language applies to every string this screen loads.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = updateBaseContextLocale(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * Reads the stored language code. If it is non-empty, it becomes the default locale and is
     * applied to the resources; otherwise the original context is returned unchanged. For example,
     * a stored "es" yields a context whose resources resolve Spanish strings.
     */
    private Context updateBaseContextLocale(Context context) {
        sharedPreferencesManager = SharedPreferencesManagerImpl.getInstance();
        sharedPreferencesManager.init(context);
        String language = sharedPreferencesManager.getIdioma();
        Locale locale = new Locale(language);


        if (language != null && !language.isEmpty()) {

            Locale.setDefault(locale);

            // Android N and later get a new configuration context; older versions update the
            // existing resources in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return updateResourcesLocale(context, locale);
            }

            return updateResourcesLocaleLegacy(context, locale);
        } else
            return context;
    }

    /**
     * Sets the locale on the resources' configuration and returns a context created from it, which
     * attachBaseContext passes to the superclass.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Pre-N path: changes the resources configuration directly and returns the same context.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

}
