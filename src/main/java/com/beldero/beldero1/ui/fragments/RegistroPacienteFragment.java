/*
 * Registers a new patient account from a form, in two background steps. Creating the view starts
 * PaisesAsyncTask, which loads the country list. Only when that load succeeds does its
 * onPostExecute call InitControls, which binds the fields and wires the sex and country pickers,
 * so every field reference stays null until then. Submission comes from a non-home menu item or
 * from the keyboard's done action on the confirmation field, and goes through registarUsuario.
 * There validarCampos marks bad fields, llenarData copies the form into the fragment's fields, and
 * RegistroAsyncTask sends them to VCHISuite.AutenticationSuite.insertPatient. On success the user
 * goes to the terms screen or to MainFragment; on failure a DialogInformation shows the returned
 * message.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.beldero.beldero1.ui.TerminosActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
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

/**
 * Fragmento para registro del Paciente
 */
public class RegistroPacienteFragment extends Fragment {
    /**
     * Last notice dialog opened by mostrarMensaje; onPause dismisses it if set.
     */
    public DialogInformation info;
    View fragmentView;
    Context context;
    /**
     * Options for the sex picker, loaded from R.array.sexos in InitControls.
     */
    String[] sexoPersona;
    /**
     * Country names taken from PaisesAsyncTask and sorted in InitControls; both country picker
     * listeners show this array.
     */
    String[] paises;
    /**
     * Form values are copied here by llenarData and passed to RegistroAsyncTask; after a failed
     * registration vaciarData blanks all of them except password.
     */
    String nombre;
    String apellido;
    String email;
    String sexo;
    String pais;
    /**
     * Holds the VCHISuite.SHA.hash256 result of the typed password, not the typed text.
     */
    String password;
    String password2;
    private String labelCedula;
    /**
     * Created by each RegistroAsyncTask run and dismissed in its onPostExecute or in onPause.
     */
    public ProgressDialog progressDialog;
    //region Controls
    MaterialEditText editTextNombre;
    MaterialEditText editTextApellido;
    MaterialEditText editTextSexo;
    MaterialEditText editTextClave;
    MaterialEditText editTextConfirmarClave;
    MaterialEditText editTextPais;
    MaterialEditText editTextEmailPaciente;
    //endregion
    PaisesAsyncTask consultaPaisesAsyncTask;
    /**
     * Latest registration task; registarUsuario cancels it if it is still running before starting
     * another.
     */
    RegistroAsyncTask registrar;

    public RegistroPacienteFragment() {
        // Constructor vacío requerido
    }

