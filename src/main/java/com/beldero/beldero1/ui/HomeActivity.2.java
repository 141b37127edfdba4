package com.beldero.beldero1.ui;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import butterknife.OnClick;
import butterknife.Optional;

import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.FirstTimeProgramarCita;
import com.beldero.beldero1.ui.fragments.FirstTimeVC;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.KeyTranslateManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Builds the home screen's video conference, appointment, chat and vitals options
// and their notifications.
public class HomeActivity extends KioskModeBaseActivity implements
        NavigationView.OnNavigationItemSelectedListener{

    android.widget.Button startVideoConferenceFromButton;
    TextView startChat;
    SettingApp settings;
    private ImageView pendingMessageCount;
    ImageView img;
    private Especialidad especialidadIzq;
    private Intent intent;
    private Thread t;
    private boolean CPACtive;
    private boolean isUpdatingView;
    private LoginInfo loginInfo;
    CitaProgramada proximaCitaProgramada;
    private CitaProgramada nextAppointment;
    HomeActivity homeActivity;


    private void inflateVCOneOption(){

        // videoConferencia is a single stub, also used by inflateVCCP and inflateVC, so only one
        // of these three can run per layout; a second inflate finds no stub.
        ViewStub videoConferenceStub = (ViewStub) findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option);
        videoConferenceStub.inflate();

        TextView videoConferenceTitle = (TextView) findViewById(R.id.videoConferenceText);
        TextView videoConferenceBigText;
        TextView videoConferenceSmallText;

        // Both branches set the same title and big text. They differ only in the small-text
        // strings and their bold part.
        if(especialidadIzq!=null){
            boolean isAgendamientoActivo= especialidadIzq.agendamientoActivo;
            if (isAgendamientoActivo){

                videoConferenceTitle.setText( getResources().getString(R.string.home_vc_text2_cita_programada) );
                videoConferenceBigText = (TextView) findViewById(R.id.videoConferenceText2);
                videoConferenceSmallText = (TextView) findViewById(R.id.videoConferenceText3);

                videoConferenceBigText.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
                videoConferenceSmallText.setText(spannabletext(checkAndroidVersionForString(getResources().getString(R.string.home_vc_text2_cita_programada_3)), getResources().getString(R.string.home_vc_text2_cp_extra_bold)));
            }else{

                videoConferenceTitle.setText( getResources().getString(R.string.home_vc_text2_cita_programada) );
                videoConferenceBigText = (TextView) findViewById(R.id.videoConferenceText2);
                videoConferenceSmallText = (TextView) findViewById(R.id.videoConferenceText3);

                videoConferenceBigText.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
                videoConferenceSmallText.setText( spannabletext( checkAndroidVersionForString(getResources().getString(R.string.home_vc_text2_2) ), getResources().getString( R.string.home_vc_text2_extra_bold ) ) );
            }
            setCostToVideoConference();
        }



        try{
            startVideoConferenceFromButton = (android.widget.Button) findViewById(R.id.videoConferenceButton);

            // Reads the specialty from loginInfo, not from especialidadIzq. Any exception here
            // leaves the button with its layout text.
            if( loginInfo.getEspecialidadIzquierda().getAgendamientoActivo() ){
                startVideoConferenceFromButton.setText( R.string.boton_programar_cita );
            }
        }catch( Exception e ){

            String errorMessage = e.getMessage();
        }

        startVideoConferenceFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every video path checks permissions first. On denial, a toast is shown and the
                // permissions are requested again.
                if( checkForPermissionsBeforeVC() ) {

                    if( loginInfo.getEspecialidadIzquierda().getAgendamientoActivo() ){

                        EspecialidadApp.getInstance().setEspecialidad(  loginInfo.getEspecialidadIzquierda() );
                        goCP();
                    }else if (!settings.getFirstTimeVC() &&
                            !OnScreenOffReceiver.isKioskModeActive( getApplicationContext() ) &&
                            loginInfo.isEspecialidadesIntrosTutorials() ) {

                        FirstTimeVC firstTimeVC = new FirstTimeVC(homeActivity);
                        firstTimeVC.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                            @Override
                            public void setFirstTimeVCListener(View view) {
                                // The flag is stored only when the user continues through the
                                // tutorial, so closing it any other way shows it again next time.
                                settings.storeFirstTimeVC(true);
                                irVideo();

                            }
                        });
                        firstTimeVC.show();
                    }else {
                        irVideo();
                    }
                }
                else{

                    showPermissionsNotGrantedToast();
                    checkPermissions();
                }
            }
        });

        // Must stay after the setText calls above, because it overwrites videoConferenceText2 with
        // the termino text.
        if(KeyTranslateManager.isEspecialidadTermino()){
            KeyTranslateManager.replaceTerminoTextView((TextView) findViewById(R.id.videoConferenceText2),"home_vc_text2_1");
        }
    }

    private String checkAndroidVersionForString(String stringPath){

        String newPath;

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ){

            newPath = stringPath.replace( "\u1433", ">" );
        }
        else{

            newPath = stringPath;
        }

        return newPath;
    }

    private void inflateVCCP(){

        ViewStub videoConferenceStub = (ViewStub) findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option_without_main_button);
        videoConferenceStub.inflate();

        TextView videoConferenceTextRegular = (TextView) findViewById(R.id.videoConferenceText3);
        String videoConferenceText = getResources().getString(R.string.home_vc_text2_2);
        String videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);

        // With no left specialty, the default text2_2/extra_bold pair is used and the title views
        // keep their layout text.
        if(especialidadIzq!=null){
            boolean isAgendamientoActivo= especialidadIzq.agendamientoActivo;
            if (isAgendamientoActivo){

                videoConferenceText = getResources().getString( R.string.home_vc_text2 );
                TextView videoConferenceTextView = (TextView) findViewById(R.id.videoConferenceText);
                TextView videoConference2TextView = (TextView) findViewById(R.id.videoConferenceText2);

                videoConferenceTextView.setText(videoConferenceText);
                videoConference2TextView.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
                videoConferenceText = getResources().getString(R.string.home_vc_text2_cita_programada_3);
                videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_cp_extra_bold);
            }
            else{

                videoConferenceText = getResources().getString( R.string.home_vc_text2 );
                TextView videoConferenceTextView = (TextView) findViewById(R.id.videoConferenceText);
                TextView videoConference2TextView = (TextView) findViewById(R.id.videoConferenceText2);

                videoConferenceTextView.setText(videoConferenceText);
                videoConference2TextView.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
                videoConferenceText = getResources().getString( R.string.home_vc_text2_2 );
                videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);
            }
        }

        Html.fromHtml(videoConferenceText);
        videoConferenceTextRegular.setText(spannabletext(checkAndroidVersionForString(videoConferenceText), videoConferenceTextBold));
        setCostToVideoConference();

        if(KeyTranslateManager.isEspecialidadTermino()){
            KeyTranslateManager.replaceTerminoTextView((TextView) findViewById(R.id.videoConferenceText2),"home_vc_text2_1");
        }
    }

    @Optional
    @OnClick({R.id.btnReloadWithOption, R.id.videoConferenceButton})
    public void goToVC(){

        // especialidadIzq must be non-null here. Scheduling-enabled specialties go to goCP without
        // a permission check at this point.
        if( !especialidadIzq.agendamientoActivo ) {

            if( checkForPermissionsBeforeVC() ) {

                if ( !settings.getFirstTimeVC() && !OnScreenOffReceiver.isKioskModeActive( getApplicationContext() ) && loginInfo.isEspecialidadesIntrosTutorials() ) {

                    FirstTimeVC firstTimeVC = new FirstTimeVC(homeActivity);
                    firstTimeVC.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {

                        @Override
                        public void setFirstTimeVCListener(View view) {

                            settings.storeFirstTimeVC(true);
                            irVideo();
                        }
                    });

                    firstTimeVC.show();
                }
                else{

                    irVideo();
                }
            }
            else{

                showPermissionsNotGrantedToast();
                checkPermissions();
            }
        }
        else {

            goCP();
        }
    }

    private void inflateVC(){

        ViewStub videoConferenceStub = findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option_without_main_button);
        videoConferenceStub.inflate();

        TextView videoConferenceTextRegular = findViewById(R.id.videoConferenceText3);
        String videoConferenceText = getResources().getString(R.string.home_vc_text2_2);
        String videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);

        // Unlike inflateVCCP, this reads especialidadIzq without a null check; the initControls
        // methods call it only when the field is set.
        boolean isAgendamientoActivo= especialidadIzq.agendamientoActivo;
        if (isAgendamientoActivo){

            videoConferenceText = getResources().getString( R.string.home_vc_text2 );
            TextView videoConferenceTextView = (TextView) findViewById(R.id.videoConferenceText);
            TextView videoConference2TextView = (TextView) findViewById(R.id.videoConferenceText2);

            videoConferenceTextView.setText(videoConferenceText);
            videoConference2TextView.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
            videoConferenceText = getResources().getString(R.string.home_vc_text2_cita_programada_3);
            videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_cp_extra_bold);
        }
        else{

            videoConferenceText = getResources().getString( R.string.home_vc_text2 );
            TextView videoConferenceTextView = (TextView) findViewById(R.id.videoConferenceText);
            TextView videoConference2TextView = (TextView) findViewById(R.id.videoConferenceText2);

            videoConferenceTextView.setText(videoConferenceText);
            videoConference2TextView.setText( KeyTranslateManager.getMessageWithTermino("home_vc_text2_cita_programada_2") );
            videoConferenceText = getResources().getString( R.string.home_vc_text2_2 );
            videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);
        }

        Html.fromHtml(videoConferenceText);
        videoConferenceTextRegular.setText(spannabletext(checkAndroidVersionForString(videoConferenceText), videoConferenceTextBold));
        setCostToVideoConference();

        // The online/offline block is inflated before checkAvailability() runs.
        ViewStub onlineOfflineStub = findViewById(R.id.online_offline_block);
        onlineOfflineStub.setLayoutResource(R.layout.mc_home_online_offline_block);
        onlineOfflineStub.inflate();

        checkAvailability();

        if(KeyTranslateManager.isEspecialidadTermino()){
            KeyTranslateManager.replaceTerminoTextView((TextView) findViewById(R.id.videoConferenceText2),"home_vc_text2_1");
        }
    }

    public void goCP(){

        // Unlike the video tutorial, this one ignores the specialty-intros setting and depends
        // only on the stored flag and kiosk mode.
        if (!settings.getFirstTimeProgramarCita() && !OnScreenOffReceiver.isKioskModeActive( getApplicationContext() )) {

            FirstTimeProgramarCita firstTimeProgramarCita = new FirstTimeProgramarCita(homeActivity);
            firstTimeProgramarCita.setFirstTimeProgramarCitaListener(new FirstTimeProgramarCita.FirstTimeProgramarCitaListener() {
                @Override
                public void setFirstTimeProgramarCitaListener(View view) {
                    settings.storeFirstTimeProgramarCita(true);
                    irVideoCitasTransferibles();
                }
            });
            firstTimeProgramarCita.show();
        } else {

            irVideoCitasTransferibles();
        }
    }

    private void inflateCP(){

        ViewStub appointmentStub = (ViewStub) findViewById(R.id.citaProgramada);
        appointmentStub.setLayoutResource(R.layout.mc_home_cita_programada_option);
        appointmentStub.inflate();

        //Set up the texts
        TextView appointmentTextView = (TextView) findViewById(R.id.appointment_text);
        // Appointment text, its second line and the whole container all open SpecialtyActivity.
        appointmentTextView.setText(spannabletext(getResources().getString(R.string.home_appointment_text_1), getResources().getString(R.string.home_appointment_text_1extra_bold)));

        appointmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent specialtiesIntent = new Intent(getApplicationContext(), SpecialtyActivity.class);
                startActivity(specialtiesIntent);
            }
        });

        TextView smallAppointmentTextView = (TextView) findViewById(R.id.appointment_text_2);
        smallAppointmentTextView.setText(checkAndroidVersionForString(getResources().getString(R.string.home_appointment_text_2)));

        smallAppointmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent specialtiesIntent = new Intent(getApplicationContext(), SpecialtyActivity.class);
                startActivity(specialtiesIntent);
            }
        });

        ConstraintLayout constrctionRootView = (ConstraintLayout) findViewById(R.id.main_relative_container);

        constrctionRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent specialtiesIntent = new Intent(getApplicationContext(), SpecialtyActivity.class);
                startActivity(specialtiesIntent);
            }
        });
    }

    private void inflateChat(){


        // Vitals take precedence over chat. They reuse the same stub, so chat is never shown when
        // vitals are available, even if loginInfo.chat is set.
        if (loginInfo.AccesoVITALS && VitalsMeasuresUtil.isVitalsCompatible()) {
            inflateVitals();
            return;
        }

        if (!loginInfo.chat) {
            return;
        }

        ViewStub chatStub = (ViewStub) findViewById(R.id.chat);
        chatStub.setLayoutResource(R.layout.mc_home_chat_option);
        chatStub.inflate();

        pendingMessageCount = (ImageView) findViewById(R.id.notification_chat_image);

        TextView longChatText = (TextView)findViewById(R.id.chat_long_text);

        longChatText.setText( spannabletext(  getResources().getString( R.string.home_chat_text), getResources().getString( R.string.home_chat_textextra_bold ) ) );

        // Points to the same view as longChatText.
        startChat = (TextView)findViewById(R.id.chat_long_text);

        RelativeLayout openChatRelativeLayout = (RelativeLayout)findViewById(R.id.relativeChatLayout);
        openChatRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PatientService mainPatientService = new PatientService().getMainPatient();
                showChat(mainPatientService);
            }
        });

        boolean nutricontigo = loginInfo.Nutricontigo;

        // Nutricontigo accounts get a different second line.
        String secondText = getResources().getString(nutricontigo ? R.string.home_chat_text_2_nutricontigo : R.string.home_chat_text_2);

        TextView secondLongChatText = (TextView) findViewById(R.id.chat_long_text_2);
        secondLongChatText.setText(checkAndroidVersionForString(secondText));
    }

    private void inflateVitals(){

        // Shares the R.id.chat stub with inflateChat, so only one of the two can inflate per
        // layout.
        ViewStub vitalsStub = (ViewStub) findViewById(R.id.chat);
        vitalsStub.setLayoutResource(R.layout.mc_home_vitals_option);
        vitalsStub.inflate();


        RelativeLayout openCheckUpRelativeLayout = (RelativeLayout)findViewById(R.id.relativeVitalsLayout);
        openCheckUpRelativeLayout.setOnClickListener(view -> {
            showVitals();
        });


        TextView welcomeText = findViewById(R.id.vitals_long_text);
        // The resource text is parsed as HTML in legacy mode, so tags in it render as formatting.
        welcomeText.setText(HtmlCompat.fromHtml(getString(R.string.vitals_home_desc),HtmlCompat.FROM_HTML_MODE_LEGACY));

        ImageView center = findViewById(R.id.vitals_image);

        // Loading with the application context ties the Glide request to the application
        // lifecycle, not to this activity.
        Glide.with(getApplicationContext())
                .load(R.drawable.heart_vital_animate)
                .into(center);



    }

    private String formatNotificationCPMessage(CitaProgramada citaProgramada){

        String message = getResources().getString(R.string.appointment_notification_text_test);

        String especialidad = "";
        String formattedMessage = "";
        String tagDos = "";

        // Splits the specialty name on single spaces: the first word becomes $Z and the last word
        // becomes $W, because the loop overwrites tagDos. For example, "Medicina General Adultos"
        // gives "Medicina" and "Adultos". A one-word name leaves $W empty.
        String arrayEspecialidad[] = citaProgramada.Especialidad.split(" " );
        especialidad = arrayEspecialidad[0];

        for( int index = 1; index < arrayEspecialidad.length; index++ ){

            tagDos = arrayEspecialidad[index];
        }

        boolean mostrarHoraMilitar = loginInfo.MostrarHoraMilitar;

        // The stored time is parsed as UTC. The formatters below set no zone, so the shown hour is
        // in the device's default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS SSSS");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date fechaObtenida = simpleDateFormat.parse(citaProgramada.fechaYHoraC);

            SimpleDateFormat fecha;
            if( mostrarHoraMilitar == true ) {

                // 24-hour output when MostrarHoraMilitar is set, for example "14:05". Otherwise
                // the 12-hour form below is used, for example "02:05 PM".
                fecha = new SimpleDateFormat("HH:mm");
                String date = fecha.format(fechaObtenida);
                Log.d("HomeActivity TAG", "FECHAAA: " + date);
                // String.replace works on literal text, not a regex, so the "$" in the placeholder
                // needs no escaping.
                formattedMessage = message.replace("$X", date);
            }
            else{

                fecha = new SimpleDateFormat("hh:mm a");
                String date = fecha.format(fechaObtenida);
                Log.d("HomeActivity TAG", "FECHAAA: " + date);
                formattedMessage = message.replace("$X", date );
            }

        }catch (ParseException iae){
            iae.printStackTrace();
        }


        // Only the first space-separated word of the patient name is used. An empty name yields
        // "".
        String userNameProperCase = citaProgramada.patientName.split(" ")[0];

        formattedMessage = formattedMessage.replace("$Y", userNameProperCase);
        formattedMessage = formattedMessage.replace("$Z", especialidad);
        formattedMessage = formattedMessage.replace("$W", tagDos );

        return formattedMessage;
    }

    private void inflateNotificationCPSimple(final CitaProgramada citaProgramada){

        nextAppointment = citaProgramada;
        CPACtive = true;

        // Stops the thread held in t before the notification is built; t must already be assigned,
        // or this call throws a NullPointerException.
        t.interrupt();


        ViewStub notificationStub = (ViewStub) findViewById(R.id.citaProgramadanotification);
        // A ViewStub removes itself from the hierarchy once inflated, so a null here means this
        // notification slot was already filled; the activity restarts instead of inflating twice.
        if (notificationStub == null) {
            restartActivity();
        }else {
            notificationStub.setLayoutResource(R.layout.mc_home_cita_programada_notification);
            notificationStub.inflate();

            TextView appointmentNotification = (TextView) findViewById(R.id.appointmentnotificationtext);
            String message = getResources().getString(R.string.appointment_notification_text_2);
            appointmentNotification.setText(Html.fromHtml(formatNotificationCPMessage(citaProgramada)));
            proximaCitaProgramada = citaProgramada;

            android.widget.Button appointmentNotificationButton = (android.widget.Button) findViewById(R.id.appointmentnotificationbutton);
            appointmentNotificationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The appointment's specialty is looked up by name and set globally before
                    // validarCitaP runs.
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(citaProgramada.Especialidad));


                    // This click path checks neither permissions nor kiosk mode, unlike
                    // inflateNotificationCP below.
                    if (!settings.getFirstTimeVC() && loginInfo.isEspecialidadesIntrosTutorials()) {
                        FirstTimeVC firstTimeVC = new FirstTimeVC(homeActivity);
                        firstTimeVC.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                            @Override
                            public void setFirstTimeVCListener(View view) {

                                settings.storeFirstTimeVC(true);
                                validarCitaP(citaProgramada);
                            }
                        });
                        firstTimeVC.show();

                    }
                    else {
                        validarCitaP(citaProgramada);
                    }
                }
            });

            // Cleared only on the inflate path; when the activity restarts, isUpdatingView keeps
            // its previous value.
            isUpdatingView = false;
        }
    }

    private void inflateNotificationCP(final CitaProgramada citaProgramada){

        // Uses its own stub id but the same notification layout, so the views found below are
        // those of the layout inflated here.
        ViewStub notificationStub = (ViewStub) findViewById(R.id.citaProgramadanotificationall);
        notificationStub.setLayoutResource(R.layout.mc_home_cita_programada_notification);
        notificationStub.inflate();

        TextView appointmentNotification = (TextView)findViewById(R.id.appointmentnotificationtext);
        String message = getResources().getString(R.string.appointment_notification_text_2);
        appointmentNotification.setText( Html.fromHtml(formatNotificationCPMessage(citaProgramada)) );
        proximaCitaProgramada = citaProgramada;

        android.widget.Button appointmentNotificationButton =(android.widget.Button)findViewById(R.id.appointmentnotificationbutton);
        appointmentNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(citaProgramada.Especialidad));

                // Permissions are checked before the tutorial or validation. On denial, the user
                // is asked again.
                if( checkForPermissionsBeforeVC() ) {

                    if (!settings.getFirstTimeVC() && loginInfo.isEspecialidadesIntrosTutorials()) {
                        FirstTimeVC firstTimeVC = new FirstTimeVC(homeActivity);
                        firstTimeVC.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                            @Override
                            public void setFirstTimeVCListener(View view) {

                                settings.storeFirstTimeVC(true);
                                validarCitaP(citaProgramada);
                            }
                        });
                        firstTimeVC.show();
                    } else {
                        validarCitaP(citaProgramada);
                    }
                }
                else{

                    showPermissionsNotGrantedToast();
                    checkPermissions();
                }
            }
        });
    }

    //Set up the controllers layout when home has two options (Video Conference - CP )
    private void initControlsTwoOptionsA(){

        // Without a left specialty, the video slot stays uninflated and only the other options
        // appear.
        if(especialidadIzq!=null ){

            //Inflate video_conference layout with VC styles
            inflateVC();
        }

        inflateCP();
    }

    //Set up the controllers layout when home has two options (Video Conference - Chat )
    private void initControlsTwoOptionsB(){

        if(especialidadIzq!=null){

            //Inflate video_conference layout with VC styles
            inflateVC();
        }

        inflateChat();
    }

    //Set up the controllers layout when home has three options (Video Conference - CP - Chat)
    private void initControlsThreeOptions(){

        if(especialidadIzq!=null){

            //Inflate video_conference layout with VC styles
            inflateVC();
        }

        inflateCP();
        inflateChat();
    }

    private void setCostToVideoConference(){

        if(especialidadIzq!=null){

            // precioHub and PrecioFonasa must be non-null because isEmpty() is called on them.
            String costo = especialidadIzq.precioHub;
            String copagoFonasa = especialidadIzq.PrecioFonasa;

            TextView costoTv = (TextView)findViewById(R.id.videoConfereceCost);
            TextView copagoFonasaTv = (TextView)findViewById(R.id.copagoFonasaHome);

            // The cost views are null in layouts that lack them; nothing is set then.
            if(costoTv!=null){

                // Only "" or exactly "0" count as free. Values such as "0.0" or "00" are still
                // shown as a price.
                if(!costo.isEmpty() && !costo.equals("0")){

                    costoTv.setText( String.format( getResources().getString( R.string.especialidad_costo ), especialidadIzq.precioHub ) );

                    if( copagoFonasaTv != null ) {

                        if ( !copagoFonasa.isEmpty() && !copagoFonasa.equals( "0" ) ) {

                            // With a nonzero price and a nonzero Fonasa copay, the price label
                            // switches to the particular wording and the copay line is shown. This
                            // method never hides the copay view.
                            copagoFonasaTv.setVisibility(View.VISIBLE);

                            costoTv.setText( String.format( getResources().getString( R.string.especialidad_costo_particular ), especialidadIzq.precioHub ) );
                            copagoFonasaTv.setText( String.format( getResources().getString( R.string.copago_fonasa ), especialidadIzq.PrecioFonasa ) );

                        }
                    }


                }else{
                    // A free or empty price shows the texto_chat_bold text in place of a cost.
                    costoTv.setText( getResources().getString(R.string.texto_chat_bold) );
                }
            }
        }
    }

    public void setActionBar(String tituloCabecera, Boolean backDisplay){
        // Requires a support action bar, and non-null tituloCabecera and backDisplay. A null
        // Boolean fails when unboxed.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(backDisplay);
        supportActionBar.setHomeButtonEnabled(backDisplay);
        Boolean mostrarTituloACtionBar= tituloCabecera.length()>0;//Cuando se envia un titutlo para la cabecera("len >0") ES un boolean

        supportActionBar.setDisplayShowTitleEnabled(mostrarTituloACtionBar);

        // An empty title hides the title text and shows img in its place; img must already be
        // bound.
        if (mostrarTituloACtionBar){
            supportActionBar.setTitle(tituloCabecera);
            img.setVisibility(View.GONE);
        }else{
            img.setVisibility(View.VISIBLE);
        }
    }

    public void showActionBar(){

        getSupportActionBar().show();
    }

}
