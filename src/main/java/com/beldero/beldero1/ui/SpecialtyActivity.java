/*
 * Lists the specialties from the login info that can be served and starts either scheduling an
 * appointment or a videoconference for the one the user picks. The video path runs startVCProcess,
 * then irVideo for the connectivity check, then an optional dependent picker
 * (ListaDependientesAsyncTask), then validarCitaUser and its validation task, and
 * VideoconferenceCases. That method ends in an extra-data form, a payment insert, an information
 * dialog or ShowVideoConferenceAsyncTask, which opens the video screen. State that outlives a
 * single async task is kept in fields: selectedSpecialty, idDependent, patientServicePending,
 * validateQuotePending and datosAdicionalesCorrectos. onActivityResult picks that state up again
 * through request codes 1 to 4. The static payment helpers and the isActivityActive flag are
 * shared by every instance and are reset in onCreate and the lifecycle callbacks.
 */
package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.FirstTimeProgramarCita;
import com.beldero.beldero1.ui.fragments.FirstTimeVC;
import com.galviren.controls.CycleLogicPaymentMC;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationCustomPromo;
import com.galviren.controls.DialogPromotionalCode;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.SpecialtyRowAdapter;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.ListData;
import com.galviren.library.service.classes.PagoCitaProgramada;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;
import com.galviren.utilities.MediclicCruzBlancaValidator;

import java.util.ArrayList;

/**
 * La clase muestra las especialidades médicas a las que tiene permiso el usuario con su licencia
 * enlaza cada especialidad con la opción de programar una cita o iniciar una videoconferencia
 *
 */

public class SpecialtyActivity extends KioskModeBaseActivity
{
    /**
     * Preferences file that onCreate reads for "idioma" and "ReembolsoMostrado" and that
     * mensajeReembolsable writes; initObjects later points sharedPref at a different file.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    /**
     * Extra key for the specialty when ProgramarCitaActivity is opened directly; the
     * dependent-picker paths write the same key as the literal "specialty".
     */
    public static final String SPECIALTY_EXTRA_TAG = "specialty";
    /**
     * Static, so initObjects replaces it on every onCreate; the VEF charge branch of
     * VideoconferenceCases sets its patient and inserts the payment through it.
     */
    public static CycleLogicPaymentMC cycleLogicPago;
    /**
     * Static flag: true after onResume and false after onPause or onDestroy. Async callbacks check
     * it before showing dialogs, so results that arrive while the screen is paused show nothing.
     * It starts true and is shared by all instances.
     */
    public static boolean isActivityActive = true;
    /**
     * Static payment helper recreated in initObjects; request code 1 results, the non-VEF charge
     * branch and the payment dialog all go through it.
     */
    public static PagosMC pagoMC;

    /**
     * Filled by ButterKnife.bind in onCreate; setToolbar checks it for null before using it.
     */
    @BindView(R.id.toolbar) Toolbar toolbar;

    private ListView specialtiesListView;
    private SpecialtyRowAdapter specialtyRowAdapter;
    TextView messageBody;

    /**
     * Specialty picked by the user, stored by startScheduleQuoteProcess or startVCProcess before
     * any task starts. The background tasks read it when they run, and it stays empty until a pick
     * is made.
     */
    private String selectedSpecialty = "";
    /**
     * Shared progress dialog created in initObjects; only ShowVideoConferenceAsyncTask uses it,
     * onPause dismisses it, and the validation tasks create their own.
     */
    private ProgressDialog progress;

    //Datos de la aplicación
    private LoginInfo loginInfo;
    /**
     * Paciente_Id of the chosen dependent; empty means the main patient. The dependents list
     * resets it to empty, picking a dependent for video sets it, and the validation task
     * constructors copy it into the patient.
     */
    private String idDependent = ""; //Id del usuario dependiente

    private String idioma;
    private boolean mediPunto;
    private SharedPreferences sharedPref;
    /**
     * Whether the refund banner was already shown, loaded from preferences in onCreate and checked
     * by mensajeReembolsable.
     */
    private boolean ReembolsoMostrado;
    /**
     * Patient whose flow continues in onActivityResult, after the extra-data form (code 3) or the
     * web payment (code 4).
     */
    private PatientService patientServicePending = new PatientService();
    /**
     * Validation result kept for request code 3, so that the payment insert can run once the
     * extra-data form returns successfully.
     */
    private ResultData<ValidacionesCitaResult> validateQuotePending;
    /**
     * Payment handed to CycleLogicPaymentMC in the VEF charge branch, built from the fields of the
     * validation answer.
     */
    private PagoCitaProgramada validate;

    /**
     * Setting de la aplicación
     */
    private SettingApp settings;
    /**
     * True when no extra-data form is needed, so the flow can continue at once; it stays false
     * while a form is pending.
     */
    private Boolean datosAdicionalesCorrectos = false;
    private ValidacionesCitasAsyncTask validacionesCitasAsyncTask;
    ValidacionesCitasPromoCodeAsyncTask validacionesCitasPromoAsyncTask;

    private ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask;
    /**
     * Full dependent list from the last successful load; getDependentItem searches it to attach
     * the chosen dependent to the form intent.
     */
    private ArrayList<PatientService> listaDependientesFull;
    /**
     * Kept in a field so that option 1 of its listener can dismiss it and onPause can close it.
     */
    private DialogInformationCustomPromo msjInfoPayment;
    private DialogPromotionalCode msjInfoPromo;

