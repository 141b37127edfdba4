package com.beldero.beldero1.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.FirstTimeChat;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.beldero.beldero1.vitals.VitalsCuestionarioActivity;
import com.beldero.beldero1.vitals.VitalsFirstTimeActivity;
import com.beldero.beldero1.vitals.VitalsMeasurementActivity;
import com.beldero.beldero1.vitals.VitalsResultadosActivity;
import com.squareup.otto.Subscribe;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsQualityMeasure;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;
import com.galviren.library.utilities.KeyTranslateManager;
import com.galviren.utilities.validators.Texts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import materialdesign.views.ButtonFloat;

/**
 * Home screen of the kiosk-mode app. It reacts to string messages on the Otto bus and sends the
 * user to chat, video consultations, scheduled appointments and vitals measurements.
 */
public class HomeActivity extends KioskModeBaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Static so the later vitals screens can read the patient the last vitals validation was made
     * for. In this class it is only assigned in goToVitals.
     */
    public static PatientService patientVitals;
    private LoginInfo loginInfo;
    private String idDependent;

    public Context localContext;
    Context context;
    HomeActivity homeActivity;

    TextView labelVideoEvento;

    private PatientService patientToVC;


    private Intent intent;


    /**
     * Set by "notificacion" bus messages and by refreshMenu. invalidateOptionsMenu is called so
     * the menu is rebuilt with this state.
     */
    private boolean pendingNotification;

    SettingApp settings;


    /**
     * keeps the value to know if user cancel an active appointment
     */
    private boolean CitaCanceladaPorEsconder;

    /**
     * Shows the pending chat count
     */
    private ImageView pendingMessageCount;
    private String tipoPlan;
    private String pais;
    private String telephone;
    private String edad;
    private String idioma;

    private TextView terminos_link;
    /**
     * Set to true right before this activity finishes itself, both from the "finish" bus message
     * and from irAVideoDemo.
     */
    private boolean noStartTimer;


    public enum TipoCita
    {
        CHAT,
        VIDEOCONFERENCE,
        APPOINTMENT,
        VITALS,
        HISTORICO_VITALS;
    }



    /**
     * Otto delivers on the thread that posted the message, so every view change below goes through
     * runOnUiThread. Strings not matched by a case and not containing "notificacion" are ignored.
     */
    @Subscribe
    public void recievedBus(String busMessage){


        switch (busMessage) {
            case "finish":

                    noStartTimer = true;
                    finish();
                break;

            case "helpshift":
                // Read here and captured as final so the posted runnable sees this exact value.
                final int chatMessageCount = settings.getChatMessageCount();
                // Skips the badge update while the view is not bound.
                if (pendingMessageCount != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any count above zero shows the badge. Zero or less hides it, and
                            // INVISIBLE keeps its layout space.
                            if (chatMessageCount > 0) {
                                pendingMessageCount.setVisibility(View.VISIBLE);
                            } else {
                                pendingMessageCount.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

                break;

            case "cita_usada":
                // The flag is set before the refresh is posted, so the refresh runs with it
                // already true.
                CitaCanceladaPorEsconder = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCitasProgramadas();
                    }
                });

                break;

            case "cita_confirmada":
                Log.d("TEST_CONFIRMATION","cita_confirmada received home using otto");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setCitasProgramadas();
                    }
                });

                break;


            default:
                // Matches on a substring, so any message containing "notificacion" counts. Each
                // such message starts its own saveNotifications task.
                if (busMessage.contains("notificacion")) {
                    pendingNotification = true;
                    new saveNotifications().execute();

                    this.invalidateOptionsMenu();
                }
                break;

        }

    }

    /**
     * Reads unread state for loginInfo.idPaciente, so loginInfo must be set. A false result
     * overwrites the flag, and the menu is only rebuilt when something is unread.
     */
    public void refreshMenu() {

        HelperConfigurationSession helper = new HelperConfigurationSession(AppGlobal.getAppContext());
        pendingNotification = helper.haveUnreadNotificacion(loginInfo.idPaciente);
        if(pendingNotification){
            this.invalidateOptionsMenu();
        }
    }

    public void irACitas(){
        Intent intent = new Intent(this, MyAppointmentsActivity.class);
        startActivity(intent);
    }
    public void irATerminos(){
        Intent a = new Intent(this,TerminosActivity.class);
        a.putExtra("ocultarBotones",true);
        // Same extras as the terms link in setTerminos_link; keep both in step so TerminosActivity
        // sees the same caller id 1001.
        a.putExtra("calling_activity_id", 1001);
        startActivity(a);
    }
    public void irAVideoDemo (){
        noStartTimer = true;
        Intent i = new Intent(getApplicationContext(),VideoDemo2Activity.class);
        i.putExtra("ir","home");
        startActivity(i);
        finish();
    }

    /**
     * Asks for confirmation before logging out. Only "yes" acts. It clears the cached specialty
     * and login info, opens the login screen and closes this one. "No" does nothing beyond closing
     * the dialog.
     */
    public void cerrarSesion(){
        final DialogInformation di = new DialogInformation().newInstance();
        String aviso = getString(R.string.labelaviso);
        di.setTitulo(aviso);
        aviso = getString(R.string.logout_question);
        di.setContent(aviso);
        di.setCancelOkButtons();
        aviso = getString(R.string.no);
        di.setTextCancelButton(aviso);
        aviso = getString(R.string.si);
        di.setTextOkButton(aviso);

        di.show(getFragmentManager(),"info");

        // The listener is attached after show(); it only fires on a button tap, so it is in place
        // before it can be needed.
        di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean bool) {
                if(bool) {
                    EspecialidadApp.getInstance().setEspecialidad(null);
                    Intent i = new Intent(HomeActivity.this, LoginPacienteActivity.class);
                    startActivity(i);
                    di.dismiss();
                    LoginInfoApp.getInstance().setLoginInfo(null);
                    HomeActivity.this.finish();
                }
            }
        });

    }

    private void irASplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    private void goInbox() {
        Intent a = new Intent(this, NotificacionPushActivity.class);
        startActivity(a);

    }


    private void mostrarLabelVideoEvento() {
        if (labelVideoEvento != null) {
            labelVideoEvento.setPaintFlags(labelVideoEvento.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            labelVideoEvento.setText(getResources().getString(R.string.videoEvento));
            labelVideoEvento.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Builds the greeting, the schedule text and the chat buttons. Schedule rules, in order: equal
     * start and end times use the "horario_corrido" text. A start of "No Mostrar" hides the row
     * and leaves hora empty. Ukrainian gets "с 8:00 AM до 5:00 PM"-style 12-hour text. Otherwise
     * MostrarHoraMilitar picks "08:00-17:00" or the 12-hour form.
     */
    private void InitControlsCitaProgramada() {
        setActionBar("", false);
        TextView labelSaludo = (TextView) findViewById(R.id.labelSaludo);
        TextView vc_horario = (TextView) findViewById(R.id.texto_vc_horario);
        View pendingMessages = findViewById(R.id.pendingMessages);
        TextView pendingNumMsg = (TextView) findViewById(R.id.textView3);
        terminos_link = (TextView) findViewById(R.id.tv_terminos_link);
        pendingMessages.setVisibility(View.INVISIBLE);
        pendingNumMsg.setVisibility(View.INVISIBLE);
        String hora = "";
        if (loginInfo != null) {

            if (loginInfo.horaInicio != null) {

                // Equality is checked first, so a start and end both equal to "No Mostrar" give
                // the continuous-hours text instead of hiding the row.
                if (loginInfo.horaInicio.equals(loginInfo.horaFin)) {
                    hora = getResources().getString(R.string.horario_corrido);
                } else if (loginInfo.horaInicio.equals("No Mostrar")) {
                    vc_horario.setVisibility(View.INVISIBLE);
                } else {
                    String hora1 = loginInfo.horaInicio;

                    // loginInfo.idioma must be non-null on this path.
                    if(loginInfo.idioma.toLowerCase().equals("ucraniano")) {
                        hora1 = "с " + Texts.Utilities.Convert24to12(loginInfo.horaInicio) + " до " + Texts.Utilities.Convert24to12(loginInfo.horaFin);
                    }
                    else if (loginInfo.MostrarHoraMilitar == true){
                        hora1 = loginInfo.horaInicio + "-" + loginInfo.horaFin;
                    }
                    else if (loginInfo.MostrarHoraMilitar == false){
                        hora1 = Texts.Utilities.Convert24to12(loginInfo.horaInicio) + "-" + Texts.Utilities.Convert24to12(loginInfo.horaFin);
                    }

                    hora = hora1;
                }
            }

        }
        else{
            // Without login info the user is only offered a logout dialog.
            cerrarSesion();
        }
        // hora is empty when the schedule is hidden or horaInicio is null.
        String centroMedico = String.format(getResources().getString(R.string.texto_vc_horario), hora);

        TextView tv_costoVC = (TextView) findViewById(R.id.texto_vc_costo);


        ButtonFloat boton = (ButtonFloat) findViewById(R.id.botonChat);


        setGreetings(labelSaludo);


        if(!loginInfo.AccesoVCApp){
            LinearLayout ll = (LinearLayout)findViewById(R.id.vcMainLinear);


        }
        if (!loginInfo.AccesoVCApp || (!loginInfo.chat && !loginInfo.AccesoVITALS)){
            ImageView imageView = (ImageView)findViewById(R.id.imageView);
        }



        //listener para que el chat sea clikeado
        TextView chat = (TextView) findViewById(R.id.labelChat);
        setButtons(boton,chat);
        setTerminos_link();



    }


    private void setTerminos_link() {
        if (terminos_link != null) {
            terminos_link.setPaintFlags(terminos_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


            terminos_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent a = new Intent(HomeActivity.this,TerminosActivity.class);
                    a.putExtra("ocultarBotones",true);
                    a.putExtra("calling_activity_id", 1001);
                    startActivity(a);
                }
            });

        }
    }

    /**
     * Both the floating button and the label open chat for the main patient. Each disables only
     * the control that was tapped, to stop repeat taps.
     */
    private void setButtons(final ButtonFloat boton,final TextView chat) {
        boton.setBackgroundColor(getResources().getColor(R.color.home_layout_activity_botonChat_background));

        boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChat(new PatientService().getMainPatient());
                boton.setEnabled(false);
            }
        });


        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChat(new PatientService().getMainPatient());
                chat.setEnabled(false);
            }
        });

    }






    /**
     * Network gate for scheduling an appointment. With no connection it shows the no-internet
     * message. On Wi-Fi it opens the dependents list or the scheduler directly. On mobile data it
     * needs AccesoVCsinWifi and a confirmation. Any other network gets the Wi-Fi-only message.
     * idDependent is reset to empty here, so a dependent chosen earlier is not reused.
     */
    private void irVideoCitasTransferibles() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        idDependent = "";

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {

            if (Connection.networkConnectionType(conMgr) == Connection.ConnectivityType.WIFI) {

                if (loginInfo.PermitirEscogerDependiente) {
                    new ListaDependientesAsyncTask(TipoCita.APPOINTMENT).execute();
                } else {
                    Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                    if(KeyTranslateManager.isEspecialidadTermino()){
                        intent.putExtra("specialty", EspecialidadApp.getInstance().getEspecialidad().nombre);
                    }
                    startActivity(intent);
                    finish();

                }
            }
            else if (loginInfo.AccesoVCsinWifi && Connection.networkConnectionType(conMgr) == Connection.ConnectivityType.MOBILE) {

                final DialogInformation di = new DialogInformation().newInstance();
                String aviso = getString(R.string.AccesoVCsinWifi);
                di.setContent(aviso);
                di.setTitulo(getString(R.string.labelaviso));
                di.setCancelOkButtons();
                di.setTextOkButton(getString(R.string.continuar).toUpperCase());
                di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean bool) {
                        if (bool) {

                            // After confirming on mobile data, this path always opens the
                            // dependents list, whatever PermitirEscogerDependiente is.
                            new ListaDependientesAsyncTask(TipoCita.APPOINTMENT).execute();

                        }
                    }
                });
                di.show(getFragmentManager(), "info");

            }
            else {
                final DialogInformation di = new DialogInformation().newInstance();
                String aviso = getString(R.string.labelaviso);
                di.setTitulo(aviso);
                aviso = getString(R.string.soloWiFi);
                di.setContent(aviso);
                di.show(getFragmentManager(), "info");
            }
        } else {
            final DialogInformation di = new DialogInformation().newInstance();
            String aviso = getString(R.string.labelaviso);
            di.setTitulo(aviso);
            aviso = getString(R.string.msgNoInternet);
            di.setContent(aviso);
            di.show(getFragmentManager(), "info");
        }
    }


    /**
     * idDependent must be non-null here, because isEmpty() is called on it without a check. When
     * it is not empty, it replaces the main patient's id in patientToVC. The network rules are the
     * same as in irVideoCitasTransferibles.
     */
    private void irVideo() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        patientToVC = new PatientService().getMainPatient();
        if (!idDependent.isEmpty()) patientToVC.Paciente_Id = idDependent;


        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {

            if (Connection.networkConnectionType(conMgr) == Connection.ConnectivityType.WIFI) {

                if (loginInfo.PermitirEscogerDependiente) {

                    new ListaDependientesAsyncTask(TipoCita.VIDEOCONFERENCE).execute();

                } else {
                    // Validates a fresh main patient, not patientToVC.
                    validarCitaUser(new PatientService().getMainPatient());
                }
            }
            else if (loginInfo.AccesoVCsinWifi && Connection.networkConnectionType(conMgr) == Connection.ConnectivityType.MOBILE) {

                final DialogInformation di = new DialogInformation().newInstance();
                String aviso = getString(R.string.AccesoVCsinWifi);
                di.setContent(aviso);
                di.setTitulo(getString(R.string.labelaviso));
                di.setCancelOkButtons();
                di.setTextOkButton(getString(R.string.continuar).toUpperCase());
                di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean bool) {
                        if (bool) {

                            if (loginInfo.PermitirEscogerDependiente) {

                                new ListaDependientesAsyncTask(TipoCita.VIDEOCONFERENCE).execute();

                            } else {
                                PatientService p = new PatientService().getMainPatient();
                                validarCitaUser(p);
                            }
                        }
                    }
                });
                di.show(getFragmentManager(), "info");

            } else {
                final DialogInformation di = new DialogInformation().newInstance();
                String aviso = getString(R.string.labelaviso);
                di.setTitulo(aviso);
                aviso = getString(R.string.soloWiFi);
                di.setContent(aviso);
                di.show(getFragmentManager(), "info");
            }
        } else {
            final DialogInformation di = new DialogInformation().newInstance();
            String aviso = getString(R.string.labelaviso);
            di.setTitulo(aviso);
            aviso = getString(R.string.msgNoInternet);
            di.setContent(aviso);
            di.show(getFragmentManager(), "info");
        }
    }



    /**
     * Picks the greeting by hour of day (0-23). 4-11 is morning, 12-18 afternoon, and 19-23 plus
     * 0-3 night. For example, 3 gives night and 4 gives morning, so the final else cannot be
     * reached. The greeting string takes the patient name as its %s argument.
     */
    private void setGreetings(TextView textView) {
        String saludo;
        String nombre;

        Calendar calendario = java.util.GregorianCalendar.getInstance();
        Integer horaActual = calendario.get(Calendar.HOUR_OF_DAY);
        Resources r = getResources();

        if (horaActual > 3 && horaActual < 12)
            saludo = r.getString(R.string.saludomanana);
        else if (horaActual >= 12 && horaActual < 19)
            saludo = r.getString(R.string.saludotarde);
        else if (horaActual >= 19 || horaActual <= 3)
            saludo = r.getString(R.string.saludonoche);
        else
            saludo = "";


        nombre = this.loginInfo.nombre;

        textView.setText(String.format(saludo, nombre));


    }

    //cancelar Notificaciones

    public void cancelarNotificaciones() {

        // localContext must be assigned before this is called. This cancels every notification
        // posted by the app, not only chat ones.
        NotificationManager notificationManager = (NotificationManager) localContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }


    /**
     * Start vitals measures
     */
    private void showVitals(){

        // Unlike irVideo, this tolerates a null idDependent.
        patientToVC = new PatientService().getMainPatient();
        if (idDependent != null && !idDependent.isEmpty()) patientToVC.Paciente_Id = idDependent;
        Intent intent = new Intent(context, VitalsFirstTimeActivity.class);//esta actividad me lleva a la primera view
        // Returns to this activity with request code 4.
        startActivityForResult(intent, 4);

    }

    /**
     * Uses the patientToVC prepared by showVitals, so it must run after that method.
     */
    public void continuarVitalsDependientes() {

        if(loginInfo.PermitirEscogerDependiente){
            new ListaDependientesAsyncTask(TipoCita.VITALS).execute();
        }else{
            validateVitals(patientToVC);
        }
    }

    /**
     * Validate if user can do vitals
     */
    private void validateVitals(final PatientService paciente){

        new ValidacionesVitalsAsyncTask(paciente, this).execute();



    }


    /**
     * Goes to vitals measure activity or shows in a dialog an invalid vitals message
     */
    private void goToVitals(final ResultData<ValidacionesVitalsResult> resultado, final PatientService patient){


        //se ajusta la validacion de vitals a la patient original
        patientVitals = patient;

        //Get age from validation birth date (fecha de nacimiento)
        resultado.getData().localAge = VitalsMeasuresUtil.getAge(resultado.getData().FechaNacimiento);

        Intent intent;
        if (resultado.getData().IrAVitals) {

            if (resultado.getData().AbrirCuestionario){

                intent = new Intent(context, VitalsCuestionarioActivity.class);

                //Send validation object to next activity
                intent.putExtra("validacionesVitals", resultado.getData());
                intent.putExtra("idPaciente", patient.Paciente_Id);
                startActivity(intent);

            }else {

                intent = new Intent(context, VitalsMeasurementActivity.class);

                //Send validation object to next activity
                intent.putExtra("validacionesVitals", resultado.getData());
                intent.putExtra("idPaciente", patient.Paciente_Id);
                startActivity(intent);
            }

        }else{

            if (resultado.getData().AbrirUltimaMedicion) {

                String message = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());

                final DialogInformation di = new DialogInformation().newInstance();
                di.setTitulo(getString(R.string.labelaviso));
                di.setContent(message);
                di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean bool) {

                        // Opens the results on any dialog button, because bool is not checked.
                        goToResults(patient, resultado);
                    }
                });
                di.show(getFragmentManager(), "info");




            }else{


                String message = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());

                final DialogInformation di = new DialogInformation().newInstance();
                di.setTitulo(getString(R.string.labelaviso));
                di.setContent(message);
                di.show(getFragmentManager(), "info");

            }

        }

    }

    /**
     * Goes to vitals results
     */
    public void goToResults(PatientService patient, ResultData<ValidacionesVitalsResult> resultado){

        Intent intent;

        intent = new Intent(context, VitalsResultadosActivity.class);

        // Calidad must equal a VitalsQualityMeasure constant name, or valueOf throws
        // IllegalArgumentException. Each measure below is unboxed, so a null value throws
        // NullPointerException.
        VitalsExamResult exam = new VitalsExamResult(patient.Paciente_Id, resultado.getData(), VitalsQualityMeasure.valueOf(resultado.getData().Calidad));

        //Measures
        exam.setMeasures(VitalsMeasuresUtil.createBasicMeasures(exam.getValidacionesVitals().PresionSistolica.floatValue(),
                exam.getValidacionesVitals().PresionDiastolica.floatValue(),
                exam.getValidacionesVitals().FrecuenciaCardiaca.floatValue(),
                exam.getValidacionesVitals().Respiracion.floatValue(),
                exam.getValidacionesVitals().CargaTrabajoCardiaco.floatValue(),
                exam.getValidacionesVitals().VariabilidadFrecuenciaCardiaca.floatValue(),
                exam.getValidacionesVitals().IndiceStress.floatValue(), exam.getValidacionesVitals().EdadPiel.intValue()));

        //Set exam date
        DateFormat formatterIn = new SimpleDateFormat("yyyy-mm-dd HH:mm:ss");
        // A date that fails to parse, including a null one, falls back to the current time instead
        // of aborting.
        try{

            Date date = formatterIn.parse(resultado.getData().FechaUltimaMedicion);
            exam.setExamDate(date);
        }catch (Exception ex){
            exam.setExamDate(new Date());
        }
        intent.putExtra("resultExam", exam);

        startActivity(intent);

    }


    // Chat


    /**
     * Start sdk helpshift to initiate chat option
     */
    public void showChat(final PatientService dependiente) {

        // Clears notifications and resets the stored chat counters and flags before the
        // conversation opens, so the badge starts at zero.
        cancelarNotificaciones();
        SettingApp app = new SettingApp();
        app.storeChatMessageCount(0);
        app.storeStatusMsjReaded(true);
        app.storeStatusChatActive(true);
        app.storeMsjReceivedHelpshift(false);

        LogManager.Logger.sendLogScreen("Chat");
        //Registrar el evento Inicar Chat
        LogManager.Logger.sendLogEvent("Helpshift","Iniciar Chat","Iniciar Chat");


        ProgressDialog progress = new ProgressDialog(this);
        progress.show();

        String tagEspecialidad = loginInfo.Nutricontigo ? "nutrición" : "medicina general";
        // Type server "1" adds the "Pruebas" tag and prefixes the display name. Any other value
        // adds an empty tag and keeps the plain name.
        final String typeServer = Configurations.Connection.getTypeServidor().equals("1") ? "Pruebas" : "";

        // Tag order is plan, country, phone, age, server marker, specialty. Any of them may be
        // null if the fields were never filled.
        String[] tags = {tipoPlan, pais, telephone, edad, typeServer, tagEspecialidad};

        HashMap<String, Object> customIssueFields = new HashMap<String, Object>();
        customIssueFields.put("Data Paciente", "Datos Principales Paciente");
        customIssueFields.put("hs-tags", tags);


        final ApiConfig config = new ApiConfig.Builder()
                .setEnableContactUs(Support.EnableContactUs.NEVER)
                .setGotoConversationAfterContactUs(true)
                .setHideNameAndEmail(true)
                .setCustomMetadata(new Metadata(customIssueFields))
                .build();


        final String name = Configurations.Connection.getTypeServidor().equals("1") ? String.format("Pruebas Clinicaweb, %s", dependiente.Nombre_Completo) : dependiente.Nombre_Completo;

        final String email = loginInfo.correo;


        progress.dismiss();

        // The intro dialog is shown only once and never in kiosk mode. storeFirstTimeChat(true)
        // runs only after the user taps it. The chat identity is set only then, in the same order
        // as the else branch: language, user id, name and email, then the conversation. Keep both
        // branches in step.
        if (!settings.getFirstTimeChat() && !OnScreenOffReceiver.isKioskModeActive(getApplicationContext())) {
            FirstTimeChat firstTimeChat = new FirstTimeChat(this);
            firstTimeChat.setFirsTimeChatListener(new FirstTimeChat.FirstTimeChatListener() {
                @Override
                public void setFirstTimeOnClikListener(View v) {

                    settings.storeFirstTimeChat(true);
                    Support.setSDKLanguage(idioma);
                    Support.setUserIdentifier(dependiente.Paciente_Id);
                    Core.setNameAndEmail(name, email);

                    // homeActivity must hold this activity; it is the host passed to Helpshift.
                    Support.showConversation(homeActivity,config);

                }
            });
            firstTimeChat.show();
        }


        else{
            Support.setSDKLanguage(idioma);
            Support.setUserIdentifier(dependiente.Paciente_Id);
            Core.setNameAndEmail(name, email);

            Support.showConversation(homeActivity,config);
        }
    }

}
