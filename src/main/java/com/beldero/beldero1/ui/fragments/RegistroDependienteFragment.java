/*
 * Shows a form for registering a dependent (first name, last name, birth date, gender and
 * relationship) and sends it to the server through `VCHISuite.UserSuite.addDependent` on a
 * background task. The date field opens a date picker, and the gender and relationship fields open
 * list selectors. Choosing a value moves focus to the next field, so the pickers follow one
 * another: date, then gender, then relationship. The menu action runs `validarCampos`, which
 * checks the fields and copies their text into fields of this fragment. `RegistroAsyncTask` then
 * registers the dependent. On success it updates the shared login info and opens `HomeActivity`
 * with the new patient; on failure it shows the server message.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.date.DatePickerDialog;
import com.galviren.controls.date.DatePickerStandar;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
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

public class RegistroDependienteFragment extends Fragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Key under which the current birth-date text is passed to the standard date picker through
     * its arguments.
     */
    private final static String FECHA_NACIMIENTO_TAG = "fecha_de_nacimiento";
    /**
     * The same tag is used for both picker kinds, so `onCreate` can find an open one after the
     * fragment is recreated.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    Context context;
    /**
     * Filled by `validarCampos` on every call, whether the checks pass or not, and then passed to
     * the task.
     */
    String fechaNac,nombre,apellido,genero,parentesco;

    MainFragment pantallaInicial;
    View fragmentView;

    String [] sexoPersona, parentescos;
    MaterialEditText editTextNombre, editTextApellido, editTextFechaNacimiento, editTextGenero, editTextParentesco;
    MainFragment.TipoCita tipoServicio;


    public RegistroDependienteFragment() {
        // Required empty public constructor
    }

    /**
     * Despite its name, this creates nothing: it stores the caller and the service type on this
     * instance and returns it. These values live only in fields, not in the fragment's arguments.
     * `tipoServicio` is read in `onPostExecute` to build the intent extra, so it must be set
     * before a registration succeeds.
     */
    public RegistroDependienteFragment newInstance(MainFragment mainFragment, MainFragment.TipoCita tipocita)
    {
        pantallaInicial = mainFragment;
        tipoServicio = tipocita;
        return this;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        ((PlantillaActivity)getActivity()).setActionBar(getString(R.string.labeltituloregistrodependiente), true);
        // The application context is kept so the success Toast does not depend on the activity.
        context = AppGlobal.getAppContext();
    }

    @Override
    public void onCreate(Bundle saveInstance)
    {
        super.onCreate(saveInstance);

        // When the screen is recreated, the fragment manager can restore a date dialog that still
        // holds a listener from the old instance. Re-registering `this` lets a date chosen
        // afterwards reach `onDateSet` on the live fragment.
        if (saveInstance!=null){
            Fragment dialog = getFragmentManager().findFragmentByTag(DATEPICKER_TAG);
            if (dialog instanceof DatePickerDialog)  {
                ((DatePickerDialog) dialog).setOnDateSetListener(this);
            }
        }
        LogManager.Logger.sendLogScreen("RegistroDependiente");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        fragmentView = inflater.inflate(R.layout.registrodependiente, container, false);
        // Without this call, `onCreateOptionsMenu` would not run and the register action would
        // never appear.
        setHasOptionsMenu(true);
        // Must run before the next line, because it assigns `editTextNombre` and the other field
        // references.
        InitControls();
        editTextNombre.requestFocus();
        return fragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menuactionregistro, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        ((PlantillaActivity)getActivity()).ocultarTeclado(editTextParentesco, null);
        // The home/back arrow replaces this screen with a new `MainFragment`. Every other item, in
        // practice the register action, triggers registration. Returning `true` marks every item
        // as handled.
        if (item.getItemId() ==android.R.id.home)
        {
            ((PlantillaActivity)getActivity()).replaceFragment(new MainFragment());
        }
        else
            registrarDependientes();
        return true;
    }

    public void registrarDependientes()
    {
        ((PlantillaActivity)getActivity()).ocultarTeclado(editTextParentesco, null);
        if (validarCampos())
        {
            // The array order must match the indices read in `doInBackground`: 0 first name, 1
            // last name, 2 birth date, 3 relationship, 4 gender. Relationship comes before gender
            // here, unlike the field order on screen.
            new RegistroAsyncTask().execute(new String[] {nombre, apellido, fechaNac, parentesco, genero});
        }
    }


    private void InitControls(){
        final Calendar calendar = Calendar.getInstance();
        // The material picker starts in 1995, on today's month and day.
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, 1995, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), false);
        editTextNombre = (MaterialEditText) fragmentView.findViewById(R.id.editTextNombre);
        editTextApellido = (MaterialEditText) fragmentView.findViewById(R.id.editTextApellido);
        editTextFechaNacimiento = (MaterialEditText) fragmentView.findViewById(R.id.editTextFechaNacimiento);
        editTextGenero = (MaterialEditText) fragmentView.findViewById(R.id.editTextGenero);
        editTextParentesco = (MaterialEditText) fragmentView.findViewById(R.id.editTextParentesco);
        sexoPersona = getResources().getStringArray(R.array.sexos);
        parentescos = getResources().getStringArray(R.array.parentesco);
        // Built once with the field text at setup time. Each later open replaces its arguments
        // with the current text through `args`.
        final DatePickerStandar datePicker = new DatePickerStandar().newInstance(getActivity(),editTextFechaNacimiento.getText().toString());

        // A single `Bundle` is shared by every open of the standard picker. Each open overwrites
        // `FECHA_NACIMIENTO_TAG` before `setArguments`.
        final Bundle args = new Bundle();

        // Above KitKat the material date picker is used, otherwise the standard one
        editTextFechaNacimiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year range is recomputed on each open as the current year minus 100 up to
                // the current year. For example, a current year Y gives Y-100 to Y. Dates chosen
                // in this picker come back through `onDateSet`.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));
                    datePickerDialog.setCloseOnSingleTapDay(false);
                    datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                }else{
                    final String date = editTextFechaNacimiento.getText().toString();
                    args.putString(FECHA_NACIMIENTO_TAG, date);

                    datePicker.setArguments(args);
                    datePicker.setDatePickerDialogListener(new DatePickerStandar.DatePickerListener() {
                        @Override
                        public void dateDialogPickerDateSet(String fecha) {
                            // The standard picker writes its own formatted text straight into the
                            // field and does not move focus, unlike `onDateSet`.
                            editTextFechaNacimiento.setText(fecha);
                        }
                    });
                    datePicker.show(getFragmentManager(),DATEPICKER_TAG);
                }
            }
        });
        // Repeats the click handling when the field gains focus. That happens when `onCreateView`
        // focuses the name field and the user moves on, or when focus moves here from elsewhere.
        editTextFechaNacimiento.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        datePickerDialog.setYearRange(calendar.get(Calendar.YEAR) - 100, calendar.get(Calendar.YEAR));

                        datePickerDialog.setCloseOnSingleTapDay(false);
                        datePickerDialog.show(getFragmentManager(), DATEPICKER_TAG);
                    }else{
                        final String date = editTextFechaNacimiento.getText().toString();
                        args.putString(FECHA_NACIMIENTO_TAG,date);
                        datePicker.setArguments(args);
                        datePicker.setDatePickerDialogListener(new DatePickerStandar.DatePickerListener() {
                            @Override
                            public void dateDialogPickerDateSet(String fecha) {
                                editTextFechaNacimiento.setText(fecha);
                            }
                        });
                        datePicker.show(getFragmentManager(),DATEPICKER_TAG);
                    }
                }
            }
        });
        editTextGenero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(getActivity(), getString(R.string.genero), sexoPersona);
                listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String sexo) {
                        editTextGenero.setText(sexo);
                        // Moving focus to the relationship field fires its focus listener, which
                        // opens the relationship selector next.
                        editTextParentesco.requestFocus();
                    }
                });
                listSelectorDialog.show(getFragmentManager(),"genero");
            }
        });
        editTextGenero.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(getActivity(),getString(R.string.genero) , sexoPersona);
                    listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String sexo) {
                            editTextGenero.setText(sexo);
                            editTextParentesco.requestFocus();
                        }
                    });
                    listSelectorDialog.show(getFragmentManager(),"genero");
                }
            }
        });
        editTextParentesco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(getActivity(),getString(R.string.parentesco), parentescos);
                listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String parentesco) {
                        editTextParentesco.setText(parentesco);
                    }
                });
                listSelectorDialog.show(getFragmentManager(),"genero");
            }
        });
        editTextParentesco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(getActivity(),getString(R.string.parentesco) , parentescos);
                    listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String parentesco) {
                            editTextParentesco.setText(parentesco);
                        }
                    });
                    listSelectorDialog.show(getFragmentManager(),"genero");
                }
            }
        });
    }

    boolean validarCampos()
    {
        boolean errores=false;
        // Errors are shown on every failing field. The checks run from the last field to the
        // first, so the last `requestFocus` wins and the topmost bad name field ends up focused.
        // The relationship, gender and date checks set an error without moving focus.
        if (editTextParentesco.getText().length()==0)
        {
            editTextParentesco.setError(getText(R.string.datosIncompletos));
            errores=true;
        }
        if (editTextGenero.getText().length()==0)
        {
            editTextGenero.setError(getText(R.string.datosIncompletos));
            errores=true;
        }
        if (editTextFechaNacimiento.getText().length()==0)
        {
            editTextFechaNacimiento.setError(getText(R.string.datosIncompletos));
            errores=true;
        }
        if (editTextApellido.getText().length()==0)
        {
            editTextApellido.setError(getText(R.string.datosIncompletos));
            editTextApellido.requestFocus();
            errores=true;
        }
        // Both name fields accept at most 30 characters. For example, a 31-character last name
        // gets `menoscaracteresapellido`. An empty one gets `datosIncompletos` from the check
        // above.
        if (editTextApellido.getText().length()>30)
        {
            editTextApellido.requestFocus();
            editTextApellido.setError(getText(R.string.menoscaracteresapellido));
            errores=true;
        }
        if (editTextNombre.getText().length()>30)
        {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.menoscaracteresnombre));
            errores=true;
        }
        if (editTextNombre.getText().length()==0)
        {
            editTextNombre.requestFocus();
            editTextNombre.setError(getText(R.string.datosIncompletos));
            errores=true;
        }
        nombre= editTextNombre.getText().toString();
        apellido= editTextApellido.getText().toString();
        fechaNac= editTextFechaNacimiento.getText().toString();
        genero= editTextGenero.getText().toString();
        parentesco= editTextParentesco.getText().toString();
        // Returns true only when none of the seven checks fired.
        return (errores==false);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day)
    {
        // `month` is zero-based, so one is added. No zero padding is applied: day 5, month index
        // 2, year 1995 gives "5/3/1995". `convertirFecha` parses this with "dd/M/yyyy", and
        // `SimpleDateFormat` accepts one-digit numeric fields there.
        final String date = String.format("%d/%d/%d", day, month + 1,year);
        editTextFechaNacimiento.setText(date);
        // Focusing the gender field opens its selector, continuing the chain of pickers.
        editTextGenero.requestFocus();
    }


    /**
     * Inner (non-static) task: it reads the fragment's view, fields and lifecycle state. It must
     * be created after `onCreateView`, because the progress dialog is built from `fragmentView`
     * when the task is constructed.
     */
    public class RegistroAsyncTask extends AsyncTask<String, Void, Void>
    {
        Exception exception;
        Date fechaNac;
        String nombre, apellido, genero, parentesco;
        ResultData<DependentRegister> resultData;
        /**
         * Shown in `onPreExecute` and closed in `onPostExecute`, both on the UI thread.
         */
        ProgressDialog progress = new ProgressDialog(fragmentView.getContext());
        /**
         * Built only locally. It is not sent to the server; it becomes the intent extra on
         * success, once the returned patient id is filled in.
         */
        PatientService pacienteCreado;
        Context contexto;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progress.show();
        }

        @Override
        protected Void doInBackground(String... params)
        {
            try
            {
                nombre = params[0];
                apellido = params[1];
                // An unparseable birth date does not throw here: `convertirFecha` falls back to
                // the current date.
                fechaNac = convertirFecha(params[2]);
                parentesco = params[3];
                genero = params[4];
                pacienteCreado = new PatientService();
                pacienteCreado.Nombre = nombre;
                pacienteCreado.Apellido = apellido;
                pacienteCreado.Nombre_Completo = String.format("%s %s", nombre, apellido);
                pacienteCreado.Fecha_de_Nacimiento = fechaNac;
                pacienteCreado.Sexo = genero;
                pacienteCreado.EsDependiente = true;
                pacienteCreado.Tipo_Relacion = parentesco;
                // The residence country is taken from the logged-in user's login info, not from
                // the form.
                pacienteCreado.Pais_Residencia=LoginInfoApp.getInstance().getLoginInfo().pais;

                // The three trailing empty strings are passed as they stand.
                resultData= VCHISuite.UserSuite.addDependent(nombre, apellido, fechaNac, parentesco, genero, "", "", "");
            }
            catch (Exception e)
            {
                exception=e;
                LogManager.Logger.logError("Registro", e);
                if (resultData == null) {
                    resultData = new ResultData<>();
                }
                resultData.status="failed";
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            progress.dismiss();
            progress.hide();
            if (resultData.isOk()) {
                // The login info is updated before the `isAdded` check. The server's "may register
                // another dependent" flag is therefore stored even if the screen is gone.
                LoginInfo tempLoginInfo = LoginInfoApp.getInstance().getLoginInfo();
                tempLoginInfo.PermitirRegistrarOtroDependiente = resultData.getData().PermitirRegistrarOtroDependiente;
                LoginInfoApp.getInstance().setLoginInfo(tempLoginInfo);
                pacienteCreado.Paciente_Id = resultData.getData().idPaciente;
                // The form was left or its screen rotated while the request ran: nothing to show on.
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(context, getString(R.string.dependienteregistrado), Toast.LENGTH_LONG).show();
                Intent newIntent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                newIntent.putExtra("pacienteACita", pacienteCreado);
                // `tipoServicio` comes from `newInstance`; `name()` passes the enum constant's
                // name as a string.
                newIntent.putExtra("tiposervicio", tipoServicio.name());
                startActivity(newIntent);
            }
            else if (isAdded()) {
                final DialogInformation dialog = new DialogInformation().newInstance();
                dialog.setTitulo(getString(R.string.labelaviso));
                dialog.setContent(resultData.getMessage());
                dialog.show(getFragmentManager(), "info");
            }
        }
        private Date convertirFecha(String fechaNacimiento){
            // A new formatter is made per call, so no `SimpleDateFormat` instance is shared across
            // threads.
            SimpleDateFormat formato = new SimpleDateFormat("dd/M/yyyy");
            // Preset to the current time, which is returned when parsing fails.
            Date fechaConvertida=new Date();
            try {
                fechaConvertida = formato.parse(fechaNacimiento);
            }catch (ParseException e){
                e.printStackTrace();
            }
            return fechaConvertida;
        }
    }
}
