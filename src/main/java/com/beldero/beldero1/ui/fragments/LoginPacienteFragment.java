/*
 * Runs the patient login screen: it reads a stored place name and record type, pre-fills the last
 * remembered user, validates the form and logs in on a background AsyncTask. iniciarSesion hides
 * the keyboard, checks validateControls and starts LoginPacienteTask, which hashes the password
 * and calls VCHISuite.AutenticationSuite.login. On success the user is registered with Helpshift,
 * the remembered user is stored or cleared according to the switch, and processUser picks the next
 * fragment. On failure a DialogInformation shows the server message. progressDialog and info are
 * fields so that onPause can dismiss whichever is open.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.helpshift.Core;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.beldero.beldero1.ui.RecuperarClaveActivity;
import com.beldero.beldero1.ui.RegistroActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.validators.Texts;

import materialdesign.views.ButtonFlat;
import materialdesign.views.ButtonRectangle;
import materialdesign.views.Switch;

public class LoginPacienteFragment extends Fragment {

    View fragmentView;

    MaterialEditText usernameEditText;
    MaterialEditText passwordEditText;
    ButtonRectangle loginButton;
    Switch rememberUsernameSwitch;


    ButtonFlat recuperarClaveButton;
    ButtonFlat registrarPacienteButton;

    /**
     * Holds the hashed password, which doInBackground writes and onPostExecute reads and hands to
     * processUser.
     */
    String password;

    private SharedPreferences sharedPrefMedipunto;
    /**
     * Both default to "" when their preference keys are missing, and both are passed unchanged to
     * login.
     */
    private String local = "";
    private String recordtype = "";
    private boolean mostrarMensaje;
    private String menssaje;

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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Sets the global context before onCreate runs, because onCreate prefers it over the
        // activity when choosing localContext.
        AppGlobal.setAppContext(getActivity().getApplicationContext());
    }

    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";

    SettingApp settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingApp();
        // Keeps this instance across configuration changes, so settings, local and recordtype
        // survive without onCreate running again.
        setRetainInstance(true);

        if (AppGlobal.getAppContext() != null) {
            localContext = AppGlobal.getAppContext();
        } else {
            localContext = getActivity();
        }

        sharedPrefMedipunto = localContext.getSharedPreferences(MY_PREFERENCES_MEDIPUNTO,
                Context.MODE_PRIVATE);

        local = sharedPrefMedipunto.getString("nombreMedipunto", "");
        recordtype = sharedPrefMedipunto.getString("recordTypeMedipunto", "");

        LogManager.Logger.sendLogScreen("Login");
    }


    @Override
    public void onResume() {
        // Every return to this screen first closes any open login session, then refills the
        // username: the stored last user when one exists, otherwise an empty username and
        // password.
        VCHISuite.AutenticationSuite.closeLoginSession();
        if (usernameEditText != null && !settings.getLastUser().isEmpty()) {
            usernameEditText.setText(settings.getLastUser());
        } else {

            usernameEditText.setText("");
            limpiarCampos();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the progress and message dialogs so neither stays up once the fragment leaves
        // the foreground.
        if (progressDialog != null)
            progressDialog.dismiss();

        if (info != null)
            info.dismiss();
    }
    public ProgressDialog progressDialog;
    public Context localContext;
    public DialogInformation info;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.loginpaciente, container, false);
        InitControls();

        return fragmentView;
    }

    private void InitControls() {

        ((PlantillaActivity)getActivity()).setActionBar("", false);
        // Roboto-Light is applied only to the password field.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");

        usernameEditText = (MaterialEditText) fragmentView.findViewById(R.id.usernameEditText);
        passwordEditText = (MaterialEditText) fragmentView.findViewById(R.id.claveEditText);
        passwordEditText.setTypeface(tf);

        rememberUsernameSwitch = (Switch) fragmentView.findViewById(R.id.recordarUsuarioSwitch);

        loginButton = (ButtonRectangle) fragmentView.findViewById(R.id.loginButton);
        recuperarClaveButton = (ButtonFlat) fragmentView.findViewById(R.id.botonRecuperarClave);
        registrarPacienteButton = (ButtonFlat) fragmentView.findViewById(R.id.botonRegistro);

        // Remembering is on by default, so a successful login stores the username unless the user
        // turns the switch off.
        rememberUsernameSwitch.setChecked(true);

        usernameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Typing "versionapp" in the username field shows the app version
                String currentText = s.toString();
                // Exact, case-sensitive match on the whole field; the text is not cleared
                // afterwards.
                if (currentText.equals("versionapp"))
                    showAppVersion();

            }
        });


        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true for every action, so the keyboard's own handling is always
                // consumed; only IME_ACTION_DONE starts a login.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    iniciarSesion();
                }
                return true;
            }
        });

        loginButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarSesion();
            }
        });

        recuperarClaveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RecuperarClaveActivity.class);
                startActivity(intent);
            }
        });


        registrarPacienteButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RegistroActivity.class);
                startActivity(intent);
            }
        });


        // An empty stored user counts as none, which matches storeLastUser("") being called when
        // remembering is off.
        String lastUser = settings.getLastUser();

        if (lastUser != null && !lastUser.isEmpty()) {
            usernameEditText.setText(settings.getLastUser());
        }
    }

    /**
     * Runs its checks in order: password empty, username empty, then email format. Each failure
     * requests focus and sets its error, so when the username fails, focus ends on the username
     * even if the password also failed. Returns true only when no check failed.
     */
    boolean validateControls() {

        boolean error = false;

        if (passwordEditText.getText().length() == 0) {
            passwordEditText.requestFocus();
            passwordEditText.setError(getText(R.string.datosIncompletos));
            error = true;
        }

        if (usernameEditText.getText().length() == 0) {
            usernameEditText.requestFocus();
            usernameEditText.setError(getText(R.string.datosIncompletos));
            error = true;
        }

        if (!Texts.Email.isValid(usernameEditText.getText().toString())) {
            usernameEditText.requestFocus();
            usernameEditText.setError(getText(R.string.correoincorrecto));
            error = true;
        }
        return !error;
    }

    private void iniciarSesion() {

        ((PlantillaActivity) getActivity()).ocultarTeclado(passwordEditText, null);
        if (validateControls()) {
            new LoginPacienteTask().execute();
        }
    }


    private void processUser(String clave) {
        // Terms acceptance is checked first, then the forced password change, which receives the
        // hashed clave; only a user who passes both checks goes to MainFragment.
        if (!LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos) {
            ((PlantillaActivity) getActivity()).replaceFragment(new TerminosUsoFragment());
        } else if (LoginInfoApp.getInstance().getLoginInfo().changePassword) {
            ((PlantillaActivity) getActivity()).replaceFragment(new CambioClaveFragment().newInstance(clave));
        } else {
            ((PlantillaActivity) getActivity()).replaceFragment(new MainFragment());
        }
    }

    private void limpiarCampos() {
        passwordEditText.setText("");
    }

    /**
     * Shows the package name, versionCode and versionName in a long toast; a lookup failure is
     * only printed to standard output.
     */
    private void showAppVersion() {
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            Toast.makeText(getActivity(), "PackageName = " + pInfo.packageName + "\nVersionCode = "
                    + pInfo.versionCode + "\nVersionName = " + pInfo.versionName, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            System.out.println(" Exception in onCreate() : e = " + e);
        }
    }


    class LoginPacienteTask extends AsyncTask<Void, Void, Void> {

        private ResultData<LoginInfo> resultData;

        public LoginPacienteTask() {
            // Created in the constructor and stored in the fragment's field, so onPause can
            // dismiss it while the task is still running.
            progressDialog = new ProgressDialog(fragmentView.getContext());
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String usuario = usernameEditText.getText().toString();
                // The typed password is hashed before the call, and only the hash is sent and kept
                // in password.
                password = VCHISuite.SHA.hash256(passwordEditText.getText().toString());
                boolean remember = rememberUsernameSwitch.isChecked();

                // The remember flag, local and recordtype are sent along with the user; the last
                // two arguments are fixed as "" and false.
                resultData = VCHISuite.AutenticationSuite.login(usuario,
                        password,
                        remember,
                        local,
                        recordtype,
                        "",
                        false);

            } catch (Exception ex) {
                // Any exception is only logged, which leaves resultData null for onPostExecute.
                LogManager.Logger.logError("LoginPacienteFragment", ex);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard using the username field's window token before either outcome is
            // handled.
            imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);

            // A null result means the call threw, so the progress dialog closes and no message is
            // shown.
            if (resultData == null) {
                progressDialog.dismiss();
                return;
            }

            if (resultData.isOk()) {
                // Registers the user with Helpshift's Core using idPaciente, a display name built
                // as nombre plus a space plus apellido, and correo.
                Core.login(resultData.getData().idPaciente
                        , resultData.getData().nombre + " " + resultData.getData().apellido
                        , resultData.getData().correo
                );
                // Stores the typed username when remembering is on, and otherwise an empty string,
                // which onResume and InitControls treat as no remembered user.
                if (rememberUsernameSwitch.isChecked())
                    settings.storeLastUser(usernameEditText.getText().toString());
                else
                    settings.storeLastUser("");

                processUser(password);
                // Clears only the password after navigation starts; the username keeps its text.
                limpiarCampos();



            } else {
                progressDialog.dismiss();
                // Kept in the info field so onPause can dismiss it.
                info = new DialogInformation().newInstance();
                info.setTitulo(getString(R.string.labelaviso));
                info.setContent(resultData.getMessage());
                info.show(getFragmentManager(), "info");
            }
        }
    }

}
