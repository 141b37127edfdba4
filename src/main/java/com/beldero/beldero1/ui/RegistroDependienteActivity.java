/*
 * Collects a dependent's name, surname, birth date, gender and relationship, validates them, and
 * sends them to the server on a background task. The birth date, gender and relationship fields
 * take no typing; each opens a dialog instead. These fields chain by focus: a chosen date moves
 * focus to gender, and a chosen gender moves it to relationship. The extras and stored values read
 * in onCreate travel to addDependent and decide the next screen. The task also builds a
 * PatientService from the same values and completes it with the server's patient id before handing
 * it on.
 */
package com.beldero.beldero1.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.date.DatePickerDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.DependentRegister;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Registers a dependent of the logged-in user (the activity form of RegistroDependienteFragment).
 * Afterwards an appointment goes on to ProgramarCitaActivity for the new dependent; any other
 * service goes back to Home, which starts it for the new dependent.
 */
public class RegistroDependienteActivity extends KioskModeBaseActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Tag the date picker is shown under, and under which onCreate finds it again after
     * recreation.
     */
    public static final String DATEPICKER_TAG = "datepicker";

    @BindView(R.id.btn_registro) Button buttonRegistro;
    @BindView(R.id.close_arrow) ImageView closeArrow;
    @BindView(R.id.textInputNombre) TextInputLayout nombreInput;
    @BindView(R.id.editTextNombre) AutoCompleteTextView editTextNombre;
    @BindView(R.id.textInputApellido) TextInputLayout apellidoInput;
    @BindView(R.id.editTextApellido) AutoCompleteTextView editTextApellido;
    @BindView(R.id.textInputFechaNacimiento) TextInputLayout fechaNacimientoInput;
    @BindView(R.id.editTextFechaNacimiento) AutoCompleteTextView editTextFechaNacimiento;
    @BindView(R.id.textInputGenero) TextInputLayout generoInput;
    @BindView(R.id.editTextGenero) AutoCompleteTextView editTextGenero;
    @BindView(R.id.textInputParentesco) TextInputLayout parentescoInput;
    @BindView(R.id.editTextParentesco) AutoCompleteTextView editTextParentesco;

    /**
     * From the "specialty" extra and may be null; it is passed on to the next screen unchanged.
     */
    String especialidad;
    /** From the caller's "tipoCita", or, for SpecialtyActivity, from "irProgramarCita". */
    HomeActivity.TipoCita tipoCita;
    /**
     * Chooses where the close arrow leads: SpecialtyActivity when true, HomeActivity otherwise.
     */
    boolean fromListaEspecialidades;
    /**
     * Read from sharePref in onCreate and sent unchanged with addDependent.
     */
    String local, recordtype, dominioMedipunto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registro_dependiente_activity);
        ButterKnife.bind(this);
        especialidad = getIntent().getStringExtra("specialty");
        fromListaEspecialidades = getIntent().getBooleanExtra("fromListaEspecialidades", false);
        // With no "tipoCita" extra, "irProgramarCita" true gives APPOINTMENT and anything else
        // gives VIDEOCONFERENCE; a "tipoCita" that names no constant makes valueOf throw.
        tipoCita = getIntent().hasExtra("tipoCita") ? HomeActivity.TipoCita.valueOf(getIntent().getStringExtra("tipoCita"))
                : getIntent().getBooleanExtra("irProgramarCita", false) ? HomeActivity.TipoCita.APPOINTMENT : HomeActivity.TipoCita.VIDEOCONFERENCE;
        local = sharePref.getString("nombreMedipunto", "");
        recordtype = sharePref.getString("recordTypeMedipunto", "");
        dominioMedipunto = sharePref.getString("dominioServicio", "");

        // After recreation the restored picker reports to this activity again.
        DatePickerDialog dialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
        // This is null on a first start, when no picker exists yet.
        if (dialog != null)
            dialog.setOnDateSetListener(this);
        LogManager.Logger.sendLogScreen("RegistroDependiente");
        // The listeners must be set before focus moves.
        InitControls();
        // The name is a plain text field, so starting focus here opens no picker.
        editTextNombre.requestFocus();
    }

    private void InitControls() {
        // Supplies the current day, month and year for the picker's start and range.
        final Calendar calendar = Calendar.getInstance();
        // The picker opens on the current day and month, but in 1995, over the last hundred years.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, 1995, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        // The range runs from the current year minus 100 up to the current year.
        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
        datePickerDialog.setCloseOnSingleTapDay(false);
        // Loaded once; both selector dialogs reuse these arrays each time they open.
        final String[] sexoPersona = getResources().getStringArray(R.array.sexos);
        final String[] parentescos = getResources().getStringArray(R.array.parentesco);

        // Each picker field opens its picker on a click and when it gets focus; the fields take no
        // typing.
        onClickOrFocus(editTextFechaNacimiento, new Runnable() {
            @Override
            public void run() {
                datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
            }
        });
        onClickOrFocus(editTextGenero, new Runnable() {
            @Override
            public void run() {
                ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(RegistroDependienteActivity.this, getString(R.string.genero), sexoPersona);
                listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String sexo) {
                        editTextGenero.setText(sexo);
                        // Focus moves on, which opens the relationship selector.
                        editTextParentesco.requestFocus();
                    }
                });
                listSelectorDialog.show(getFragmentManager(), "genero");
            }
        });
        onClickOrFocus(editTextParentesco, new Runnable() {
            @Override
            public void run() {
                ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(RegistroDependienteActivity.this, getString(R.string.parentesco), parentescos);
                listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String parentesco) {
                        editTextParentesco.setText(parentesco);
                    }
                });
                listSelectorDialog.show(getFragmentManager(), "genero");
            }
        });
        // The button only validates and starts the task; all navigation waits for onPostExecute.
        buttonRegistro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registrarDependientes();
            }
        });
        // The callers finished, so closing goes back to the screen that opened this one.
        closeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), fromListaEspecialidades ? SpecialtyActivity.class : HomeActivity.class));
                finish();
            }
        });
    }

    /**
     * Removing the key listener stops typing. The click handler covers a field that already has
     * focus, where a tap brings no focus change.
     */
    private void onClickOrFocus(AutoCompleteTextView field, final Runnable picker) {
        field.setKeyListener(null);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.run();
            }
        });
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus opens the picker; losing it does nothing.
                if (hasFocus)
                    picker.run();
            }
        });
    }

    public void registrarDependientes() {
        // When validation fails, nothing is sent and the field errors stay shown.
        if (validarCampos()) {
            // The order (name, surname, birth date, relationship, gender) is the one doInBackground
            // reads.
            new RegistroAsyncTask().execute(editTextNombre.getText().toString(), editTextApellido.getText().toString(),
                    editTextFechaNacimiento.getText().toString(), editTextParentesco.getText().toString(), editTextGenero.getText().toString());
        }
    }

    /**
     * Each empty or too-long field shows its own error; the name checks come last so focus ends
     * on the name.
     */
    boolean validarCampos() {
        boolean errores = false;
        // These fields get only an error, not focus, because focus on a picker field would open
        // its picker.
        for (AutoCompleteTextView campo : new AutoCompleteTextView[]{editTextParentesco, editTextGenero, editTextFechaNacimiento}) {
            if (campo.getText().length() == 0) {
                campo.setError(getText(R.string.datosIncompletos));
                errores = true;
            }
        }
        // The empty check and the length check below can't both hold, so at most one error message
        // lands on the surname.
        if (editTextApellido.getText().length() == 0) {
            editTextApellido.setError(getText(R.string.datosIncompletos));
            editTextApellido.requestFocus();
            errores = true;
        }
        // Surnames and names longer than 30 characters are rejected.
        if (editTextApellido.getText().length() > 30) {
            editTextApellido.requestFocus();
            editTextApellido.setError(getText(R.string.menoscaracteresapellido));
            errores = true;
        }
        if (editTextNombre.getText().length() > 30) {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.menoscaracteresnombre));
            errores = true;
        }
        if (editTextNombre.getText().length() == 0) {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.datosIncompletos));
            errores = true;
        }
        // Returns true only when no check set an error.
        return !errores;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        // Zero-based month: day 5 of month index 2 in 2010 is written "5/3/2010".
        editTextFechaNacimiento.setText(String.format("%d/%d/%d", day, month + 1, year));
        // Focus moves on, which opens the gender selector.
        editTextGenero.requestFocus();
    }

    /**
     * Its fields are set up on the UI thread when the task is created. doInBackground fills them,
     * and onPostExecute reads them back on the UI thread.
     */
    public class RegistroAsyncTask extends AsyncTask<String, Void, Void> {
        /**
         * Starts as an empty result, so the catch block has an object to mark as failed even when
         * addDependent never returned.
         */
        ResultData<DependentRegister> resultData = new ResultData<>();
        ProgressDialog progress = new ProgressDialog(RegistroDependienteActivity.this);
        PatientService pacienteCreado;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            // Any exception is logged and turned into a failed status, so onPostExecute shows the
            // error dialog instead of crashing.
            try {
                // Index 2 is the birth-date text in the order registrarDependientes passes.
                Date fechaNac = convertirFecha(params[2]);
                // Filled locally and handed on once the server returns the new patient id.
                pacienteCreado = new PatientService();
                pacienteCreado.Nombre = params[0];
                pacienteCreado.Apellido = params[1];
                pacienteCreado.Nombre_Completo = String.format("%s %s", params[0], params[1]);
                pacienteCreado.Fecha_de_Nacimiento = fechaNac;
                pacienteCreado.Sexo = params[4];
                pacienteCreado.EsDependiente = true;
                pacienteCreado.Tipo_Relacion = params[3];
                // The country is taken from the logged-in user, not from the form.
                pacienteCreado.Pais_Residencia = LoginInfoApp.getInstance().getLoginInfo().pais;

                // Replaces the initial empty result with the server's answer.
                resultData = VCHISuite.UserSuite.addDependent(params[0], params[1], fechaNac, params[3], params[4], local, recordtype, dominioMedipunto);
            } catch (Exception e) {
                LogManager.Logger.logError("RegistroDependiente", e);
                resultData.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progress.dismiss();
            // On success, the server's data supplies both the new patient id and the permission
            // flag.
            if (resultData.isOk()) {
                LoginInfo tempLoginInfo = LoginInfoApp.getInstance().getLoginInfo();
                // Later screens read whether one more dependent may be registered.
                tempLoginInfo.PermitirRegistrarOtroDependiente = resultData.getData().PermitirRegistrarOtroDependiente;
                LoginInfoApp.getInstance().setLoginInfo(tempLoginInfo);
                // Only now does the locally built patient carry the id the server assigned.
                pacienteCreado.Paciente_Id = resultData.getData().idPaciente;
                Toast.makeText(getApplicationContext(), getString(R.string.dependienteregistrado), Toast.LENGTH_LONG).show();
                Intent intent;
                // An appointment needs only the new id. Every other service passes the whole
                // patient object plus the service name.
                if (tipoCita == HomeActivity.TipoCita.APPOINTMENT) {
                    intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                    intent.putExtra("specialty", especialidad);
                    intent.putExtra("idDependiente", pacienteCreado.Paciente_Id);
                } else {
                    intent = new Intent(getApplicationContext(), HomeActivity.class);
                    // The same patient goes under both keys.
                    intent.putExtra("pacienteACita", pacienteCreado);
                    intent.putExtra("dependienteNuevo", pacienteCreado);
                    // Sent as the constant's name, the same form that onCreate reads back with
                    // valueOf.
                    intent.putExtra("tiposervicio", tipoCita.name());
                    // The specialty goes along only when one came in.
                    if (especialidad != null)
                        intent.putExtra("paraEspecialidad", especialidad);
                }
                startActivity(intent);
                finish();
            } else {
                // The dialog shows the result's message, which comes from the server or from
                // whatever the failed result holds.
                DialogInformation dialog = new DialogInformation().newInstance();
                dialog.setTitulo(getString(R.string.labelaviso));
                dialog.setContent(resultData.getMessage());
                dialog.show(getFragmentManager(), "info");
            }
        }

        /**
         * Reads what onDateSet writes ("5/3/2010"); unparsable text gives the current moment.
         */
        private Date convertirFecha(String fechaNacimiento) {
            Date fechaConvertida = new Date();
            try {
                // When parsing, the count of pattern letters doesn't fix the digit count, so a
                // one-digit day as written by onDateSet is read, e.g. "5/3/…" as day 5 of the
                // third month.
                fechaConvertida = new SimpleDateFormat("dd/M/yyyy").parse(fechaNacimiento);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return fechaConvertida;
        }
    }
}