    /**
     * Outer-instance reference passed as the context to the payment update tasks built inside the
     * dialog listener.
     */
    SpecialtyActivity specialtyActivity = this;
    private Context context = this;
    /**
     * Supplies the message, title and button texts shown in the payment and promo-code dialogs.
     */
    private MediclicCruzBlancaValidator cruzBlancaValidator = MediclicCruzBlancaValidator.getInstance(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Dispatches on request code: 1 is the specialty payment result, handled by pagoMC; 2 is
        // the extra-data form before video; 3 is the form before payment; 4 is the web payment.
        // Result code 1 means the step succeeded.
        if (requestCode == 1) {
            // Resultado del proceso de pago de la especialidad
            pagoMC.validarPagoEspecialidad(requestCode, resultCode, data);

        } else if(requestCode == 2){
            // Datos adicionales completados antes de la videoconferencia

            if(resultCode == 1){
                // Runs validation again for the main patient; the task constructor then replaces
                // the id with idDependent if a dependent was chosen, so dependents are validated
                // correctly too.
                validarCitaUser(new PatientService().getMainPatient());
            }

        } else if(requestCode == 3){
            // Datos adicionales completados antes del pago

            if(resultCode == 1){
                // Uses the patient and validation result saved by VideoconferenceCases before it
                // started the form, then inserts the payment.
                pagoMC.setPacienteACita(patientServicePending);
                PagosMC.InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(
                        getApplicationContext(), PagosMC.PagoServicio.INSERTAR, validateQuotePending);
                // Only this post-form path sets showWithActivity; the direct insert in
                // VideoconferenceCases sets only activity.
                task.showWithActivity = true;
                task.activity = this;
                task.execute("");
            }

        } else if(requestCode == 4){
            // Resultado del pago realizado en la vista web

            if(resultCode == 0){
                // Result code 0 from the web payment goes back to HomeActivity and closes this
                // screen.
                showHome();

            } else if(resultCode == 1){
                // Result code 1 means the web payment went through, so the patient saved before
                // payment joins the queue.
                showVideoConference(patientServicePending);
            }

        }
    }

