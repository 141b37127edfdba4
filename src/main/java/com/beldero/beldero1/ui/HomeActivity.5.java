package com.beldero.beldero1.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.ButterKnife;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.AlarmCustom;
import com.galviren.controls.CycleLogicPaymentMC;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.MyCountDownTimer;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.AlertReceiver;
import com.galviren.utilities.MinutosAntelacionEntradaCitaTimeConverter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

// Home screen: scheduled appointment notifications, alarms, push notification handling,
// lifecycle callbacks and the setup of the home layout, drawer, toolbar and vitals connection.
public class HomeActivity extends KioskModeBaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Context context;
    SettingApp settings;
    /**
     * Static, so it is shared across instances; each successful onCreate replaces it.
     */
    public static CycleLogicPaymentMC cycleLogicPago;
    public static PagosMC pagoMC;
    private PatientService pacienteACitaDep;
    public ProgressDialog progressDialog;
    public ProgressDialog progress;
    private AlertReceiver alarm;
    private LoginInfo loginInfo;
    private String irInbox;
    private Intent intent;
    private String urlVideoDemo;
    private String idioma;
    private String telephone;
    private String edad;
    private String orientacion;
    private String tipoPlan;
    private String pais;
    private String local;
    private String recordtype;
    Context contextTest;
    private boolean mediPunto;
    private Especialidad especialidadIzq;
    private boolean chatActivado;
    private Thread t;
    private long startTime;
    private CountDownTimer countDownTimerHome;
    private boolean noStartTimer;
    private ResultData<ValidacionesCitaResult> validateQuotePending;
    private boolean irProgramarCita;
    private boolean esCitaProgramada;
    private Typeface mFontLight;
    private Typeface mFontRegular;
    private Typeface mFontExtraBold;
    private Boolean isFromVitals;
    private Boolean isGoToVitalsHistory;
    private Boolean nocobrar_forzado;
    public ArrayList<CitaProgramada> listCitasProgramadas;
    private String accion;
    private String idPaciente;
    /**
     * Static; read in onCreate when the activity is opened with "fromVitals" set.
     */
    public static PatientService patientVitals;
    public Context localContext;
    private GoogleApiClient mGoogleApiClient;
    private boolean pendingNotification;
    private String noti_id;
    private String tipocitaDepteString;
    private boolean CitaCanceladaPorEsconder;
    private boolean isUpdatingView;
    SharedPreferences sharedPref;
    private TipoCita tipocitaDepte;
    /**
     * Shared by onCreate and onNewIntent, so an "opened" push event is logged at most once per
     * activity instance.
     */
    private boolean notification_open_logged = false;
    private CitaProgramada citaProgramadaToShow;
    private String idDependent;

    /**
     * Constant names are passed as the "tiposervicio" extra and parsed with valueOf.
     */
    public enum TipoCita{
        CHAT, VIDEOCONFERENCE, APPOINTMENT, VITALS, HISTORICO_VITALS
    }

    /**
     * Picks one appointment from the list and handles it by status. Only a "Confirmada"
     * appointment is parsed and timed. Any other status, or a null or empty list, only triggers
     * the pending restart.
     */
    private void showCitaProgramadaNotification(ArrayList<CitaProgramada> listCitasProgramadas) {
        if (listCitasProgramadas != null && !listCitasProgramadas.isEmpty()) {
            CitaProgramada currentCita = getScheduledQuoteFromList(listCitasProgramadas);
            citaProgramadaToShow = currentCita;
            String fechaYC = currentCita.fechaYHoraC;
            String statusC = citaProgramadaToShow.statusC;
            String notificacionEviist = getResources().getString(R.string.texto_evisit_paciente);
            String idPa = citaProgramadaToShow.patientName;
            if (statusC.equals("Confirmada")) {
                citaProgramadaToShow.fechaYHoraC.split("T");
                // The 'T' and '+' are replaced with spaces so the text matches the space-separated
                // layout of the parser pattern below. The result is stored back on
                // citaProgramadaToShow, so a later call on the same object finds no 'T' or '+'
                // left.
                citaProgramadaToShow.fechaYHoraC = citaProgramadaToShow.fechaYHoraC.replace('T', ' ');//replacing theT to empty space
                citaProgramadaToShow.fechaYHoraC = citaProgramadaToShow.fechaYHoraC.replace('+', ' ');
                Resources resources = getApplicationContext().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                // This changes the locale on the application's shared Configuration object, not on
                // a copy, and the parser below takes its locale from it.
                if (settings != null && conf != null)
                    conf.locale = new Locale(settings.getAppLanguage());
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS SSSS", conf.locale);
                // Parsing in GMT makes the parsed instant independent of the device zone. The
                // local zone is only applied afterwards, when formatting for display.
                parser.setTimeZone(TimeZone.getTimeZone("GMT"));
                Date date = null;
                try {
                    date = parser.parse(citaProgramadaToShow.fechaYHoraC);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                TimeZone tz1 = Calendar.getInstance().getTimeZone();
                SimpleDateFormat timeParser = new SimpleDateFormat("hh:mm a");
                timeParser.setTimeZone(tz1);
                timeParser.format(date);
                Calendar mCalendar = Calendar.getInstance();
                Long horaCita = date.getTime();
                Long horaActual = mCalendar.getTimeInMillis();
                // Milliseconds left until the appointment. The value is negative once its start
                // time has passed, so a past appointment always passes the lead-time check below.
                Long restante = horaCita - horaActual;
                sharedPref = getSharedPreferences("preferencesCitasProgramadas", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // Persisted in "preferencesCitasProgramadas"; commit() writes synchronously before
                // the notification decision is taken.
                editor.putLong("tiempoRestanteCita", restante);
                editor.commit();
                Long minutosAntelacionEntrada = MinutosAntelacionEntradaCitaTimeConverter.getMinutosAntelacionEntradaCita(citaProgramadaToShow, loginInfo);
                // The card appears only once the remaining time is at or below the converter's
                // lead value. isUpdatingView suppresses inflating it again while the view is being
                // refreshed.
                if (restante <= minutosAntelacionEntrada) {
                    if (!isUpdatingView) {
                        inflateNotificationCPSimple(citaProgramadaToShow);
                    }
                }
                // Set for every confirmed appointment, even when the card is not shown yet.
                idDependent = citaProgramadaToShow.patientID;
            } else {
                // The flag is cleared before restarting so that the restarted activity does not
                // restart again on its next pass.
                if (CitaCanceladaPorEsconder) {
                    CitaCanceladaPorEsconder = false;
                    restartActivity();
                }
            }
        } else {
            if (CitaCanceladaPorEsconder) {
                CitaCanceladaPorEsconder = false;
                restartActivity();
            }
        }
    }

    /**
     * Schedules a one-shot broadcast to AlertReceiver at now plus tiempoAThis milliseconds of
     * wall-clock time. RTC_WAKEUP wakes the device when it fires.
     */
    public void setAlarm2Horas(Long tiempoAThis, String notificationMessage) {
        // get the Broadcast Intent we set up to receive an alarm
        Long alarmTimeAThis = new GregorianCalendar().getTimeInMillis() + tiempoAThis;
        Intent alarmIntent = new Intent(this, AlertReceiver.class);
        alarmIntent.putExtra("notificationMessage", notificationMessage);
        alarmIntent.putExtra("alarmLocalNotification", true);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // create a pending intent that delays the intent until the specified calendar time
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

        am.set(AlarmManager.RTC_WAKEUP, alarmTimeAThis, pendingIntent);

    }

    public void setAlarm15Mins(Long tiempoAThis, String notificationMessage) {
        // get the Broadcast Intent we set up to receive an alarm
        Long alarmTimeAThis = new GregorianCalendar().getTimeInMillis() + tiempoAThis;
        Intent alarmIntent = new Intent(this, AlertReceiver.class);
        alarmIntent.putExtra("notificationMessage", notificationMessage);
        alarmIntent.putExtra("alarmLocalNotification", true);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // create a pending intent that delays the intent until the specified calendar time
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 2, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

        am.set(AlarmManager.RTC_WAKEUP, alarmTimeAThis, pendingIntent);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (mediPunto) {
            if (countDownTimerHome != null) {
                countDownTimerHome.cancel();
            }

            if (!noStartTimer) {
                if (countDownTimerHome != null) {
                    countDownTimerHome.start();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras come from the new intent parameter. getIntent() still returns the launching
        // intent, because setIntent is not called here.
        Bundle extra = intent.getExtras();

        if(extra != null) {
            if (extra.containsKey("FromNotification") && extra.getBoolean("FromNotification") && !notification_open_logged) {
                notification_open_logged = true;

                String externalid = extra.getString("externalid");
                String paciente = extra.getString("pacienteid");
                String mensajePush = extra.getString("mensaje");
                String pushmid = extra.getString("notificacionid");
                String campania = extra.getString("campana");
                String accion = extra.getString("calltoaction");
                // The open is logged only when the push carries a non-empty external id.
                if (externalid != null && !externalid.isEmpty())
                    new LogPushTask(externalid, paciente, mensajePush, pushmid, campania, accion,"opened").execute();
            }
            // The action and notification id are only stored here; no navigation happens from this
            // callback.
            if (extra.containsKey("accionNotificacion")) {
                accion = extra.getString("accionNotificacion");
            }
            if (extra.containsKey("notificacion_id")) {
                noti_id = extra.getString("notificacion_id");
            }

        }

        Log.d("HomeActivity TAG", "onNewIntent noti_id: " + noti_id);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Closing the drawer does not consume the press; the back handling below still runs.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Outside kiosk mode the task is sent to the background instead of finishing, so the home
        // screen stays alive.
        if (!OnScreenOffReceiver.isKioskModeActive(getApplicationContext()))
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 0 is the storage permission and 1 is the camera permission, matching
            // the strings shown.
            case 0: {
                // An empty result array, which is what a cancelled request gives, is treated as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, String.format(getString(R.string.permission_granted), getString(R.string.storage)),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, String.format(getString(R.string.permission_not_granted),
                            getString(R.string.storage)), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, String.format(getString(R.string.permission_granted), getString(R.string.camara)), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, String.format(getString(R.string.permission_not_granted), getString(R.string.camara)), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * The layout depends on mediPunto, chat or vitals access, the left specialty and
     * specialty-list access. In mediPunto mode chat and vitals are ignored. With no left specialty
     * and no list access, only the base layout is inflated.
     */
    private void inflateMcHomeMain() {
        inflateHomeLayout();
        Especialidad especialidadIzq = this.especialidadIzq = loginInfo.getEspecialidadIzquierda();
        if (mediPunto) {
            if (especialidadIzq != null && loginInfo.AccesoListadoEspecialidades) {
                initControlsTwoOptionsA();
            } else if (especialidadIzq != null && !loginInfo.AccesoListadoEspecialidades) {
                inflateVCOneOption();
            } else if (especialidadIzq == null && loginInfo.AccesoListadoEspecialidades) {
                inflateCP();
            }
        } else {
            // Chat and vitals share the chat entry point, so either flag selects it.
            if ((loginInfo.chat || loginInfo.AccesoVITALS) && especialidadIzq == null && !loginInfo.AccesoListadoEspecialidades) {
                inflateChat();
            } else if (!loginInfo.chat && !loginInfo.AccesoVITALS && especialidadIzq != null && !loginInfo.AccesoListadoEspecialidades) {
                inflateVCOneOption();
            } else if (!loginInfo.chat && !loginInfo.AccesoVITALS && especialidadIzq == null && loginInfo.AccesoListadoEspecialidades) {
                inflateCP();
            } else if ((loginInfo.chat || loginInfo.AccesoVITALS) && especialidadIzq != null && !loginInfo.AccesoListadoEspecialidades) {
                initControlsTwoOptionsB();
            } else if (!loginInfo.chat && !loginInfo.AccesoVITALS && especialidadIzq != null && loginInfo.AccesoListadoEspecialidades) {
                initControlsTwoOptionsA();
            } else if ((loginInfo.chat || loginInfo.AccesoVITALS) && especialidadIzq == null && loginInfo.AccesoListadoEspecialidades) {
                inflateChat();
                inflateCP();
            } else if ((loginInfo.chat || loginInfo.AccesoVITALS) && especialidadIzq != null && loginInfo.AccesoListadoEspecialidades) {
                initControlsThreeOptions();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingApp();
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
        sharedPref = getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
        mFontLight = FontsUtils.getMonserratLight(this);
        mFontRegular = FontsUtils.getMonserratRegular(this);
        mFontExtraBold = FontsUtils.getMonserratExtraBold(this);
        settings.storeStatusVCActive(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        intent = getIntent();
        if (intent.hasExtra("notificacion_id")) {
            Log.d("HomeActivity TAG", "Intent has extra noti id? "+intent.hasExtra("notificacion_id"));
            noti_id = intent.getStringExtra("notificacion_id");
            // Persisted so the notification id is still available after this activity is
            // recreated.
            sharedPref.edit().putString("notificacion_id",noti_id).apply();
        }
        Intent intent2 = getIntent();

        Log.e("OnCreate","EXTRAS " + (intent2.getExtras() != null ? intent2.getExtras().size() : "NULL"));

        if(intent2 != null && intent2.getExtras() != null) {
            if (intent2.getExtras().containsKey("FromNotification")) {
                Bundle extras = intent2.getExtras();

                Log.e("OnCreate", "FromNotification " + extras.getBoolean("FromNotification"));
                if (extras.getBoolean("FromNotification") && !notification_open_logged) {
                    notification_open_logged = true;

                    String externalid = extras.getString("externalid");
                    String paciente = extras.getString("pacienteid");
                    String mensajePush = extras.getString("mensaje");
                    String pushmid = extras.getString("notificacionid");
                    String campania = extras.getString("campana");
                    String accion = extras.getString("calltoaction");
                    if (externalid != null && !externalid.isEmpty())
                        new LogPushTask(externalid, paciente, mensajePush, pushmid, campania, accion,"opened").execute();
                }
            }
        }

        loginInfo = super.validarLoginInfo();
        // Without login info the activity finishes before any setup. Android then skips onStart,
        // so later callbacks can rely on loginInfo.
        if (loginInfo == null) {
            finish();
            return;
        }

        especialidadIzq = loginInfo.getEspecialidadIzquierda();
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getEspecialidadIzquierda());
        // Scheduling is enabled only when a left specialty exists and has agendamientoActivo set.
        irProgramarCita = especialidadIzq != null ? especialidadIzq.agendamientoActivo : false;
        esCitaProgramada = false;
        alarm = new AlertReceiver();
        validateQuotePending = new ResultData<>();

        new saveNotifications().execute();

        progressDialog = new ProgressDialog(context);
        idioma = sharedPref.getString("idioma", "");
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        orientacion = sharedPref.getString("orientacion", "");
        irInbox = sharedPref.getString("irNotificacionPush", "false");
        urlVideoDemo = sharedPref.getString("urlVideoDemo", "");
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        SharedPreferences appSP = getSharedPreferences("preferencesApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor appSPEditor = appSP.edit();
        appSPEditor.putString("paisBaseUsuario", loginInfo.pais);
        appSPEditor.putString("idPaciente", loginInfo.idPaciente);
        appSPEditor.commit();

        // Only the exact value "Horizontal" selects landscape; anything else, including the empty
        // default, gives portrait.
        if (orientacion.equals("Horizontal"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        Log.i("HomeActivity TAG", "Entro en home");

        if (!mediPunto) {
            String fechaCumple = loginInfo.fechaNacimiento;
            AlarmCustom alarmCustom = new AlarmCustom();
            // The stored date may be the literal text "null", which is skipped along with null and
            // empty values.
            if (fechaCumple != null && !fechaCumple.isEmpty() && !fechaCumple.equals("null"))
                alarmCustom.setAlarmBirthday(getString(R.string.alarma_cumple), fechaCumple, alarmCustom.check_notification_status(), true);
        }

        // irACitas is started, but the rest of onCreate still runs and builds the home screen.
        if (loginInfo.SuprimirHome) {
            irACitas();
        }

        Bundle bundle = this.intent.getExtras();

        contextTest = this.getApplicationContext();
        if (bundle != null && this.intent.getExtras() != null) {
            pacienteACitaDep = (PatientService) bundle.getSerializable("pacienteACita");
            if (bundle.containsKey("tiposervicio")) {
                tipocitaDepteString = bundle.getString("tiposervicio");
                // The extra must be the exact name of a TipoCita constant; valueOf throws
                // IllegalArgumentException for any other text.
                tipocitaDepte = TipoCita.valueOf(tipocitaDepteString);
            }
            if (bundle.containsKey("fromVitals"))
                isFromVitals = bundle.getBoolean("fromVitals");

            if (bundle.containsKey("goToVitalsHistory"))
                isGoToVitalsHistory = bundle.getBoolean("goToVitalsHistory");

            if (bundle.containsKey("nocobrar_forzado"))
                nocobrar_forzado = bundle.getBoolean("nocobrar_forzado");
        }

        // The content view must be set before the drawer, toolbar and findViewById calls below.
        setContentView(R.layout.mc_home_activity_nav);

        initializeDrawerOptionsList();
        initDrawerView();
        initToolbar(loginInfo.nombre);
        initDrawer();

        // The gradient shadow view is hidden on API 21 and above, so it shows only on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        inflateMcHomeMain();

        setCitasProgramadas();

        ButterKnife.bind(this);
        if ((loginInfo.chat || loginInfo.AccesoVITALS) && !mediPunto) {
            chatActivado = true;
        } else {
            chatActivado = false;
        }

        if (loginInfo == null) {
            LoginInfoApp.getInstance().setLoginInfo(null);
            cerrarSesion();
        } else {
            pagoMC = new PagosMC(this);
            cycleLogicPago = new CycleLogicPaymentMC(this);
            progress = new ProgressDialog(this);
            settings.storeFirstTime(false);
            if (AppGlobal.getAppContext() != null) {
                localContext = AppGlobal.getAppContext();
            } else {
                localContext = this.getApplicationContext();
            }
            String tipoPlanAux = loginInfo.clasePlan != null ? loginInfo.clasePlan.toLowerCase() : "";
            // The resource text is prefixed to a "%s" placeholder. A null plan class gives an
            // empty suffix, and other values are lowercased; for example "Gold" becomes "gold".
            tipoPlan = String.format(getString(R.string.tipoPlanHome) + "%s",tipoPlanAux);
            String paisAux = loginInfo.pais != null && !loginInfo.pais.isEmpty() ? loginInfo.pais.toLowerCase() : "";
            pais = String.format(getString(R.string.paisHome) + " %s", paisAux);
            // A null telephone or age is printed as the text "null" by String.format.
            telephone = String.format(getString(R.string.telefonoHome) + "%s", loginInfo.telefono);
            edad = String.format(getString(R.string.edadHome) + "%s", loginInfo.edad);

            settings.storeStatusMsjReaded(false);

            LogManager.Logger.sendLogScreen("Home");

            // A null InAppSupportActivo is treated as off.
            if (loginInfo.InAppSupportActivo != null && loginInfo.InAppSupportActivo) {
                ((ImageView) findViewById(R.id.btn_support)).setVisibility(View.VISIBLE);
            }
        }
        contextTest = this.getApplicationContext();
        if (mediPunto) {
            if (!urlVideoDemo.isEmpty())
                countDownTimerHome = new MyCountDownTimer(startTime, 1000L, context, "home");

            chatActivado = false;
        } else {
            // check if app was opened from a notification
            chatActivado = true;
            // Each notification action runs only when the matching login permission is on. Unknown
            // actions are ignored.
            if (bundle != null) {
                if (this.intent.getExtras().containsKey("accionNotificacion")) {
                    accion = this.intent.getExtras().getString("accionNotificacion");
                    if (accion.equals("solicitarCita")) {
                        irVideo();
                    } else if (accion.equals("chat")) {
                        if (loginInfo.chat)
                            showChat(new PatientService().getMainPatient());
                    } else if (accion.equals("vitals")) {
                        if (loginInfo.AccesoVITALS)
                            continuarVitalsDependientes();
                    }else if(accion.equals("especialidades")){
                        if (loginInfo.AccesoListadoEspecialidades)
                            startActivity(new Intent(getApplicationContext(), SpecialtyActivity.class));
                    }
                }else {
                    if (this.intent.getExtras() != null) {
                        pacienteACitaDep = (PatientService) bundle.getSerializable("pacienteACita");
                        if (bundle.containsKey("tiposervicio")) {
                            tipocitaDepteString = bundle.getString("tiposervicio");
                            tipocitaDepte = TipoCita.valueOf(tipocitaDepteString);
                        }
                    }
                }
            }
        }

        t = new Thread() {
            @Override
            public void run() {
            }
        };

        // Fonts are applied after every layout has been inflated, so the inflated views are
        // included.
        overrideFonts(findViewById(R.id.drawer_layout));

        changeStatusBarColor();

        if (loginInfo.AccesoVITALS) {
            connectVitals();
        }

        if (isFromVitals) {
            if (patientVitals != null)
                validarCitaUser(patientVitals);
        }

        if (isGoToVitalsHistory) {
            irAHistoricoVitals();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
        HelperConfigurationSession config = new HelperConfigurationSession(AppGlobal.getAppContext());
        // When unread notifications exist, the options menu is rebuilt so that it reflects them.
        pendingNotification = config.haveUnreadNotificacion(loginInfo.idPaciente);
        if(pendingNotification) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