    /**
     * The cast requires the host to be a PlantillaActivity, otherwise it throws
     * ClassCastException. The application context kept here is what iniciarTerminos builds its
     * Intent from and what the country focus listener reads its title from.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((PlantillaActivity) getActivity()).setActionBar(this.getString(R.string.labeltituloregistro), true);
        context = getActivity().getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogManager.Logger.sendLogScreen("RegistroPaciente");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    //region Override Methods

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only inflates the layout; InitControls binds the controls once the country list arrives.
        fragmentView = inflater.inflate(R.layout.registropaciente,
                container, false);
        setHasOptionsMenu(true);
        consultaPaisesAsyncTask = new RegistroPacienteFragment.PaisesAsyncTask();
        // Each view creation starts a fresh country load, and with it a progress dialog.
        consultaPaisesAsyncTask.execute();

        return fragmentView;
    }

    //endregion

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menuactionregistro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ((PlantillaActivity) getActivity()).ocultarTeclado(null, editTextConfirmarClave);

        // Home goes back to LoginPacienteFragment; every other item submits the form.
        switch (item.getItemId()) {
            case android.R.id.home:
                ((PlantillaActivity) getActivity()).replaceFragment(new LoginPacienteFragment());
                return (true);
            default:
                registarUsuario();
                return (true);
        }
    }

    /**
     * Shared by the menu and the keyboard done action. It validates the form, copies it into the
     * fields, then starts a registration task; invalid input only leaves error marks on the fields
     * and sends nothing.
     */
    private void registarUsuario() {
        ((PlantillaActivity) getActivity()).ocultarTeclado(null, editTextConfirmarClave);

        if (validarCampos()) {
            llenarData();

            // An unfinished earlier task is cancelled, and AsyncTask then skips its onPostExecute,
            // so only the newest request drives the dialogs and navigation.
            if (registrar != null)
                if (registrar.getStatus() != AsyncTask.Status.FINISHED) {
                    registrar.cancel(true);
                }

            registrar = new RegistroPacienteFragment.RegistroAsyncTask();
            // The argument order must match the params indices read in
            // RegistroAsyncTask.doInBackground: name, surname, sex, country, email, password.
            registrar.execute(nombre, apellido, sexo, pais, email, password);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both dialogs may still be null if none was ever opened, hence the checks.
        if (progressDialog != null)
            progressDialog.dismiss();
        if (info != null)
            info.dismiss();
    }

    /**
     * Called only from PaisesAsyncTask.onPostExecute after a successful load, so the country array
     * is set by then; it binds every form field and installs the pickers and the done action.
     */
    public void InitControls() {
        sexoPersona = getResources().getStringArray(R.array.sexos);
        paises = consultaPaisesAsyncTask.getPaises();
        // Sorts the task's own copy in place, so getPaises returns the sorted order afterwards
        // too.
        Arrays.sort(paises);
        editTextNombre = fragmentView.findViewById(R.id.nombrePaciente);
        editTextApellido = fragmentView.findViewById(R.id.apellido);
        Bundle b = new Bundle();
        editTextSexo = fragmentView.findViewById(R.id.sexo);
        // Sex and country each open a ListSelectorDialog both on click and on gaining focus, so
        // moving into the field also opens the picker; the chosen item is written back as the
        // field's text.
        editTextSexo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListSelectorDialog newFragment = ListSelectorDialog.newInstance(getActivity(), getString(R.string.genero), RegistroPacienteFragment.this.sexoPersona);
                newFragment.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String itemSelected) {
                        editTextSexo.setText(itemSelected);
                    }
                });
                newFragment.show(getFragmentManager(), "genero");
            }
        });
        editTextSexo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {

                    ListSelectorDialog newFragment = ListSelectorDialog.newInstance(getActivity(), getString(R.string.genero), RegistroPacienteFragment.this.sexoPersona);
                    newFragment.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String itemSelected) {
                            editTextSexo.setText(itemSelected);
                        }
                    });
                    newFragment.show(getFragmentManager(), "genero");

                }
            }
        });

        editTextPais = fragmentView.findViewById(R.id.pais);
        editTextPais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListSelectorDialog newFragment = ListSelectorDialog.newInstance(getActivity
                        (), getString(R.string.pais), RegistroPacienteFragment.this.paises);
                newFragment.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String itemSelected) {
                        editTextPais.setText(itemSelected);
                    }
                });
                newFragment.show(getFragmentManager(), "pais");
            }
        });
        editTextPais.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ListSelectorDialog newFragment = ListSelectorDialog.newInstance(getActivity(), context.getString(R.string.pais), RegistroPacienteFragment.this.paises);
                    newFragment.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String itemSelected) {
                            editTextPais.setText(itemSelected);
                        }
                    });
                    newFragment.show(getFragmentManager(), "pais");
                }
            }
        });

        editTextEmailPaciente = fragmentView.findViewById(R.id.email);

        // Both password fields get the Roboto Light font from the assets folder.
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");

        editTextClave = fragmentView.findViewById(R.id.clave);
        editTextConfirmarClave = fragmentView.findViewById(R.id.confirmarClave);

        editTextClave.setTypeface(tf);
        editTextConfirmarClave.setTypeface(tf);

        // Done on the confirmation field submits the form. Returning true for every action
        // consumes it, so the keyboard's default handling never runs for this field.
        editTextConfirmarClave.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registarUsuario();
                }
                return true;
            }
        });
        // Initial focus goes to the name field.
        editTextNombre.requestFocus();

    }

    /**
     * Runs every check without stopping, so each invalid field shows its error at once, and
     * returns true only if none failed. Focus ends on the last failing field that requests it;
     * checks run from confirmation up to name, so a bad name takes focus over everything else.
     * Country and sex never request focus, because focusing them opens a picker. Example: password
     * "abc" with confirmation "abc" passes the match check but fails the length check, so the
     * password field gets the too-short error.
     */
    boolean validarCampos() {
        boolean exception = false;

        // contentEquals compares the two texts exactly, including case and spaces.
        if (!editTextClave.getText().toString().contentEquals(editTextConfirmarClave.getText().toString())) {
            editTextConfirmarClave.requestFocus();
            editTextConfirmarClave.setError(getText(R.string.clavesnocoinciden));
            exception = true;
        }

        // An empty confirmation gets the same mismatch message even when the password is also
        // empty.
        if (editTextConfirmarClave.getText().length() == 0) {
            editTextConfirmarClave.requestFocus();
            editTextConfirmarClave.setError(getText(R.string.clavesnocoinciden));
            exception = true;
        }

        // Accepted password length is 6 to 20 characters, both inclusive: 5 fails here and 21
        // fails the next check.
        if (editTextClave.getText().length() < 6) {
            editTextClave.requestFocus();
            editTextClave.setError(getText(R.string.contraseñacorta));
            exception = true;
        }
        if (editTextClave.getText().length() > 20) {
            editTextClave.requestFocus();
            editTextClave.setError(getText(R.string.contraseñalarga));
            exception = true;
        }
        if (!Texts.Email.isValid(editTextEmailPaciente.getText().toString())) {
            editTextEmailPaciente.requestFocus();
            editTextEmailPaciente.setError(getText(R.string.correoincorrecto));
            exception = true;
        }
        // An empty email has already failed the format check above; this later setError replaces
        // that message with the incomplete-data one.
        if (editTextEmailPaciente.getText().length() == 0) {
            editTextEmailPaciente.requestFocus();
            editTextEmailPaciente.setError(getText(R.string.datosIncompletos));
            exception = true;
        }
        if (editTextPais.getText().length() == 0) {
            editTextPais.setError(getText(R.string.datosIncompletos));
            exception = true;
        }
        if (editTextSexo.getText().length() == 0) {
            editTextSexo.setError(getText(R.string.datosIncompletos));
            exception = true;
        }
        if (editTextApellido.getText().length() == 0) {
            editTextApellido.requestFocus();
            editTextApellido.setError(getText(R.string.datosIncompletos));
            exception = true;
        }
        // Surname and name each allow 1 to 30 characters.
        if (editTextApellido.getText().length() > 30) {
            editTextApellido.requestFocus();
            editTextApellido.setError(getText(R.string.menoscaracteresapellido));
            exception = true;
        }
        if (editTextNombre.getText().length() == 0) {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.datosIncompletos));
            exception = true;
        }
        if (editTextNombre.getText().length() > 30) {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.menoscaracteresnombre));
            exception = true;
        }
        return !exception;
    }

    /**
     * Copies the current form after validation; the password is stored only as its hash256 value.
     */
    public void llenarData() {
        nombre = editTextNombre.getText().toString();
        apellido = editTextApellido.getText().toString();
        email = editTextEmailPaciente.getText().toString();
        password = VCHISuite.SHA.hash256(editTextClave.getText().toString());
        sexo = editTextSexo.getText().toString();
        pais = editTextPais.getText().toString();
    }


    /**
     * Clears the copied values after a failed registration. The text fields keep their contents,
     * so the user can correct them and resubmit.
     */
    public void vaciarData() {
        nombre = "";
        apellido = "";
        email = "";
        sexo = "";
        pais = "";
    }

    /**
     * Opens TerminosActivity with NEW_TASK and CLEAR_TOP; the application context in use requires
     * the NEW_TASK flag to start an activity.
     */
    public void iniciarTerminos(TerminosUsoFragment terminosUsoFragment) {
        Intent i = new Intent(context, TerminosActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * Shows mensaje in a notice dialog and keeps it in info so onPause can dismiss it.
     */
    public void mostrarMensaje(String mensaje) {
        info = new DialogInformation().newInstance();
        info.setTitulo(getString(R.string.labelaviso));
        info.setContent(mensaje);
        info.show(getFragmentManager(), "info");
    }

    /**
     * Loads the country list off the main thread while a progress dialog shows. On success it
     * hands a copy to the fragment through InitControls; on failure it shows the message and
     * returns to the login screen.
     */
    public class PaisesAsyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progress;
        String[] paises;
        String[] data;
        RegistroPacienteFragment registro;
        ResultData<String[]> result = new ResultData<>();
        private Context context;

        public PaisesAsyncTask() {
            super();
            // Built with getActivity(), so the task must be created while the fragment is
            // attached, as onCreateView does.
            progress = new ProgressDialog(getActivity());
        }

        @Override
        protected void onPreExecute() {
            this.progress.setMessage(getString(R.string.espere));
            if (progress != null) {
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // On an exception, result keeps the empty ResultData it was initialised with, and
                // onPostExecute decides from its isOk.
                result = ListData.CountryData.getCountryList();

            } catch (Exception e) {
                LogManager.Logger.logError("PaisesAsyncTask", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            progress.dismiss();
            if (result.isOk()) {
                data = result.getData();
                paises = new String[data.length];
                // Copies the data so sorting in InitControls reorders only this copy, not the
                // array held by result.
                System.arraycopy(data, 0, paises, 0, data.length);
                RegistroPacienteFragment.this.InitControls();
            } else {
                DialogInformation information = new DialogInformation().newInstance();
                information.setContent(result.getMessage());
                information.setTitulo(getString(R.string.labelaviso));
                information.show(getFragmentManager(), "Info");
                // The replacement is posted to run after the current main-thread message, once the
                // dialog has been shown; the Handler binds to the main looper because
                // onPostExecute runs there.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((PlantillaActivity)getActivity()).replaceFragment(new LoginPacienteFragment());
                    }
                });
            }
        }

        public String[] getPaises() {
            return paises;
        }
    }

    /**
     * Sends the registration on a background thread. Its fields take the params copied from the
     * fragment at execute time, so edits to the form after submitting don't change the request.
     */
    public class RegistroAsyncTask extends AsyncTask<String, Void, Void> {

        String nombre;
        String apellido;
        String email;
        String sexo;
        String pais;
        String password;
        ResultData<LoginInfo> resultData;
        Exception exception;

        @Override
        protected void onPreExecute() {
            // Stored in the fragment's field so onPause can dismiss it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.espere));
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Preparar parametros

            try {
                nombre = params[0];
                apellido = params[1];
                sexo = params[2];
                pais = params[3];
                email = params[4];
                password = params[5];

                // insertPatient takes email and password before sex and country, unlike the params
                // order; the five trailing arguments are passed as empty strings.
                resultData = VCHISuite.AutenticationSuite.insertPatient(nombre, apellido, email, password, sexo, pais, "","","","","");
            } catch (Exception e) {
                exception = e;
                LogManager.Logger.logError("Registro", e);
                // Ensures onPostExecute always has a ResultData to test, marked failed, even when
                // the call threw before assigning one.
                if (resultData == null) {
                    resultData = new ResultData<>();
                }
                resultData.status = "failed";

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void resultado) {
            if (resultData.isOk()) {
                SettingApp settingApp = new SettingApp();
                // Remembers the email as the last user, read from the field rather than from the
                // task's copy.
                settingApp.storeLastUser(editTextEmailPaciente.getText().toString());

                progressDialog.dismiss();
                processUser();
            } else {
                progressDialog.dismiss();
                vaciarData();
                mostrarMensaje(resultData.getMessage());
            }
        }

        /**
         * Parses day/month/year text; if parsing fails the current time is returned instead.
         */
        private Date convertirFecha(String fecha) {
            String patron = "dd/M/yyyy";
            SimpleDateFormat formatoFecha = new SimpleDateFormat(patron);
            Date fechaDate = new Date();
            try {
                fechaDate = formatoFecha.parse(fecha);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return fechaDate;
        }

        /**
         * Routes from the shared LoginInfoApp state: users who have not accepted the terms go to
         * TerminosActivity, all others to MainFragment.
         */
        private void processUser() {
            LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();
            if (!loginInfo.aceptoTerminos)
                iniciarTerminos(new TerminosUsoFragment());
            else
                ((PlantillaActivity) getActivity()).replaceFragment(new MainFragment());
        }

    }
}
