package com.beldero.beldero1.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import butterknife.OnClick;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.CustomDrawerAdapter;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.vitals.VitalsConnectionManager;
import com.galviren.controls.BusStation;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationCustomPromo;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.CycleLogic;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.BusinessServices;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;
import java.util.ArrayList;

public class HomeActivity
        extends KioskModeBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private CountDownTimer countDownTimerHome;

    SharedPreferences sharedPref;

    private boolean  mediPunto;

    private String noti_id;

    private boolean pendingNotification;

    private DialogInformationCustomPromo msjInfoPayment;
    /**
     * Static, so the same payment helper is shared with onActivityResult after the activity is
     * recreated.
     */
    public static PagosMC pagoMC;

    private PatientService pacienteACitaDep;
    private TipoCita tipocitaDepte;
    private ResultData<ValidacionesCitaResult> validateQuotePending;

    private PatientService patientToVC;

    private PatientService patientServicePending;
    private CitaProgramada citaProgramadaToShow;

    private String irInbox;
    private boolean esCitaProgramada;

    private TextView textViewNotification;
    private ImageView pendingMessageCount;

    private BroadcastReceiver mNotReceiver;

    private CustomDrawerAdapter adapter;
    private DrawerItem drawerItem;
    private LoginInfo loginInfo;
    private Especialidad especialidadIzq;
    SettingApp settings;
    public ProgressDialog progress;
    ProgressDialog progressDialogDepList;

    private String idPaciente;

    private Intent intent;

    private boolean attachedToActivity;
    private boolean isActivityActive;

    CitaProgramada proximaCitaProgramada;

    public ArrayList<CitaProgramada> listCitasProgramadas;
    ProgressDialog progressDialogValidAppointment;

    public ProgressDialog progressDialog;

    private String accion;

    public String message;

    private boolean notification_open_logged;

    GetPushNotificationCompuesta buscar_abrir_notificacion;

    public void irVideoForAppointment(CitaProgramada appointmentItem) {
        ConnectivityManager cnnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This makes the video task use the appointment's specialty and identifier instead of the
        // left specialty.
        esCitaProgramada = true;
        proximaCitaProgramada = appointmentItem;

        patientToVC = new PatientService();
        patientToVC.Paciente_Id = appointmentItem.patientID;
        patientToVC.Nombre_Completo = appointmentItem.patientName;

        // Wi-Fi goes straight to the call. Mobile data needs both the AccesoVCsinWifi permission
        // and the user's confirmation. Any other case only shows the Wi-Fi-only notice.
        if (cnnMan.getActiveNetworkInfo() != null && cnnMan.getActiveNetworkInfo().isConnected()) {
            Connection.ConnectivityType tipo = Connection.networkConnectionType(cnnMan);
            if (tipo == Connection.ConnectivityType.WIFI) {
                showVideoConference(patientToVC);
            } else {
                if (loginInfo.AccesoVCsinWifi && Connection.networkConnectionType(cnnMan) == Connection.ConnectivityType.MOBILE) {
                    DialogInformation info = new DialogInformation().newInstance();
                    info.setContent(getString(R.string.AccesoVCsinWifi));
                    info.setTitulo(getString(R.string.labelaviso));
                    info.setCancelOkButtons();
                    info.setTextOkButton(getString(R.string.continuar).toUpperCase());
                    info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean resultado) {
                            if (resultado)
                                showVideoConference(patientToVC);
                        }
                    });
                    info.show(getFragmentManager(), "info");
                } else {
                    DialogInformation info = new DialogInformation().newInstance();
                    info.setTitulo(getString(R.string.labelaviso));
                    info.setContent(getString(R.string.soloWiFi));
                    info.show(getFragmentManager(), "info");
                }
            }
        } else {
            DialogInformation info = new DialogInformation().newInstance();
            info.setTitulo(getString(R.string.labelaviso));
            info.setContent(getString(R.string.msgNoInternet));
            info.show(getFragmentManager(), "info");
        }
    }

    @OnClick(2131296494)
    public void CallSupportWindow() {
        startActivity(new Intent(getApplicationContext(), SoporteActivity.class));
    }

    // Converts a 24-hour clock hour to its 12-hour clock value
    private int getRegularTimeFromMilitaryTime(int militaryHour) {
        // For example, 15 gives 3 and 12 stays 12. 0 stays 0 rather than becoming 12.
        return militaryHour > 12 ? militaryHour - 12 : militaryHour;
    }

    /**
     * Puts the patient in the video queue in the background. On success it opens the call screen
     * and closes this one.
     */
    public class ShowVideoConferenceAsyncTask extends AsyncTask<Void, Void, Void> {
        ResultData<ingresaraColaResult> resultado;
        String especialidad;
        PatientService pacienteACita;

        public ShowVideoConferenceAsyncTask(PatientService pacienteCita) {
            this.pacienteACita = pacienteCita;
        }

        @Override
        protected void onPreExecute() {
            progress.setMessage(getString(R.string.espere));
            // The dialog is only shown while this activity is active and not finishing, so it
            // never opens over a screen that is going away.
            if(isActivityActive && progress != null && !isDestroyed() && !isFinishing()){
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                especialidad = loginInfo.EspecialidadIzquierda;

                // Precedence is: left specialty, then the "paraEspecialidad" extra, then the
                // scheduled appointment's specialty. The identifier stays empty for a visit
                // without an appointment.
                if (getIntent().hasExtra("paraEspecialidad")) {
                    especialidad = getIntent().getStringExtra("paraEspecialidad");
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(especialidad));
                }

                String identificadorCita = "";
                boolean esMedipunto = sharePref.getBoolean("esMedipunto", false);
                String nombreMedipunto = "";
                String recordTypeMedipunto = "";
                if (esCitaProgramada) {
                    especialidad = proximaCitaProgramada.Especialidad;
                    identificadorCita = proximaCitaProgramada.IdentificadorCita;
                }

                // The medipunto name and record type are sent only in medipunto mode; otherwise
                // empty strings are sent.
                if (esMedipunto) {
                    nombreMedipunto = sharePref.getString("nombreMedipunto", "");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto", "");
                }

                resultado = VCHISuite.CitaSuite.ingresaraCola(
                        pacienteACita.Paciente_Id,
                        esMedipunto,
                        especialidad,
                        identificadorCita,
                        nombreMedipunto,
                        recordTypeMedipunto);
            } catch (Exception ex) {
                // The call may throw before anything is assigned, so a result is created if
                // needed. It is marked failed with a generic message so onPostExecute shows a
                // dialog instead of a null result.
                LogManager.Logger.logError("Registro", ex);
                if(resultado == null)
                    resultado = new ResultData<>();
                resultado.status = "failed";
                resultado.message = getString(R.string.mensaje_error);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            // onPause already dismisses this dialog, so it is only touched here while the activity
            // is still active.
            if (isActivityActive && progress != null) {
                progress.dismiss();
            }
            // Everything the call screen needs is passed as extras. This activity finishes, so
            // back does not return here.
            if (resultado.isOk()) {

                ingresaraColaResult ingresoCola = resultado.getData();
                Intent intent = new Intent(HomeActivity.this, VideoConferenciaActivity.class);
                intent.putExtra("paciente", new Gson().toJson(pacienteACita));
                intent.putExtra("sessionId", ingresoCola.SessionId);
                intent.putExtra("tokenId", ingresoCola.Token);
                intent.putExtra("IdFilaPaciente", ingresoCola.idFilaPacientes);
                intent.putExtra("minutesWait", ingresoCola.Minutos);
                intent.putExtra("messageTimeKey", ingresoCola.TiempoEspera);
                intent.putExtra("openTracking", ingresoCola.AbrirSeguimiento);
                intent.putExtra("especialidad", especialidad);
                intent.putExtra("videoEspera", loginInfo.getVideoEsperaByName(especialidad));
                intent.putExtra("esCitaProgramada", esCitaProgramada);
                startActivity(intent);
                finish();
            } else {
                DialogInformation info = new DialogInformation().newInstance();
                info.setTitulo(getString(R.string.labelaviso));
                info.setContent(resultado.getMessage());
                info.show(getFragmentManager(), "info");
            }
        }
    }

    public class CycleLogicAsyncTask extends AsyncTask<Void, Void, CycleLogic> {
        /**
         * Starting from an instance lets the catch block mark failure without a null check. The
         * exception is kept for whoever reads the task.
         */
        CycleLogic cycleLogic = new CycleLogic();

        @Override
        protected void onPreExecute() {
        }

        Exception exception;

        @Override
        protected CycleLogic doInBackground(final Void... params) {
            try {
                cycleLogic = BusinessServices.APIVCHI.cycleLogic(
                        loginInfo.ExternalID,
                        loginInfo.idServicio,
                        loginInfo.IdMetodoPago,
                        loginInfo.moneda
                );

            } catch (Exception ce) {
                exception = ce;
                LogManager.Logger.logError("CycleLogicAsyncTask", ce);
                cycleLogic.Success = false;
            }

            return cycleLogic;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 1 is a payment result, handled by the shared PagosMC instance.
            case 1:
                pagoMC.validarPago(requestCode, resultCode, data, null);
                break;
            case 2:
                // Only result code 1 continues the flow; any other code leaves the pending request
                // untouched.
                if (resultCode == 1) {
                    if (!esCitaProgramada) {
                        showVideoConference(patientServicePending);
                    } else {
                        // A scheduled call is chosen again from the current appointment list
                        // rather than reusing an earlier choice.
                        citaProgramadaToShow = getScheduledQuoteFromList(listCitasProgramadas);
                        irVideoForAppointment(citaProgramadaToShow);
                    }
                }
                break;
            case 3:
                if (resultCode == 1) {
                    // The patient must be set on the payment helper before the insert runs with
                    // the pending validation result.
                    pagoMC.setPacienteACita(patientServicePending);
                    PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(getApplicationContext(),
                            PagosMC.PagoServicio.INSERTAR, validateQuotePending);
                    // The payment task reports back through this activity.
                    pago.showWithActivity = true;
                    pago.activity = this;
                    pago.execute("");
                }
                break;
            case 4:
                if (resultCode == 1) {
                    continuarVitalsDependientes();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so background tasks that finish after destruction skip their UI work.
        attachedToActivity = false;
        isActivityActive = false;
        // cuando se cierre la activity setteamos la variable a null
        settings = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        isActivityActive = true;
        // Suppressing Home starts the appointments flow, but the rest of onResume still runs.
        if (loginInfo.SuprimirHome)
            irACitas();

        // The left specialty is restored on every resume. The video task may replace it when the
        // intent carries "paraEspecialidad".
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getEspecialidadIzquierda());

        // Paired with stopRepeatingTask in onPause.
        startRepeatingTask();

        // Get Extra data from intent
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("FromNotification")){
            Bundle bundle = intent.getExtras();
            // The intent keeps its extras across resumes, so this flag makes the "opened" event go
            // out once per activity instance instead of on every return to the screen.
            if(bundle.getBoolean("FromNotification") && !notification_open_logged) {
                notification_open_logged = true;

                String externalid = bundle.getString("externalid");
                String pacienteid = bundle.getString("pacienteid");
                String mensaje = bundle.getString("mensaje");
                String notificacionid = bundle.getString("notificacionid");
                String campana = bundle.getString("campana");
                String calltoaction = bundle.getString("calltoaction");

                // The open event is only logged when the notification carried a non-empty external
                // id; the other fields may be null.
                if (externalid != null && !externalid.isEmpty()) {
                    LogPushTask task = new LogPushTask(externalid, pacienteid, mensaje, notificacionid, campana, calltoaction, "opened");
                    task.execute();
                }
            }
        }
        // CONTADOR DE NOTIFICACIONES PUSH

        IntentFilter filter = new IntentFilter("android.intent.action.GETNOTIFICATIONS");

        // A new receiver is created and registered on each resume and unregistered in onPause, so
        // the badge only updates while this screen is in the foreground.
        mNotReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.i("InchooTutorial", intent.getStringExtra("some_msg"));

                if (!mediPunto) {
                    textViewNotification = (TextView) findViewById(R.id.badge_ham);
                    textViewNotification.setVisibility(View.VISIBLE);
                    int numeroNotificaciones = getNumberOfNotifications();
                    // A count of zero hides the badge rather than showing "0".
                    if (numeroNotificaciones != 0) {
                        textViewNotification.setText(numeroNotificaciones + "");
                        if (drawerItem != null)
                            drawerItem.setNumberOfNotifications(numeroNotificaciones);
                        adapter.notifyDataSetChanged();
                    } else {
                        textViewNotification.setVisibility(View.INVISIBLE);
                    }
                } else {
                    textViewNotification.setVisibility(View.INVISIBLE);
                }
            }

        };

        registerReceiver(mNotReceiver, filter);

        ImageView mainImage = (ImageView) findViewById(R.id.main_image);
        mainImage.setImageBitmap(loginInfo.logoPrincipalImage);

        TextView powerBy = (TextView) findViewById(R.id.powered_by_text);
        // A PoweredBy value equal to the text "null" means there is nothing to credit. Only the
        // text view is hidden in that case.
        if (!loginInfo.PoweredBy.equals("null")) {
            ImageView powerByImage = (ImageView) findViewById(R.id.powered_by_image);
            powerByImage.setImageBitmap(loginInfo.PoweredByImage);
        } else {
            powerBy.setVisibility(View.GONE);
        }

        if(settings.getValidarMsjHelpshift()){
            showChat(new PatientService().getMainPatient());
            accion = "";
            settings.storeMsjReceivedHelpshift(false);
        }

        Boolean status = settings.isMsjReaded();
        Boolean statusHelpshift = settings.getValidarMsjHelpshift();
        // Once the message is read and no Helpshift message is waiting, the chat-active, read and
        // received flags are all reset.
        if(status == true){
            if(statusHelpshift == false){
                settings.storeStatusChatActive(false);
                settings.storeStatusMsjReaded(false);
                settings.storeMsjReceivedHelpshift(false);
            }
        }

        int msgCount = settings.getChatMessageCount();
        if (pendingMessageCount != null) {
            if (msgCount > 0) {
                pendingMessageCount.setVisibility(View.VISIBLE);
            } else {
                pendingMessageCount.setVisibility(View.INVISIBLE);
            }
        }

        // Together with the branch above, the read flag is stored as false on every resume.
        if(!status || statusHelpshift){
            settings.storeStatusMsjReaded(false);
        }

        // A dependent's pending chat, video or vitals request is acted on once and then cleared,
        // so a later resume does not start it again.
        if (pacienteACitaDep != null && tipocitaDepte != null) {
            switch (tipocitaDepte) {
                case CHAT:
                    showChat(new PatientService().getMainPatient());
                    break;
                case VIDEOCONFERENCE:
                    validarCitaUser(pacienteACitaDep);
                    break;
                case VITALS: {
                    validateVitals(pacienteACitaDep);
                    break;
                }
            }
            pacienteACitaDep = null;
            tipocitaDepte = null;
        }

        // Paired with the unregister in onPause, so bus events only reach this screen while it is
        // resumed.
        com.galviren.controls.BusStation.getBus().register(this);

        new saveNotifications().execute();

        // Check if have Unread Notificacion
        pendingNotification = new HelperConfigurationSession(AppGlobal.getAppContext()).haveUnreadNotificacion(loginInfo.idPaciente);

        SharedPreferences statusRedirectPushN = this.getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
        irInbox = statusRedirectPushN.getString("irNotificacionPush", "false");
        Log.d("HomeActivity TAG", "irInbox: " + irInbox);

        Log.d("HomeActivity TAG", "noti_id: " + noti_id);
        // The redirect flag is stored as the text "true" or "false", defaulting to "false".
        if (irInbox.equals("true")) {
            if (sharedPref.contains("notificacion_id")) {
                noti_id = sharedPref.getString("notificacion_id", null);
            }
            // The notification is only fetched and opened when an id is known, either kept from
            // before or read from preferences.
            if (noti_id != null) {
                buscar_abrir_notificacion = new GetPushNotificationCompuesta();
                buscar_abrir_notificacion.execute(noti_id);
            }
        }

        if(especialidadIzq != null && especialidadIzq.agendamientoActivo){
            sharedPref = getSharedPreferences("preferencesCitasProgramadas",Context.MODE_PRIVATE);
            sharedPref.getLong("tiempoRestanteCita", 0);
        }

        // Change Effect if have Pending Notification
        if (pendingNotification) {
            invalidateOptionsMenu();
        }

        // Progress dialogs left from earlier flows are closed when the user returns.
        if (progressDialogDepList != null && progressDialogDepList.isShowing()) {
            progressDialogDepList.dismiss();
        }

        if (progressDialogValidAppointment != null && progressDialogValidAppointment.isShowing()) {
            progressDialogValidAppointment.dismiss();
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        isActivityActive = false;
        // Dialogs are closed here so none stays attached to a window that is leaving the screen.
        if (progress != null) {
            progress.dismiss();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (msjInfoPayment != null) {
            msjInfoPayment.dismiss();
        }

        com.galviren.controls.BusStation.getBus().unregister(this);

        // The home countdown is only cancelled in medipunto mode.
        if (mediPunto) {
            if (countDownTimerHome != null) {
                countDownTimerHome.cancel();
            }
        }

        // Matches the registerReceiver call in onResume. Unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(mNotReceiver);
        stopRepeatingTask();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Vitals use their own preferences file and the app's internal files directory.
     */
    private void connectVitals()  {
        VitalsConnectionManager vitalsConnectionManager = new VitalsConnectionManager();

        SharedPreferences sharedPref = getSharedPreferences(
                "nura_sample_config", Context.MODE_PRIVATE);

        String filesDir = getFilesDir().getAbsolutePath();

        vitalsConnectionManager.connect(sharedPref, filesDir);
    }

    /**
     * Reports a push notification event, such as "opened", to the backend off the main thread.
     * Failures are only logged.
     */
    class LogPushTask extends AsyncTask<Void, Void, Void>{

        String externalid;
        String pacienteid;
        String mensaje;
        String notificacionid;
        String campana;
        String calltoaction;
        String accion;

        public LogPushTask(
                String externalid,
                String pacienteid,
                String mensaje,
                String notificacionid,
                String campana,
                String calltoaction,
                String accion) {

            this.externalid = externalid;
            this.pacienteid = pacienteid;
            this.mensaje = mensaje;
            this.notificacionid = notificacionid;
            this.campana = campana;
            this.calltoaction = calltoaction;
            this.accion = accion;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                BusinessServices.APIVCHI.logPush(
                        externalid,
                        pacienteid,
                        mensaje,
                        notificacionid,
                        campana,
                        calltoaction,
                        accion);
            } catch (Exception e) {
                LogManager.Logger.logError("MCFirebaseMessagingService", e);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }
    }

}
