/*
 * Picks the first screen the app shows and starts the matching login. onCreate sets up
 * preferences, the notification channel, the Firebase token hand-off and the layout, reads the
 * first-time flag, then asks Firebase Dynamic Links for a pending link. A link with a "lid"
 * parameter starts an SSO login. Otherwise, after 1.5 seconds, validarQueries picks one of these:
 * credentials from a URI, stored SSO data, the intro or login screen, or an automatic login. Login
 * results come back through onSuccess, onError and iniciarApp, which open Home, Terminos,
 * ChangePassword, login or Slider and finish this activity.
 */
package com.beldero.beldero1.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.helpshift.Core;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.asynctask.AutologinAsyncktask;
import com.beldero.beldero1.ui.asynctask.LoginAutomatico;
import com.beldero.beldero1.ui.asynctask.LoginWithSSOAsyncTask;
import com.beldero.beldero1.ui.change_password.ChangePasswordActivity;
import com.beldero.beldero1.ui.managers.SharedPreferencesManager;
import com.beldero.beldero1.ui.managers.SharedPreferencesManagerImpl;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.Utils;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.AutoLoginWithSSOData;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ProveedoresList;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.resource.GeneralConfiguration;
import com.galviren.library.service.classes.ADMMessageHandler;
import com.galviren.library.store.setting.SettingApp;

import java.util.Map;

import materialdesign.utils.TypeFaceUtil;

/**
 * Acts as the LoginWithSSOAsyncTask callback, so both the dynamic-link SSO path and the stored-SSO
 * path end in onSuccess or onError below.
 */
public class SplashActivity extends Activity implements LoginWithSSOAsyncTask.Callback {


    public static final String MY_PREFERENCES = "preferences";
    /**
     * Name of the private preferences file from which onCreate reads the "nombreMedipunto" and
     * "recordTypeMedipunto" keys.
     */
    public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";

    public ProgressDialog progressDialog;
    private boolean admAvailable;

    private LoginAutomatico loginAutomatico;
    private AutologinAsyncktask autologinAsyncktask;
    private BroadcastReceiver msgReceiver;
    /**
     * Filled in onCreate, defaulting to "" when the keys are absent, and passed to every
     * LoginAutomatico and AutologinAsyncktask built in this class.
     */
    private String local, recordtype;
    /**
     * Set only by iniciarSession when both values are non-empty; showProviderSelector reuses them,
     * so it sends nulls if iniciarSession has not stored them first.
     */
    private String mUser,mPassword;
    /**
     * Taken from the "origin" extra in onCreate; iniciarApp compares it with "helpshift".
     */
    private String originNotification;
    private String API_KEY_HELPSHIFT = "";
    private String DOMAIN_HELPSHIFT = "";
    private String APP_ID_HELPSHIFT = "";

    private boolean mediPunto = false;
    private SharedPreferences sharedPrefMedipunto;

    public DialogInformation info;
    private boolean isActivityActive = true;
    /**
     * Read from SettingApp in onCreate; validarQueries gets it as an argument, while onError reads
     * the field directly.
     */
    private boolean firstTime = false;

    private static final String FRAGMENT_DIALOG_TAG = "SPLASH_FRAGMENT_DIALOG_TAG";
    /**
     * Created in iniciarConfiguraciones and null before that call.
     */
    private SettingApp settings;