    /**
     * Opens HomeActivity and finishes this screen, so Back does not return to the specialty list.
     */
    public void showHome()
    {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar up arrow closes this screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Método que inicializa el proceso para ingresar a la cola de espera para
     * comunicarse con un médico por medio de una videoconferencia
     */
    public void showVideoConference(final PatientService patientCita)
    {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an older unfinished
        // queue request cannot open a second video screen once a new one starts.
        if (showVideoConferenceAsyncTask != null && showVideoConferenceAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            showVideoConferenceAsyncTask.cancel(true);
        }
        showVideoConferenceAsyncTask = new ShowVideoConferenceAsyncTask(patientCita);
        showVideoConferenceAsyncTask.execute();
    }

    /**
     * Linear search by Paciente_Id that skips entries with a null id. With no loaded list or no
     * match it returns a new empty PatientService, which is what the form receives for the main
     * patient.
     */
    private PatientService getDependentItem (String paciente_id) {

        if (listaDependientesFull != null) {
            for (PatientService patientService : listaDependientesFull) {
                if (patientService.Paciente_Id != null)
                    if (patientService.Paciente_Id.equals(paciente_id))
                        return patientService;
            }
        }

        return new PatientService();
    }

    /**
     * A dependent is in use exactly when idDependent is non-empty.
     */
    private boolean isPatientDependent() {
        return !idDependent.isEmpty();
    }

    /**
     * Routes a successful validation on IrACita, Cobrar, Moneda and whether the message is empty,
     * testing branches in order. Example: IrACita false, Cobrar true, Moneda "USD" fails the VEF
     * test and the next two, then matches the fourth branch and inserts through PagosMC. With
     * IrACita and Cobrar both true no branch matches and nothing happens.
     */
    private void VideoconferenceCases(final ResultData<ValidacionesCitaResult> resultado,
                                      final PatientService pacienteACita,
                                      Context contexto) {

        boolean cobrar = resultado.getData().Cobrar;
        String moneda = resultado.getData().Moneda;
        boolean irACita = resultado.getData().IrACita;
        // Message with its parameters filled in; whether it is empty decides between going
        // straight to the queue and showing it first.
        String mensajeInfo = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());

        // Reset so that a true left over from an earlier call cannot skip a required form.
        datosAdicionalesCorrectos = false;

        // Charge in VEF without going to the appointment: this branch sits before the general
        // charge branch and so takes VEF through CycleLogicPaymentMC instead of PagosMC.
        if (!irACita && cobrar && moneda.equals("VEF")) {
            // When extra data is required, the form opens with code 3 and the patient and result
            // are saved. The flag stays false, so the insert below waits for onActivityResult.
            if (resultado.getData().CompletarDatosCita) {
                Intent i = new Intent(this, DatosAdicionales.class);
                i.putExtra("isDependent", isPatientDependent());
                i.putExtra("idDependent", pacienteACita.Paciente_Id);
                i.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                i.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(i, 3);
            } else {
                // datosAdicionalesCorrectos is a field. It is set back to false at the start of
                // each VideoconferenceCases call and of a promo-code validation.
                datosAdicionalesCorrectos = true;
            }

            // Reached only when no form is pending; otherwise the insert happens after request
            // code 3 returns.
            if (datosAdicionalesCorrectos) {
                // The payment to insert, from the validation's answer.
                validate = new PagoCitaProgramada();
                validate.setMonto(resultado.getData().Monto);
                validate.setProducto(resultado.getData().Producto);
                validate.setMoneda(moneda);
                validate.setMonedaOriginal(resultado.getData().MonedaOriginal);
                validate.setTasa(resultado.getData().Tasa);
                validate.setEspecialidad(resultado.getData().Especialidad);
                validate.setMensaje(mensajeInfo);
                // The patient has to be on cycleLogicPago before its insert task runs.
                cycleLogicPago.setPacienteACita(pacienteACita);
                CycleLogicPaymentMC.InsertaActualizaPagoSpecialty task = new CycleLogicPaymentMC.InsertaActualizaPagoSpecialty(
                        getApplicationContext(), CycleLogicPaymentMC.PagoServicio.INSERTAR, this.validate);
                task.activity = this;
                task.execute("");
            }

        } else if (irACita && !cobrar && mensajeInfo.isEmpty()) {

            // Code 2 form; nothing else is saved here because the code 2 result validates again
            // from scratch.
            if (resultado.getData().CompletarDatosCita) {
                Intent i = new Intent(this, DatosAdicionales.class);
                i.putExtra("isDependent", isPatientDependent());
                i.putExtra("idDependent", pacienteACita.Paciente_Id);
                i.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                i.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                startActivityForResult(i, 2);
            } else {
                datosAdicionalesCorrectos = true;
            }

            // No charge and no message, so the patient joins the queue directly.
            if (datosAdicionalesCorrectos) {
                showVideoConference(pacienteACita);
            }

        } else if (!irACita && !cobrar) {
            // Neither going nor charging: only the server message is shown, with no next step, and
            // it is dropped while the screen is paused.
            if(isActivityActive){
                DialogInformation msjInfo = new DialogInformation().newInstance();
                msjInfo.setTitulo(getString(R.string.labelaviso));
                msjInfo.setContent(mensajeInfo);
                msjInfo.show(getFragmentManager(), "info");
            }

        } else if (!irACita && cobrar) {
            // Charge in any currency other than VEF; the form logic is the same as in the VEF
            // branch, again with code 3.
            if (resultado.getData().CompletarDatosCita) {
                Intent i = new Intent(this, DatosAdicionales.class);
                i.putExtra("isDependent", isPatientDependent());
                i.putExtra("idDependent", pacienteACita.Paciente_Id);
                i.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                i.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(i, 3);
            } else {
                datosAdicionalesCorrectos = true;
            }

            if (datosAdicionalesCorrectos) {
                // Saved so that a code 4 web-payment success can put this patient in the queue.
                patientServicePending = pacienteACita;
                // pagoMC needs the patient before the insert, because the payment dialog and the
                // code 1 result work through it.
                pagoMC.setPacienteACita(pacienteACita);
                PagosMC.InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(
                        getApplicationContext(), PagosMC.PagoServicio.INSERTAR, resultado);
                task.activity = this;
                task.execute("");
            }

        } else if(irACita && !cobrar && !mensajeInfo.isEmpty()){

            // A message has to be acknowledged before going on; while paused nothing is shown and
            // the flow stops here.
            if(isActivityActive){
                final DialogInformation msjInfo = new DialogInformation().newInstance();
                msjInfo.setTitulo(getString(R.string.labelaviso));
                msjInfo.setContent(mensajeInfo);
                msjInfo.show(getFragmentManager(), "info");
                // The listener ignores which button was pressed: any click continues to the form
                // or to the queue.
                msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener()
                {
                    @Override
                    public void setDialogOnClickListener(boolean type) {

                        if(resultado.getData().CompletarDatosCita) {
                            Intent i = new Intent(SpecialtyActivity.this, DatosAdicionales.class);
                            i.putExtra("isDependent", isPatientDependent());
                            i.putExtra("idDependent", pacienteACita.Paciente_Id);
                            i.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                            i.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                            startActivityForResult(i, 2);
                        } else {
                            datosAdicionalesCorrectos = true;
                        }

                        if (datosAdicionalesCorrectos) {
                            showVideoConference(pacienteACita);
                        }
                    }
                });
            }
        }
    }

    /**
     * Puts the patient in the waiting queue for selectedSpecialty in the background; on success it
     * opens VideoConferenciaActivity with the session data and finishes this screen.
     */
    public class ShowVideoConferenceAsyncTask extends AsyncTask<Void, Void, Void>
    {
        ResultData<ingresaraColaResult> resultado;
        String especialidad;
        PatientService pacienteACita;

        public ShowVideoConferenceAsyncTask(PatientService patientCita) {

            this.pacienteACita = patientCita;
        }

        @Override
        protected void onPreExecute()
        {
            // The shared dialog is shown only when the activity is neither destroyed nor
            // finishing.
            if (!isDestroyed() && !isFinishing()) {
                if (progress != null) {
                    progress.setMessage(getString(R.string.espere));
                    progress.show();
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try {
                // The specialty is captured when the task runs, so the intent carries the same
                // value that was sent to the server.
                especialidad = selectedSpecialty;

                // The Medipunto name and record type are sent only when the preference flag is
                // set; otherwise both are empty strings.
                boolean esMedipunto = sharePref.getBoolean("esMedipunto",false);
                String nombreMedipunto="";
                String recordTypeMedipunto="";
                if(esMedipunto){
                    nombreMedipunto = sharePref.getString("nombreMedipunto","");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto","");
                }
                resultado = VCHISuite.CitaSuite.ingresaraCola(pacienteACita.Paciente_Id, esMedipunto, especialidad, "", nombreMedipunto, recordTypeMedipunto);

            } catch (Exception e) {
                LogManager.Logger.logError("Registro", e);
                // Any exception becomes a failed result with the generic error text, so
                // onPostExecute always has a non-null result to check.
                if(resultado  == null){
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
                resultado.message = getString(R.string.mensaje_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // Dismissed only while resumed; onPause has already dismissed it in the other case.
            if (isActivityActive) {
                if (progress != null)
                    progress.dismiss();
            }

            // On success the patient goes as Gson JSON, together with the session id, token, queue
            // row, wait minutes, wait-message key and tracking flag from the server.
            if (resultado.isOk()) {
                ingresaraColaResult colaResult = resultado.getData();
                Intent intent = new Intent(SpecialtyActivity.this, VideoConferenciaActivity.class);
                intent.putExtra("paciente", new Gson().toJson(pacienteACita));
                intent.putExtra("sessionId", colaResult.SessionId);
                intent.putExtra("tokenId", colaResult.Token);
                intent.putExtra("IdFilaPaciente", colaResult.idFilaPacientes);
                intent.putExtra("minutesWait", colaResult.Minutos);
                intent.putExtra("messageTimeKey", colaResult.TiempoEspera);
                intent.putExtra("openTracking", colaResult.AbrirSeguimiento);
                intent.putExtra("especialidad", especialidad);
                // The waiting video is looked up in the login info by the selected specialty name.
                intent.putExtra("videoEspera", loginInfo.getVideoEsperaByName(selectedSpecialty));
                intent.putExtra("esCitaProgramada", false);
                startActivity(intent);
                // Finished so that leaving the video screen does not return to this list.
                finish();
            } else if (isActivityActive) {
                // On failure the result message is shown, but only while resumed.
                DialogInformation msjInfo = new DialogInformation().newInstance();
                msjInfo.setTitulo(getString(R.string.labelaviso));
                msjInfo.setContent(resultado.getMessage());
                msjInfo.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Loads the dependents and shows them in a selector. The choice leads to video validation, the
     * scheduling screen or dependent registration, depending on tipoCita.
     */
    private class ListaDependientesAsyncTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Each task creates and shows its own progress dialog, separate from the shared one.
         */
        ProgressDialog progressDialog = new ProgressDialog(SpecialtyActivity.this);
        ResultData<ArrayList<PatientService>> resultData;
        ArrayList<PatientService> listaDependientes;
        String especialidad;

        HomeActivity.TipoCita tipoCita;

        ListaDependientesAsyncTask(HomeActivity.TipoCita tipoCita, String especialidad) {
            this.tipoCita = tipoCita;
            this.especialidad = especialidad;
        }

        @Override
        protected void onPreExecute()
        {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            resultData = ListData.PatientData.getDependents();
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if(!isDestroyed() && !isFinishing()){
                progressDialog.dismiss();
            }

            // On success the list goes into both fields: the full one for getDependentItem and the
            // local one for matching names.
            if (resultData.isOk()) {
                listaDependientesFull = resultData.getData();
                listaDependientes = resultData.getData();
                // Labels array of the same size; entries whose toString is "null" stay null in the
                // array.
                String[] lista = new String[listaDependientes.size()];

                for (int idx = 0; idx < listaDependientes.size(); idx++) {
                    if (!listaDependientes.get(idx).toString().equals("null"))
                        lista[idx] = listaDependientes.get(idx).toString();
                }

                // Cleared so that a dependent chosen earlier does not carry into this selection.
                idDependent = "";
                ListSelectorDialog dialogDependientes = ListSelectorDialog.newInstance(
                        SpecialtyActivity.this, getString(R.string.dependientes), lista);
                dialogDependientes.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener()
                {
                    @Override
                    public void setItemSelected(String val) {

                        // The main user's full name is mapped to "Para mí", so picking it follows
                        // the same path as the literal option.
                        if (val.equals(loginInfo.getNombreCompleto())) {
                            val = "Para mí";
                        }

                        // The English and Spanish labels fall through to the same handlers: "For
                        // me" with "Para mí", and "Add dependent" with "Alguien más".
                        switch (val) {

                            case "For me":

                            case "Para mí":
                                // Main patient: video validates the main patient, and an
                                // appointment opens scheduling without a dependent id.
                                switch (tipoCita) {
                                    case VIDEOCONFERENCE:
                                        validarCitaUser(new PatientService().getMainPatient());
                                        break;
                                    case APPOINTMENT:
                                        Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                                        intent.putExtra("specialty", selectedSpecialty);
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:

                                        break;
                                }
                                break;

                            case "Add dependent":

                            case "Alguien más":
                                // Registration is told whether to continue to scheduling
                                // afterwards (true for every type but VIDEOCONFERENCE) and that it
                                // was opened from this list.
                                Intent intent = new Intent(SpecialtyActivity.this, RegistroDependienteActivity.class);
                                intent.putExtra("specialty", selectedSpecialty);
                                intent.putExtra("irProgramarCita", tipoCita != HomeActivity.TipoCita.VIDEOCONFERENCE);
                                intent.putExtra("fromListaEspecialidades", true);
                                startActivity(intent);
                                finish();
                                break;

                            default:

                                // Any other label is matched against Nombre_Completo. Every match
                                // acts, so two dependents with the same name would both start a
                                // flow.
                                for (PatientService itemLista : listaDependientes) {
                                    if (String.format("%s", itemLista.Nombre_Completo).equals(val)) {
                                        switch (tipoCita) {
                                            case VIDEOCONFERENCE:
                                                // idDependent is set before validation so that the
                                                // task constructor puts this id in place; the copy
                                                // carries only the names and the id.
                                                idDependent = itemLista.Paciente_Id;
                                                PatientService dependent = new PatientService();
                                                dependent.Nombre = itemLista.Nombre;
                                                dependent.Apellido = itemLista.Apellido;
                                                dependent.Paciente_Id = itemLista.Paciente_Id;
                                                validarCitaUser(dependent);
                                                break;

                                            case APPOINTMENT:
                                                Intent intentCita = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                                                intentCita.putExtra("specialty", selectedSpecialty);
                                                // For an appointment the dependent id goes in the
                                                // extra "idDependiente".
                                                Bundle extras = new Bundle();
                                                extras.putString("idDependiente", itemLista.Paciente_Id);
                                                intentCita.putExtras(extras);
                                                startActivity(intentCita);
                                                finish();
                                                break;
                                            default:

                                                break;
                                        }
                                    }
                                }
                                break;

                        }
                    }
                });
                // The selector opens only while the activity is alive and resumed; otherwise the
                // loaded list is not offered.
                if(!isDestroyed() && !isFinishing()){
                    if(isActivityActive){
                        dialogDependientes.show(getFragmentManager(), "dependientes");
                    }
                }
            } else {
                if(isActivityActive){
                    // On a failed load the server message is shown under the fixed title "Aviso".
                    DialogInformation msjInfo = new DialogInformation().newInstance();
                    msjInfo.setContent(resultData.getMessage());
                    msjInfo.setTitulo("Aviso");
                    msjInfo.show(getFragmentManager(), "Info");
                }
            }
        }
    }

    /**
     * Asks the server whether the patient may join the video queue for selectedSpecialty, with no
     * promo code, and passes a successful answer to VideoconferenceCases.
     */
    private class ValidacionesCitasAsyncTask extends AsyncTask<String, Void, Void>
    {
        String id;
        ProgressDialog progress;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        Context contexto;

        public ValidacionesCitasAsyncTask(PatientService pacienteCita, Context act) {

            this.pacienteACita = pacienteCita;

            // Changes the passed patient in place. Example: the main patient from getMainPatient
            // with idDependent "D1" is validated as "D1".
            if (idDependent != null && !idDependent.isEmpty()) {
                this.pacienteACita.Paciente_Id = idDependent;
            }

            this.contexto = act;
        }

        @Override
        protected void onPreExecute() {
            if (SpecialtyActivity.this != null) {
                // Uses its own progress dialog, not the shared field.
                this.progress = new ProgressDialog(SpecialtyActivity.this);
                this.progress.setMessage(getString(R.string.espere));
                if (this.progress != null) {
                    this.progress.show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                this.id = pacienteACita.Paciente_Id;
                String esp = selectedSpecialty;

                String nombreMedipunto="";
                String recordTypeMedipunto="";
                if(sharePref.getBoolean("esMedipunto",false)){
                    nombreMedipunto = sharePref.getString("nombreMedipunto","");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto","");
                }

                // Empty promo code; the promo variant passes the user's code in the same position.
                this.resultado = VCHISuite.CitaSuite.validacionesCita(this.id, esp, nombreMedipunto, recordTypeMedipunto, "", false);

            } catch (Exception e) {
                LogManager.Logger.logError("Registro", e);
                // An exception only marks the result as failed and sets no message, so the dialog
                // shows whatever getMessage returns for an empty result.
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Dismissed only when the activity is alive and resumed.
            if (!SpecialtyActivity.this.isDestroyed() && !SpecialtyActivity.this.isFinishing()) {
                if (isActivityActive) {
                    if (this.progress != null && this.progress.isShowing()) {
                        this.progress.dismiss();
                    }
                }
            }
            if (this.resultado.isOk()) {
                VideoconferenceCases(this.resultado, pacienteACita, this.contexto);
            } else {
                if(isActivityActive){
                    final DialogInformation msjInfo = new DialogInformation().newInstance();
                    msjInfo.setTitulo(getString(R.string.labelaviso));
                    msjInfo.setContent(this.resultado.getMessage());
                    msjInfo.show(getFragmentManager(), "info");

                }
            }
        }
    }

    /**
     * Starts a new validation each time with the application context; earlier validation tasks are
     * not cancelled, unlike in showVideoConference.
     */
    private void validarCitaUser(PatientService pacienteCita) {

        validacionesCitasAsyncTask = new ValidacionesCitasAsyncTask(pacienteCita, getApplicationContext());
        validacionesCitasAsyncTask.execute();
    }


    /**
     * Checks the network before any video flow. With no active network the no-internet message
     * appears. Wi-Fi goes ahead. Mobile data asks for confirmation only when AccesoVCsinWifi
     * allows it. Anything else gets the Wi-Fi-only message. Going ahead means the dependent picker
     * when PermitirEscogerDependiente is set, otherwise validation of the main patient.
     */
    private void irVideo() {

        ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connManager.getActiveNetworkInfo() != null && (connManager.getActiveNetworkInfo().isConnected())) {
            Connection.ConnectivityType networkConnection = Connection.networkConnectionType(connManager);
            if (networkConnection == Connection.ConnectivityType.WIFI) {

                if (loginInfo.PermitirEscogerDependiente) {
                    new ListaDependientesAsyncTask(HomeActivity.TipoCita.VIDEOCONFERENCE, "").execute();
                }
                else {
                    validarCitaUser(new PatientService().getMainPatient());
                }
            }
            else if(loginInfo.AccesoVCsinWifi && (networkConnection == Connection.ConnectivityType.MOBILE))
            {
                DialogInformation notifyDialog = new DialogInformation().newInstance();
                notifyDialog.setContent(getString(R.string.AccesoVCsinWifi));
                notifyDialog.setTitulo(getString(R.string.labelaviso));
                notifyDialog.setCancelOkButtons();
                notifyDialog.setTextOkButton(getString(R.string.continuar).toUpperCase());
                notifyDialog.setDialogInformationListener(new DialogInformation.DialogInformationListener()
                {
                    @Override
                    public void setDialogOnClickListener(boolean type)
                    {
                        // true is the continue button; cancelling does nothing.
                        if (type) {
                            if (loginInfo.PermitirEscogerDependiente) {
                                new ListaDependientesAsyncTask(HomeActivity.TipoCita.VIDEOCONFERENCE, "").execute();
                            }
                            else {
                                validarCitaUser(new PatientService().getMainPatient());
                            }
                        }
                    }
                });
                notifyDialog.show(getFragmentManager(), "info");
            } else {
                DialogInformation popUpDialog = new DialogInformation().newInstance();
                popUpDialog.setTitulo(getString(R.string.labelaviso));
                popUpDialog.setContent(getString(R.string.soloWiFi));
                popUpDialog.show(getFragmentManager(), "info");
            }
        } else {
            DialogInformation popUpDialog = new DialogInformation().newInstance();
            popUpDialog.setTitulo(getString(R.string.labelaviso));
            popUpDialog.setContent(getString(R.string.msgNoInternet));
            popUpDialog.show(getFragmentManager(), "info");
        }
    }

    /**
     * Stores the chosen specialty and opens scheduling, first through the one-time intro and then
     * through the dependent picker or straight to ProgramarCitaActivity.
     */
    @SuppressWarnings("unused")
    public void startScheduleQuoteProcess(final String especialidad) {

        selectedSpecialty = especialidad; //Almacenamos la especialidad seleccionada por el usuario

        // The stored flag is false until the intro has been acknowledged once.
        if (!settings.getFirstTimeProgramarCita()) {
            FirstTimeProgramarCita firstTimeProgramarCita = new FirstTimeProgramarCita(this);
            firstTimeProgramarCita.setFirstTimeProgramarCitaListener(new FirstTimeProgramarCita.FirstTimeProgramarCitaListener()
            {
                @Override
                public void setFirstTimeProgramarCitaListener(View v)
                {
                    // Stored before moving on, so the intro does not appear again on later picks.
                    settings.storeFirstTimeProgramarCita(true);

                    if (loginInfo.PermitirEscogerDependiente) {
                        new ListaDependientesAsyncTask(HomeActivity.TipoCita.APPOINTMENT, especialidad).execute();
                    }
                    else {
                        Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                        intent.putExtra(SPECIALTY_EXTRA_TAG, selectedSpecialty);
                        startActivity(intent);
                        finish();
                    }
                }
            });
            firstTimeProgramarCita.show();

        } else {
            if (loginInfo.PermitirEscogerDependiente) {
                new ListaDependientesAsyncTask(HomeActivity.TipoCita.APPOINTMENT, especialidad).execute();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                intent.putExtra(SPECIALTY_EXTRA_TAG, selectedSpecialty);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Stores the chosen specialty and goes to irVideo, showing the one-time intro only when it has
     * not been seen and the login info enables specialty tutorials.
     */
    @SuppressWarnings("unused")
    public void startVCProcess(String especialidad) {

        selectedSpecialty = especialidad;

        if (!settings.getFirstTimeVC() && loginInfo.isEspecialidadesIntrosTutorials()) {

            FirstTimeVC firstTimeVC = new FirstTimeVC(this);
            firstTimeVC.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                @Override
                public void setFirstTimeVCListener(View v) {
                    settings.storeFirstTimeVC(true);
                    irVideo();
                }
            });
            firstTimeVC.show();

        } else {
            irVideo();
        }
    }

    /**
     * Runs the same appointment validation with a promo code. A non-empty intermediate message is
     * shown first, and the flow continues into VideoconferenceCases when it is acknowledged.
     */
    public class ValidacionesCitasPromoCodeAsyncTask extends AsyncTask<String, Void, Void>
    {
        String id;
        ProgressDialog progress;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        String codigoPromocional;
        Context contexto;

        public ValidacionesCitasPromoCodeAsyncTask(PatientService pacienteCita, Context act, String codigo) {

            this.pacienteACita = pacienteCita;
            this.codigoPromocional = codigo;

            // Same id replacement as the plain validation task: a chosen dependent's id overrides
            // the passed patient's.
            if (!idDependent.isEmpty()) {
                this.pacienteACita.Paciente_Id = idDependent;
            }

            this.contexto = act;
        }

        @Override
        protected void onPreExecute() {
            if (SpecialtyActivity.this != null) {
                this.progress = new ProgressDialog(SpecialtyActivity.this);
                this.progress.setMessage(getString(R.string.espere));
                if (this.progress != null) {
                    this.progress.show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                this.id = pacienteACita.Paciente_Id;
                String especialidad = selectedSpecialty;

                String nombreMedipunto="";
                String recordTypeMedipunto="";
                if(sharePref.getBoolean("esMedipunto",false)){
                    nombreMedipunto = sharePref.getString("nombreMedipunto","");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto","");
                }

                // Identical to the plain validation except that the user's promo code fills the
                // code argument.
                this.resultado = VCHISuite.CitaSuite.validacionesCita(this.id, especialidad, nombreMedipunto, recordTypeMedipunto, this.codigoPromocional, false);

            } catch (Exception e) {
                LogManager.Logger.logError("Registro", e);
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (isActivityActive) {
                if (this.progress != null && this.progress.isShowing()) {
                    this.progress.dismiss();
                    this.progress.hide();
                }
            }

            // Reset before branching so that an earlier true cannot skip a form in
            // VideoconferenceCases.
            datosAdicionalesCorrectos = false;

            if (this.resultado.isOk()) {

                // A non-empty MensajeIntermedio is stored as the result message and formatted, and
                // the flow waits for the user before continuing.
                if (!this.resultado.getData().MensajeIntermedio.isEmpty()) {

                    DialogInformation msjInfo = new DialogInformation().newInstance();
                    msjInfo.setTitulo(getString(R.string.labelaviso));
                    msjInfo.setTextOkButton(getResources().getString(R.string.continuar));
                    this.resultado.message = this.resultado.getData().MensajeIntermedio;
                    String mensaje;

                    // For this key ParamsIntermedio needs at least two comma-separated parts.
                    // Example: "Video,3" gives serviceType "Video" and totalCedit "3", which fill
                    // the two placeholders in order.
                    if (this.resultado.message.equals("CodPromAplicado_Credito_Citas")) {
                        String[] parametros = this.resultado.getData().ParamsIntermedio.split(",");
                        String serviceType  = parametros[0];
                        String totalCedit   = parametros[1];
                        mensaje = String.format(this.resultado.getMessage(), serviceType, totalCedit);
                    } else {
                        // Any other key receives the whole ParamsIntermedio as its single format
                        // argument.
                        mensaje = String.format(this.resultado.getMessage(), this.resultado.getData().ParamsIntermedio);
                    }

                    msjInfo.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
                    msjInfo.show(getFragmentManager(), "info");

                    // Any button continues into VideoconferenceCases with the same result and
                    // patient.
                    msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener()
                    {
                        @Override
                        public void setDialogOnClickListener(boolean type) {
                            VideoconferenceCases(resultado, pacienteACita, contexto);
                        }
                    });
                } else {
                    VideoconferenceCases(resultado, pacienteACita, contexto);
                }

            } else {

                if(isActivityActive){
                    DialogInformation msjInfo = new DialogInformation().newInstance();
                    msjInfo.setTitulo(getString(R.string.labelaviso));
                    msjInfo.setContent(cruzBlancaValidator.getProperMessageText(this.resultado.getMessage()));
                    msjInfo.show(getFragmentManager(), "info");
                }
            }
        }
    }

    public void validarCitaUserPromoCode(PatientService pacienteCita, String codigoPromocional) {

        // Passes the activity itself as the context, where validarCitaUser passes the application
        // context.
        validacionesCitasPromoAsyncTask = new ValidacionesCitasPromoCodeAsyncTask(pacienteCita, this, codigoPromocional);
        validacionesCitasPromoAsyncTask.execute();
    }

    /**
     * Asks for a promo code. OK with a non-empty code dismisses the dialog and validates the main
     * patient with that code; OK with an empty code keeps it open. Both buttons hide the keyboard.
     */
    private void showMessagePromoCode() {

        msjInfoPromo = new DialogPromotionalCode().newInstance(this, this.cruzBlancaValidator.getProperPromCodeTitle());
        msjInfoPromo.setCancelOkButtons();
        msjInfoPromo.setDialogInformationListener(new DialogPromotionalCode.DialogPromotionalCodeListener() {

            @Override
            public void setDialogOnClickListener(boolean option, String codigoPromocional) {

                if (option) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    if (!codigoPromocional.isEmpty()) {
                        msjInfoPromo.dismiss();
                        validarCitaUserPromoCode(new PatientService().getMainPatient(), codigoPromocional);
                    }
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });

        // Logs the same event and screen names as the payment dialog.
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");

        msjInfoPromo.show(SpecialtyActivity.this.getFragmentManager(), "info");
    }

    /**
     * Payment dialog with three options: 1 pays, 2 cancels, 3 asks for a promo code. The "payment"
     * argument is set to true before the dialog is shown.
     */
    public void showMessagePayment(String mensaje, final String montoTxt, final String moneda, final String orgPrefijo) {

        msjInfoPayment = new DialogInformationCustomPromo().newInstance(SpecialtyActivity.this);
        Bundle parametros = new Bundle();

        parametros.putBoolean("payment", true);

        msjInfoPayment.setArguments(parametros);
        msjInfoPayment.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
        msjInfoPayment.setCancelOkButtons();
        msjInfoPayment.setTextOkButton(getString(R.string.continuar));
        msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
        msjInfoPayment.setTextWaitButton(this.cruzBlancaValidator.getProperButtonText());
        msjInfoPayment.setWithWaitButton(true);
        msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener()
        {
            @Override
            public void setDialogOnClickListener(int option)
            {
                // Created on every click but shown only for option 1.
                final ProgressDialog esperaPago = new ProgressDialog(SpecialtyActivity.this);

                switch (option)
                {
                    case 1:

                        msjInfoPayment.dismiss();

                        esperaPago.show();

                        // The Handler dismisses the wait dialog after 1500 ms, whatever happens to
                        // the payment.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                esperaPago.dismiss();
                            }
                        }, 1500);

                        // A null method name counts as empty, so it takes the in-app payment
                        // branch like any name other than "Browser App".
                        String nombreMetodoPago = loginInfo.nombreMetodoPago != null ? loginInfo.nombreMetodoPago : "";

                        if (!nombreMetodoPago.equals("Browser App")) {

                            // Updates the payment record with the in-process label, amount and
                            // currency plus four empty strings, then loads the article into pagoMC
                            // and starts the charge.
                            PagosMC.InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(
                                    SpecialtyActivity.this.specialtyActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                            task.activity = SpecialtyActivity.this;
                            task.execute(getString(R.string.paymentUpdateProcess), montoTxt, moneda, "", "", "", "");
                            pagoMC.setArticuloACobrar(montoTxt, moneda, orgPrefijo);
                            pagoMC.Cobrar();

                            LogManager.Logger.sendLogScreen("PayPal");
                            LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");

                        } else {

                            String pagoProtocolo = "https://";
                            String pagoDominio = loginInfo.dominioPago;
                            String idServPago = loginInfo.idServicio;
                            String idPago = loginInfo.idPagoServicio;

                            // Builds the prepayment address from the login's payment domain,
                            // payment id and service id; the web view opens with code 4, whose
                            // result onActivityResult handles.
                            String UrlPago = pagoProtocolo + pagoDominio + "/Modulos/Pagos/PrePago?Idpago=" + idPago + "&Idsrv=" + idServPago + "&FromApp=TRUE";
                            Intent WebViewPago = new Intent(getApplicationContext(), WebViewPagoActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("URLPago", UrlPago);
                            WebViewPago.putExtras(extras);
                            startActivityForResult(WebViewPago, 4);
                        }
                        break;

                    case 2:

                        // Cancelling updates the record with the cancelled label, amount, currency
                        // and two empty strings.
                        PagosMC.InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(
                                SpecialtyActivity.this.specialtyActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                        task.activity = SpecialtyActivity.this;
                        task.execute(getString(R.string.paymentUpdateCanceled), montoTxt, moneda, "", "");

                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                        LogManager.Logger.sendLogScreen("NoPayPal");
                        break;

                    case 3:

                        // Opens the promo-code dialog; this listener does not dismiss the payment
                        // dialog.
                        showMessagePromoCode();
                        break;
                }
            }
        });

        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");

        msjInfoPayment.show(SpecialtyActivity.this.getFragmentManager(), "info");
    }

    /**
     * Método que coloca la barra superior de la pantalla con flecha hacia atras y el título
     * @param titulo Título a mostrar en la barra superior de la pantalla
     * @param mostrarHome Indica si se muestra la flecha para regresar
     */
    @SuppressWarnings("unused")
    public void setActionBar(String titulo, Boolean mostrarHome) {
        // Shows the back arrow when asked and shows a title only when the text is non-empty;
        // setToolbar passes "", so no title appears.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_secondary);
            actionBar.setDisplayHomeAsUpEnabled(mostrarHome);
            actionBar.setHomeButtonEnabled(mostrarHome);
            boolean mostrarTitulo = titulo.length() > 0;
            actionBar.setDisplayShowTitleEnabled(mostrarTitulo);
            if (mostrarTitulo) {
                actionBar.setTitle(titulo);
            }
        }
    }

    private void setToolbar(){
        // The bound toolbar becomes the action bar when present; the arrow is then turned on
        // without a title.
        if (toolbar != null)
            setSupportActionBar(toolbar);
        setActionBar("", true);
    }

    /**
     * A specialty is listed when its name differs from EspecialidadIzquierda and on-demand or
     * scheduling is active. Example: one with the same name as EspecialidadIzquierda is left out
     * even when both are active.
     */
    private boolean canAddSpecialtyToAdapter(Especialidad especialidad, String especialidadIzquierda) {

        return (!especialidad.nombre.equals(especialidadIzquierda)) && (especialidad.ondemandActivo || especialidad.agendamientoActivo);
    }

    private void fillSpecialtiesAdapter() {

        // A null EspecialidadIzquierda becomes "" so that the equals comparison in
        // canAddSpecialtyToAdapter works.
        String especialidadIzquierda = loginInfo.EspecialidadIzquierda != null ? loginInfo.EspecialidadIzquierda : "";

        for (Especialidad especialidad : loginInfo.especialidades) {

            if (canAddSpecialtyToAdapter(especialidad, especialidadIzquierda))
                specialtyRowAdapter.add(especialidad);
        }
    }

    /**
     * Logs the screen and message keys to Crashlytics, fills the support email into the suggestion
     * text, and puts an underline-free clickable span over a fixed character range. The formatted
     * text therefore has to be at least 32 characters long, or setSpan throws.
     */
    private void setSendInformationEmail() {

        FirebaseCrashlytics.getInstance().log("Specialty Activity");
        FirebaseCrashlytics.getInstance().setCustomKey("message", getString(R.string.message_body_speciality));
        FirebaseCrashlytics.getInstance().setCustomKey("email", loginInfo.emailSoporte);

        SpannableString spanMessageBody = new SpannableString(String.format(getString(R.string.message_body_speciality), loginInfo.emailSoporte));

        // Tramo del mensaje que se muestra sin subrayado
        ClickableSpan non = new ClickableSpan() {
            @Override
            public void onClick(View widget) {}

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);

                ds.setUnderlineText(false);
            }
        };

        spanMessageBody.setSpan(non, 13, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView tvSendEmail = findViewById(R.id.message_body);
        tvSendEmail.setText(spanMessageBody);
        // LinkMovementMethod is what lets a ClickableSpan receive taps; the transparent highlight
        // hides the pressed colour.
        tvSendEmail.setMovementMethod(LinkMovementMethod.getInstance());
        tvSendEmail.setHighlightColor(Color.TRANSPARENT);
    }

    private void sendIntentToEmailApp() {

        // Opens a chooser for an email send intent with a fixed recipient and subject and an empty
        // body; NEW_TASK is set on the inner intent.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String []mailCrash = new String [] {"info@salud-contacto.example"};

        intent.setType("vnd.android.cursor.item/email");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, mailCrash);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "My Email Subject");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(intent, "Send mail using..."));
    }

    private void setSpecialtiesListViewFooter() {

        // Adds a tappable footer to the list that opens the email chooser.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View footer = inflater.inflate(R.layout.mc_specialty_list_footer_layout, null, false);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendIntentToEmailApp();
            }
        });

        specialtiesListView.addFooterView(footer);
    }

    private void createSpecialtiesAdapter() {

        // Fills the adapter from the login specialties before attaching it, then adds the footer.
        specialtiesListView = (ListView) findViewById(R.id.specialities_list_view);
        specialtyRowAdapter = new SpecialtyRowAdapter(this, R.layout.specialty_row_layout, this);

        fillSpecialtiesAdapter();
        specialtiesListView.setAdapter(specialtyRowAdapter);
        setSpecialtiesListViewFooter();
    }

    private void initObjects() {

        // Recreates the static payment helpers and the shared progress dialog, and switches
        // sharedPref to the scheduled-appointments preferences file, so later uses of sharedPref
        // read that file.
        pagoMC = new PagosMC(SpecialtyActivity.this);
        cycleLogicPago = new CycleLogicPaymentMC(SpecialtyActivity.this);
        settings = new SettingApp();
        sharedPref = getSharedPreferences("preferencesCitasProgramadas", Context.MODE_PRIVATE);
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        progress = new ProgressDialog(this);
    }

    private void changeStatusBarColor() {

        // Clears the translucent flag and enables drawing the bar background; the colour is set
        // only on API 21 and later.
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.speciality_header_color));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // A missing login finishes the screen before any layout or field setup, so none of the
        // later methods run without loginInfo.
        super.onCreate(savedInstanceState);
        settings = new SettingApp();
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
        loginInfo = super.validarLoginInfo();
        if (loginInfo == null) {
            finish();
            return;
        }

        // The language and refund flags come from the Medipunto preferences file before
        // initObjects repoints sharedPref.
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        idioma = sharedPref.getString("idioma","");
        ReembolsoMostrado = sharedPref.getBoolean("ReembolsoMostrado", false);
        setContentView(R.layout.mc_specialty_activity);

        ButterKnife.bind(this);
        setToolbar();
        // Must run before initObjects only because it needs just loginInfo; the payment helpers
        // and progress dialog are created afterwards.
        createSpecialtiesAdapter();
        initObjects();
        mensajeReembolsable();
        changeStatusBarColor();

        // When suggestions are enabled the email message is set up; otherwise its footer layout is
        // hidden.
        if (loginInfo.SugerenciaEspecialidades) {
            setSendInformationEmail();
        }
        else {
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.footer_sugerencia_especialidades);
            if (layout != null)
                layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        // Marks the screen as visible so that async callbacks may show dialogs again.
        super.onResume();
        isActivityActive = true;
    }

    @Override
    public void onPause()
    {
        // Clears the flag and closes the payment dialog and shared progress dialog so they do not
        // remain on a paused screen.
        super.onPause();
        isActivityActive = false;

        if (msjInfoPayment != null)
            msjInfoPayment.dismiss();

        if (progress != null) {
            progress.dismiss();
        }
    }
    @Override
    public void onDestroy()
    {
        // Also cleared on destroy, since callbacks may arrive after the screen is gone.
        super.onDestroy();
        isActivityActive = false;
    }

    /**
     * Shows the refund banner once, and only when its URL is non-empty. The shown flag is
     * committed synchronously before the dialog appears, so it is not shown again even if the app
     * closes while it is open. Tapping the custom title view closes it.
     */
    private void mensajeReembolsable() {

        if (!ReembolsoMostrado && loginInfo.URLBannerReembolso != null && !loginInfo.URLBannerReembolso.isEmpty()) {
            sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor mEditor = sharedPref.edit();
            mEditor.putBoolean("ReembolsoMostrado", true);
            mEditor.commit();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();

            View customTitleView = inflater.inflate(R.layout.dialogreembolsable, null);

            builder.setCustomTitle(customTitleView);
            builder.create();
            final AlertDialog dialog = builder.show();
            customTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
}
