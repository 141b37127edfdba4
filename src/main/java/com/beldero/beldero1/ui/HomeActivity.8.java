package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.ListData;
import com.galviren.utilities.MediclicCruzBlancaValidator;
import java.util.ArrayList;

public class HomeActivity extends KioskModeBaseActivity  implements NavigationView.OnNavigationItemSelectedListener {
    public ProgressDialog progress;
    private Intent intent;
    ProgressDialog progressDialogValidAppointment; // progress dialog for appointment validation
    ArrayList<PatientService> listaDependientesFull;
    public String message;
    ProgressDialog progressDialogDepList;
    private LoginInfo loginInfo;
    private String idPaciente;
    private String idDependent;
    private boolean irProgramarCita;
    HomeActivity homeActivity;
    private Especialidad especialidadIzq;
    private Boolean datosAdicionalesCorrectos;
    
    private MediclicCruzBlancaValidator cruzBlancaValidator = new MediclicCruzBlancaValidator();
    private boolean isActivityActive = false;
    private Boolean nocobrar_forzado=false;

    /**
     * The kind of action a patient or dependent is being chosen for. It decides which flow runs
     * after selection.
     */
    public enum TipoCita{
        CHAT,
        VIDEOCONFERENCE,
        APPOINTMENT,
        VITALS,
        HISTORICO_VITALS,
    }

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectItem(position);
        }
    }

    /**
     * Validates whether the chosen patient can start a consultation and, if so, hands the result
     * to VideoconferenceCases.
     */
    public class ValidacionesCitasAsyncTask extends AsyncTask<String, Void, Void> {
        String id;
        Context contexto;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        public ValidacionesCitasAsyncTask(PatientService pacienteCita, Context act)
        {
            pacienteACita=pacienteCita;
            // This writes the dependent's id into the caller's PatientService object itself, not a
            // copy, so the caller sees the changed Paciente_Id too.
            if(idDependent!=null && !idDependent.isEmpty()){
                pacienteCita.Paciente_Id=idDependent;
            }
            contexto=act;
        }

        @Override
        protected void onPreExecute() {
            if(HomeActivity.this!=null)
            {
                progressDialogValidAppointment = new ProgressDialog(HomeActivity.this);
                progressDialogValidAppointment.setMessage(getString(R.string.espere));

                if (progressDialogValidAppointment != null)
                    progressDialogValidAppointment.show();

            }
        }


        @Override
        protected Void doInBackground(String... params) {
            try{
                id= pacienteACita.Paciente_Id;
                // The left specialty is the default. A "paraEspecialidad" extra overrides it and
                // also sets the app-wide specialty through EspecialidadApp.
                String especialidaddependiente=loginInfo.EspecialidadIzquierda;
                if(getIntent().hasExtra("paraEspecialidad"))
                {
                    especialidaddependiente = getIntent().getStringExtra("paraEspecialidad");
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(especialidaddependiente));
                }
                String nombreMedipunto = "";
                String idMedipunto = "";
                // Medipunto name and record type are sent only when the "esMedipunto" flag is set.
                // Otherwise both go as empty strings.
                if (sharePref.getBoolean("esMedipunto", false))
                {
                    nombreMedipunto = sharePref.getString("nombreMedipunto", "");
                    idMedipunto = sharePref.getString("recordTypeMedipunto", "");
                }


                // The plain validation sends an empty promo code. The forced no-charge flag is
                // passed through unchanged.
                resultado = VCHISuite.CitaSuite.validacionesCita(id,especialidaddependiente,nombreMedipunto,idMedipunto, "",nocobrar_forzado);
            }
            catch (Exception e)
            {
                // The exception can happen before resultado is assigned, so a fresh ResultData is
                // created here so that onPostExecute always has a non-null result to test.
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                resultado.status = "error";
                resultado.message = "Disculpe_Error";
                LogManager.Logger.logError("Registro", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The dialog is only touched while the activity is alive and active, so nothing is
            // dismissed on a finished screen.
            if (!isFinishing() && !isDestroyed() && isActivityActive && progressDialogValidAppointment.isShowing()){
                progressDialogValidAppointment.dismiss();
                progressDialogValidAppointment.hide();
            }
            // Cleared after every validation, whatever the outcome.
            datosAdicionalesCorrectos = false;

            if (resultado.isOk()) {
                VideoconferenceCases(resultado, pacienteACita, contexto);
            }
            else
            {
                // The error dialog is only shown while the activity is alive and active.
                if (!isFinishing() && !isDestroyed() && isActivityActive)
                {
                    DialogInformation mensaje = new DialogInformation().newInstance();
                    mensaje.setTitulo(getString(R.string.labelaviso));
                    mensaje.setContent(resultado.getMessage());
                    mensaje.show(getFragmentManager(), "info");
                }

            }
        }
    }
    /**
     * Same validation as ValidacionesCitasAsyncTask but with a promo code. It may show an
     * intermediate notice before continuing.
     */
    public class ValidacionesCitasPromoCodeAsyncTask extends AsyncTask<String, Void, Void>
    {
        String id;
        Context contexto;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        ProgressDialog progress;
        String codigoPromocional;

        public ValidacionesCitasPromoCodeAsyncTask(PatientService pacienteCita, Context act, String codigo)
        {
            pacienteACita=pacienteCita;
            codigoPromocional=codigo;
            // Overwrites the patient id with the selected dependent whenever one was chosen.
            if(!idDependent.isEmpty()){
                pacienteACita.Paciente_Id=idDependent;
            }
            contexto=act;
        }

        @Override
        protected void onPreExecute() {
            if(HomeActivity.this!=null)
            {
                progress = new ProgressDialog(HomeActivity.this);
                progress.setMessage(getString(R.string.espere));
                if (!isFinishing() && !isDestroyed() )
                    if(progress!=null)
                        progress.show();
            }
        }


        @Override
        protected Void doInBackground(String... params) {
            try{
                id= pacienteACita.Paciente_Id;
                String especialidaddependiente=loginInfo.EspecialidadIzquierda;
                if(getIntent().hasExtra("paraEspecialidad"))
                {
                    especialidaddependiente = getIntent().getStringExtra("paraEspecialidad");
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(especialidaddependiente));
                }
                String nombreMedipunto = "";
                String idMedipunto = "";
                if (sharePref.getBoolean("esMedipunto", false))
                {
                    nombreMedipunto = sharePref.getString("nombreMedipunto", "");
                    idMedipunto = sharePref.getString("recordTypeMedipunto", "");
                }


                resultado = VCHISuite.CitaSuite.validacionesCita(id, especialidaddependiente, nombreMedipunto, idMedipunto, codigoPromocional,nocobrar_forzado);
            }
            catch (Exception e)
            {
                LogManager.Logger.logError("Registro", e);
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                // Unlike the plain validation task, only the status is set here and the message is
                // left as it was.
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (isActivityActive && progress.isShowing()){
                progress.dismiss();
                progress.hide();
            }
            datosAdicionalesCorrectos = false;

            if (resultado.isOk()) {


                // A non-empty intermediate message is shown first, and VideoconferenceCases runs
                // only from that dialog's button listener. With no message it runs straight away.
                if (!resultado.getData().MensajeIntermedio.isEmpty()) {
                    DialogInformation dialog = new DialogInformation().newInstance();
                    dialog.setTitulo(getString(R.string.labelaviso));
                    dialog.setTextOkButton(getResources().getString(R.string.continuar));

                    String message;
                    resultado.message=resultado.getData().MensajeIntermedio;
                    // For this key ParamsIntermedio must hold at least two comma-separated values,
                    // credit first and time second. For example "3,30" gives credito "3" and
                    // tiempo "30" for the two format slots.
                    if(resultado.message.equals("CodPromAplicado_Credito_Citas")){
                        String mediciones=resultado.getData().ParamsIntermedio;
                        String[] mediciones_separado=mediciones.split(",");
                        String credito= mediciones_separado[0];
                        String tiempo = mediciones_separado[1];
                        // The format string comes from resultado.getMessage(), read after message
                        // was set to the MensajeIntermedio key just above.
                        message = String.format(resultado.getMessage(), credito,tiempo);
                    }
                    else
                    {
                        message = String.format(resultado.getMessage(), resultado.getData().ParamsIntermedio);

                    }

                    dialog.setContent(cruzBlancaValidator.getProperMessageText(message));
                    dialog.show(getFragmentManager(), "info");
                    dialog.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean enabled) {

                            VideoconferenceCases(resultado, pacienteACita, contexto);


                        }
                    });
                }
                else
                    {
                    VideoconferenceCases(resultado, pacienteACita, contexto);

                    }
            }
            else
            {

                if (!isFinishing() && !isDestroyed() && isActivityActive)
                {
                    DialogInformation mensaje = new DialogInformation().newInstance();
                    mensaje.setTitulo(getString(R.string.labelaviso));
                    mensaje.setContent(cruzBlancaValidator.getProperMessageText(resultado.getMessage()));
                    mensaje.show(getFragmentManager(), "info");
                }

            }
        }
    }

    // Loads the dependents and lets the user pick who the requested action is for
    private class ListaDependientesAsyncTask extends AsyncTask<Void, Void, Void> {
        ArrayList<PatientService> listaDependientes;
        ResultData<ArrayList<PatientService>> resultData;
        TipoCita tipoCita;

        ListaDependientesAsyncTask(TipoCita tipoCita) {
            // Each new task replaces the shared progressDialogDepList field with its own dialog.
            progressDialogDepList = new ProgressDialog(HomeActivity.this);
            this.tipoCita = tipoCita;
        }

        @Override
        protected void onPreExecute() {
            // The shared dependents progress dialog is shown only while the activity is active and
            // not finishing.
            if (isActivityActive && !isFinishing() && !isDestroyed()) {
                progressDialogDepList.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Vitals history loads its dependents from a separate source from the other action
            // types.
            if (tipoCita == TipoCita.HISTORICO_VITALS) {
                resultData = ListData.PatientData.getDependentsHistory();
            } else {
                resultData = ListData.PatientData.getDependents();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (isActivityActive) {
                progressDialogDepList.dismiss();
            }
            if (resultData.isOk()) {
                listaDependientesFull = resultData.getData();
                listaDependientes = resultData.getData();
                if (listaDependientes.isEmpty() && tipoCita == TipoCita.HISTORICO_VITALS) {
                    showHistoryVitals(new PatientService().getMainPatient());
                }
                // The array is sized to the dependents list so that each name's index matches its
                // dependent's position.
                String[] nombres = new String[listaDependientes.size()];
                for (int i = 0; i < listaDependientes.size(); i++) {
                    // An entry whose toString() is the literal text "null" leaves a null slot
                    // rather than shrinking the array, so name positions stay aligned with
                    // listaDependientes.
                    if (!listaDependientes.get(i).toString().equals("null")) {
                        nombres[i] = listaDependientes.get(i).toString();
                    }
                }
                if (listaDependientes.size() == 1) {
                    PatientService paciente = new PatientService();
                    paciente.Nombre = loginInfo.nombre;
                    paciente.Apellido = loginInfo.apellido;
                    paciente.Paciente_Id = loginInfo.idPaciente;
                    showHistoryVitals(paciente);
                    return;
                }
                final String nombreCompleto = loginInfo.getNombreCompleto();
                // Reset to an empty string, not null, before the picker opens. Choosing the main
                // patient then leaves it empty, so the validation tasks keep the patient's own id,
                // and the promo task's isEmpty() call has a non-null value.
                idDependent = "";
                String titulo = getString(R.string.dependientes);
                if (tipoCita.equals(TipoCita.VITALS)) {
                    titulo = getString(R.string.vitals_home_dependiente);
                } else if (tipoCita.equals(TipoCita.HISTORICO_VITALS)) {
                    titulo = getString(R.string.vitals_history_home_dependiente);
                }
                ListSelectorDialog dialog = ListSelectorDialog.newInstance(homeActivity, titulo, nombres);
                dialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String item) {
                        // Both languages' "add someone" entries are matched by their literal text.
                        // Choosing one opens dependent registration, passes the action type by
                        // enum name, and finishes this screen.
                        if (!item.equals("Add dependent") && !item.equals("Alguien m\u00e1s")) {
                            // Selecting the logged-in user's full name routes to the main patient
                            // instead of searching the dependents.
                            if (item.equals(nombreCompleto)) {
                                switch (tipoCita) {
                                    case CHAT:
                                        showChat(new PatientService().getMainPatient());
                                        break;
                                    case VIDEOCONFERENCE:
                                        validarCitaUser(new PatientService().getMainPatient());
                                        break;
                                    case VITALS:
                                        validateVitals(new PatientService().getMainPatient());
                                        break;
                                    case HISTORICO_VITALS: {
                                        PatientService paciente = new PatientService();
                                        paciente.Nombre = loginInfo.nombre;
                                        paciente.Apellido = loginInfo.apellido;
                                        paciente.Paciente_Id = loginInfo.idPaciente;
                                        showHistoryVitals(paciente);
                                        break;
                                    }
                                    case APPOINTMENT: {
                                        // The main patient's appointment goes to scheduling with
                                        // only the specialty name. A dependent's appointment also
                                        // passes "idDependiente".
                                        Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                                        intent.putExtra("specialty", especialidadIzq.getNombre());
                                        startActivity(intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                for (PatientService dependiente : listaDependientes) {
                                    // Matching is by Nombre_Completo text, and each case ends with
                                    // continue rather than break, so two dependents with the same
                                    // full name both get the action run.
                                    if (String.format("%s", dependiente.Nombre_Completo).equals(item)) {
                                        switch (tipoCita) {
                                            case CHAT:
                                                showChat(dependiente);
                                                continue;
                                            case VIDEOCONFERENCE: {
                                                idDependent = dependiente.Paciente_Id;
                                                // Only the name, surname and id are copied into a
                                                // new PatientService before it is passed on.
                                                PatientService paciente = new PatientService();
                                                paciente.Nombre = dependiente.Nombre;
                                                paciente.Apellido = dependiente.Apellido;
                                                paciente.Paciente_Id = dependiente.Paciente_Id;
                                                validarCitaUser(paciente);
                                                continue;
                                            }
                                            case VITALS: {
                                                idDependent = dependiente.Paciente_Id;
                                                PatientService paciente = new PatientService();
                                                paciente.Nombre = dependiente.Nombre;
                                                paciente.Apellido = dependiente.Apellido;
                                                paciente.Paciente_Id = dependiente.Paciente_Id;
                                                validateVitals(paciente);
                                                continue;
                                            }
                                            case HISTORICO_VITALS: {
                                                idDependent = dependiente.Paciente_Id;
                                                PatientService paciente = new PatientService();
                                                paciente.Nombre = dependiente.Nombre;
                                                paciente.Apellido = dependiente.Apellido;
                                                paciente.Paciente_Id = dependiente.Paciente_Id;
                                                showHistoryVitals(paciente);
                                                continue;
                                            }
                                            case APPOINTMENT: {
                                                Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                                                intent.putExtra("specialty", especialidadIzq.getNombre());
                                                Bundle bundle = new Bundle();
                                                bundle.putString("idDependiente", dependiente.Paciente_Id);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                continue;
                                            }
                                            default:
                                                continue;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Register a new dependent
                            Intent intent = new Intent(HomeActivity.this, RegistroDependienteActivity.class);
                            if (especialidadIzq != null) {
                                intent.putExtra("specialty", especialidadIzq.getNombre());
                            }
                            // irProgramarCita is forwarded so the registration screen knows
                            // whether to continue to scheduling.
                            intent.putExtra("irProgramarCita", irProgramarCita);
                            intent.putExtra("tipoCita", tipoCita.name());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                // The picker is shown only while the activity is active. Otherwise the selection
                // dialog is built but never displayed.
                if (isActivityActive) {
                    dialog.show(getFragmentManager(), "dependientes");
                }
            } else if (isActivityActive) {
                DialogInformation information = new DialogInformation().newInstance();
                // An empty server message is treated as a connectivity failure and the no-internet
                // text is shown instead.
                information.setContent(resultData.getMessage().isEmpty()
                        ? getString(R.string.msgNoInternet) : resultData.getMessage());
                information.setTitulo(getString(R.string.labelaviso));
                information.show(getFragmentManager(), "Info");
            }
        }
    }

}
