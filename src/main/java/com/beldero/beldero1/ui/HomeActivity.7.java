package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.BusStation;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.Notification;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.store.ConfigurateNotificacion;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.ListData;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.store.HelperConfigurationSession;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Home screen. Its AsyncTask inner classes save notifications, load scheduled
 * appointments, validate vitals and validate pending appointments.
 */
public class HomeActivity extends KioskModeBaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    private String noti_id,idPaciente, recordtype,local;
    private LoginInfo loginInfo;
    public ProgressDialog progress;
    public ProgressDialog progressDialog;
    ProgressDialog progressDialogValidAppointment;

    public ArrayList<CitaProgramada> listCitasProgramadas;
    private ResultData<ValidacionesCitaResult> validateQuotePending;
    SharedPreferences sharedPref;
    HomeActivity homeActivity;
    private Boolean datosAdicionalesCorrectos;
    private PatientService patientServicePending;
    private boolean isActivityActive;
    private boolean esCitaProgramada;
    public String message;
    private Intent intent;
    ArrayList<CitaProgramada> listScheduledQuotesExternal;
    ////////////////////////////////////////////////////////////////////////   funciones para citas programadas
    public class GetScheduledQuotesAsyncTask extends AsyncTask<Void, Void, Void> {
        ResultData<ArrayList<PatientService>> resultData;
        ArrayList<PatientService> listaDependientes;

        /**
         * Loads scheduled appointments for the logged-in patient and the listed dependents. The
         * constructor shows progressDialog on the calling thread, so it must already exist.
         */
        public GetScheduledQuotesAsyncTask(){
            progressDialog.setMessage(getString(R.string.espere));
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {

            resultData = ListData.PatientData.getDependents();
            listaDependientes = resultData.getData();
            List <String> idList = new ArrayList<>();
            // Every id is wrapped in single quotes, so the joined string can go into the query as
            // a list of literals.
            idList.add("'"+loginInfo.idPaciente+"'");

            if(listaDependientes!=null){
                // If PermitirRegistrarOtroDependiente is set, the last entry is left out. The loop
                // also starts at index 1, so entry 0 is never read. With 4 entries and the flag
                // set, only indices 1 and 2 are used.
                int dependientes = loginInfo.PermitirRegistrarOtroDependiente ? listaDependientes.size()-1 : listaDependientes.size();
                for(int index =1;index<dependientes;index++){
                    // Only the first 15 characters of the id are kept. substring throws
                    // StringIndexOutOfBoundsException if Paciente_Id is shorter than 15
                    // characters.
                    String patientID= listaDependientes.get(index).Paciente_Id.toString().substring(0,15);
                    if(!patientID.equals("null")){
                        idList.add("'"+patientID+"'");
                    }
                }
            }
            // List.toString() gives "[a, b]", and cutting the first and last character leaves the
            // bare quoted list. For example, ids '001' and '002' become "'001', '002'", which is
            // passed straight to getScheduledQuotes.
            String ids = idList.toString().substring(1,idList.toString().length()-1);
            // getData() may return null; the cast and the null check below allow for that.
            listCitasProgramadas = (ArrayList<CitaProgramada>) SalesForceService.Query.getScheduledQuotes(ids,loginInfo.idServicio).getData();
            // Both fields point to the same list object.
            listScheduledQuotesExternal = listCitasProgramadas;
            if(listCitasProgramadas!=null){
                if(listCitasProgramadas.isEmpty()){

                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread and passes the list even when it is null or empty.
            showCitaProgramadaNotification(listCitasProgramadas);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    public class GetPushNotificationCompuesta extends AsyncTask<String,Void,Void>{

        Notification notification = new Notification();
        String idNotificacion;
        /**
         * Runs on the calling thread and shows the shared progressDialog before the task starts,
         * so progressDialog must already exist.
         */
        public GetPushNotificationCompuesta(){
            progressDialog.setMessage(getString(R.string.espere));
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(String... strings) {
            // The task needs at least one argument; execute() with none throws
            // ArrayIndexOutOfBoundsException.
            idNotificacion = strings[0];
            notification = (Notification) SalesForceService.Query.getNotification(noti_id).getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Intent intent;
            if(notification!=null){
                //aqui se guarda la notificacion
                ConfigurateNotificacion notificacionbd = new ConfigurateNotificacion();
                String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());

                // The first 15 characters of the id are the key in both local tables. substring
                // throws if the id is shorter than 15 characters or null.
                String idNotificationCorto = notification.idNotification.substring(0,15);
                notificacionbd.setIdNotification(idNotificationCorto);
                notificacionbd.setIdPaciente(loginInfo.idPaciente);
                notificacionbd.setTituloNotificacion(notification.tituloNotificacion);
                notificacionbd.setNotificacionDetalle(notification.notificacionDetalle);
                notificacionbd.setUrlImagen(notification.urlImagen);
                notificacionbd.setCallToAction(notification.callToAction);
                notificacionbd.setLabelCallToAction(notification.labelCallToAction);
                notificacionbd.setUrlCallToAction(notification.urlCallToAction);
                notificacionbd.setNotificacionLeida("false");
                notificacionbd.setTextoLargo(notification.textoLargo);
                // The text "null" in textoLargo marks a plain notification, and any other text
                // marks a compound one. A real null here throws NullPointerException.
                if (!notification.textoLargo.equals("null")) {
                    notificacionbd.setMensajeCompuesto("true");
                } else {
                    notificacionbd.setMensajeCompuesto("false");
                }
                notificacionbd.setNotificacionFecha(currentDate);
                HelperConfigurationSession db = new HelperConfigurationSession(AppGlobal.getAppContext());
                // The two tables are filled independently, and each insert is guarded by its own
                // existence check. A repeated notification therefore adds no duplicate rows.
                if (!db.existNotificacion(idPaciente, idNotificationCorto))
                    db.insertNotificacion(idPaciente, idNotificationCorto);
                // The bus post happens only on the first insert of a compound notification, so
                // listeners see each one once.
                if (!db.existNotificacionPush(idPaciente, idNotificationCorto)) {
                    db.insertNotificacionPush(notificacionbd);
                    Log.d("HomeActivity TAG","Notification " +notificacionbd.getIdNotification() + " saved");
                    if(notificacionbd.getMensajeCompuesto().equals("true")) {
                        BusStation.getBus().post(notificacionbd);
                    }
                }

                // Plain notifications open NotificacionPushActivity. Compound ones open
                // NotificacionCompuestaActivity with noti_id, and the stored "notificacion_id"
                // preference is removed.
                if(notificacionbd.getMensajeCompuesto().equals("false")){
                    intent = new Intent(getApplicationContext(), NotificacionPushActivity.class);
                }else{
                    intent = new Intent(getApplicationContext(), NotificacionCompuestaActivity.class);
                    intent.putExtra("notificacion_id",noti_id);
                    sharedPref.edit().remove("notificacion_id").apply();
                }
            }else{
                // If the query returns no notification, the push notification screen still opens.
                intent = new Intent(getApplicationContext(), NotificacionPushActivity.class);
            }
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            startActivity(intent);
            // The home screen closes after the target screen starts.
            finish();
        }
    }

    /**
     * Fetches each notification id in loginInfo.Notificaciones from SalesForceService and stores
     * the new ones in local tables. The work runs off the UI thread, and the menu is refreshed
     * afterwards.
     */
    public class saveNotifications extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... aVoid) {

            HelperConfigurationSession db = new HelperConfigurationSession(AppGlobal.getAppContext());
            ArrayList<String> nameList = new ArrayList<String>();
            List<ConfigurateNotificacion> contacts = db.getNotificationsById(loginInfo.idPaciente);
            Notification notification;

            String notifications = loginInfo.Notificaciones;
            if (notifications != null) {
                String[] notificationsNumber = notifications.split(",");
                // This is the only assignment of idPaciente in this class. The push notification
                // task later reads it for its existence checks.
                idPaciente = loginInfo.idPaciente;
                Log.d("HomeActivity TAG", "ID PACIENTE: " + idPaciente);
                // split() on a non-null string always returns at least one element, so this test
                // always passes. Empty entries, for example from "a,,b", are filtered by the
                // isEmpty checks below.
                if (notificationsNumber.length > 0) {
                    for (String data : notificationsNumber) {
                        notification = new Notification();
                        data = data.trim();
                        notification = (Notification) SalesForceService.Query.getNotification(data).getData();
                        // If rows are already stored for the patient, the insert runs once for
                        // each stored row whose id differs from this entry. The existence checks
                        // keep the tables free of duplicates.
                        if (contacts.size() > 0) {
                            for (ConfigurateNotificacion cn : contacts) {
                                if (!data.equals(cn.idNotification) && !data.isEmpty()) {
                                    ConfigurateNotificacion otrabd = new ConfigurateNotificacion();
                                    String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    if (notification != null) {
                                        String idNotificationCorto = notification.idNotification.substring(0, 15);
                                        otrabd.setIdNotification(idNotificationCorto);
                                        otrabd.setIdPaciente(loginInfo.idPaciente);
                                        otrabd.setTituloNotificacion(notification.tituloNotificacion);
                                        otrabd.setNotificacionDetalle(notification.notificacionDetalle);
                                        otrabd.setUrlImagen(notification.urlImagen);
                                        otrabd.setCallToAction(notification.callToAction);
                                        otrabd.setLabelCallToAction(notification.labelCallToAction);
                                        otrabd.setUrlCallToAction(notification.urlCallToAction);
                                        otrabd.setNotificacionLeida("false");
                                        otrabd.setTextoLargo(notification.textoLargo);

                                        if (!notification.textoLargo.equals("null")) {
                                            otrabd.setMensajeCompuesto("true");
                                        } else {
                                            otrabd.setMensajeCompuesto("false");
                                        }
                                        otrabd.setNotificacionFecha(currentDate);

                                        if (!db.existNotificacion(idPaciente, idNotificationCorto))
                                            db.insertNotificacion(idPaciente, idNotificationCorto);
                                        if (!db.existNotificacionPush(idPaciente, idNotificationCorto)) {
                                            db.insertNotificacionPush(otrabd);
                                            Log.d("HomeActivity TAG", "Notification " + otrabd.getIdNotification() + " saved");
                                            if (otrabd.getMensajeCompuesto().equals("true")) {
                                                BusStation.getBus().post(otrabd);
                                            }
                                        }

                                    }
                                }
                            }
                        } else if (!data.isEmpty()) {
                            if(notification!= null){
                                // Notifications without an id are skipped in this branch.
                                if (notification.idNotification == null){
                                }else{
                                    ConfigurateNotificacion otrabd = new ConfigurateNotificacion();
                                    String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    String idNotificationCorto = notification.idNotification.substring(0,15);
                                    otrabd.setIdNotification(idNotificationCorto);
                                    otrabd.setIdPaciente(loginInfo.idPaciente);
                                    otrabd.setTituloNotificacion(notification.tituloNotificacion);
                                    otrabd.setNotificacionDetalle(notification.notificacionDetalle);
                                    otrabd.setUrlImagen(notification.urlImagen);
                                    otrabd.setCallToAction(notification.callToAction);
                                    otrabd.setLabelCallToAction(notification.labelCallToAction);
                                    otrabd.setUrlCallToAction(notification.urlCallToAction);
                                    otrabd.setNotificacionLeida("false");
                                    otrabd.setTextoLargo(notification.textoLargo);
                                    if(!notification.textoLargo.equals("null")){
                                        otrabd.setMensajeCompuesto("true");
                                    }else{
                                        otrabd.setMensajeCompuesto("false");
                                    }
                                    otrabd.setNotificacionFecha(currentDate);
                                    if(!db.existNotificacion(idPaciente, idNotificationCorto))
                                        db.insertNotificacion(idPaciente,idNotificationCorto);
                                    if(!db.existNotificacionPush(idPaciente,idNotificationCorto)){
                                        db.insertNotificacionPush(otrabd);
                                        Log.d("HomeActivity TAG","Notification " +otrabd.getIdNotification() + " saved");
                                        if(otrabd.getMensajeCompuesto().equals("true")) {
                                            BusStation.getBus().post(otrabd);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The broadcast is sent after the loop whether or not anything new was stored.
                    Intent intent = new Intent("android.intent.action.GETNOTIFICATIONS").putExtra("some_msg", "Check notifications number");
                    sendBroadcast(intent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread once all inserts are done.
            refreshMenu();
        }

    }

    /**
     * Validates a scheduled appointment. It then opens the extra data form, starts the video call,
     * or shows the server message.
     */
    public class ValidacionesCitasPAsyncTask extends AsyncTask<String, Void, Void> {
        ResultData<ValidacionesCitaResult> resultado;
        PatientService patientService;
        String identificadorCitaP, idPacienteCitaP;
        Boolean isDependent = false;
        /**
         * This field hides the activity's progress field inside the task.
         */
        ProgressDialog progress;
        CitaProgramada citaProgramada;
        Context contexto;

        public ValidacionesCitasPAsyncTask(CitaProgramada citaProgramada,Context act) {
            this.citaProgramada = citaProgramada;
            patientService = new PatientService();
            patientService.Nombre = citaProgramada.patientName;
            patientService.Paciente_Id = citaProgramada.patientID;
            this.identificadorCitaP = citaProgramada.IdentificadorCita;
            this.idPacienteCitaP = citaProgramada.patientID;
            // The appointment counts as a dependent's when its patient differs from the logged-in
            // one. equals throws if patientID is null.
            if (!idPacienteCitaP.equals(loginInfo.idPaciente))
                isDependent = true;
            contexto = act;
        }

        @Override
        protected void onPreExecute() {
            if(HomeActivity.this != null){
                progress = new ProgressDialog(HomeActivity.this);
                progress.setMessage(getString(R.string.espere));
                if(progress != null){
                    progress.show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try{
                // Any exception becomes a "failed" result, so onPostExecute never sees a null
                // resultado. The message is not set in that case.
                resultado = VCHISuite.CitaSuite.validacionesCitaP(identificadorCitaP,local,recordtype);
            }catch (Exception e){
                LogManager.Logger.logError("Registro", e);
                if(resultado == null)
                    resultado = new ResultData<>();
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is only dismissed while the activity is active.
            if (isActivityActive && progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }
            datosAdicionalesCorrectos = false;
            if (resultado.isOk()) {
                if(resultado.getData().EncuestaM != null){
                    EncuestaApp.setEncuestaArrayList(resultado.getData().EncuestaM);
                }
                // Request code 2 identifies this launch in onActivityResult. The patient, the
                // validation result and esCitaProgramada are kept in fields until that result
                // arrives.
                if(resultado.getData().CompletarDatosCita){
                    Intent intent = new Intent(homeActivity, DatosAdicionales.class);
                    intent.putExtra("isDependent",isDependent);
                    intent.putExtra("idDependent",idPacienteCitaP);
                    intent.putExtra("dependent", getDependentItem(idPacienteCitaP));
                    intent.putExtra("EvitarCambiosDatosAdicionales",resultado.getData().EvitarCambiosDatosAdicionales);
                    patientServicePending = patientService;
                    validateQuotePending = resultado;
                    esCitaProgramada = true;
                    startActivityForResult(intent, 2);
                }else{
                    datosAdicionalesCorrectos = true;
                }
                // The video call starts here only when no extra appointment data is required.
                if (datosAdicionalesCorrectos) { //Aqui llamar videoconferencia con toda la informacion posible

                    irVideoForAppointment(this.citaProgramada);
                }
            } else if(isActivityActive) {
                DialogInformation dialog = new DialogInformation().newInstance();
                dialog.setTitulo(getString(R.string.labelaviso));
                dialog.setContent(resultado.getMessage());
                dialog.show(getFragmentManager(), "info");

            }
        }
    }

    /**
     * Validates vital signs for one patient, then either opens the vitals flow or shows the server
     * message.
     */
    public class ValidacionesVitalsAsyncTask extends AsyncTask<String, Void, Void> {
        PatientService paciente;
        ResultData<ValidacionesVitalsResult> resultado;
        Context contexto;
        String id;

        public ValidacionesVitalsAsyncTask(PatientService paciente, Context act) {
            this.paciente = paciente;
            contexto = act;
        }

        @Override
        protected void onPreExecute() {
            if(HomeActivity.this != null){
                // Stored in an activity field, so a second task replaces the reference held by the
                // first.
                progressDialogValidAppointment = new com.galviren.controls.ProgressDialog(HomeActivity.this);
                progressDialogValidAppointment.setMessage(getString(R.string.espere));
                if(progressDialogValidAppointment != null){
                    progressDialogValidAppointment.show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            try{
                id = paciente.Paciente_Id;
                // The Medipunto name and record type are sent only when esMedipunto is set;
                // otherwise both are empty strings.
                boolean isMedipunto = sharePref.getBoolean("esMedipunto",false);
                String nombreMedipunto = isMedipunto ? sharePref.getString("nombreMedipunto","") : "";
                String recordType = isMedipunto ? sharePref.getString("recordTypeMedipunto","") : "";

                resultado = VCHISuite.CitaSuite.validacionesVitals(id, nombreMedipunto, recordType);
            }catch (Exception e){
                LogManager.Logger.logError("Vitals", e);
                if(resultado == null)
                    resultado = new ResultData<>();
                resultado.status = "failed";
                // A generic error text is set so the dialog below has something to show.
                resultado.message = getString(R.string.mensaje_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Prevents touching the dialog after the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed() && isActivityActive) {
                if (progressDialogValidAppointment.isShowing()) {
                    progressDialogValidAppointment.dismiss();
                    progressDialogValidAppointment.hide();
                }
            }
            datosAdicionalesCorrectos = false;
            if (resultado.isOk()) {
                // goToVitals runs on success even when the activity is no longer active.
                goToVitals(resultado, paciente);
            } else if(!isFinishing() && !isDestroyed() && isActivityActive) {
                DialogInformation dialog = new DialogInformation().newInstance();
                dialog.setTitulo(getString(R.string.labelaviso));
                dialog.setContent(resultado.getMessage());
                dialog.show(getFragmentManager(), "info");
            }
        }
    }

}