    //Google play services
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Resolves a pending dynamic link from the launching intent; both listeners are registered
     * against this activity, so they are tied to its lifecycle.
     */
    private void handleDynamicLink() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // A link without a "lid" parameter, or no link at all, is handled the same
                        // as a launch without a link.
                        if (pendingDynamicLinkData != null && pendingDynamicLinkData.getLink() != null && pendingDynamicLinkData.getLink().getQueryParameter("lid") != null) {
                            deepLink = pendingDynamicLinkData.getLink();

                            String partner = deepLink.getQueryParameter("partner");
                            String cadenaSSO = deepLink.getQueryParameter("lid");
                            // Turns spaces back into plus signs, so a decoded value "ab cd" is
                            // sent as "ab+cd".
                            cadenaSSO = cadenaSSO.replace(" ", "+");

                            // partner is passed on as it is, even when the link has no "partner"
                            // parameter and it is null.
                            LoginWithSSOAsyncTask loginWithSSOAsyncTask = new LoginWithSSOAsyncTask(partner, cadenaSSO, SplashActivity.this);
                            loginWithSSOAsyncTask.execute();
                        } else {
                            goToRegularFlow();
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed link lookup falls back to the normal start-up path, so the
                        // splash never stalls on it.
                        goToRegularFlow();
                    }
                });
    }

    private void goToRegularFlow() {
        // The handler is bound to the looper of the calling thread, which here is the main thread
        // where the link listeners run.
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            public void run() {
                validarQueries(firstTime);
            }
        };
        // The 1500 ms delay keeps the splash visible. validarQueries receives the firstTime value
        // held in the field when the runnable runs.
        handler.postDelayed(runnable, 1500);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("Screen size", getResources().getString(R.string.screen_size));

        SharedPreferencesManager sharedPref = SharedPreferencesManagerImpl.getInstance();
        // The singleton must be initialised here, before validarQueries and iniciarSession read
        // it.
        sharedPref.init(this);

        sharedPrefMedipunto = getSharedPreferences(
                MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
        local = sharedPrefMedipunto.getString("nombreMedipunto", "");
        recordtype = sharedPrefMedipunto.getString("recordTypeMedipunto", "");


        // Sandbox builds turn off analytics collection.
        if (Configurations.Connection.isSandBoxEnviroment()) {
            FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(false);
        }

        // Notification channels exist from API 26 on; creating a channel that already exists with
        // the same values does nothing, so repeating this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getString(R.string.notification_channel_id);
            String title = "Notificaciones";
            NotificationManager mNotificationManager =
                    getSystemService(NotificationManager.class);
            NotificationChannel mChannel = new NotificationChannel(
                    id, title, NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        if (getIntent().getExtras() != null) {
            Bundle notification = getIntent().getExtras();
            // Logs every launch extra, for example extras from a push notification, to help with
            // debugging.
            for (String key : notification.keySet()) {
                Log.d("fromSplahActivity", "Key: " + key + " Value: " + notification.get(key));
            }
        }

        //Google play services
        checkPlayServices();

        // Runs asynchronously and is not awaited; navigation goes ahead whether or not the token
        // arrives.
        FirebaseInstanceId.getInstance()
                .getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(final Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("splashActivity", "getInstanceId failed", task.getException());
                    return;
                }
                // Get new Instance ID token
                final String token = task.getResult().getToken();
                Log.e("TOKEN_FROM_INSTANCE", token);
                // Hands the push token to Helpshift before it is saved locally.
                Core.registerDeviceToken(getApplicationContext(), token);
                final SettingApp settings = new SettingApp();
                String regId = settings.getRegistrationId();
                // Saves the token when none is stored or when it differs; an equal token is left
                // untouched.
                if (regId == null || regId.isEmpty()) {
                    settings.storeRegistrationId(token);
                } else {
                    if (!regId.equals(token)) {
                        settings.storeRegistrationId(token);
                    }
                }
            }
        });

        iniciarConfiguraciones();

        firstTime = settings.getFirstTime();


        if (getIntent().getExtras() != null) {
            originNotification = getIntent().getExtras().getString("origin");

            String notificacionpush = getIntent().getExtras().getString("notificacionpush");
        }

        LogManager.Logger.sendLogScreen("Splash");


        admAvailable = isADMAvailable();

        // Only starts the lookup; the next navigation step happens in the listener callbacks.
        handleDynamicLink();


        // When the launcher opens the app while its task already holds other activities, this copy
        // finishes, so the user goes back to the existing task.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Google play services
        checkPlayServices();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns true only when the ADM class can be loaded on this device.
     */
    public boolean isADMAvailable() {
        boolean admAvailable = true;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
        } catch (ClassNotFoundException e) {
            admAvailable = false;
            Log.i("ADM", "ADM not available");
        }
        return admAvailable;
    }

    /**
     * Starts ADM registration only when ADM is supported and no registration id exists yet.
     */
    private void registerADM() {
        ADM adm = new ADM(this);
        if (adm.isSupported()) {
            final String registrationId = adm.getRegistrationId();
            if (registrationId == null) {
                adm.startRegister();
            }
        }
    }

    private void registerADMReceiver() {
        final String msg_key = getString(R.string.json_data_msg_key);
        final String intent_msg_action = getString(R.string.intent_msg_action);
        final String intent_msg_category = getString(R.string.intent_msg_category);

        // Marks the handler as in the foreground. When messages were missed, it logs the latest
        // one and clears the app notification.
        final int number = ADMMessageHandler.getNumberOfMissedMessages();
        ADMMessageHandler.inBackground = false;

        if (number > 0) {
            final String savedMsg = ADMMessageHandler.getMostRecentMissedMessage();
            Log.i("savedMsg", savedMsg);

            final NotificationManager nm =
                    (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
            // Cancels the app notification
            nm.cancel(
                    getResources()
                            .getInteger(R.integer.sample_app_notification_id));
        }
        // The receiver listens only for intents that match both the action and the category taken
        // from resources.
        msgReceiver = createBroadcastReceiver(msg_key);
        final IntentFilter filter = new IntentFilter(intent_msg_action);
        filter.addCategory(intent_msg_category);

        registerReceiver(msgReceiver, filter);
    }

    /**
     * Each received message is logged, and the app notification with the same id is cancelled, so
     * no stale notification stays on screen.
     */
    private BroadcastReceiver createBroadcastReceiver(final String msg_key) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Log.d("Notification", "Message received");
                // Obtener el mensaje
                if (intent != null) {
                    final String msg = intent.getStringExtra(msg_key);
                    if (msg != null) {
                        Log.i("Notification", msg);
                    }
                    final NotificationManager nm =
                            (NotificationManager) getSystemService(
                                    Context.NOTIFICATION_SERVICE);
                    // Cancela la notificacion de la app
                    nm.cancel(
                            context.getResources()
                                    .getInteger(R.integer.sample_app_notification_id));
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void validarQueries(boolean firstTime) {
        Intent intent = getIntent();
        // Any scheme on the launching intent is treated as a credentials link.
        if (intent.getScheme() != null) {

            Uri datalink = intent.getData();

            // When there is no data or query, queries stays empty. Splitting it gives a single ""
            // item, UN and PWD stay "", and iniciarSession opens the login screen.
            String queries = new String();
            if (datalink != null && datalink.getQuery() != null) {
                queries = datalink.getQuery();
            }

            if (queries != null) {
                String[] arreglo = queries.split("&");
                String UN = "";
                String PWD = "";
                for (String param : arreglo) {
                    // Parameters use a colon, not an equals sign: "UN:ana&PWD:x1" gives UN "ana"
                    // and PWD "x1". A part such as "PWD:a:b" splits into three pieces and is
                    // skipped, and a repeated key overwrites the earlier one.
                    String[] arregloParam = param.split(":");
                    if (arregloParam.length == 2) {
                        String tipo = arregloParam[0];
                        String valor = arregloParam[1];

                        if (tipo.equals("UN")) {
                            UN = valor;
                        }
                        if (tipo.equals("PWD")) {
                            PWD = valor;
                        }
                    }
                }

                iniciarSession(UN, PWD);
            }
        } else {

            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManagerImpl.getInstance();
            // SSO data saved by an earlier successful SSO login takes priority over the first-time
            // check.
            if(sharedPreferencesManager.isAutoLoginWithSSODataAvailable()){
                AutoLoginWithSSOData autoLoginWithSSOData = sharedPreferencesManager.getAutoLoginSSOData();
                String partner = autoLoginWithSSOData.partner;
                String cadenaSSO = autoLoginWithSSOData.cadenaSSOMovil;

                LoginWithSSOAsyncTask loginWithSSOAsyncTask = new LoginWithSSOAsyncTask(partner,cadenaSSO, SplashActivity.this);
                loginWithSSOAsyncTask.execute();

            }else{

                if(firstTime) {

                    // The value "1" skips the intro slider and goes straight to login.
                    if (GeneralConfiguration.Data.getEvitarIntros().equals("1")) {
                        startActivity(new Intent(this, LoginPacienteActivity.class));
                        finish();
                    } else {
                        startActivity(new Intent(this, SliderActivity.class));
                        finish();
                    }

                } else {

                    // If there is no app context, this stays false and the automatic login is
                    // allowed.
                    Boolean isConnectedToVC = false;
                    SettingApp settingApp;
                    if(AppGlobal.getAppContext() != null) {
                        settingApp = new SettingApp();
                        isConnectedToVC = settingApp.getIsVCActive();
                    }

                    // The automatic login runs only without an active video call and without a
                    // "Tokbox" extra. Otherwise the splash starts no navigation of its own.
                    if (!isConnectedToVC && (getIntent().getExtras() == null || !getIntent().getExtras().containsKey("Tokbox"))) {
                        Log.d("Splash", "Si Autologin");
                        loginAutomatico = new LoginAutomatico(SplashActivity.this, local, recordtype);
                        loginAutomatico.execute();
                    } else {
                        Log.d("Splash", "No Autologin");
                    }

                }

            }

        }
    }

    /**
     * Needs both values non-null and non-empty; anything else opens the login screen.
     */
    private void iniciarSession(final String mUser, final String mPassword) {

        if (mUser != null && mPassword != null && !mUser.isEmpty() && !mPassword.isEmpty()) {

            this.mUser = mUser;
            this.mPassword = mPassword;

            SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManagerImpl.getInstance();

            String proveedor = sharedPreferencesManager.getProveedor();

            // A stored provider is used once: the task gets it together with the true flag, and it
            // is removed right after, so the next launch does not reuse it.
            if(proveedor == null){
                autologinAsyncktask = new AutologinAsyncktask(SplashActivity.this, mUser, mPassword, local, recordtype);

            }else{

                autologinAsyncktask = new AutologinAsyncktask(SplashActivity.this, this.mUser, this.mPassword, local, recordtype, proveedor, true);

                sharedPreferencesManager.removeProveedor(proveedor);
            }

            autologinAsyncktask.execute();


        } else {
            startActivity(new Intent(this, LoginPacienteActivity.class));
            finish();
        }
    }

    private void iniciarConfiguraciones() {
        // requestFeature must be called before setContentView on the next lines, or the window
        // rejects it.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        TypeFaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/Roboto-Light.ttf");
        setContentView(R.layout.splashactivity);

        settings = new SettingApp();
    }

    /**
     * true opens Home when login info exists and terms were accepted, passing "accionNotificacion"
     * on; otherwise it opens Terminos. false opens login and passes "notificacionpush" on.
     */
    public void iniciarApp(Boolean logueo) {
        // Records that the launch came from a Helpshift notification before the screen changes.
        if (originNotification != null && originNotification.equals("helpshift")) {
            settings.storeMsjReceivedHelpshift(true);
        }
        if (logueo) {
            if (LoginInfoApp.getInstance().getLoginInfo() != null  && LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos) {
                Intent homeActivity = new Intent(this, HomeActivity.class);
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("accionNotificacion")) {
                        String accionNotificacion = getIntent().getExtras().getString("accionNotificacion");
                        homeActivity.putExtra("accionNotificacion", accionNotificacion);
                    }
                }
                startActivity(homeActivity);
                finish();
            } else {
                startActivity(new Intent(this, TerminosActivity.class));
                finish();
            }
        } else {
            Intent intentLogin = new Intent(this, LoginPacienteActivity.class);
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("notificacionpush")) {
                    String notificacionpush = getIntent().getExtras().getString("notificacionpush");
                    intentLogin.putExtra("notificacionpush", notificacionpush);
                }
            }
           startActivity(intentLogin);
        }
       finish();
    }

    public void chooseProvider(){
        // Fills two parallel arrays in the map's iteration order, so index i of nombres and of
        // dominios always refers to the same provider.
        String[] nombres = new String[ProveedoresList.getProveedores().entrySet().size()];
        String[] dominios = new String[ProveedoresList.getProveedores().entrySet().size()];
        int i = 0;
        for (Map.Entry entry: ProveedoresList.getProveedores().entrySet()) {
            System.out.println(entry.getKey()+" = "+entry.getValue());
            nombres[i] = entry.getKey().toString();
            dominios[i] = entry.getValue().toString();
            i++;
        }

        showProviderSelector(nombres,dominios);
    }

    public void showProviderSelector(final String[] nombreProveedores, final String[] dominioProveedores){

        AlertDialog.Builder containerDialog = new AlertDialog.Builder(this);
        containerDialog.setTitle(getResources().getString(R.string.elegirProveedor));

        containerDialog.setItems(nombreProveedores, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // which is the index of the chosen name, so dominioProveedores[which] is its
                // domain. The login reuses the credentials stored by iniciarSession.
                autologinAsyncktask = new AutologinAsyncktask(SplashActivity.this, mUser, mPassword, local, recordtype, dominioProveedores[which], true);
                autologinAsyncktask.execute();
            }
        });

        containerDialog.show();
    }

    public void showMessage(String mensaje) {

        // Closes the splash once the user acts on the message dialog.
        Utils.showMessage(SplashActivity.this,mensaje, new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean value) {
                finish();
            }
        });

    }


    //region Google play services

    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable error shows the Play dialog with
        // PLAY_SERVICES_RESOLUTION_REQUEST; any other error finishes the activity. Both cases
        // return false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i("MSG", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onSuccess(LoginInfo loginInfoResultData) {
        storeDataForAutoLoginAfterSSO(loginInfoResultData);
        processUser(loginInfoResultData);
        redirectUser();
    }

    private void storeDataForAutoLoginAfterSSO(LoginInfo loginInfo){

        String partner = loginInfo.partner;
        String cadenaSSO = loginInfo.cadenaSSOMovil;

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManagerImpl.getInstance();
        // The manager is initialised again with this context before it is written to.
        sharedPreferencesManager.init(this);
        AutoLoginWithSSOData autoLoginWithSSOData = new AutoLoginWithSSOData(partner, cadenaSSO);
        sharedPreferencesManager.setAutoLoginSSOData(autoLoginWithSSOData);
    }


    private void processUser(LoginInfo result) {
        // Identifies the user to Helpshift by idPaciente, the full name "nombre apellido" and
        // correo.
        Core.login(result.idPaciente, result.nombre + " " + result.apellido, result.correo);
    }

    private void redirectUser() {
        EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getEspecialidadIzquierda());
        // A required password change comes before the terms and Home screens.
        if (LoginInfoApp.getInstance().getLoginInfo().changePassword) {
            ChangePasswordActivity.startChangePasswordActivity(this, "");
        } else {

            // Terms are shown only when they are not accepted and idTerminos is non-empty; when
            // terms are not accepted and idTerminos is empty, the user goes straight to Home.
            if (!LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos && !LoginInfoApp.getInstance().getLoginInfo().idTerminos.isEmpty()) {
                Intent intent = new Intent(getApplicationContext(), TerminosActivity.class);
                intent.putExtra("ocultarBotones", false);
                intent.putExtra("isFromSignUp", true);
                intent.putExtra("calling_activity_id", LoginPacienteActivity.ACTIVITY_ID);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("calling_activity_id", LoginPacienteActivity.ACTIVITY_ID);
                startActivity(intent);
                finish();
            }
        }
    }


    @Override
    public void onError() {
        if(firstTime) {
            Intent intentLogin = new Intent(SplashActivity.this, LoginPacienteActivity.class);
            startActivity(intentLogin);
            finish();
        } else {
            Intent slider = new Intent(this, SliderActivity.class);
            startActivity(slider);
            finish();
        }
    }
    private void showErrorDialog(String mensaje) {
        // The dialog carries the labelaviso title and is shown under FRAGMENT_DIALOG_TAG in the
        // fragment manager.
        DialogInformation dialogInformation = new DialogInformation().newInstance();
        dialogInformation.setTitulo(getString(R.string.labelaviso));
        dialogInformation.setContent(mensaje);


        dialogInformation.show(getFragmentManager(), FRAGMENT_DIALOG_TAG);
    }
    //endregion
}
