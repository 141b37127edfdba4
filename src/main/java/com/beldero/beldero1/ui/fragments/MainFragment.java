/*
 * Builds the home screen shown after login and starts the chat and videoconference flows from it.
 * onCreate caches the login data and preferences, and onCreateView fills the greeting, schedule,
 * price and buttons through InitControls and setButtons. Chat goes through showChat to a Helpshift
 * conversation. Video goes through irVideo's network checks, an optional dependant picker
 * (ListaDependientesAsyncTask) and ValidacionesCitasAsyncTask. Its result leads to
 * VideoConferenceFragment, a message, a payment through paypalPago, or the DatosAdicionales form,
 * which resumes in onActivityResult through the pending fields. A broadcast receiver registered in
 * onResume and unregistered in onPause keeps the unread chat badge current.
 */
package com.beldero.beldero1.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.DatosAdicionales;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.PlantillaActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.resource.ListData;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;
import com.galviren.utilities.validators.Texts;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import materialdesign.views.ButtonFloat;

public class MainFragment extends Fragment {
    /**
     * Set by newInstance and read once in onResume, which then nulls both so the requested flow
     * does not run again on later resumes.
     */
    private PatientService pacienteACitaDep;
    private TipoCita tipocitaDepte;
    private String local = "";
    private String recordtype = "";
    /**
     * Reset to false on each validation result and set true only when no extra-data form is
     * required, so a video or payment step started here never runs while the form is pending.
     */
    private Boolean datosAdicionalesCorrectos=false;
    private LoginInfo loginInfo;
    /**
     * Saved just before DatosAdicionales is started, so onActivityResult can carry on with the
     * same patient (code 2) or the same validation result (code 3).
     */
    private PatientService patientServicePending = new PatientService();
    private ResultData<ValidacionesCitaResult> validateQuotePending = new ResultData();
    private String tipoPlan, pais, telephone, edad;
    /**
     * Cleared in onDetach; ValidacionesCitasAsyncTask checks it before building its progress
     * dialog.
     */
    private boolean attachedToActivity = true;

    public Context localContext;
    public ProgressDialog progress;
    /**
     * Static and shared by every instance; this class only reads it, calling setPacienteACita,
     * setArticuloACobrar and Cobrar on it.
     */
    public static PagosMC paypalPago;
    private SharedPreferences sharedPrefMedipunto;
    /**
     * Name of the private preferences file from which onCreate reads nombreMedipunto and
     * recordTypeMedipunto, each defaulting to an empty string.
     */
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";

    View fragmentView;

    /**
     * Enumeracion para indicar el flujo que se quiere seguir
     */
    public enum TipoCita {
        CHAT,
        VIDEOCONFERENCE
    }

    /**
     * Not static: it stores the patient and flow type on this instance and returns the same
     * object. The flow is not started here but later, when onResume runs.
     */
    public MainFragment newInstance(PatientService pacienteACita, TipoCita tiposervicio) {
        pacienteACitaDep = pacienteACita;
        tipocitaDepte = tiposervicio;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no login data the session is cleared and the user is sent to login. Every other
        // field stays null, which is why onCreateView skips InitControls.
        loginInfo = LoginInfoApp.getInstance().getLoginInfo();
        if (loginInfo == null) {
            LoginInfoApp.getInstance().setLoginInfo(null);
            cerrarSesion();
        } else {
            progress = new ProgressDialog(getActivity());
            new SettingApp().storeFirstTime(false);
            // Prefers the global application context and falls back to the host activity when that
            // is null.
            localContext = AppGlobal.getAppContext() != null ? AppGlobal.getAppContext() : getActivity();
            // These four strings become Helpshift tags in showChat. For example, clasePlan "GOLD"
            // yields "tipo de plan: gold"; plan and country are lowercased, phone and age are kept
            // as they are.
            tipoPlan = String.format("tipo de plan: %s", loginInfo.clasePlan.toLowerCase());
            pais = String.format("país: %s", loginInfo.pais.toLowerCase());
            telephone = String.format("teléfono: %s", loginInfo.telefono);
            edad = String.format("edad: %s", loginInfo.edad);
            new SettingApp().storeStatusMsjReaded(false);
            LogManager.Logger.sendLogScreen("Home");
            // Read through localContext, so the preferences come from the same file whichever
            // context was chosen above.
            sharedPrefMedipunto = localContext.getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
            local = sharedPrefMedipunto.getString("nombreMedipunto", "");
            recordtype = sharedPrefMedipunto.getString("recordTypeMedipunto", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.main, container, false);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        // InitControls reads LoginInfo fields directly, so it is only run once onCreate has found
        // a login.
        if (loginInfo != null)
            InitControls();

        return fragmentView;
    }

    /**
     * Se agrega el menu en el fragmento
     *
     * @param menu
     * @param menuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menuactionmain, menu);
    }

    /**
     * Se leen las acciones del menu
     *
     * @param item
     * @return Un valor booleando indicando si la acción pudo o no ser leida
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Logout returns to the login screen and also logs the user out of Helpshift Core.
            case R.id.action_cerrar:
                cerrarSesion();
                Core.logout();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 comes from the video path without charge and code 3 from the charge path; only
        // resultCode 1 continues, and any other result leaves the flow stopped.
        switch (requestCode) {
            case 1:
                break;
            case 2:
                if (resultCode == 1) {
                    showVideoConference(patientServicePending);
                }
                break;
            case 3:
                if (resultCode == 1) {
                    // Continues the charge that was postponed for the form, using the patient and
                    // validation result saved before it was opened.
                    paypalPago.setPacienteACita(patientServicePending);
                    PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(getActivity().getApplicationContext(), PagosMC.PagoServicio.INSERTAR, validateQuotePending);
                    pago.showWithActivity = true;
                    pago.execute("");
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedToActivity = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((PlantillaActivity) getActivity()).showActionBar();
        // Traced: read true and validated false clears the chat-active, read and received flags;
        // any other combination just clears the read flag. Either way the read flag ends false.
        Boolean statusChat = new SettingApp().isMsjReaded();
        Boolean validarChat = new SettingApp().getValidarMsjHelpshift();
        if (statusChat && !validarChat) {
            new SettingApp().storeStatusChatActive(false);
            new SettingApp().storeStatusMsjReaded(false);
            new SettingApp().storeMsjReceivedHelpshift(false);
        }
        if (!statusChat || validarChat) {
            new SettingApp().storeStatusMsjReaded(false);
        }
        // One-shot pending flow from newInstance. Note that CHAT always opens for the main
        // patient, while VIDEOCONFERENCE validates the patient that was passed in.
        if (pacienteACitaDep != null && tipocitaDepte != null) {
            switch (tipocitaDepte) {
                case CHAT:
                    showChat(new PatientService().getMainPatient());
                    break;
                case VIDEOCONFERENCE:
                    validarCitaUser(pacienteACitaDep);
                    break;
                default:
                    break;
            }
            pacienteACitaDep = null;
            tipocitaDepte = null;
        }
        // Registered on the application context, and onPause unregisters it on the same context,
        // so each resume must be matched by a pause.
        getActivity().getApplicationContext().registerReceiver(mMessageReceiver, new IntentFilter("main_notification_service"));

        // Shows the badge only for a positive count and resets its text to "0" otherwise, e.g.
        // count 3 shows "3" and count 0 hides it.
        int chatMessages = new SettingApp().getChatMessageCount();
        TextView textCount = (TextView) fragmentView.findViewById(R.id.textView3);
        View pendingMensages = fragmentView.findViewById(R.id.pendingMessages);
        if (chatMessages > 0) {
            pendingMensages.setVisibility(View.VISIBLE);
            textCount.setVisibility(View.VISIBLE);
            textCount.setText(String.valueOf(chatMessages));
        } else {
            pendingMensages.setVisibility(View.INVISIBLE);
            textCount.setVisibility(View.INVISIBLE);
            textCount.setText("0");
        }
        ((ButtonFloat) fragmentView.findViewById(R.id.botonChat)).setEnabled(true);
        ((ButtonFloat) fragmentView.findViewById(R.id.botonVideoConference)).setEnabled(true);
        ((TextView) fragmentView.findViewById(R.id.labelChat)).setEnabled(true);
        ((TextView) fragmentView.findViewById(R.id.labelVideoC)).setEnabled(true);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Null when onCreate found no login, hence the check.
        if (progress != null)
            progress.dismiss();
        getActivity().getApplicationContext().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Cerrar sesión del usuario
     */
    private void cerrarSesion() {
        // Starts login first, then finishes the host activity so back navigation does not return
        // to this screen.
        startActivity(new Intent(getActivity(), LoginPacienteActivity.class));
        getActivity().finish();
    }

    /**
     * Inicialización de los controles
     */
    private void InitControls() {
        ((PlantillaActivity) getActivity()).setActionBar("", false);
        TextView labelSaludo = (TextView) fragmentView.findViewById(R.id.labelSaludo);
        TextView horario = (TextView) fragmentView.findViewById(R.id.texto_vc_horario);
        View pendingMensages = fragmentView.findViewById(R.id.pendingMessages);
        TextView textCount = (TextView) fragmentView.findViewById(R.id.textView3);

        pendingMensages.setVisibility(View.INVISIBLE);
        textCount.setVisibility(View.INVISIBLE);

        // When start and end hours are equal the horario_corrido text is used; otherwise each hour
        // is converted with Texts.Utilities.Convert24to12 and the two are joined with a hyphen.
        String horarioDe =LoginInfoApp.getInstance().getLoginInfo().horaInicio.equals(LoginInfoApp.getInstance().getLoginInfo().horaFin)?getActivity().getResources().getString(R.string.horario_corrido):
                Texts.Utilities.Convert24to12(LoginInfoApp.getInstance().getLoginInfo().horaInicio) + "-" +
                        Texts.Utilities.Convert24to12(LoginInfoApp.getInstance().getLoginInfo().horaFin);
        horario.setText(String.format(getActivity().getResources().getString(R.string.texto_vc_horario), horarioDe));

        final TextView precio = (TextView) fragmentView.findViewById(R.id.texto_vc_costo);
        // The price line is hidden when PrecioHome is null or exactly "0"; the text is still
        // formatted first, in both cases.
        String precioStr=LoginInfoApp.getInstance().getLoginInfo().PrecioHome;
        precio.setText(String.format(getActivity().getResources().getString(R.string.texto_vc_costo), precioStr));
        if(precioStr==null || precioStr.equals("0"))
            precio.setVisibility(View.GONE);

        final ButtonFloat bf = (ButtonFloat) fragmentView.findViewById(R.id.botonChat);
        final ButtonFloat bfVideo = (ButtonFloat) fragmentView.findViewById(R.id.botonVideoConference);
        setGreetings(labelSaludo);
        // Each section is hidden when its permission is off, and the image is hidden when either
        // one is off.
        if (!LoginInfoApp.getInstance().getLoginInfo().AccesoVCApp) {
            final LinearLayout vc = (LinearLayout) fragmentView.findViewById(R.id.vcMainLinear);
            vc.setVisibility(View.GONE);
        }
       if (!LoginInfoApp.getInstance().getLoginInfo().chat) {
            final LinearLayout ch = (LinearLayout) fragmentView.findViewById(R.id.chatMainLinear);
            ch.setVisibility(View.GONE);
        }

        if(!LoginInfoApp.getInstance().getLoginInfo().AccesoVCApp || !LoginInfoApp.getInstance().getLoginInfo().chat) {
            final ImageView img = (ImageView) fragmentView.findViewById(R.id.imageView);
            img.setVisibility(View.GONE);
        }




        final TextView chat = (TextView) fragmentView.findViewById(R.id.labelChat);
        final TextView video = (TextView) fragmentView.findViewById(R.id.labelVideoC);
        setButtons(bf, bfVideo, chat, video);
    }

    /**
     * Se setean los comportamientos a los botones
     *
     * @param botonChat
     * @param botonVideo
     * @param chat
     * @param video
     */
    private void setButtons(final ButtonFloat botonChat, final ButtonFloat botonVideo, final TextView chat, final TextView video) {
        // The chat button disables itself only after showChat has been called; onResume re-enables
        // it.
        botonChat.setBackgroundColor(getResources().getColor(R.color.LightBlue700));
        botonChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChat(new PatientService().getMainPatient());
                botonChat.setEnabled(false);
            }
        });

        botonVideo.setBackgroundColor(getResources().getColor(R.color.LightGreen700));
        botonVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before anything else; irVideo re-enables it at its end. FirstTimeVC is
                // shown until its listener stores the flag as true, then later taps go straight to
                // irVideo.
                botonVideo.setEnabled(false);
                if (!new SettingApp().getFirstTimeVC()) {

                    FirstTimeVC vc = new FirstTimeVC(getActivity());

                    vc.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                        @Override
                        public void setFirstTimeVCListener(View v) {
                            // Stores the flag before continuing, so the intro dialog is not shown
                            // again.
                            new SettingApp().storeFirstTimeVC(true);
                            irVideo();
                        }
                    });
                    vc.show();

                } else {
                    irVideo();
                }
            }
        });

        // The labels repeat their buttons' behaviour, so tapping the text works the same as
        // tapping the button.
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChat(new PatientService().getMainPatient());
                chat.setEnabled(false);
            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.setEnabled(false);
                if (!new SettingApp().getFirstTimeVC()) {

                    FirstTimeVC vc = new FirstTimeVC(getActivity());

                    vc.setFirstTimeVCListener(new FirstTimeVC.FirstTimeVCListener() {
                        @Override
                        public void setFirstTimeVCListener(View v) {
                            new SettingApp().storeFirstTimeVC(true);
                            irVideo();
                        }
                    });
                    vc.show();

                } else {
                    irVideo();
                }
            }
        });
    }

    /**
     * Ir a la videoconferencia (dependiendo de la red)
     */
    private void irVideo() {
        // Decides by network: no active connection shows msgNoInternet; Wi-Fi proceeds; mobile
        // data asks for confirmation when AccesoVCsinWifi is set; anything else shows soloWiFi.
        // Proceeding opens the dependant picker when PermitirEscogerDependiente is set, or else
        // validates the main patient.
        ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isConnected()) {
            if (Connection.networkConnectionType(connManager) == Connection.ConnectivityType.WIFI) {
                if (loginInfo.PermitirEscogerDependiente) {
                    new ListaDependientesAsyncTask(TipoCita.VIDEOCONFERENCE).execute();
                } else {
                    validarCitaUser(new PatientService().getMainPatient());
                }
            } else if (LoginInfoApp.getInstance().getLoginInfo().AccesoVCsinWifi && Connection.networkConnectionType(connManager) == Connection.ConnectivityType.MOBILE) {

                    final DialogInformation information = new DialogInformation().newInstance();
                    information.setContent(getActivity().getString(R.string.AccesoVCsinWifi));
                    information.setTitulo(getActivity().getString(R.string.labelaviso));
                    information.setCancelOkButtons();
                    information.setTextOkButton(getString(R.string.continuar).toUpperCase());
                    information.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean type) {
                            // true is the OK button; cancelling does nothing further.
                            if (type) {
                                if (loginInfo.PermitirEscogerDependiente) {
                                    new ListaDependientesAsyncTask(TipoCita.VIDEOCONFERENCE).execute();
                                } else {
                                    validarCitaUser(new PatientService().getMainPatient());
                                }

                            }
                        }
                    });
                    information.show(getFragmentManager(), "info");


            } else {
                final DialogInformation information = new DialogInformation().newInstance();
                information.setTitulo(getString(R.string.labelaviso));
                information.setContent(getString(R.string.soloWiFi));
                information.show(getFragmentManager(), "info");
            }
        } else {
            final DialogInformation information = new DialogInformation().newInstance();
            information.setTitulo(getString(R.string.labelaviso));
            information.setContent(getString(R.string.msgNoInternet));
            information.show(getFragmentManager(), "info");

        }
        ((ButtonFloat) fragmentView.findViewById(R.id.botonVideoConference)).setEnabled(true);
        ((TextView) fragmentView.findViewById(R.id.labelVideoC)).setEnabled(true);
    }

    /**
     * Se colocan los saludos
     *
     * @param labelSaludo
     */
    private void setGreetings(TextView labelSaludo) {
        // Obtenemos un objeto instancia del calendario a partir de la clase
        Calendar calendario = Calendar.getInstance();
        // Hora actual del día (0-23)
        Integer hora = calendario.get(Calendar.HOUR_OF_DAY);// hora

        Resources resource = getResources();
        String cadena;

        // Hour 4–11 uses the morning text and 12–18 the afternoon text; 19–23 and 0–3 fall to
        // night. For example, 3 gives night and 4 gives morning.
        if (hora > 3 && hora < 12) {
            // Buenos Días
            cadena = resource.getString(R.string.saludomanana);
        } else if (hora >= 12 && hora < 19) {
            // Buenas Tardes
            cadena = resource.getString(R.string.saludotarde);
        } else if (hora < 19 && hora > 3) {
            cadena = "";
        } else {
            // Buenas Noches
            cadena = resource.getString(R.string.saludonoche);
        }

        String nombre = LoginInfoApp.getInstance().getLoginInfo().nombre;
        // The greeting resource is a format string that takes the user's name.
        labelSaludo.setText(String.format(cadena, LoginInfoApp.getInstance().getLoginInfo().nombre));
    }

    /**
     * Método para mostrar la pantalla chat
     *
     * @param dependiente
     */
    public void showChat(final PatientService dependiente) {
        ((PlantillaActivity) getActivity()).cancelarNotificaciones(localContext);
        // Clears the unread count and marks the chat as read and active before opening it,
        // matching the badge logic in onResume.
        SettingApp setting_app = new SettingApp();
        setting_app.storeChatMessageCount(0);
        setting_app.storeStatusMsjReaded(true);
        setting_app.storeStatusChatActive(true);
        setting_app.storeMsjReceivedHelpshift(false);
        // Registrar eventos y abrir la conversación de Helpshift
        LogManager.Logger.sendLogScreen("Chat");
        LogManager.Logger.sendLogEvent("Helpshift", "Iniciar Chat", "Iniciar Chat");
        ProgressDialog dialog = new ProgressDialog(fragmentView.getContext());
        dialog.show();
        // When server type is "1" the tag "Pruebas" is added and the name is prefixed; otherwise
        // the tag is an empty string.
        final String servidor = Configurations.Connection.getTypeServidor().equals("1") ? "Pruebas" : "";
        String[] datosTags = {tipoPlan, pais, telephone, edad, servidor};
        HashMap<String, Object> dataCustom = new HashMap<String, Object>();
        dataCustom.put("Data Paciente", "Datos Principales Paciente");
        // hs-tags carries the four profile strings built in onCreate plus the server tag.
        dataCustom.put("hs-tags", datosTags);

        // Contact-us is disabled and the name and email are hidden because they are set from login
        // data just below.
        ApiConfig config = new ApiConfig.Builder()
                .setEnableContactUs(Support.EnableContactUs.NEVER)
                .setGotoConversationAfterContactUs(true)
                .setHideNameAndEmail(true)
                .setCustomMetadata(new Metadata(dataCustom))
                .build();

        final String nombreC = Configurations.Connection.getTypeServidor().equals("1") ? String.format("Pruebas Teleconsulta, %s", dependiente.Nombre_Completo) : dependiente.Nombre_Completo;
        final String correo = LoginInfoApp.getInstance().getLoginInfo().correo;

        dialog.dismiss();
        // Until the first-chat flag is stored, only the FirstTimeChat dialog is shown and no
        // conversation is opened.
        Boolean firstChatSaved = new SettingApp().getFirstTimeChat();
        if (!firstChatSaved) {
            final FirstTimeChat firstTimeChat = new FirstTimeChat(getActivity());
            firstTimeChat.show();
        }else{
            // Identifies the chat by the chosen patient's id, so dependants each get their own
            // conversation.
            Support.setUserIdentifier(dependiente.Paciente_Id);
            Core.setNameAndEmail(nombreC, correo);
            Support.showConversation(getActivity(), config);
        }
    }

    /**
     * Asks the user to confirm a payment. Accept records an update with paymentUpdateProcess and
     * then charges total, moneda and producto through paypalPago; decline records
     * paymentUpdateCanceled. Both log the choice.
     */
    public void showMessagePayment(String msjBody, final String total, final String moneda, final String producto) {
        final DialogInformation msjInfo = new DialogInformation().newInstance();
        msjInfo.setContent(msjBody);
        msjInfo.setCancelOkButtons();
        msjInfo.setTextOkButton(getString(R.string.continuar).toUpperCase());
        msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean type) {
                final ProgressDialog esperaPago = new ProgressDialog(fragmentView.getContext());
                if (type) {
                    msjInfo.dismiss();
                    esperaPago.show();
                    // The wait dialog closes after a fixed 1500 ms, whatever the state of the
                    // payment calls.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            esperaPago.dismiss();
                        }
                    }, 1500);
                    PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(getActivity(), PagosMC.PagoServicio.ACTUALIZAR, null);
                    pago.execute(getString(R.string.paymentUpdateProcess), total, moneda, "", "", "", "");
                    MainFragment.paypalPago.setArticuloACobrar(total, moneda, producto);
                    MainFragment.paypalPago.Cobrar();

                    LogManager.Logger.sendLogScreen("PayPal");
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                } else {
                    PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(getActivity(), PagosMC.PagoServicio.ACTUALIZAR, null);
                    pago.execute(getString(R.string.paymentUpdateCanceled), total, moneda, "", "");
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                    LogManager.Logger.sendLogScreen("NoPayPal");
                }
            }
        });


        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");
        msjInfo.show(getFragmentManager(), "info");
    }

    /**
     * Validación de las citas
     *
     * @param pacienteCita PatientService
     */
    public void validarCitaUser(PatientService pacienteCita) {
        // The validation result, not this method, decides between going to the call, showing a
        // message or charging.
        ValidacionesCitasAsyncTask asyncTask = new ValidacionesCitasAsyncTask(pacienteCita, getActivity());
        asyncTask.execute();
    }

    /**
     * Método para mostrar la pantalla para realizar la videoconferencia
     *
     * @param pacienteACita PatientService
     */
    public void showVideoConference(final PatientService pacienteACita) {
        // Both the normal path and onActivityResult (code 2) enter the call through here.
        ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask = new ShowVideoConferenceAsyncTask(pacienteACita);
        showVideoConferenceAsyncTask.execute();
    }

    /**
     * onPostExecute reads resultado: on success it replaces this screen with
     * VideoConferenceFragment for the patient and queue result; otherwise it shows the result's
     * message.
     */
    public class ShowVideoConferenceAsyncTask extends AsyncTask<Void, Void, Void> {
        ResultData<ingresaraColaResult> resultado;
        PatientService pacienteACita;
        public ShowVideoConferenceAsyncTask(PatientService pacienteCita) {
            this.pacienteACita = pacienteCita;
        }

        @Override
        protected void onPreExecute() {
            // Uses the fragment's shared progress dialog, the one onPause dismisses.
            progress.setMessage(getString(R.string.espere));
            if (progress != null)
                progress.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progress.dismiss();
            if (resultado.isOk()) {
                ingresaraColaResult resultadoIngresoCola = resultado.getData();
                ((PlantillaActivity) getActivity()).replaceFragment(VideoConferenceFragment.newInstance(pacienteACita, resultadoIngresoCola));
            } else {
                final DialogInformation information = new DialogInformation().newInstance();
                information.setTitulo(getString(R.string.labelaviso));
                information.setContent(resultado.getMessage());
                information.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Has its own progress field, hiding the fragment's, so onPause does not dismiss this dialog.
     */
    public class ValidacionesCitasAsyncTask extends AsyncTask<String, Void, Void> {
        ProgressDialog progress;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        String id;
        Context contexto;

        public ValidacionesCitasAsyncTask(PatientService pacienteCita, Context context) {
            pacienteACita = pacienteCita;
            contexto = context;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is only built while the fragment is attached and has an activity.
            if (attachedToActivity) {
                Activity activity = getActivity();
                if (activity != null) {
                    progress = new ProgressDialog(activity);
                    progress.setMessage(getString(R.string.espere));
                    if (progress != null)
                        progress.show();
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                id = pacienteACita.Paciente_Id;
            } catch (Exception e) {
                LogManager.Logger.logError("Registro", e);
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }
            // Reset each time so an earlier result cannot let a video or charge through.
            datosAdicionalesCorrectos=false;
            if (resultado.isOk() && resultado.getData() != null) {
                if (resultado.getData() != null) {
                    if (LoginInfoApp.getInstance().getLoginInfo().Encuesta != null)
                        EncuestaApp.setEncuestaArrayList(LoginInfoApp.getInstance().getLoginInfo().Encuesta);
                }
                // The branches below form a decision table over irACita, cobrar and whether
                // mensaje is empty; the message is built from Mensaje and its parameters.
                boolean cobrar = resultado.getData().Cobrar;
                boolean irACita = resultado.getData().IrACita;
                String mensaje = resultado.getMessageWithParameters(resultado.getData().Mensaje,resultado.getData().getParametros());

                // Go with no charge and no message: open DatosAdicionales with code 2 when
                // CompletarDatosCita is set, else go straight to the call.
                if (irACita == true && cobrar == false && mensaje.isEmpty() == true) {
                    if(resultado.getData().CompletarDatosCita) {
                        Intent intent = new Intent(getActivity(), DatosAdicionales.class);
                        patientServicePending = pacienteACita;
                        startActivityForResult(intent, 2);
                    }else {
                        datosAdicionalesCorrectos=true;
                    }
                    // When the form was opened the flag stays false, so the call waits for
                    // onActivityResult.
                    if(datosAdicionalesCorrectos)
                        showVideoConference(pacienteACita);
                }
                // Neither go nor charge: only the message is shown.
                if (irACita == false && cobrar == false) {
                    final DialogInformation information = new DialogInformation().newInstance();
                    information.setTitulo(getString(R.string.labelaviso));
                    information.setContent(mensaje);
                    information.show(getFragmentManager(), "info");
                }
                // Charge: open the form with code 3 and save this result for onActivityResult, or
                // insert the payment right away using contexto.
                if (irACita == false && cobrar == true) {
                    if(resultado.getData().CompletarDatosCita) {
                        Intent intent = new Intent(getActivity(), DatosAdicionales.class);
                        patientServicePending = pacienteACita;
                        validateQuotePending = resultado;
                        startActivityForResult(intent, 3);
                    }else {
                        datosAdicionalesCorrectos=true;
                    }
                    if(datosAdicionalesCorrectos)
                    {
                        paypalPago.setPacienteACita(pacienteACita);
                        PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(contexto, PagosMC.PagoServicio.INSERTAR, resultado);
                        pago.execute("");
                    }
                }

                // Go with a message: the message is shown first, and any button press then follows
                // the same form-or-call rule as the first branch, since the listener ignores type.
                if (irACita == true && cobrar == false && mensaje.isEmpty() == false) {
                    final DialogInformation information = new DialogInformation().newInstance();
                    information.setTitulo(getString(R.string.labelaviso));
                    information.setContent(mensaje);
                    information.show(getFragmentManager(), "info");
                    information.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean type) {
                            if(resultado.getData().CompletarDatosCita) {
                                Intent intent = new Intent(getActivity(), DatosAdicionales.class);
                                patientServicePending = pacienteACita;
                                startActivityForResult(intent, 2);
                            }else {
                                datosAdicionalesCorrectos=true;
                            }
                            if(datosAdicionalesCorrectos)
                                showVideoConference(pacienteACita);
                        }
                    });
                }

            } else {
                // A failed or empty result shows the result's own message.
                final DialogInformation information = new DialogInformation().newInstance();
                information.setTitulo(getString(R.string.labelaviso));
                information.setContent(resultado.getMessage());
                information.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Broadcast que actualiza el contador de mensajes pendientes de Helpshift
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts with origin "helpshift" update the badge. It is only shown or raised
            // here; hiding happens in onResume.
            String origen = intent.getStringExtra("origin");
            if (origen.equals("helpshift")) {
                int chatMessages = new SettingApp().getChatMessageCount();
                TextView textCount = (TextView) fragmentView.findViewById(R.id.textView3);
                View pendingMensages = fragmentView.findViewById(R.id.pendingMessages);
                if(chatMessages>0) {
                    pendingMensages.setVisibility(View.VISIBLE);
                    textCount.setVisibility(View.VISIBLE);
                    textCount.setText(String.valueOf(chatMessages));
                }
            }
        }
    };

    /**
     * Proceso asíncrono para listar los dependientes
     */
    private class ListaDependientesAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Created when the task is constructed, so it needs fragmentView to exist already.
         */
        ProgressDialog progressDialog = new ProgressDialog(fragmentView.getContext());
        ResultData<ArrayList<PatientService>> resultData;
        ArrayList<PatientService> listaDependientes;
        TipoCita tipoCita;

        ListaDependientesAsyncTask(TipoCita _Tipocita) {
            tipoCita = _Tipocita;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            resultData = ListData.PatientData.getDependents();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if (resultData.isOk()) {
                listaDependientes = resultData.getData();
                String[] nombreDependientes;
                // The array has one slot per dependant; a dependant whose toString is "null"
                // leaves its slot null.
                nombreDependientes = new String[listaDependientes.size()];
                for (int index = 0; index < listaDependientes.size(); index++) {
                    if (!listaDependientes.get(index).toString().equals("null")) {
                        nombreDependientes[index] = listaDependientes.get(index).toString();
                    }
                }
                ListSelectorDialog listSelectorDialog = ListSelectorDialog.newInstance(getActivity(), getString(R.string.dependientes), nombreDependientes);
                listSelectorDialog.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String item) {
                        // "Para mí" uses the main patient; "Alguien más" opens
                        // RegistroDependienteFragment with a new MainFragment and the flow type;
                        // any other item is matched by Nombre_Completo, and every dependant with
                        // that name triggers the flow.
                        switch (item) {
                            case "Para mí":
                                switch (tipoCita) {
                                    case CHAT:
                                        showChat(new PatientService().getMainPatient());
                                        break;
                                    case VIDEOCONFERENCE:
                                        validarCitaUser(new PatientService().getMainPatient());
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case "Alguien más":
                                ((PlantillaActivity) getActivity()).replaceFragment(new RegistroDependienteFragment().newInstance(new MainFragment(), tipoCita));
                                break;
                            default:
                                for (PatientService paciente : listaDependientes) {
                                    if (String.format("%s", paciente.Nombre_Completo).equals(item)) {
                                        switch (tipoCita) {
                                            case CHAT:
                                                showChat(paciente);
                                                break;
                                            case VIDEOCONFERENCE:
                                                validarCitaUser(paciente);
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
                listSelectorDialog.show(getFragmentManager(), "dependientes");
            } else {
                final DialogInformation information = new DialogInformation().newInstance();
                information.setContent(resultData.getMessage());
                information.setTitulo("Aviso");
                information.show(getFragmentManager(), "Info");
            }
        }
    }
}
