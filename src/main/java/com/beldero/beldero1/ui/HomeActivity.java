/*
 * Runs the logged-in patient's home screen. onCreate reads the login info and stored preferences,
 * builds the drawer and toolbar, and fills the home layout with video-consultation,
 * specialty-list, chat or vitals panels chosen from login flags and the left specialty. Each user
 * action passes connectivity and permission checks and an optional dependent picker. It then runs
 * a background validation whose result leads to payment, an extra-data form, the video queue or
 * the vitals screens. Fields such as idDependent, patientServicePending, validateQuotePending and
 * esCitaProgramada carry state from those tasks to onActivityResult. onResume registers the bus
 * and a notification receiver and starts a once-a-minute availability check, and onPause undoes
 * all three.
 */
package com.beldero.beldero1.ui;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.CustomDrawerAdapter;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.enums.HomeTypes;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.asynctask.ListarHistoricoVitalsAsyncTask;
import com.galviren.controls.CycleLogicPaymentMC;
import com.galviren.controls.DialogInformationCustomPromo;
import com.galviren.controls.DialogPromotionalCode;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.Utils;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.Notification;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.AlertReceiver;
import com.galviren.utilities.MediclicCruzBlancaValidator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import materialdesign.views.Button;
import android.text.Html;
import android.util.Log;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import butterknife.OnClick;
import butterknife.Optional;
import com.bumptech.glide.Glide;
import com.beldero.beldero1.kiosk.receivers.OnScreenOffReceiver;
import com.beldero.beldero1.ui.fragments.FirstTimeProgramarCita;
import com.beldero.beldero1.ui.fragments.FirstTimeVC;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.utilities.KeyTranslateManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import android.app.NotificationManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import com.helpshift.Core;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Metadata;
import com.helpshift.support.Support;
import com.beldero.beldero1.ui.fragments.FirstTimeChat;
import com.beldero.beldero1.vitals.VitalsCuestionarioActivity;
import com.beldero.beldero1.vitals.VitalsFirstTimeActivity;
import com.beldero.beldero1.vitals.VitalsMeasurementActivity;
import com.beldero.beldero1.vitals.VitalsResultadosActivity;
import com.squareup.otto.Subscribe;
import com.galviren.controls.DialogInformation;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsQualityMeasure;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.utilities.Connection;
import com.galviren.utilities.validators.Texts;
import java.text.DateFormat;
import materialdesign.views.ButtonFloat;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import androidx.core.app.ActivityCompat;
import com.galviren.library.domain.CycleLogic;
import com.galviren.library.service.source.BusinessServices;
import java.util.Objects;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import butterknife.ButterKnife;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.galviren.controls.AlarmCustom;
import com.galviren.controls.FontsUtils;
import com.galviren.controls.MyCountDownTimer;
import com.galviren.utilities.MinutosAntelacionEntradaCitaTimeConverter;
import java.util.GregorianCalendar;
import java.util.Locale;
import android.content.IntentFilter;
import com.google.gson.Gson;
import com.beldero.beldero1.vitals.VitalsConnectionManager;
import com.galviren.controls.BusStation;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.store.ConfigurateNotificacion;
import com.galviren.library.resource.ListData;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.controls.ListSelectorDialog;

// Builds the home screen's video conference, appointment, chat and vitals options
// and their notifications.
/**
 * Home screen of the kiosk-mode app. It reacts to string messages on the Otto bus and sends the
 * user to chat, video consultations, scheduled appointments and vitals measurements.
 */
// Home screen: scheduled appointment notifications, alarms, push notification handling,
// lifecycle callbacks and the setup of the home layout, drawer, toolbar and vitals connection.
/**
 * Home screen. Its AsyncTask inner classes save notifications, load scheduled
 * appointments, validate vitals and validate pending appointments.
 */
public class HomeActivity extends KioskModeBaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	// constantes
	public static final String PREFERENCES = "preferencesApp";
	/**
	 * Preference file names and intent extra keys. The methods below pass the same text as string
	 * literals rather than these constants, so renaming a key here means changing those literals
	 * too, or the two sides stop matching.
	 */
	public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
	public static final String PREFERENCES_CITAPROGRAMADA = "preferencesCitasProgramadas";
	public static final String EXTRA_ACCION_NOTIFICACION = "accionNotificacion";
	public static final String EXTRA_IR_NOTIFICATION_PUSH = "irNotificacionPush";
	public static final String EXTRA_NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String EXTRA_LOCAL_NOTIFICATION = "alarmLocalNotification";
	public static final String EXTRA_ID_PACIENTE = "idPaciente";
	public static final String EXTRA_PAIS_BASE = "paisBaseUsuario";
	public static final String TAG = "HomeActivity TAG";
	/**
	 * Dialog shared by the scheduled-appointment and push-notification tasks. Their constructors
	 * set the message and show it at creation, before execute, and their onPostExecute dismisses
	 * it. onPause also dismisses it, so a task finishing later finds it hidden and skips the
	 * dismissal.
	 */
	public  ProgressDialog progressDialog;
	/**
	 * Dialog for entering the video queue in ShowVideoConferenceAsyncTask. onCreate creates it
	 * only after login info passed its check, and onPause dismisses it when the screen leaves the
	 * foreground.
	 */
	public ProgressDialog progress;
	/**
	 * Context used only to reach the notification service. onCreate sets it to the application
	 * context from AppGlobal when that exists, else to this activity's application context, so
	 * cancelarNotificaciones must not run before onCreate.
	 */
	public Context localContext;

	/**
	 * idioma, local, recordtype and orientacion are read in onCreate from the preferencesMedipunto
	 * file. local and recordtype are later sent with scheduled-appointment validations. idPaciente
	 * is filled in the background by saveNotifications from the login info, and the
	 * push-notification task reads it when storing.
	 */
	private String idPaciente, idioma, recordtype, local, orientacion		;
	/**
	 * The launch intent, captured in onCreate. restartActivity starts a new instance with this
	 * same intent after finishing, so its extras are delivered again.
	 */
	private Intent intent;
	/**
	 * Session data from the base class's validarLoginInfo. Almost every method reads its access
	 * flags, hours and identifiers. onCreate finishes the activity before any view work when it
	 * comes back null.
	 */
	private LoginInfo loginInfo;
	// barra superior
	private Toolbar toolbar;// Declaring the Toolbar Object
	private DrawerLayout drawer;
	private RelativeLayout mainDrawer;
	private ListView mDrawerList;
	private List<DrawerItem> dataList;
	private CustomDrawerAdapter adapter;
	private ImageView image;
	private TextView textViewOffline;
	/**
	 * The left specialty from login info. When null, no video-consultation panel is shown. Its
	 * agendamientoActivo flag switches the video option between joining on demand and scheduling
	 * an appointment, and checkAvailability reads its hours and weekend settings.
	 */
	private Especialidad especialidadIzq;
	private boolean chatActivado;

	/**
	 * True when the local database holds unread notifications for the logged-in patient. onStart,
	 * onResume, refreshMenu and the bus handler update it, and a true value makes the screen
	 * rebuild its options menu.
	 */
	private boolean pendingNotification;
	/**
	 * Validation result kept while the extra-data form runs under request code 3. onActivityResult
	 * hands it to the payment insert once the form returns result 1.
	 */
	private ResultData<ValidacionesCitaResult> validateQuotePending;
	/**
	 * The most recent queue-entry task. showVideoConference cancels it when it has not finished
	 * before starting a replacement for a new request.
	 */
	private ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask;

	private TextView terminos_link;
	/**
	 * Delay between availability checks in milliseconds: 60000 ms is one minute.
	 */
	private static final int INTERVAL = 60000; // 60sg;
	/**
	 * Maps drawer list positions to action keys. It is filled together with the drawer list from
	 * one counter, so positions stay aligned when optional entries are left out. Example: without
	 * appointment access, position 1 maps to "Notificaciones" rather than "MisCitas".
	 */
	public HashMap<Integer, String> MenuMap = new HashMap<>();
	private DrawerItem drawerItem;

	/**
	 * The appointment whose join banner was inflated most recently by inflateNotificationCPSimple.
	 */
	private CitaProgramada nextAppointment;

	/**
	 * The appointment picked by getScheduledQuoteFromList for the banner.
	 * showCitaProgramadaNotification rewrites its fechaYHoraC string in place before parsing it,
	 * so later readers see the rewritten form.
	 */
	private CitaProgramada citaProgramadaToShow;
	/**
	 * tipoPlan, pais, telephone and edad are prefixed texts built in onCreate. showChat sends them
	 * as conversation tags.
	 */
	private String tipoPlan;
	private TextView textViewNotification;
	private GoogleApiClient mGoogleApiClient;
	private String telephone ;
	/**
	 * The text "true" or "false" read from preferences. When it is "true", onResume opens the
	 * notification named by noti_id through GetPushNotificationCompuesta.
	 */
	private String irInbox ;
    /**
     * Shows the pending chat count
     */
	private ImageView pendingMessageCount;
	public String message;
	/**
	 * Demo video address read from preferences. When empty, the drawer gets no demo entry and the
	 * kiosk idle timer is not created.
	 */
	private String urlVideoDemo;
	/**
	 * Push notification id from the launch intent or from onNewIntent. onCreate also saves it
	 * under notificacion_id in preferencesMedipunto so onResume can reopen it later.
	 */
	private String noti_id;
	TextView labelVideoEvento;
	/**
	 * inflateNotificationCPSimple calls interrupt on this thread, so onCreate creates it. The
	 * appointment task started earlier in onCreate posts its result only after onCreate has
	 * returned, so the thread exists by then.
	 */
	private Thread t;

	public static final int ACTIVITY_ID = 1001;


	/**
	 * Montserrat typefaces loaded in onCreate. spannabletext uses the extra-bold one for the
	 * highlighted part of panel texts.
	 */
	private Typeface mFontExtraBold;
	private Typeface mFontLight;
	private Typeface mFontRegular;

	/**
	 * Main-thread handler and a runnable that posts itself again, both built in the constructor.
	 * Together they run checkAvailability once a minute between onResume and onPause.
	 */
	Handler mHandler;
	Runnable mHandlerTask;

	List<Notification> listIdNotificaciones = new ArrayList<>();
	/**
	 * Scheduled appointments written by GetScheduledQuotesAsyncTask on its background thread and
	 * read in its onPostExecute and in onActivityResult. It is null when the query returns no
	 * data.
	 */
	public ArrayList<CitaProgramada> listCitasProgramadas;
	ArrayList<CitaProgramada> listScheduledQuotesExternal;
	GetScheduledQuotesAsyncTask getScheduledQuotesAsyncTask;
	GetPushNotificationCompuesta buscar_abrir_notificacion;

	/**
	 * Makes sure the "opened" push event is logged once per activity instance, whichever of
	 * onCreate, onNewIntent or onResume sees the notification extras first.
	 */
	private boolean notification_open_logged = false;
    //******************Servicios y citas*************************
	public static PagosMC pagoMC;
	/**
	 * Promo-code dialog and payment dialog. onPause dismisses the payment dialog.
	 */
	private DialogPromotionalCode msjInfoPromo;
	private DialogInformationCustomPromo msjInfoPayment;


	//KIOSK
	private PatientService pacienteACitaDep;
	private String edad;
	private String  pais;

	/**
	 * Receiver for the GETNOTIFICATIONS broadcast sent by saveNotifications. Each onResume creates
	 * and registers a new one, and onPause unregisters it, so the two calls stay paired.
	 */
	private BroadcastReceiver mNotReceiver;


	/**
	 * Idle timer for kiosk sessions. It is built only when a demo video address exists, and each
	 * touch restarts it unless noStartTimer is set.
	 */
	private CountDownTimer countDownTimerHome;
	ImageView img ;
	Context contextTest;
	/**
	 * Dialogs owned by the dependent-list task and the validation tasks. onResume dismisses any
	 * still showing, which covers tasks that finished while the screen was paused.
	 */
	ProgressDialog progressDialogDepList;
	ProgressDialog progressDialogValidAppointment;



	/**
	 * Static CycleLogic payment controller, replaced in onCreate. VideoconferenceCases uses it for
	 * charges in the VEF currency.
	 */
	public static CycleLogicPaymentMC cycleLogicPago;

	/**
	 * Patient from the last vitals validation, set by goToVitals. Because it is static, a new home
	 * instance launched with the fromVitals extra can validate a video appointment for that same
	 * patient.
	 */
	public static PatientService patientVitals;

	/**
	 * Kind of action a dependent choice or a launch extra refers to. Launch extras and dependent
	 * registration carry it as text and onCreate parses it with valueOf, so renaming a constant
	 * breaks intents that still use the old name.
	 */
	public enum TipoCita { CHAT, VIDEOCONFERENCE, APPOINTMENT, VITALS, HISTORICO_VITALS }
	/**
	 * Call-to-action from a launching notification. onCreate starts a flow for solicitarCita,
	 * chat, vitals or especialidades. onNewIntent only stores the value.
	 */
	private String accion = "";
	/**
	 * Each validation's onPostExecute sets it to false before handling the result. It becomes true
	 * when no extra-data form is needed, which lets the queue or payment step start at once
	 * instead of waiting for onActivityResult.
	 */
	private Boolean datosAdicionalesCorrectos = false;

	/**
	 * Patient kept across the extra-data form. onActivityResult reads it for request code 2
	 * (on-demand queue) and 3 (payment insert).
	 */
	private PatientService patientServicePending = new PatientService();
	private boolean attachedToActivity = true;

	/**
	 * App settings store created in onCreate. onDestroy sets it to null, so any code that reads it
	 * after onDestroy gets null.
	 */
	SettingApp settings;

	/**
	 * Kiosk-point mode flag from preferences. In this mode the screen hides notification counts,
	 * uses a shorter set of home layouts, turns chat off and runs the idle timer.
	 */
	private boolean mediPunto;
	SharedPreferences sharedAppPref , sharedPref;
	private boolean ActivarAlarma = true;
	/**
	 * True from construction until onPause and again after each onResume; onDestroy sets it false.
	 * Async callbacks check it before showing or dismissing dialogs.
	 */
	private boolean isActivityActive = true;
	/**
	 * Set when the join banner for a scheduled appointment is inflated.
	 */
	private boolean CPACtive = false;
    /**
     * keeps the value to know if user cancel an active appointment
     */
	private boolean CitaCanceladaPorEsconder = false;
	/**
	 * While true, showCitaProgramadaNotification does not inflate the banner for an appointment
	 * inside its entry window. inflateNotificationCPSimple sets it back to false after inflating.
	 */
	private boolean isUpdatingView = false;
	HomeTypes homeTypes;
	private TipoCita tipocitaDepte;
	private String tipocitaDepteString;
	/**
	 * Patient for the next video or vitals step. irVideo, showVitals and irVideoForAppointment
	 * rebuild it. continuarVitalsDependientes validates it when dependents cannot be chosen.
	 */
	private PatientService patientToVC;
	/**
	 * Appointment whose specialty and identifier ShowVideoConferenceAsyncTask sends to the queue
	 * when esCitaProgramada is true.
	 */
	CitaProgramada proximaCitaProgramada;

	private AlertReceiver alarm;
	private Button botonVideo;
	android.widget.Button startVideoConferenceFromButton;
	TextView startChat;
	TextView startSpecialist;
	// promo code
	ValidacionesCitasPromoCodeAsyncTask validacionesCitasPromoAsyncTask;



	/**
	 * Whether the pending video call belongs to a scheduled appointment. It chooses the queue
	 * parameters, and in onActivityResult for request 2 it decides between rejoining the
	 * appointment and the on-demand queue.
	 */
	private boolean esCitaProgramada = false;

	// cruzBlanca
	private MediclicCruzBlancaValidator cruzBlancaValidator;

    //************************Dependientes************************
	ArrayList<PatientService> listaDependientesFull;
	/**
	 * The left specialty's agendamientoActivo, or false when there is none. It is passed to
	 * dependent registration.
	 */
	private boolean irProgramarCita = false;

	/**
	 * Both point to this instance. They are set in the constructor so listeners and inner tasks
	 * can reach the activity without qualified this.
	 */
	Context context;
	HomeActivity homeActivity;

	ValidacionesCitasAsyncTask validacionesCitasAsyncTask;

	/**
	 * Request code used by checkPermissions for the combined request. onRequestPermissionsResult
	 * has cases only for 0 and 1, so the result of this request shows no toast.
	 */
	private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1001;
	/**
	 * Request codes that onRequestPermissionsResult answers: 0 shows the storage toasts, 1 the
	 * camera toasts.
	 */
	private final static int PERMISSION_CAMERA = 1;
	private final static int PERMISSION_EXTERNAL_STORAGE = 0;

	/**
	 * Id of the dependent chosen for the current action; the empty string means the main patient.
	 * The validation task constructors copy it into the patient they receive, irVideo and
	 * showVitals apply it to patientToVC, and irVideoCitasTransferibles and the dependent picker
	 * reset it.
	 */
	private String idDependent = "";
	/**
	 * Idle timer timing: 30 * 1000 = 30000 ms until timeout, with a tick of 1 * 1000 = 1000 ms.
	 * onCreate passes startTime with a literal 1000L tick.
	 */
	private final long interval = 1 * 1000; // 1 sec
	private long startTime = 30 * 1000; // 30 sec
	/**
	 * Set when the screen is leaving for good, on the "finish" bus message or the demo video, so a
	 * late touch does not restart the idle timer.
	 */
	private boolean noStartTimer = false;

	/**
	 * Flags read from the launch extras fromVitals, goToVitalsHistory and nocobrar_forzado. The
	 * last one is sent with every on-demand appointment validation.
	 */
	private Boolean isFromVitals = false;
	private Boolean nocobrar_forzado = false;
	private Boolean isGoToVitalsHistory = false;


	ValidacionesCitasPAsyncTask validacionesCitasPAsyncTask;

	/**
	 * Runs before onCreate, so it only sets fields. The runnable calls checkAvailability when a
	 * specialty exists and then posts itself again after INTERVAL, so once started the check
	 * repeats every minute until stopRepeatingTask removes it.
	 */
	public HomeActivity() {
		super();
		context = this;
		homeActivity = this;
		cruzBlancaValidator = MediclicCruzBlancaValidator.getInstance(this);
		mHandler = new Handler();
		mHandlerTask = new Runnable() {
			@Override
			public void run() {
				if(especialidadIzq != null){
					checkAvailability();
				}
				// The repost happens even without a specialty, so the loop keeps running and
				// starts checking if one appears later.
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		};
	}

	/**
	 * Runs the first check at once on the calling thread. Later runs come from the handler.
	 * onResume calls this and onPause removes the pending post, so each visible period has one
	 * chain.
	 */
	void startRepeatingTask() {
		mHandlerTask.run();
	}

	/**
	 * Removes every pending post of the runnable so no checks run while the screen is paused.
	 */
	void stopRepeatingTask() {
		mHandler.removeCallbacks(mHandlerTask);
	}

	/**
	 * Turns off the translucent status bar, lets the window draw the bar background and sets its
	 * color. setStatusBarColor exists from API 21, hence the version check.
	 */
	private void changeStatusBarColor() {
		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_status_bar_color));
		}
	}

	/**
	 * Shown when a video action is tapped without storage, camera or audio permission, right
	 * before checkPermissions asks again.
	 */
	private void showPermissionsNotGrantedToast() {
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.error_permissions_not_granted),
				Toast.LENGTH_LONG).show();
	}

	// diferencia en minutos entre la zona horaria del usuario y la del dispositivo
	private int findTimezone() {
		// The user's zone is the first ';'-separated part of loginInfo.timezone. Both offsets are
		// taken at the current instant, so daylight saving is applied. Example: device at UTC
		// (offset 0) and user at UTC-5 (-18000000 ms) give (-18000000 - 0) / 60000 = -300 minutes.
		String deviceTimezoneId = TimeZone.getDefault().getID();
		String userTimezoneId = loginInfo.timezone.split(";")[0];
		long now = System.currentTimeMillis();
		int deviceOffset = TimeZone.getTimeZone(deviceTimezoneId).getOffset(now);
		return (TimeZone.getTimeZone(userTimezoneId).getOffset(now) - deviceOffset) / 60000;
	}

	/**
	 * Decides whether the left specialty is inside its service hours and updates the online badge
	 * and the hours text. Hours, end time and weekend rule come from the scheduling fields when
	 * agendamientoActivo is set, else from the on-demand fields. Views are looked up on every call
	 * because the online block only exists after inflateVC, and setOnlineStatus reads the fields
	 * set here.
	 */
	private void checkAvailability() {
		if (especialidadIzq != null) {
			image = (ImageView) findViewById(R.id.onlineOfflineImage);
			textViewOffline = (TextView) findViewById(R.id.onlineOfflineTexView);

			String horaInicio;
			if (especialidadIzq.agendamientoActivo) {
				horaInicio = especialidadIzq.horaInicioAgendamiento;
			} else {
				horaInicio = especialidadIzq.horaInicioOnDemand;
			}
			// The text "24 Horas" becomes "0:00" to "24:00" so the parser below gets numbers and
			// the whole day passes.
			if (horaInicio.equals("24 Horas")) {
				horaInicio = "0:00";
			}
			String horaFin;
			if (especialidadIzq.agendamientoActivo) {
				horaFin = especialidadIzq.getHoraFinAgendamiento();
			} else {
				horaFin = especialidadIzq.getHoraFinOnDemand();
			}
			if (horaFin.equals("24 Horas")) {
				horaFin = "24:00";
			}

			// The weekend rule follows the same scheduling or on-demand choice as the hours.
			boolean excluirFinSemana = especialidadIzq.agendamientoActivo
					? especialidadIzq.getExcluirFinSemanaAgendamiento() : especialidadIzq.getExcluirFinSemanaOnDemand();
			boolean mostrarHoraMilitar = loginInfo.MostrarHoraMilitar;
			// The hours text is written only in on-demand mode; in scheduling mode both text
			// branches below are skipped.
			boolean mostrarHorario = !especialidadIzq.agendamientoActivo;

			String[] timezoneParts = loginInfo.timezone.split(";");
			long userOffsetHours = TimeZone.getTimeZone(timezoneParts[0]).getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000L;
			// Shifts the device clock by the zone difference in minutes so that Date.getHours
			// below reads the user's wall clock. With the device at UTC, the user at UTC-5 and the
			// device at 15:00, hours becomes 10.
			long userTimeMillis = Calendar.getInstance().getTimeInMillis() + findTimezone() * 60 * 1000;

			// Each time is split on ':' into hour and minute, for example "18:30" becomes ["18",
			// "30"]. A value without ':' would leave no minute part for parseInt to read.
			String[] partesInicio = horaInicio.split(":");
			String[] partesFin = horaFin.split(":");

			int hInicio = 0;
			int minInicio;
			int hFin;
			int minFin;
			boolean enHorario;
			// A start of "No Mostrar" turns the schedule text off and the in-hours state off.
			if (partesInicio[0].equals("No Mostrar")) {
				mostrarHorario = false;
				enHorario = false;
				hFin = 0;
				minInicio = 0;
				minFin = 0;
			} else {
				// Parts containing "null" or "NA" stand for a missing time and fall back to 0
				// hours and 0 minutes before the comparison.
				if (!partesInicio[0].contains("null") && !partesInicio[0].contains("NA")) {
					hInicio = Integer.parseInt(partesInicio[0]);
					minInicio = Integer.parseInt(partesInicio[1]);
				} else {
					minInicio = 0;
					hInicio = 0;
				}
				if (!partesFin[0].contains("null") && !partesFin[0].contains("NA")) {
					hFin = Integer.parseInt(partesFin[0]);
					minFin = Integer.parseInt(partesFin[1]);
				} else {
					hFin = 0;
					minFin = 0;
				}
				// Date.getHours, getMinutes and getDay read the device zone, which is why
				// userTimeMillis was shifted by the zone difference first.
				Date date = new Date(userTimeMillis);
				int hours = date.getHours();
				int minutes = date.getMinutes();
				// The start is inclusive and the end exclusive; an end before the start runs past
				// midnight. With 8:45 to 18:30, 8:10 is out, 18:29 is in and 18:30 is out. With an
				// end of 24:00 every hour passes, with a placeholder end of 0:00 no time ever
				// passes, and an excluded weekend never passes.
				int ahora = hours * 60 + minutes, inicio = hInicio * 60 + minInicio, fin = hFin * 60 + minFin;
				// Date.getDay returns 0 for Sunday and 6 for Saturday.
				boolean finDeSemana = date.getDay() == 0 || date.getDay() == 6;
				enHorario = !(excluirFinSemana && finDeSemana)
						&& (inicio <= fin || fin == 0 ? ahora >= inicio && ahora < fin : ahora >= inicio || ahora < fin);
			}

			// In scheduling mode the online badge and its text are hidden whether or not the time
			// is inside the hours.
			if (especialidadIzq.agendamientoActivo) {
				image.setVisibility(View.INVISIBLE);
				textViewOffline.setVisibility(View.INVISIBLE);
			}

			// Both branches write the offline message plus the range. The 24-hour branch prints
			// the original strings, such as "8:45 - 18:30". The other branch converts the hours
			// and adds AM or PM.
			if (mostrarHoraMilitar && mostrarHorario) {
				if (!enHorario) {
					if (!especialidadIzq.agendamientoActivo) {
						image.setImageResource(R.drawable.offline_status_circle);
						textViewOffline.setText(getResources().getString(R.string.home_offline_text));
					}
					TextView costView = (TextView) findViewById(R.id.videoConfereceCost);
					String finSemana = excluirFinSemana ? getResources().getString(R.string.home_online_ofline_weekend) : "";
					costView.setText(getResources().getString(R.string.home_offline_time_text) + " " + finSemana + " "
							+ horaInicio + " - " + horaFin);
				} else {
					setOnlineStatus();
				}
			} else if (mostrarHorario) {
				if (!enHorario) {
					if (!especialidadIzq.agendamientoActivo) {
						image.setImageResource(R.drawable.offline_status_circle);
						textViewOffline.setText(getResources().getString(R.string.home_offline_text));
					}
					TextView costView = (TextView) findViewById(R.id.videoConfereceCost);
					String finSemana = excluirFinSemana ? getResources().getString(R.string.home_online_ofline_weekend) : "";
					// Worked example: 8:45 to 18:30 prints "8:45 AM - 6:30 PM". Hour 12 stays 12
					// and gets PM, and hour 0 stays 0 and gets AM.
					int horaInicioRegular = getRegularTimeFromMilitaryTime(hInicio);
					int horaFinRegular = getRegularTimeFromMilitaryTime(hFin);
					String sufijoInicio = hInicio > 11 ? " PM" : " AM";
					String sufijoFin = hFin < 12 ? " AM" : " PM";
					costView.setText(getResources().getString(R.string.home_offline_time_text) + " " + finSemana + " "
							+ horaInicioRegular + ":" + getFixedMinutes(minInicio) + sufijoInicio + " - "
							+ horaFinRegular + ":" + getFixedMinutes(minFin) + sufijoFin);
				} else {
					setOnlineStatus();
				}
			}
		}
	}

	/**
	 * Marks the badge online only in on-demand mode and null-checks the views, which are missing
	 * until the online block is inflated. It then rewrites the price text, which the offline
	 * branch of checkAvailability may have replaced with hours.
	 */
	private void setOnlineStatus() {
		if (!especialidadIzq.agendamientoActivo) {
			if (image != null) {
				image.setImageResource(R.drawable.statuscircle);
			}
			if (textViewOffline != null) {
				textViewOffline.setText(getResources().getString(R.string.home_online_text));
			}
		}
		setCostToVideoConference();
	}

	/**
	 * Pads single-digit minutes to two characters: 5 gives "05", 30 gives "30".
	 */
	private String getFixedMinutes(int minutes) {
		if (minutes <= 9) {
			return "0" + minutes;
		}
		return "" + minutes;
	}

	/**
	 * With dependent selection enabled, the list task lets the user pick whose history to show.
	 * Otherwise the main patient's history loads at once.
	 */
	private void irAHistoricoVitals(){
		if (loginInfo.PermitirEscogerDependiente) {
			ListaDependientesAsyncTask dependientesAsyncTask = new ListaDependientesAsyncTask(TipoCita.HISTORICO_VITALS);
			dependientesAsyncTask.execute();
		}else{
			PatientService ptModel = new PatientService();
			ptModel = ptModel.getMainPatient();
			showHistoryVitals(ptModel);
		}
	}

	/**
	 * Loads vitals history in a background task that receives this activity and the patient's id.
	 */
	private void showHistoryVitals(PatientService patientService) {
		ListarHistoricoVitalsAsyncTask listarHistoricoVitalsAsyncTask = new ListarHistoricoVitalsAsyncTask(this);
		listarHistoricoVitalsAsyncTask.execute(patientService.Paciente_Id);
	}

	/**
	 * Counts unread notifications in the local database for the logged-in patient. The drawer item
	 * and the toolbar badge use this count.
	 */
	private int getNumberOfNotifications() {
		HelperConfigurationSession helperDB = new HelperConfigurationSession(
				AppGlobal.getAppContext());
		return helperDB.getUnreadNotificacionsNumber(loginInfo.idPaciente);
	}

	/**
	 * Builds the drawer labels and MenuMap keys together from one counter, so every list position
	 * maps to its action. Home, terms and log-off are always added. Appointments, notifications,
	 * vitals history and the demo video depend on flags. Example: appointments on, not kiosk, no
	 * vitals gives Home 0, MisCitas 1, Notificaciones 2, Terminos 3, CerrarSesion 4.
	 */
	private void initializeDrawerOptionsList() {

		dataList = new ArrayList<>();

		Integer menuCount = 0;
		MenuMap.put(menuCount, "Home");
		dataList.add(new DrawerItem(getResources().getString(R.string.drawer_home)));

		if (loginInfo.AccesoMisCitas) {
			menuCount++;
			MenuMap.put(menuCount, "MisCitas");
			dataList.add(new DrawerItem(getResources().getString(R.string.drawer_my_appointments)));
		}
		//Opción de notificaciones
		if(!mediPunto){
			menuCount++;
			MenuMap.put(menuCount, "Notificaciones");
			drawerItem = new DrawerItem(getResources().getString(R.string.drawer_notifications));
			// The count is set on the item only when positive, so zero leaves the entry without a
			// number. The receiver registered in onResume updates it later.
			int numberOfUnreadNotifications = getNumberOfNotifications();
			if (numberOfUnreadNotifications > 0) {
				drawerItem.setNumberOfNotifications(numberOfUnreadNotifications);
			}
			dataList.add(drawerItem);
		}

		if (loginInfo.AccesoVITALS){
			menuCount++;
			MenuMap.put(menuCount, "HistoricoVitals");
			dataList.add(new DrawerItem( getResources().getString(R.string.drawer_history_vitals)));
		}

		menuCount++;
		MenuMap.put(menuCount, "Terminos");
		dataList.add(new DrawerItem(getResources().getString(R.string.drawer_terms_of_use)));

		menuCount++;
		MenuMap.put(menuCount, "CerrarSesion");
		dataList.add(new DrawerItem(getResources().getString(R.string.drawer_log_off)));

		// mediPunto and urlVideoDemo must already be read; onCreate reads both from preferences
		// before building the drawer.
		if(mediPunto && !urlVideoDemo.isEmpty()){
			menuCount ++;
			MenuMap.put(menuCount, "VideoDemo");
			dataList.add(new DrawerItem(getResources().getString(R.string.videoEvento)));
		}

		// The adapter is attached to the list later by initDrawerView.
		adapter = new CustomDrawerAdapter(this, R.layout.mc_home_custom_drawer_item, dataList);

	}

	/**
	 * Must run after initializeDrawerOptionsList, which creates the adapter this list uses.
	 */
	private void initDrawerView() {
		mDrawerList = findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	/**
	 * Forwards a tap on a drawer row to SelectItem with the row position.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {
			SelectItem(position);
		}
	}

	/**
	 * Sets the greeting plus the patient name on the toolbar and again on the action bar after
	 * setSupportActionBar. The badge shows the unread count when it is positive and stays hidden
	 * in kiosk mode.
	 */
	private void initToolbar(String pacientName) {
		toolbar = findViewById(R.id.toolbar);// Attaching the layout to the toolbar object
		toolbar.setTitle(getResources().getString(R.string.home_hello) + " " + pacientName);
		toolbar.setNavigationIcon(R.drawable.menu);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.home_hello) + " " + pacientName);

		textViewNotification = (TextView) findViewById(R.id.badge_ham);
		if(!mediPunto){
			int numberOfNotifications = getNumberOfNotifications();
			if (numberOfNotifications > 0) {
				textViewNotification.setVisibility(View.VISIBLE);

				textViewNotification.setText("" + numberOfNotifications);
			} else {
				textViewNotification.setVisibility(View.INVISIBLE);
			}
		}else{
			textViewNotification.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Needs the toolbar from initToolbar. The toggle's own indicator is turned off and the menu
	 * drawable is used instead, so the click handler below opens or closes the drawer itself.
	 * syncState runs before those changes.
	 */
	private void initDrawer() {
		drawer =  findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme()));
		mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (drawer.isDrawerVisible(GravityCompat.START)) {
					drawer.closeDrawer(GravityCompat.START);
				} else {
					drawer.openDrawer(GravityCompat.START);
				}
			}
		});

		mainDrawer = findViewById(R.id.main_drawer);
	}

	/**
	 * Looks up the key for the tapped position and starts that action, then marks the row checked,
	 * sets the title from the row text and closes the drawer. "Home" has no case and only closes
	 * the drawer. Positions must come from the same list MenuMap was built with, because switching
	 * on a null key throws NullPointerException.
	 */
	public void SelectItem(int position) {

		Bundle savedInstanceState = new Bundle();

		//LLAMADOS A LA IMPLEMENTACION DEL LISTENER  DEL MENU/DRAWER

		switch (MenuMap.get(position)) {
			case "MisCitas":
				irACitas();
				break;
			case "HistoricoVitals":
				irAHistoricoVitals();
				break;
			case "Notificaciones":
				goInbox();
				break;
			case "CerrarSesion":
				cerrarSesion();
				break;
			case "Terminos":
				irATerminos();
				break;
			case "VideoDemo":
				irAVideoDemo();
				break;
			default:
				break;
		}
		mDrawerList.setItemChecked(position, true);
		mDrawerList.setItemChecked(position, true);
		setTitle(dataList.get(position).getText());
		drawer.closeDrawer(mainDrawer);
	}

	/**
	 * Only closes the drawer. Drawer actions come from the list's item listener, not from menu
	 * items.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Makes part2 bold inside intro_message with the extra-bold font, from the first occurrence of
	 * part2 for its length. Example: "Call now free" with part2 "now" spans 5 to 8. If part2 does
	 * not occur, indexOf returns -1 and the span starts at -1.
	 */
	private Spannable spannabletext(String intro_message, String part2) {
		Spannable spannable;
		spannable = Utils.spannabletext(intro_message, intro_message.indexOf(part2),
				intro_message.indexOf(part2) + part2.length(),
				"monserrat-extra-bold", mFontExtraBold, HomeActivity.class);
		return spannable;
	}

	/**
	 * Before API 23 permissions are granted at install time, so the check passes. From 23 on,
	 * storage write, camera and audio must all be granted.
	 */
	private boolean checkForPermissionsBeforeVC() {
		if (Build.VERSION.SDK_INT >= 23) {
			return (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.CAMERA) && checkPermission(Manifest.permission.RECORD_AUDIO));
		} else {
			return true;
		}
	}

	/**
	 * Replaces the main_screen stub with the home layout. The video, appointment and chat stubs
	 * sit inside that layout, so this must run before any of them is looked up. A ViewStub can be
	 * inflated once; afterwards its id no longer finds it.
	 */
	private void inflateHomeLayout() {
		ViewStub stub = (ViewStub) findViewById(R.id.main_screen);
		stub.setLayoutResource(R.layout.mc_home_main_screen);
		stub.inflate();
	}

    /**
     * Fills the single-option layout, whose own button starts the video flow. Both modes set the
     * same title and big text and differ only in the small bold text. The button checks
     * permissions; in scheduling mode it goes to goCP, otherwise it may show the video tutorial
     * once before irVideo.
     */
    private void inflateVCOneOption(){

        ViewStub videoConferenceStub = (ViewStub) findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option);
        videoConferenceStub.inflate();

        TextView videoConferenceTitle = (TextView) findViewById(R.id.videoConferenceText);
        TextView videoConferenceBigText;
        TextView videoConferenceSmallText;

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



        // Any exception while finding or relabeling the button is caught, leaving the default
        // label in place.
        try{
            startVideoConferenceFromButton = (android.widget.Button) findViewById(R.id.videoConferenceButton);

            if( loginInfo.getEspecialidadIzquierda().getAgendamientoActivo() ){
                startVideoConferenceFromButton.setText( R.string.boton_programar_cita );
            }
        }catch( Exception e ){

            String errorMessage = e.getMessage();
        }

        startVideoConferenceFromButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( checkForPermissionsBeforeVC() ) {

                    // Scheduling mode stores the specialty as the current one before the
                    // scheduling path, so the next screens read it.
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
                                // The flag is stored before irVideo so the tutorial is not shown
                                // again on the next tap.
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

        // When specialty terms are active, the big text is replaced through the term manager.
        if(KeyTranslateManager.isEspecialidadTermino()){
            KeyTranslateManager.replaceTerminoTextView((TextView) findViewById(R.id.videoConferenceText2),"home_vc_text2_1");
        }
    }

    /**
     * On KitKat and later, one specific Unicode character in the given text is replaced with '>'.
     * Older versions get the text unchanged.
     */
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

    /**
     * Layout without a main button. The text pieces start as the on-demand strings and are
     * replaced per mode. The final text gets its bold part through spannabletext, and the price is
     * written afterwards.
     */
    private void inflateVCCP(){

        ViewStub videoConferenceStub = (ViewStub) findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option_without_main_button);
        videoConferenceStub.inflate();

        TextView videoConferenceTextRegular = (TextView) findViewById(R.id.videoConferenceText3);
        String videoConferenceText = getResources().getString(R.string.home_vc_text2_2);
        String videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);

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

    /**
     * Variant used when other options are also shown. It sets mode-specific texts and the price,
     * then inflates the online/offline block, and only after that runs checkAvailability, whose
     * views live in that block.
     */
    private void inflateVC(){

        ViewStub videoConferenceStub = findViewById(R.id.videoConferencia);
        videoConferenceStub.setLayoutResource(R.layout.mc_home_video_conferencia_option_without_main_button);
        videoConferenceStub.inflate();

        TextView videoConferenceTextRegular = findViewById(R.id.videoConferenceText3);
        String videoConferenceText = getResources().getString(R.string.home_vc_text2_2);
        String videoConferenceTextBold = getResources().getString(R.string.home_vc_text2_extra_bold);

        // Every caller checks that especialidadIzq is not null before calling this.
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

        // Must be inflated before checkAvailability, which looks up the badge image and text
        // inside it.
        ViewStub onlineOfflineStub = findViewById(R.id.online_offline_block);
        onlineOfflineStub.setLayoutResource(R.layout.mc_home_online_offline_block);
        onlineOfflineStub.inflate();

        checkAvailability();

        if(KeyTranslateManager.isEspecialidadTermino()){
            KeyTranslateManager.replaceTerminoTextView((TextView) findViewById(R.id.videoConferenceText2),"home_vc_text2_1");
        }
    }

    /**
     * Scheduling path. Outside kiosk mode the scheduling tutorial is shown once, and its flag is
     * stored before irVideoCitasTransferibles runs. Unlike the video tutorial, this one does not
     * depend on the tutorials setting.
     */
    public void goCP(){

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

    /**
     * Inflates the specialty-list option. The long text, the short text and the whole container
     * each open SpecialtyActivity, so a tap anywhere on the panel has the same effect.
     */
    private void inflateCP(){

        ViewStub appointmentStub = (ViewStub) findViewById(R.id.citaProgramada);
        appointmentStub.setLayoutResource(R.layout.mc_home_cita_programada_option);
        appointmentStub.inflate();

        //Set up the texts
        TextView appointmentTextView = (TextView) findViewById(R.id.appointment_text);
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

    /**
     * The chat stub is also the vitals slot. With vitals access on a compatible device, the vitals
     * panel takes its place and chat is not shown. Without chat access nothing is inflated.
     * Otherwise a tap opens chat for the main patient, and a login flag chooses the second line.
     */
    private void inflateChat(){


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

        // Stays null when the chat panel is not inflated, which is why the bus and resume handlers
        // check it before updating the dot.
        pendingMessageCount = (ImageView) findViewById(R.id.notification_chat_image);

        TextView longChatText = (TextView)findViewById(R.id.chat_long_text);

        longChatText.setText( spannabletext(  getResources().getString( R.string.home_chat_text), getResources().getString( R.string.home_chat_textextra_bold ) ) );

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

        String secondText = getResources().getString(nutricontigo ? R.string.home_chat_text_2_nutricontigo : R.string.home_chat_text_2);

        TextView secondLongChatText = (TextView) findViewById(R.id.chat_long_text_2);
        secondLongChatText.setText(checkAndroidVersionForString(secondText));
    }

    /**
     * Uses the same stub id as chat, so only one of the two panels can exist. A tap starts
     * showVitals, and Glide loads the animated heart drawable into the center image.
     */
    private void inflateVitals(){

        ViewStub vitalsStub = (ViewStub) findViewById(R.id.chat);
        vitalsStub.setLayoutResource(R.layout.mc_home_vitals_option);
        vitalsStub.inflate();


        RelativeLayout openCheckUpRelativeLayout = (RelativeLayout)findViewById(R.id.relativeVitalsLayout);
        openCheckUpRelativeLayout.setOnClickListener(view -> {
            showVitals();
        });


        TextView welcomeText = findViewById(R.id.vitals_long_text);
        welcomeText.setText(HtmlCompat.fromHtml(getString(R.string.vitals_home_desc),HtmlCompat.FROM_HTML_MODE_LEGACY));

        ImageView center = findViewById(R.id.vitals_image);

        Glide.with(getApplicationContext())
                .load(R.drawable.heart_vital_animate)
                .into(center);



    }

    /**
     * Fills the notification template: $X the appointment time, $Y the patient's first name, $Z
     * the first word of the specialty, $W its last word. The date string is parsed as UTC and
     * formatted in the device zone, as 24-hour or with AM/PM. If parsing fails, formattedMessage
     * stays empty, the replacements find nothing, and an empty string is returned.
     */
    private String formatNotificationCPMessage(CitaProgramada citaProgramada){

        String message = getResources().getString(R.string.appointment_notification_text_test);

        String especialidad = "";
        String formattedMessage = "";
        String tagDos = "";

        String arrayEspecialidad[] = citaProgramada.Especialidad.split(" " );
        especialidad = arrayEspecialidad[0];

        // Each pass overwrites tagDos, so only the last word is kept: "Medicina General" gives
        // "General", and a one-word specialty leaves it empty.
        for( int index = 1; index < arrayEspecialidad.length; index++ ){

            tagDos = arrayEspecialidad[index];
        }

        boolean mostrarHoraMilitar = loginInfo.MostrarHoraMilitar;

        // The pattern matches the string after showCitaProgramadaNotification has turned 'T' and
        // '+' into spaces.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS SSSS");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date fechaObtenida = simpleDateFormat.parse(citaProgramada.fechaYHoraC);

            SimpleDateFormat fecha;
            // Login info chooses 24-hour "HH:mm" or 12-hour "hh:mm a" output.
            if( mostrarHoraMilitar == true ) {

                fecha = new SimpleDateFormat("HH:mm");
                String date = fecha.format(fechaObtenida);
                Log.d("HomeActivity TAG", "FECHAAA: " + date);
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


        // First space-separated word of the patient name.
        String userNameProperCase = citaProgramada.patientName.split(" ")[0];

        formattedMessage = formattedMessage.replace("$Y", userNameProperCase);
        formattedMessage = formattedMessage.replace("$Z", especialidad);
        formattedMessage = formattedMessage.replace("$W", tagDos );

        return formattedMessage;
    }

    /**
     * Shows the join banner for a confirmed appointment close to its start. If the stub is gone,
     * for example after an earlier inflation, the activity restarts to get a fresh layout. The
     * button sets the appointment's specialty, may show the video tutorial first, and then
     * validates the appointment.
     */
    private void inflateNotificationCPSimple(final CitaProgramada citaProgramada){

        nextAppointment = citaProgramada;
        CPACtive = true;

        t.interrupt();


        ViewStub notificationStub = (ViewStub) findViewById(R.id.citaProgramadanotification);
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

                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(citaProgramada.Especialidad));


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

            // Clearing the flag lets later reloads inflate the banner again.
            isUpdatingView = false;
        }
    }

    /**
     * Same banner in the all-options stub. Unlike the simple variant it checks video permissions
     * before validating and does not restart when the stub is missing.
     */
    private void inflateNotificationCP(final CitaProgramada citaProgramada){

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

                // Without camera, audio and storage permission the user gets a toast and a new
                // request instead of validation.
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

    /**
     * Writes the price when the cost view exists. A precioHub that is not empty and not "0" shows
     * the standard price. If PrecioFonasa is also set, the private-price wording and the copay
     * line are shown. An empty or "0" price shows the chat bold text instead. The copay line is
     * only ever made visible here.
     */
    private void setCostToVideoConference(){

        if(especialidadIzq!=null){

            String costo = especialidadIzq.precioHub;
            String copagoFonasa = especialidadIzq.PrecioFonasa;

            TextView costoTv = (TextView)findViewById(R.id.videoConfereceCost);
            TextView copagoFonasaTv = (TextView)findViewById(R.id.copagoFonasaHome);

            if(costoTv!=null){

                // Example: precioHub "0" counts as free and falls to the text branch, while "15"
                // fills the price format.
                if(!costo.isEmpty() && !costo.equals("0")){

                    costoTv.setText( String.format( getResources().getString( R.string.especialidad_costo ), especialidadIzq.precioHub ) );

                    if( copagoFonasaTv != null ) {

                        if ( !copagoFonasa.isEmpty() && !copagoFonasa.equals( "0" ) ) {

                            copagoFonasaTv.setVisibility(View.VISIBLE);

                            costoTv.setText( String.format( getResources().getString( R.string.especialidad_costo_particular ), especialidadIzq.precioHub ) );
                            copagoFonasaTv.setText( String.format( getResources().getString( R.string.copago_fonasa ), especialidadIzq.PrecioFonasa ) );

                        }
                    }


                }else{
                    costoTv.setText( getResources().getString(R.string.texto_chat_bold) );
                }
            }
        }
    }

    /**
     * Sets back navigation on the action bar. A non-empty title is shown and img is hidden; an
     * empty title hides the title and shows img.
     */
    public void setActionBar(String tituloCabecera, Boolean backDisplay){
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(backDisplay);
        supportActionBar.setHomeButtonEnabled(backDisplay);
        Boolean mostrarTituloACtionBar= tituloCabecera.length()>0;//Cuando se envia un titutlo para la cabecera("len >0") ES un boolean

        supportActionBar.setDisplayShowTitleEnabled(mostrarTituloACtionBar);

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

    /**
     * Otto calls this for each String posted on the bus while the screen is registered, from
     * onResume to onPause. "finish" closes the screen and stops the idle timer. "helpshift"
     * updates the chat dot from the stored count. "cita_usada" and "cita_confirmada" reload
     * appointments, the first also asking for a restart. Any other text containing "notificacion"
     * saves notifications and rebuilds the menu.
     */
    @Subscribe
    public void recievedBus(String busMessage){


        switch (busMessage) {
            case "finish":

                    noStartTimer = true;
                    finish();
                break;

            case "helpshift":
                final int chatMessageCount = settings.getChatMessageCount();
                if (pendingMessageCount != null) {
                    // A post can arrive on any thread, so the view update is sent to the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (chatMessageCount > 0) {
                                pendingMessageCount.setVisibility(View.VISIBLE);
                            } else {
                                pendingMessageCount.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }

                break;

            // The flag makes the next appointment reload restart the screen when no confirmed
            // appointment remains to show.
            case "cita_usada":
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
                // The save runs in the background, and its onPostExecute rereads the unread state.
                if (busMessage.contains("notificacion")) {
                    pendingNotification = true;
                    new saveNotifications().execute();

                    this.invalidateOptionsMenu();
                }
                break;

        }

    }

    /**
     * Rereads the unread state from the database and rebuilds the options menu only when something
     * is unread.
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
        a.putExtra("calling_activity_id", ACTIVITY_ID);
        startActivity(a);
    }
    /**
     * noStartTimer is set before finishing so no later touch restarts the idle timer. The demo
     * screen gets "home" as where to return.
     */
    public void irAVideoDemo (){
        noStartTimer = true;
        Intent i = new Intent(getApplicationContext(),VideoDemo2Activity.class);
        i.putExtra("ir","home");
        startActivity(i);
        finish();
    }

    /**
     * Asks for confirmation. On yes it clears the current specialty, opens the login screen,
     * dismisses the dialog, drops the stored login info and finishes. On no nothing changes.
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

        di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean bool) {
                // A false answer leaves the session and the screen as they are.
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

    /**
     * Opens the splash screen and finishes this one.
     */
    private void irASplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }


    private void goInbox() {
        Intent a = new Intent(this, NotificacionPushActivity.class);
        startActivity(a);

    }


    /**
     * Underlines the demo label and shows it when the view exists.
     */
    private void mostrarLabelVideoEvento() {
        if (labelVideoEvento != null) {
            labelVideoEvento.setPaintFlags(labelVideoEvento.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            labelVideoEvento.setText(getResources().getString(R.string.videoEvento));
            labelVideoEvento.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Fills a layout that has labelSaludo, botonChat and the hours text. Equal start and end hours
     * mean an all-day schedule, "No Mostrar" hides the hours view, and otherwise the hours are
     * joined in 24-hour form or converted to 12-hour form. Missing login info triggers the log-off
     * dialog.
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

                // Example: start "08:00" and end "08:00" count as an all-day schedule and get the
                // horario_corrido text.
                if (loginInfo.horaInicio.equals(loginInfo.horaFin)) {
                    hora = getResources().getString(R.string.horario_corrido);
                } else if (loginInfo.horaInicio.equals("No Mostrar")) {
                    vc_horario.setVisibility(View.INVISIBLE);
                } else {
                    String hora1 = loginInfo.horaInicio;

                    // One language setting gets its own connector words around the 12-hour times.
                    // Other languages use "start-end".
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
            cerrarSesion();
        }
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


    /**
     * Underlines the terms link and makes it open the terms screen with the same extras as the
     * drawer entry.
     */
    private void setTerminos_link() {
        if (terminos_link != null) {
            terminos_link.setPaintFlags(terminos_link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


            terminos_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent a = new Intent(HomeActivity.this,TerminosActivity.class);
                    a.putExtra("ocultarBotones",true);
                    a.putExtra("calling_activity_id", ACTIVITY_ID);
                    startActivity(a);
                }
            });

        }
    }

    /**
     * Both controls open chat for the main patient and then disable themselves; a disabled view
     * gets no further clicks until something enables it again.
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
     * Gate for the scheduling flow. With no connection it shows a no-internet dialog. On Wi-Fi it
     * opens the dependent picker, or ProgramarCitaActivity directly and finishes home. On mobile
     * data it asks for confirmation when allowed, otherwise it shows a Wi-Fi-only notice.
     */
    private void irVideoCitasTransferibles() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the choice first keeps a dependent chosen for an earlier action from being
        // applied to this one.
        idDependent = "";

        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {

            // The specialty name is added for ProgramarCitaActivity only when specialty terms are
            // active.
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

                            // After confirming on mobile data the dependent picker opens whether
                            // or not PermitirEscogerDependiente is set.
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
     * Gate for on-demand video with the same connectivity rules as scheduling. The validation then
     * goes through the dependent picker or straight to validarCitaUser for the main patient.
     */
    private void irVideo() {

        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        patientToVC = new PatientService().getMainPatient();
        // idDependent is empty by default, so only an earlier dependent choice changes the patient
        // id.
        if (!idDependent.isEmpty()) patientToVC.Paciente_Id = idDependent;


        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected()) {

            if (Connection.networkConnectionType(conMgr) == Connection.ConnectivityType.WIFI) {

                // With dependent selection the picker's choice decides who is validated.
                if (loginInfo.PermitirEscogerDependiente) {

                    new ListaDependientesAsyncTask(TipoCita.VIDEOCONFERENCE).execute();

                } else {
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
     * Chooses the greeting by device hour: 4 to 11 morning, 12 to 18 afternoon, 19 to 23 and 0 to
     * 3 night. Example: hour 3 gives night and hour 4 gives morning. The empty fallback is never
     * reached for hours 0 to 23. The chosen format string gets the login name.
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

        // Clears every notification this app has posted. It needs localContext from onCreate.
        NotificationManager notificationManager = (NotificationManager) localContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }


    /**
     * Start vitals measures
     */
    private void showVitals(){

        // Prepares patientToVC for the later vitals step and opens the intro screen under request
        // code 4. onActivityResult moves on to continuarVitalsDependientes when the result is 1.
        patientToVC = new PatientService().getMainPatient();
        if (idDependent != null && !idDependent.isEmpty()) patientToVC.Paciente_Id = idDependent;
        Intent intent = new Intent(context, VitalsFirstTimeActivity.class);//esta actividad me lleva a la primera view
        startActivityForResult(intent, 4);

    }

    /**
     * With dependent selection the picker chooses the patient. Otherwise the patientToVC prepared
     * by showVitals is validated.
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

        // The background task reports back through goToVitals on success or a message dialog on
        // failure.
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

        // IrAVitals opens the questionnaire when AbrirCuestionario is set and the measurement
        // screen otherwise, both with the validation data and patient id. Without IrAVitals the
        // server message is shown; with AbrirUltimaMedicion, closing that dialog opens the last
        // results.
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

            // Mensaje is filled with its parameters before display.
            if (resultado.getData().AbrirUltimaMedicion) {

                String message = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());

                final DialogInformation di = new DialogInformation().newInstance();
                di.setTitulo(getString(R.string.labelaviso));
                di.setContent(message);
                di.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean bool) {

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

        // VitalsQualityMeasure.valueOf throws IllegalArgumentException when Calidad is not the
        // name of one of its constants. Seven measures and the skin age are taken from the
        // validation values.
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
        DateFormat formatterIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The last measurement date uses "yyyy-MM-dd HH:mm:ss". Any parse failure sets the exam
        // date to the current time.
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

        // Before opening the conversation, the stored chat counter is reset to zero and the read
        // and active flags are set, so the chat dot clears on the next resume.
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

        // The specialty tag depends on a login flag.
        String tagEspecialidad = loginInfo.Nutricontigo ? "nutrición" : "medicina general";
        // When the server type is "1", the tag "Pruebas" is added and the display name gets a
        // prefix.
        final String typeServer = Configurations.Connection.getTypeServidor().equals("1") ? "Pruebas" : "";

        // Plan, country, phone, age, server and specialty travel as conversation tags in the
        // custom metadata.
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


        // The patient passed in supplies the conversation's name and user identifier, so a chosen
        // dependent appears as the chat user. The email is always the logged-in user's.
        final String name = Configurations.Connection.getTypeServidor().equals("1") ? String.format("Pruebas Clinicaweb, %s", dependiente.Nombre_Completo) : dependiente.Nombre_Completo;

        final String email = loginInfo.correo;


        progress.dismiss();

        // Outside kiosk mode the chat tutorial runs once, and the SDK setup and conversation start
        // happen in its listener after the flag is stored.
        if (!settings.getFirstTimeChat() && !OnScreenOffReceiver.isKioskModeActive(getApplicationContext())) {
            FirstTimeChat firstTimeChat = new FirstTimeChat(this);
            firstTimeChat.setFirsTimeChatListener(new FirstTimeChat.FirstTimeChatListener() {
                @Override
                public void setFirstTimeOnClikListener(View v) {

                    settings.storeFirstTimeChat(true);
                    Support.setSDKLanguage(idioma);
                    Support.setUserIdentifier(dependiente.Paciente_Id);
                    Core.setNameAndEmail(name, email);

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

    /**
     * Asks for a promo code. On OK with a non-empty code, the dialog is dismissed and the main
     * patient's appointment is validated again with that code. An empty code does not dismiss it
     * from here. Both answers hide the soft keyboard.
     */
    private void showMessagePromoCode() {
        msjInfoPromo = new DialogPromotionalCode().newInstance(this, cruzBlancaValidator.getProperPromCodeTitle());
        msjInfoPromo.setCancelOkButtons();
        msjInfoPromo.setDialogInformationListener(new DialogPromotionalCode.DialogPromotionalCodeListener() {
            @Override
            public void setDialogOnClickListener(boolean result, String code) {
                if (result) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    if (!code.isEmpty()) {
                        msjInfoPromo.dismiss();
                        validarCitaUserPromoCode(new PatientService().getMainPatient(), code);
                    }
                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");
        msjInfoPromo.show(getFragmentManager(), "info");

    }

    /**
     * Payment prompt with three choices: 1 continue, 2 cancel, 3 enter a promo code. Continue
     * records the payment as in process and charges through PagosMC, or, when the payment method
     * is "Browser App", opens a web payment page under request code 2. Cancel records the
     * cancellation.
     */
    public void showMessagePayment(String mensaje, final String monto, final String moneda, final String producto) {
        msjInfoPayment = new DialogInformationCustomPromo().newInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("payment", true);
        msjInfoPayment.setArguments(bundle);
        msjInfoPayment.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
        msjInfoPayment.setCancelOkButtons();
        msjInfoPayment.setTextOkButton(getString(R.string.continuar));
        msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
        msjInfoPayment.setTextWaitButton(cruzBlancaValidator.getProperButtonText());
        msjInfoPayment.setWithWaitButton(true);
        msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener() {
            @Override
            public void setDialogOnClickListener(int opcion) {
                // A fresh wait dialog for each choice.
                ProgressDialog esperaPago = new ProgressDialog(HomeActivity.this);
                switch (opcion) {
                    case 1: {
                        msjInfoPayment.dismiss();
                        esperaPago.show();
                        // The wait dialog closes after 1500 ms, whatever the payment does.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                esperaPago.dismiss();
                            }
                        }, 1500);
                        // A null payment method name counts as empty and takes the in-app branch.
                        String metodoPago = loginInfo.nombreMetodoPago != null ? loginInfo.nombreMetodoPago : "";
                        if (!metodoPago.equals("Browser App")) {
                            PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(homeActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                            insertarActualizar.activity = HomeActivity.this;
                            insertarActualizar.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
                            pagoMC.setArticuloACobrar(monto, moneda, producto);
                            pagoMC.Cobrar();
                            LogManager.Logger.sendLogScreen("PayPal");
                            LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                        } else {
                            // The page address is built from the payment domain, payment id and
                            // service id, with FromApp=TRUE added.
                            String host = "https://" + loginInfo.dominioPago;
                            String idservicio = loginInfo.idServicio;
                            String url = host + "/Modulos/Pagos/PrePago?Idpago=" + loginInfo.idPagoServicio + "&Idsrv=" + idservicio + "&FromApp=TRUE";
                            Intent intent = new Intent(getApplicationContext(), WebViewPagoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("URLPago", url);
                            bundle.putString("Origen", "HomeActivity");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                        break;
                    }
                    // Cancelling records the canceled status with the amount and currency and
                    // opens no payment screen.
                    case 2: {
                        PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(homeActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateCanceled), monto, moneda, "", "");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                        LogManager.Logger.sendLogScreen("NoPayPal");
                        break;
                    }
                    // Promo codes go back through validation.
                    case 3:
                        showMessagePromoCode();
                        break;
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");
        msjInfoPayment.show(getFragmentManager(), "info");
    }

    /**
     * Same three-way prompt for the CycleLogic route. Here the prompt is dismissed before any
     * choice is handled. Continue records the in-process status and then asks cobrarCycleLogic for
     * the final status.
     */
    public void showMessageCycleLogicPayment(String mensaje, final String monto, final String moneda, final String producto) {
        msjInfoPayment = new DialogInformationCustomPromo().newInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("payment", true);
        msjInfoPayment.setArguments(bundle);
        msjInfoPayment.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
        msjInfoPayment.setCancelOkButtons();
        msjInfoPayment.setTextOkButton(getString(R.string.continuar));
        msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
        msjInfoPayment.setTextWaitButton(cruzBlancaValidator.getProperButtonText());
        msjInfoPayment.setWithWaitButton(true);
        msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener() {
            @Override
            public void setDialogOnClickListener(int opcion) {
                ProgressDialog esperaPago = new ProgressDialog(HomeActivity.this);
                msjInfoPayment.dismiss();
                switch (opcion) {
                    case 1: {
                        esperaPago.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                esperaPago.dismiss();
                            }
                        }, 1500);
                        CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
                        // This call waits for the status request before continuing.
                        cobrarCycleLogic(monto, moneda);
                        LogManager.Logger.sendLogScreen("CycleLogic");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                        break;
                    }
                    case 2: {
                        CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateCanceled), monto, moneda, "", "");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                        LogManager.Logger.sendLogScreen("NoCycleLogic");
                        break;
                    }
                    case 3:
                        showMessagePromoCode();
                        break;
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajeCycleLogic");
        msjInfoPayment.show(getFragmentManager(), "info");
    }

    /**
     * A patient and service type from the launch extras take priority over the argument until
     * onResume clears them.
     */
    public void validarCitaUser(PatientService dependent) {
        PatientService paciente_consulta;
        if (pacienteACitaDep != null && tipocitaDepte != null) {
            paciente_consulta = pacienteACitaDep;
        } else {
            paciente_consulta = dependent;
        }
        validacionesCitasAsyncTask = new ValidacionesCitasAsyncTask(paciente_consulta, this);
        validacionesCitasAsyncTask.execute();
    }

    /**
     * Sets the appointment's specialty as current before validating, so the following screens use
     * it.
     */
    public void validarCitaP(CitaProgramada citaProgramada) {
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(citaProgramada.Especialidad));
        validacionesCitasPAsyncTask = new ValidacionesCitasPAsyncTask(citaProgramada, this);
        validacionesCitasPAsyncTask.execute();
    }

    public void validarCitaUserPromoCode(PatientService patientService, String promoCode) {
        validacionesCitasPromoAsyncTask = new ValidacionesCitasPromoCodeAsyncTask(patientService, this, promoCode);
        validacionesCitasPromoAsyncTask.execute();
    }

    /**
     * Starts entering the queue for this patient.
     */
    public void showVideoConference(final PatientService pacienteACita) {
        if (showVideoConferenceAsyncTask != null && showVideoConferenceAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            showVideoConferenceAsyncTask.cancel(true);
        }
        showVideoConferenceAsyncTask = new ShowVideoConferenceAsyncTask(pacienteACita);
        showVideoConferenceAsyncTask.execute();
    }

    /**
     * Searches the last loaded dependent list by id, then falls back to the dienteNuevo extra of
     * the launch intent, then to an empty PatientService, so it never returns null.
     */
    private PatientService getDependentItem(String idPaciente) {
        if (listaDependientesFull != null) {
            for (PatientService item : listaDependientesFull) {
                if (item.Paciente_Id != null && item.Paciente_Id.equals(idPaciente)) {
                    return item;
                }
            }
        }
        PatientService dependientenuevo = (PatientService) getIntent().getSerializableExtra("dependienteNuevo");
        if (dependientenuevo != null) {
            return dependientenuevo;
        }
        return new PatientService();
    }

    /**
     * Routes a validation by IrACita, Cobrar, currency and message. Not going with a charge in
     * VEF: optional extra-data form under request 3, then a CycleLogic payment insert. Going,
     * free, no message: optional form under request 2, then the queue. Not going and free: show
     * the message. Not going with a charge: optional form under request 3, then a PagosMC insert.
     * Going and free with a message: show it, then continue as in the free case. Going with a
     * charge matches no branch.
     */
    private void VideoconferenceCases(final ResultData<ValidacionesCitaResult> resultado, final PatientService pacienteACita, Context contexto) {
        boolean cobrar = resultado.getData().Cobrar;
        String moneda = resultado.getData().Moneda;
        boolean irACita = resultado.getData().IrACita;
        String mensaje = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());
        // Any id different from the logged-in patient's marks a dependent for the form.
        boolean isDependent = !pacienteACita.Paciente_Id.equals(loginInfo.idPaciente);
        // The VEF branch is checked first, so a charged VEF result does not reach the general paid
        // branch.
        if (!irACita && cobrar && moneda.equals("VEF")) {
            if (resultado.getData().CompletarDatosCita) {
                Intent datosAdicionalesIntent;
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(datosAdicionalesIntent, 3);
            } else {
                // With no form needed, payment can start right away. With a form, the flow
                // continues in onActivityResult.
                datosAdicionalesCorrectos = true;
            }

            if (datosAdicionalesCorrectos) {
                cycleLogicPago.setPacienteACita(pacienteACita);
                CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(contexto, CycleLogicPaymentMC.PagoServicio.INSERTAR, resultado);
                insertarActualizar.activity = HomeActivity.this;
                insertarActualizar.execute("");
            }
        } else if (irACita && !cobrar && mensaje.isEmpty()) {
            Intent datosAdicionalesIntent;
            if (resultado.getData().CompletarDatosCita) {
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                esCitaProgramada = false;
                startActivityForResult(datosAdicionalesIntent, 2);
            } else {
                datosAdicionalesCorrectos = true;
            }
            // The free case enters the queue directly when no extra data is needed.
            if (datosAdicionalesCorrectos) {
                showVideoConference(pacienteACita);
            }
        } else if (!irACita && !cobrar) {
            // Shows the server message only while the screen is active, so nothing is shown over a
            // paused screen.
            if (isActivityActive) {
                DialogInformation infoDialog = new DialogInformation().newInstance();
                infoDialog.setTitulo(getString(R.string.labelaviso));
                infoDialog.setContent(mensaje);
                infoDialog.show(getFragmentManager(), "info");
            }
        } else if (!irACita && cobrar) {
            Intent datosAdicionalesIntent;
            if (resultado.getData().CompletarDatosCita) {
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(datosAdicionalesIntent, 3);
            } else {
                datosAdicionalesCorrectos = true;
            }
            // The payment controller gets the patient before the insert task starts.
            if (datosAdicionalesCorrectos) {
                patientServicePending = pacienteACita;
                pagoMC.setPacienteACita(pacienteACita);
                PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(contexto, PagosMC.PagoServicio.INSERTAR, resultado);
                insertarActualizar.activity = HomeActivity.this;
                insertarActualizar.execute("");
            }
        } else if (irACita && !cobrar && !mensaje.isEmpty()) {
            if (isActivityActive) {
                DialogInformation infoDialog = new DialogInformation().newInstance();
                infoDialog.setTitulo(getString(R.string.labelaviso));
                infoDialog.setContent(mensaje);
                infoDialog.show(getFragmentManager(), "info");
                // The listener is set after show and runs when the dialog closes, whatever the
                // answer.
                infoDialog.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean opcion) {
                        Intent datosAdicionalesIntent;
                        if (resultado.getData().CompletarDatosCita) {
                            boolean isDependent = false;
                            if (Objects.equals(pacienteACita.Paciente_Id, loginInfo.idPaciente)) {
                                isDependent = false;
                            } else {
                                isDependent = true;
                            }
                            datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                            datosAdicionalesIntent.putExtra("isDependent", isDependent);
                            datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                            datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                            datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                            esCitaProgramada = false;
                            patientServicePending = pacienteACita;
                            startActivityForResult(datosAdicionalesIntent, 2);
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

    // Waits for the CycleLogic status and reports it as a payment update; always returns true.
    public Boolean cobrarCycleLogic(String monto, final String moneda) {
        Boolean pagado = false;
        try {
            // AsyncTask.get waits on the calling thread until doInBackground returns the status.
            CycleLogic cycleLogic = new CycleLogicAsyncTask().execute().get();
            if (cycleLogic.Success) {
                // Completed and not completed post the same status update.
                if (cycleLogic.Completado) {
                    CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                    insertarActualizar.activity = HomeActivity.this;
                    insertarActualizar.execute(cycleLogic.Status, monto, moneda, "", "", "", "");
                } else {
                    CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                    insertarActualizar.activity = HomeActivity.this;
                    insertarActualizar.execute(cycleLogic.Status, monto, moneda, "", "", "", "");
                }
            }
        } catch (Exception e) {
            pagado = false;
        }
        return true;
    }

    /**
     * Returns whether the permission is currently granted to this activity.
     */
    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(HomeActivity.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for storage read and write, camera and audio together when write, camera or audio is
     * missing. Runtime requests exist from API 23, so older versions get no request.
     */
    private void checkPermissions() {
        boolean isReadWritePermitted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isCameraPermitted = checkPermission(Manifest.permission.CAMERA);
        boolean isRecordingPermitted = checkPermission(Manifest.permission.RECORD_AUDIO);
        if (!isReadWritePermitted || !isCameraPermitted || !isRecordingPermitted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO},
                        ASK_MULTIPLE_PERMISSION_REQUEST_CODE
                );
            }
        }
    }

    /**
     * When the system suggests explaining the permission, a notice toast is shown and nothing is
     * requested. Otherwise it asks for the single permission under the given code.
     */
    private void requestPermission(String permissionName, int permissionRequestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permissionName)) {
            Toast.makeText(this, getString(R.string.permission_gps_notice), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{permissionName}, permissionRequestCode);
        }
    }

    /**
     * Finishes and starts a new instance with the original launch intent, which inflates every
     * stub again.
     */
    private void restartActivity() {
        finish();
        startActivity(intent);
    }

    /**
     * Each call creates a new task, whose constructor shows progressDialog at once, so it must be
     * called on the UI thread; the bus handler posts to it for that reason.
     */
    public void setCitasProgramadas() {
        getScheduledQuotesAsyncTask = new GetScheduledQuotesAsyncTask();
        getScheduledQuotesAsyncTask.execute();
    }

    /**
     * Returns the first appointment whose status is "Confirmada", else the first in the list. The
     * list must not be empty, since get(0) throws on an empty list. Example: statuses [A,
     * Confirmada] give index 1; [A, B] give index 0.
     */
    public CitaProgramada getScheduledQuoteFromList(ArrayList<CitaProgramada> citasProgramadas) {
        CitaProgramada citaProgramada = null;
        for (int i = 0; i < citasProgramadas.size(); i++) {
            if (citasProgramadas.get(i).statusC.equals("Confirmada")) {
                citaProgramada = citasProgramadas.get(i);
                break;
            }
        }

        if (citaProgramada == null) {
            citaProgramada = citasProgramadas.get(0);
        }
        return citaProgramada;
    }

    /**
     * For a confirmed appointment it normalizes the date text, parses it as GMT, stores the time
     * left in preferencesCitasProgramadas, and inflates the join banner once that time is within
     * the entry lead time. If no appointment is confirmed, or there are none, a pending restart
     * from "cita_usada" is carried out and its flag cleared.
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
                // 'T' and '+' become spaces so the text fits the parser pattern below.
                citaProgramadaToShow.fechaYHoraC = citaProgramadaToShow.fechaYHoraC.replace('T', ' ');//replacing theT to empty space
                citaProgramadaToShow.fechaYHoraC = citaProgramadaToShow.fechaYHoraC.replace('+', ' ');
                Resources resources = getApplicationContext().getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                // The parser locale follows the app language when settings exists.
                if (settings != null && conf != null)
                    conf.locale = new Locale(settings.getAppLanguage());
                SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS SSSS", conf.locale);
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
                // Milliseconds until the appointment, negative once it has started. Example: ten
                // minutes ahead gives 600000.
                Long restante = horaCita - horaActual;
                sharedPref = getSharedPreferences("preferencesCitasProgramadas", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putLong("tiempoRestanteCita", restante);
                editor.commit();
                Long minutosAntelacionEntrada = MinutosAntelacionEntradaCitaTimeConverter.getMinutosAntelacionEntradaCita(citaProgramadaToShow, loginInfo);
                // The two values are compared directly, so the lead time and restante must be in
                // the same unit.
                if (restante <= minutosAntelacionEntrada) {
                    if (!isUpdatingView) {
                        inflateNotificationCPSimple(citaProgramadaToShow);
                    }
                }
                // The appointment's patient becomes idDependent, so later validations and video
                // steps use that patient.
                idDependent = citaProgramadaToShow.patientID;
            } else {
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
     * Schedules a one-shot broadcast to AlertReceiver tiempoAThis milliseconds from now with the
     * message and the local-alarm flag. Example: 7200000 ms fires two hours later. Request code 1
     * keeps this alarm apart from setAlarm15Mins, which uses 2.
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

    /**
     * Same as setAlarm2Horas with request code 2, so the two alarms do not share a PendingIntent.
     */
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

    /**
     * In kiosk mode each touch cancels the idle timer and starts it again, unless noStartTimer is
     * set. The timer only exists when a demo video address was configured.
     */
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

    /**
     * Handles intents sent to the running instance. It logs a push open once and stores the action
     * and notification id. It does not call setIntent, so getIntent in onResume still returns the
     * original launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
                if (externalid != null && !externalid.isEmpty())
                    new LogPushTask(externalid, paciente, mensajePush, pushmid, campania, accion,"opened").execute();
            }
            if (extra.containsKey("accionNotificacion")) {
                accion = extra.getString("accionNotificacion");
            }
            if (extra.containsKey("notificacion_id")) {
                noti_id = extra.getString("notificacion_id");
            }

        }

        Log.d("HomeActivity TAG", "onNewIntent noti_id: " + noti_id);
    }

    /**
     * An open drawer is closed first. Then, outside kiosk mode, the task moves to the background
     * and home stays alive; in kiosk mode the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        if (!OnScreenOffReceiver.isKioskModeActive(getApplicationContext()))
            moveTaskToBack(true);
        else
            super.onBackPressed();
    }

    /**
     * Toasts for request codes 0 (storage) and 1 (camera), based on the first result. Any other
     * code, including the combined request, gets no toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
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
     * Chooses panels from kiosk mode, the left specialty, specialty-list access and chat or vitals
     * access. In kiosk mode: specialty and list give video plus list, specialty alone the single
     * video option, list alone the list. Otherwise the seven branches cover every combination
     * except all three off, which inflates only the base layout.
     */
    private void inflateMcHomeMain() {
        inflateHomeLayout();
        // Sets the field and a local of the same name from login info.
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
            // Chat and vitals count as one option, since inflateChat shows vitals in the chat
            // slot.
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
        // Crash reports are tagged with the last stored user.
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
        sharedPref = getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
        mFontLight = FontsUtils.getMonserratLight(this);
        mFontRegular = FontsUtils.getMonserratRegular(this);
        mFontExtraBold = FontsUtils.getMonserratExtraBold(this);
        // Marks no video call as active when home starts.
        settings.storeStatusVCActive(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }

        intent = getIntent();
        // A notification id from the launch intent is saved so onResume can reopen it later.
        if (intent.hasExtra("notificacion_id")) {
            Log.d("HomeActivity TAG", "Intent has extra noti id? "+intent.hasExtra("notificacion_id"));
            noti_id = intent.getStringExtra("notificacion_id");
            sharedPref.edit().putString("notificacion_id",noti_id).apply();
        }
        Intent intent2 = getIntent();

        Log.e("OnCreate","EXTRAS " + (intent2.getExtras() != null ? intent2.getExtras().size() : "NULL"));

        // Logs a push open once when launched from a notification that has an external id.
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

        // Without valid login info the activity finishes before touching any view or preference
        // that depends on it.
        loginInfo = super.validarLoginInfo();
        if (loginInfo == null) {
            finish();
            return;
        }

        especialidadIzq = loginInfo.getEspecialidadIzquierda();
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getEspecialidadIzquierda());
        // Forwarded to dependent registration; false when there is no left specialty.
        irProgramarCita = especialidadIzq != null ? especialidadIzq.agendamientoActivo : false;
        esCitaProgramada = false;
        alarm = new AlertReceiver();
        validateQuotePending = new ResultData<>();

        // Saves notifications in the background. It reads loginInfo, so it runs after the null
        // check above.
        new saveNotifications().execute();

        progressDialog = new ProgressDialog(context);
        // Values from preferencesMedipunto, with the given defaults when a key is missing.
        idioma = sharedPref.getString("idioma", "");
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        orientacion = sharedPref.getString("orientacion", "");
        irInbox = sharedPref.getString("irNotificacionPush", "false");
        urlVideoDemo = sharedPref.getString("urlVideoDemo", "");
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto", "");
        // Stores the country and patient id under the app preferences for other screens.
        SharedPreferences appSP = getSharedPreferences("preferencesApp", Context.MODE_PRIVATE);
        SharedPreferences.Editor appSPEditor = appSP.edit();
        appSPEditor.putString("paisBaseUsuario", loginInfo.pais);
        appSPEditor.putString("idPaciente", loginInfo.idPaciente);
        appSPEditor.commit();

        // Only "Horizontal" gives landscape; any other stored value, including empty, gives
        // portrait.
        if (orientacion.equals("Horizontal"))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        else
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);

        Log.i("HomeActivity TAG", "Entro en home");

        // The birthday alarm is set only outside kiosk mode and when the birth date is present and
        // not the text "null".
        if (!mediPunto) {
            String fechaCumple = loginInfo.fechaNacimiento;
            AlarmCustom alarmCustom = new AlarmCustom();
            if (fechaCumple != null && !fechaCumple.isEmpty() && !fechaCumple.equals("null"))
                alarmCustom.setAlarmBirthday(getString(R.string.alarma_cumple), fechaCumple, alarmCustom.check_notification_status(), true);
        }

        // When the server suppresses home, the appointments screen opens on top, here and again in
        // every onResume.
        if (loginInfo.SuprimirHome) {
            irACitas();
        }

        Bundle bundle = this.intent.getExtras();

        contextTest = this.getApplicationContext();
        // Launch extras can carry a patient and service type for onResume, plus the vitals and
        // no-charge flags.
        if (bundle != null && this.intent.getExtras() != null) {
            pacienteACitaDep = (PatientService) bundle.getSerializable("pacienteACita");
            if (bundle.containsKey("tiposervicio")) {
                tipocitaDepteString = bundle.getString("tiposervicio");
                // valueOf throws IllegalArgumentException for text that is not a TipoCita name.
                tipocitaDepte = TipoCita.valueOf(tipocitaDepteString);
            }
            if (bundle.containsKey("fromVitals"))
                isFromVitals = bundle.getBoolean("fromVitals");

            if (bundle.containsKey("goToVitalsHistory"))
                isGoToVitalsHistory = bundle.getBoolean("goToVitalsHistory");

            if (bundle.containsKey("nocobrar_forzado"))
                nocobrar_forzado = bundle.getBoolean("nocobrar_forzado");
        }

        // The layout must be set before the drawer, toolbar and home stubs are looked up.
        setContentView(R.layout.mc_home_activity_nav);

        initializeDrawerOptionsList();
        initDrawerView();
        initToolbar(loginInfo.nombre);
        initDrawer();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }
        // The home panels are inflated before the appointment task starts, so the banner stub
        // exists when it reports back.
        inflateMcHomeMain();

        setCitasProgramadas();

        // Binding after the stubs are inflated lets ButterKnife find the optional buttons inside
        // them.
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
            // The static payment controllers are replaced by ones bound to this instance.
            pagoMC = new PagosMC(this);
            cycleLogicPago = new CycleLogicPaymentMC(this);
            progress = new ProgressDialog(this);
            settings.storeFirstTime(false);
            if (AppGlobal.getAppContext() != null) {
                localContext = AppGlobal.getAppContext();
            } else {
                localContext = this.getApplicationContext();
            }
            // Plan and country are lowercased for the chat tags; a missing value becomes empty
            // text.
            String tipoPlanAux = loginInfo.clasePlan != null ? loginInfo.clasePlan.toLowerCase() : "";
            tipoPlan = String.format(getString(R.string.tipoPlanHome) + "%s",tipoPlanAux);
            String paisAux = loginInfo.pais != null && !loginInfo.pais.isEmpty() ? loginInfo.pais.toLowerCase() : "";
            pais = String.format(getString(R.string.paisHome) + " %s", paisAux);
            telephone = String.format(getString(R.string.telefonoHome) + "%s", loginInfo.telefono);
            edad = String.format(getString(R.string.edadHome) + "%s", loginInfo.edad);

            settings.storeStatusMsjReaded(false);

            LogManager.Logger.sendLogScreen("Home");

            if (loginInfo.InAppSupportActivo != null && loginInfo.InAppSupportActivo) {
                ((ImageView) findViewById(R.id.btn_support)).setVisibility(View.VISIBLE);
            }
        }
        contextTest = this.getApplicationContext();
        if (mediPunto) {
            // The kiosk idle timer: startTime of 30000 ms with 1000 ms ticks.
            if (!urlVideoDemo.isEmpty())
                countDownTimerHome = new MyCountDownTimer(startTime, 1000L, context, "home");

            chatActivado = false;
        } else {
            // check if app was opened from a notification
            chatActivado = true;
            if (bundle != null) {
                // Notification actions start a flow right away. chat, vitals and especialidades
                // each need their access flag; solicitarCita goes to irVideo without one.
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

        // Applies the app fonts to every view under the drawer layout.
        overrideFonts(findViewById(R.id.drawer_layout));

        changeStatusBarColor();

        // The vitals service is connected only for users with vitals access.
        if (loginInfo.AccesoVITALS) {
            connectVitals();
        }

        // Returning from vitals with a known patient starts video validation for that patient.
        if (isFromVitals) {
            if (patientVitals != null)
                validarCitaUser(patientVitals);
        }

        // The goToVitalsHistory extra opens vitals history right away.
        if (isGoToVitalsHistory) {
            irAHistoricoVitals();
        }
    }

    /**
     * Connects the Google API client when one exists and rereads the unread flag, rebuilding the
     * menu when something is unread.
     */
    @Override
    public void onStart() {
        super.onStart();

        if(mGoogleApiClient != null){
            mGoogleApiClient.connect();
        }
        HelperConfigurationSession config = new HelperConfigurationSession(AppGlobal.getAppContext());
        pendingNotification = config.haveUnreadNotificacion(loginInfo.idPaciente);
        if(pendingNotification) {
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins a scheduled appointment. It marks the call as scheduled, keeps the appointment for the
     * queue parameters and builds the patient from its id and name. Wi-Fi enters the queue
     * directly. Mobile data needs confirmation when allowed. Otherwise a Wi-Fi-only notice or a
     * no-internet dialog is shown.
     */
    public void irVideoForAppointment(CitaProgramada appointmentItem) {
        ConnectivityManager cnnMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        esCitaProgramada = true;
        proximaCitaProgramada = appointmentItem;

        patientToVC = new PatientService();
        patientToVC.Paciente_Id = appointmentItem.patientID;
        patientToVC.Nombre_Completo = appointmentItem.patientName;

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

    /**
     * ButterKnife binds this to the support button, which onCreate shows when in-app support is
     * active.
     */
    @OnClick(R.id.btn_support)
    public void CallSupportWindow() {
        startActivity(new Intent(getApplicationContext(), SoporteActivity.class));
    }

    // Converts a 24-hour clock hour to its 12-hour clock value
    private int getRegularTimeFromMilitaryTime(int militaryHour) {
        // Hours above 12 lose 12: 18 gives 6, 12 stays 12, 0 stays 0.
        return militaryHour > 12 ? militaryHour - 12 : militaryHour;
    }

    /**
     * Enters the video queue in the background. On success it opens VideoConferenciaActivity with
     * the patient, session, token, queue row, wait time and tracking flag, then finishes home. A
     * failure shows the result message in a dialog.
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
            // The dialog shows only while the activity is active, not finishing and not destroyed.
            progress.setMessage(getString(R.string.espere));
            if(isActivityActive && progress != null && !isDestroyed() && !isFinishing()){
                progress.show();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                especialidad = loginInfo.EspecialidadIzquierda;

                // A paraEspecialidad launch extra replaces the left specialty and becomes the
                // current one.
                if (getIntent().hasExtra("paraEspecialidad")) {
                    especialidad = getIntent().getStringExtra("paraEspecialidad");
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(especialidad));
                }

                String identificadorCita = "";
                boolean esMedipunto = sharePref.getBoolean("esMedipunto", false);
                String nombreMedipunto = "";
                String recordTypeMedipunto = "";
                // Scheduled calls send their own specialty and identifier; on-demand calls send an
                // empty identifier.
                if (esCitaProgramada) {
                    especialidad = proximaCitaProgramada.Especialidad;
                    identificadorCita = proximaCitaProgramada.IdentificadorCita;
                }

                // The kiosk name and record type are sent only in kiosk mode and are empty
                // otherwise.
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
                LogManager.Logger.logError("Registro", ex);
                // When no result was assigned, one is created; it is then marked failed with the
                // generic error text, so onPostExecute always has a result to read.
                if(resultado == null)
                    resultado = new ResultData<>();
                resultado.status = "failed";
                resultado.message = getString(R.string.mensaje_error);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void args) {
            if (isActivityActive && progress != null) {
                progress.dismiss();
            }
            if (resultado.isOk()) {

                ingresaraColaResult ingresoCola = resultado.getData();
                Intent intent = new Intent(HomeActivity.this, VideoConferenciaActivity.class);
                // The patient travels as JSON produced by Gson.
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
                // Home finishes once the call screen is started.
                finish();
            } else {
                DialogInformation info = new DialogInformation().newInstance();
                info.setTitulo(getString(R.string.labelaviso));
                info.setContent(resultado.getMessage());
                info.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Asks the server for the CycleLogic status using the user's external id, service, payment
     * method and currency. On any exception it returns the default object with Success set to
     * false, so callers check Success before reading other fields.
     */
    public class CycleLogicAsyncTask extends AsyncTask<Void, Void, CycleLogic> {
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

    /**
     * Request codes: 1 payment validation through PagosMC; 2 extra data done for a video call,
     * resuming the on-demand queue or the scheduled appointment; 3 extra data done before a
     * charge, inserting the payment with the kept validation; 4 vitals intro done, continuing to
     * patient choice. Codes 2 to 4 go on only when resultCode is 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                pagoMC.validarPago(requestCode, resultCode, data, null);
                break;
            case 2:
                if (resultCode == 1) {
                    if (!esCitaProgramada) {
                        showVideoConference(patientServicePending);
                    } else {
                        // Picks the appointment again from the loaded list, which must not be null
                        // or empty here.
                        citaProgramadaToShow = getScheduledQuoteFromList(listCitasProgramadas);
                        irVideoForAppointment(citaProgramadaToShow);
                    }
                }
                break;
            case 3:
                if (resultCode == 1) {
                    pagoMC.setPacienteACita(patientServicePending);
                    PagosMC.InsertaActualizaPago pago = new PagosMC.InsertaActualizaPago(getApplicationContext(),
                            PagosMC.PagoServicio.INSERTAR, validateQuotePending);
                    // The insert runs with this activity attached so it can show its result on
                    // this screen.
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

    /**
     * Marks the instance as gone so tasks still running skip their dialogs, and drops the settings
     * reference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        attachedToActivity = false;
        isActivityActive = false;
        // cuando se cierre la activity setteamos la variable a null
        settings = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        isActivityActive = true;
        // A suppressed home opens appointments again on every resume.
        if (loginInfo.SuprimirHome)
            irACitas();

        // Resets the current specialty to the left one, undoing any change made by an earlier
        // flow.
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getEspecialidadIzquierda());

        // Starts the availability loop, which onPause stops.
        startRepeatingTask();

        // Get Extra data from intent
        Intent intent = getIntent();
        // Third place where a push open can be logged; notification_open_logged keeps it to one
        // report.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("FromNotification")){
            Bundle bundle = intent.getExtras();
            if(bundle.getBoolean("FromNotification") && !notification_open_logged) {
                notification_open_logged = true;

                String externalid = bundle.getString("externalid");
                String pacienteid = bundle.getString("pacienteid");
                String mensaje = bundle.getString("mensaje");
                String notificacionid = bundle.getString("notificacionid");
                String campana = bundle.getString("campana");
                String calltoaction = bundle.getString("calltoaction");

                if (externalid != null && !externalid.isEmpty()) {
                    LogPushTask task = new LogPushTask(externalid, pacienteid, mensaje, notificacionid, campana, calltoaction, "opened");
                    task.execute();
                }
            }
        }
        // CONTADOR DE NOTIFICACIONES PUSH

        IntentFilter filter = new IntentFilter("android.intent.action.GETNOTIFICATIONS");

        // Each broadcast recounts unread notifications from the database and updates the toolbar
        // badge and the drawer count. A count of zero hides the badge, and kiosk mode keeps it
        // hidden.
        mNotReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The some_msg extra is only logged.
                Log.i("InchooTutorial", intent.getStringExtra("some_msg"));

                if (!mediPunto) {
                    textViewNotification = (TextView) findViewById(R.id.badge_ham);
                    textViewNotification.setVisibility(View.VISIBLE);
                    int numeroNotificaciones = getNumberOfNotifications();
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

        // Registered on every resume and unregistered in onPause, so each registration has one
        // matching removal.
        registerReceiver(mNotReceiver, filter);

        ImageView mainImage = (ImageView) findViewById(R.id.main_image);
        // Logo images come from login info. The powered-by row is hidden when PoweredBy is the
        // text "null".
        mainImage.setImageBitmap(loginInfo.logoPrincipalImage);

        TextView powerBy = (TextView) findViewById(R.id.powered_by_text);
        if (!loginInfo.PoweredBy.equals("null")) {
            ImageView powerByImage = (ImageView) findViewById(R.id.powered_by_image);
            powerByImage.setImageBitmap(loginInfo.PoweredByImage);
        } else {
            powerBy.setVisibility(View.GONE);
        }

        // A chat message waiting in settings opens chat at once and clears the waiting flag and
        // the action.
        if(settings.getValidarMsjHelpshift()){
            showChat(new PatientService().getMainPatient());
            accion = "";
            settings.storeMsjReceivedHelpshift(false);
        }

        // When messages are read and none is waiting, the chat active, read and waiting flags are
        // all reset.
        Boolean status = settings.isMsjReaded();
        Boolean statusHelpshift = settings.getValidarMsjHelpshift();
        if(status == true){
            if(statusHelpshift == false){
                settings.storeStatusChatActive(false);
                settings.storeStatusMsjReaded(false);
                settings.storeMsjReceivedHelpshift(false);
            }
        }

        // Shows the chat dot when the stored count is above zero, if the chat panel exists.
        int msgCount = settings.getChatMessageCount();
        if (pendingMessageCount != null) {
            if (msgCount > 0) {
                pendingMessageCount.setVisibility(View.VISIBLE);
            } else {
                pendingMessageCount.setVisibility(View.INVISIBLE);
            }
        }

        if(!status || statusHelpshift){
            settings.storeStatusMsjReaded(false);
        }

        // Runs the action requested by the launch extras once, then clears them so later resumes
        // do not repeat it. APPOINTMENT and HISTORICO_VITALS have no case and are only cleared.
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

        // Bus messages reach recievedBus only between this call and the matching one in onPause.
        com.galviren.controls.BusStation.getBus().register(this);

        new saveNotifications().execute();

        // Check if have Unread Notificacion
        pendingNotification = new HelperConfigurationSession(AppGlobal.getAppContext()).haveUnreadNotificacion(loginInfo.idPaciente);

        SharedPreferences statusRedirectPushN = this.getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE);
        irInbox = statusRedirectPushN.getString("irNotificacionPush", "false");
        Log.d("HomeActivity TAG", "irInbox: " + irInbox);

        Log.d("HomeActivity TAG", "noti_id: " + noti_id);
        // With push redirection on, the id saved at launch is preferred over the field. The task
        // opens the notification screen and finishes home.
        if (irInbox.equals("true")) {
            if (sharedPref.contains("notificacion_id")) {
                noti_id = sharedPref.getString("notificacion_id", null);
            }
            if (noti_id != null) {
                buscar_abrir_notificacion = new GetPushNotificationCompuesta();
                buscar_abrir_notificacion.execute(noti_id);
            }
        }

        if(especialidadIzq != null && especialidadIzq.agendamientoActivo){
            // From here on sharedPref points at preferencesCitasProgramadas, so later reads
            // through sharedPref use that file instead of preferencesMedipunto.
            sharedPref = getSharedPreferences("preferencesCitasProgramadas",Context.MODE_PRIVATE);
            sharedPref.getLong("tiempoRestanteCita", 0);
        }

        // Change Effect if have Pending Notification
        if (pendingNotification) {
            invalidateOptionsMenu();
        }

        // Dismisses dialogs left by tasks that finished while the screen was paused.
        if (progressDialogDepList != null && progressDialogDepList.isShowing()) {
            progressDialogDepList.dismiss();
        }

        if (progressDialogValidAppointment != null && progressDialogValidAppointment.isShowing()) {
            progressDialogValidAppointment.dismiss();
        }
    }
    /**
     * Marks the screen inactive, dismisses its dialogs, unregisters the bus and receiver, cancels
     * the kiosk timer and stops the availability loop, undoing what onResume set up.
     */
    @Override
    public void onPause() {
        super.onPause();

        isActivityActive = false;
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

        if (mediPunto) {
            if (countDownTimerHome != null) {
                countDownTimerHome.cancel();
            }
        }

        unregisterReceiver(mNotReceiver);
        stopRepeatingTask();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Connects the vitals manager with its own preference file and the app's files directory.
     */
    private void connectVitals()  {
        VitalsConnectionManager vitalsConnectionManager = new VitalsConnectionManager();

        SharedPreferences sharedPref = getSharedPreferences(
                "nura_sample_config", Context.MODE_PRIVATE);

        String filesDir = getFilesDir().getAbsolutePath();

        vitalsConnectionManager.connect(sharedPref, filesDir);
    }

    /**
     * Reports a push event, here always "opened", with its campaign and action in the background.
     * Errors are only logged, and no result goes back to the screen.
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

    ////////////////////////////////////////////////////////////////////////   funciones para citas programadas
    public class GetScheduledQuotesAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Collects the ids of the main patient and the dependents, queries their scheduled
         * appointments, and passes the list to showCitaProgramadaNotification on the UI thread.
         */
        ResultData<ArrayList<PatientService>> resultData;
        ArrayList<PatientService> listaDependientes;

        public GetScheduledQuotesAsyncTask(){
            // The dialog is shown when the task object is created, before execute is called.
            progressDialog.setMessage(getString(R.string.espere));
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... voids) {

            resultData = ListData.PatientData.getDependents();
            listaDependientes = resultData.getData();
            List <String> idList = new ArrayList<>();
            // Each id is wrapped in single quotes for the query's id list.
            idList.add("'"+loginInfo.idPaciente+"'");

            if(listaDependientes!=null){
                // Index 0 is skipped, and when registering another dependent is allowed, the last
                // entry is skipped too. Example: 4 entries with that option give indexes 1 and 2.
                int dependientes = loginInfo.PermitirRegistrarOtroDependiente ? listaDependientes.size()-1 : listaDependientes.size();
                for(int index =1;index<dependientes;index++){
                    // Ids are cut to their first 15 characters; an id shorter than that throws
                    // StringIndexOutOfBoundsException.
                    String patientID= listaDependientes.get(index).Paciente_Id.toString().substring(0,15);
                    if(!patientID.equals("null")){
                        idList.add("'"+patientID+"'");
                    }
                }
            }
            // List.toString gives "['a', 'b']"; removing the brackets leaves "'a', 'b'" for the
            // query.
            String ids = idList.toString().substring(1,idList.toString().length()-1);
            // getData() may return null; the null check below allows for that.
            listCitasProgramadas = SalesForceService.Query.getScheduledQuotes(ids,loginInfo.idServicio).getData();
            listScheduledQuotesExternal = listCitasProgramadas;
            if(listCitasProgramadas!=null){
                if(listCitasProgramadas.isEmpty()){

                }
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            // A null or empty list takes the restart-or-nothing path in
            // showCitaProgramadaNotification.
            showCitaProgramadaNotification(listCitasProgramadas);
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Fetches one notification by noti_id. If new, it is stored in both local tables and, when
     * compound, posted on the bus. Then the plain or compound notification screen opens and home
     * finishes. When nothing is fetched, the plain screen opens.
     */
    public class GetPushNotificationCompuesta extends AsyncTask<String,Void,Void>{

        Notification notification = new Notification();
        String idNotificacion;
        /**
         * The shared dialog is shown when the task is created.
         */
        public GetPushNotificationCompuesta(){
            progressDialog.setMessage(getString(R.string.espere));
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(String... strings) {
            idNotificacion = strings[0];
            // The query uses the noti_id field; the id given to execute is only kept in
            // idNotificacion.
            notification = SalesForceService.Query.getNotification(noti_id).getData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Intent intent;
            if(notification!=null){
                //aqui se guarda la notificacion
                ConfigurateNotificacion notificacionbd = new ConfigurateNotificacion();
                String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());

                // The first 15 characters become the stored id.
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
                // A textoLargo other than the text "null" marks the message as compound.
                if (!notification.textoLargo.equals("null")) {
                    notificacionbd.setMensajeCompuesto("true");
                } else {
                    notificacionbd.setMensajeCompuesto("false");
                }
                notificacionbd.setNotificacionFecha(currentDate);
                HelperConfigurationSession db = new HelperConfigurationSession(AppGlobal.getAppContext());
                // Uses idPaciente, which saveNotifications fills from login info.
                if (!db.existNotificacion(idPaciente, idNotificationCorto))
                    db.insertNotificacion(idPaciente, idNotificationCorto);
                if (!db.existNotificacionPush(idPaciente, idNotificationCorto)) {
                    db.insertNotificacionPush(notificacionbd);
                    Log.d("HomeActivity TAG","Notification " +notificacionbd.getIdNotification() + " saved");
                    if(notificacionbd.getMensajeCompuesto().equals("true")) {
                        BusStation.getBus().post(notificacionbd);
                    }
                }

                // Plain notifications open NotificacionPushActivity. Compound ones open
                // NotificacionCompuestaActivity with the 15-character id they are stored under, and
                // the stored "notificacion_id" preference is removed.
                if(notificacionbd.getMensajeCompuesto().equals("false")){
                    intent = new Intent(getApplicationContext(), NotificacionPushActivity.class);
                }else{
                    intent = new Intent(getApplicationContext(), NotificacionCompuestaActivity.class);
                    intent.putExtra("notificacion_id",idNotificationCorto);
                    // Named here: by now onResume may have pointed sharedPref at preferencesCitasProgramadas.
                    getSharedPreferences("preferencesMedipunto", Context.MODE_PRIVATE).edit().remove("notificacion_id").apply();
                }
            }else{
                intent = new Intent(getApplicationContext(), NotificacionPushActivity.class);
            }
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
            startActivity(intent);
            // Home finishes after opening the notification screen.
            finish();
        }
    }

    /**
     * Fetches each id in the comma-separated Notificaciones list, stores new ones in both local
     * tables, and posts new compound ones on the bus. It then broadcasts GETNOTIFICATIONS so the
     * badge is recounted, and onPostExecute rereads the unread state.
     */
    public class saveNotifications extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... aVoid) {

            HelperConfigurationSession db = new HelperConfigurationSession(AppGlobal.getAppContext());
            ArrayList<String> nameList = new ArrayList<String>();
            List<ConfigurateNotificacion> notificacionesGuardadas = db.getNotificationsById(loginInfo.idPaciente);
            Notification notification;

            String notifications = loginInfo.Notificaciones;
            if (notifications != null) {
                // Example: "a, b" splits into "a" and " b"; the trim below makes the second "b".
                String[] idsNotificaciones = notifications.split(",");
                idPaciente = loginInfo.idPaciente;
                Log.d("HomeActivity TAG", "ID PACIENTE: " + idPaciente);
                if (idsNotificaciones.length > 0) {
                    for (String data : idsNotificaciones) {
                        notification = new Notification();
                        data = data.trim();
                        notification = SalesForceService.Query.getNotification(data).getData();
                        // When something is already stored, the fetched notification is saved from
                        // inside the loop over the stored ones whenever the ids differ. The exist
                        // checks stop a second insert of the same short id.
                        if (notificacionesGuardadas.size() > 0) {
                            for (ConfigurateNotificacion cn : notificacionesGuardadas) {
                                if (!data.equals(cn.idNotification) && !data.isEmpty()) {
                                    ConfigurateNotificacion otrabd = new ConfigurateNotificacion();
                                    String currentDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    if (notification != null) {
                                        // The first 15 characters of the fetched id are the stored
                                        // key.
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
                            // With nothing stored yet, each non-empty id whose fetch returned a
                            // notification with an id is saved.
                            if(notification!= null){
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

                    // Sent after processing any id list, so the receiver registered in onResume
                    // can recount.
                    Intent intent = new Intent("android.intent.action.GETNOTIFICATIONS").putExtra("some_msg", "Check notifications number");
                    sendBroadcast(intent);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the UI thread after the save, so the menu reflects the new rows.
            refreshMenu();
        }

    }

    /**
     * Validates a scheduled appointment by its identifier and the kiosk values. On success it
     * keeps any survey, then either opens the extra-data form under request 2 with
     * esCitaProgramada set, or joins the appointment directly. On failure it shows the message
     * while the screen is active.
     */
    public class ValidacionesCitasPAsyncTask extends AsyncTask<String, Void, Void> {
        ResultData<ValidacionesCitaResult> resultado;
        PatientService patientService;
        String identificadorCitaP, idPacienteCitaP;
        Boolean isDependent = false;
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
            // The appointment belongs to a dependent when its patient id differs from the
            // logged-in one.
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
                // Sends the kiosk name and record type read in onCreate.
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
            // The dialog is dismissed unless the activity is already destroyed.
            if (!isDestroyed() && progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }
            datosAdicionalesCorrectos = false;
            if (resultado.isOk()) {
                // A returned survey is stored in EncuestaApp for the screens that follow.
                if(resultado.getData().EncuestaM != null){
                    EncuestaApp.setEncuestaArrayList(resultado.getData().EncuestaM);
                }
                if(resultado.getData().CompletarDatosCita){
                    Intent intent = new Intent(homeActivity, DatosAdicionales.class);
                    intent.putExtra("isDependent",isDependent);
                    intent.putExtra("idDependent",idPacienteCitaP);
                    intent.putExtra("dependent", getDependentItem(idPacienteCitaP));
                    intent.putExtra("EvitarCambiosDatosAdicionales",resultado.getData().EvitarCambiosDatosAdicionales);
                    patientServicePending = patientService;
                    validateQuotePending = resultado;
                    // Marks the pending call as scheduled so onActivityResult rejoins this
                    // appointment.
                    esCitaProgramada = true;
                    startActivityForResult(intent, 2);
                }else{
                    datosAdicionalesCorrectos = true;
                }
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
     * Asks the server whether this patient can take vitals, sending kiosk values in kiosk mode.
     * Success goes to goToVitals. Failure shows the message while the screen is active.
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
                // Stored in the shared field so onResume can dismiss it if the task finishes while
                // paused.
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
                boolean isMedipunto = sharePref.getBoolean("esMedipunto",false);
                String nombreMedipunto = isMedipunto ? sharePref.getString("nombreMedipunto","") : "";
                String recordType = isMedipunto ? sharePref.getString("recordTypeMedipunto","") : "";

                resultado = VCHISuite.CitaSuite.validacionesVitals(id, nombreMedipunto, recordType);
            }catch (Exception e){
                LogManager.Logger.logError("Vitals", e);
                if(resultado == null)
                    resultado = new ResultData<>();
                resultado.status = "failed";
                resultado.message = getString(R.string.mensaje_error);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The dialog is dismissed here only while the screen is active; otherwise onResume
            // dismisses it.
            if (!isFinishing() && !isDestroyed() && isActivityActive) {
                if (progressDialogValidAppointment.isShowing()) {
                    progressDialogValidAppointment.dismiss();
                    progressDialogValidAppointment.hide();
                }
            }
            datosAdicionalesCorrectos = false;
            if (resultado.isOk()) {
                // Success goes to goToVitals even when the screen is inactive.
                goToVitals(resultado, paciente);
            } else if(!isFinishing() && !isDestroyed() && isActivityActive) {
                DialogInformation dialog = new DialogInformation().newInstance();
                dialog.setTitulo(getString(R.string.labelaviso));
                dialog.setContent(resultado.getMessage());
                dialog.show(getFragmentManager(), "info");
            }
        }
    }

    /**
     * Validates an on-demand video appointment for a patient and passes a successful result to
     * VideoconferenceCases. A failed result shows its message while the screen is active.
     */
    public class ValidacionesCitasAsyncTask extends AsyncTask<String, Void, Void> {
        String id;
        Context contexto;
        ResultData<ValidacionesCitaResult> resultado;
        PatientService pacienteACita;
        public ValidacionesCitasAsyncTask(PatientService pacienteCita, Context act)
        {
            pacienteACita=pacienteCita;
            // A chosen dependent replaces the id on the patient object passed in, changing that
            // object itself.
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
                String especialidaddependiente=loginInfo.EspecialidadIzquierda;
                // A paraEspecialidad launch extra replaces the left specialty here too and becomes
                // the current one.
                if(getIntent().hasExtra("paraEspecialidad"))
                {
                    especialidaddependiente = getIntent().getStringExtra("paraEspecialidad");
                    EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(especialidaddependiente));
                }
                String nombreMedipunto = "";
                String recordTypeMedipunto = "";
                if (sharePref.getBoolean("esMedipunto", false))
                {
                    nombreMedipunto = sharePref.getString("nombreMedipunto", "");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto", "");
                }


                // Sends an empty promo code and the no-charge flag from the launch extras.
                resultado = VCHISuite.CitaSuite.validacionesCita(id,especialidaddependiente,nombreMedipunto,recordTypeMedipunto, "",nocobrar_forzado);
            }
            catch (Exception e)
            {
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                // Errors give status "error" with the message key Disculpe_Error.
                resultado.status = "error";
                resultado.message = "Disculpe_Error";
                LogManager.Logger.logError("Registro", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The dialog is dismissed only while the screen is active; onResume handles the rest.
            if (!isFinishing() && !isDestroyed() && isActivityActive && progressDialogValidAppointment.isShowing()){
                progressDialogValidAppointment.dismiss();
                progressDialogValidAppointment.hide();
            }
            datosAdicionalesCorrectos = false;

            if (resultado.isOk()) {
                VideoconferenceCases(resultado, pacienteACita, contexto);
            }
            else
            {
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
     * Same validation with a promo code. When the server returns an intermediate message, it is
     * filled with its parameters and shown first, and the flow continues to VideoconferenceCases
     * when that dialog closes. Without one it continues at once.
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
                // The dialog is shown only while the activity is not finishing or destroyed.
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
                String recordTypeMedipunto = "";
                if (sharePref.getBoolean("esMedipunto", false))
                {
                    nombreMedipunto = sharePref.getString("nombreMedipunto", "");
                    recordTypeMedipunto = sharePref.getString("recordTypeMedipunto", "");
                }


                resultado = VCHISuite.CitaSuite.validacionesCita(id, especialidaddependiente, nombreMedipunto, recordTypeMedipunto, codigoPromocional,nocobrar_forzado);
            }
            catch (Exception e)
            {
                LogManager.Logger.logError("Registro", e);
                if (resultado == null) {
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (!isDestroyed() && progress.isShowing()){
                progress.dismiss();
                progress.hide();
            }
            datosAdicionalesCorrectos = false;

            if (resultado.isOk()) {


                if (!resultado.getData().MensajeIntermedio.isEmpty()) {
                    DialogInformation dialog = new DialogInformation().newInstance();
                    dialog.setTitulo(getString(R.string.labelaviso));
                    dialog.setTextOkButton(getResources().getString(R.string.continuar));

                    String message;
                    resultado.message=resultado.getData().MensajeIntermedio;
                    // For CodPromAplicado_Credito_Citas, ParamsIntermedio holds "credito,tiempo":
                    // "3,30" fills the two placeholders with 3 and 30. Other keys get the whole
                    // parameter text in one placeholder.
                    if(resultado.message.equals("CodPromAplicado_Credito_Citas")){
                        String mediciones=resultado.getData().ParamsIntermedio;
                        String[] mediciones_separado=mediciones.split(",");
                        String credito= mediciones_separado[0];
                        String tiempo = mediciones_separado[1];
                        message = String.format(resultado.getMessage(), credito,tiempo);
                    }
                    else
                    {
                        message = String.format(resultado.getMessage(), resultado.getData().ParamsIntermedio);

                    }

                    // The filled text passes through the validator's message adjustment before
                    // display.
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
                    // No intermediate message means the result is routed right away.
                    VideoconferenceCases(resultado, pacienteACita, contexto);

                    }
            }
            else
            {

                if (!isFinishing() && !isDestroyed() && isActivityActive)
                {
                    DialogInformation mensaje = new DialogInformation().newInstance();
                    mensaje.setTitulo(getString(R.string.labelaviso));
                    // Failure messages pass through the same adjustment.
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
            // The dialog is created with the task, so onResume can find and dismiss it even before
            // onPreExecute runs.
            progressDialogDepList = new ProgressDialog(HomeActivity.this);
            this.tipoCita = tipoCita;
        }

        @Override
        protected void onPreExecute() {
            if (isActivityActive && !isFinishing() && !isDestroyed()) {
                progressDialogDepList.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Vitals history asks for its own dependent list; every other action uses the normal
            // list.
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
                // An empty history list falls back to the main patient's history.
                if (listaDependientes.isEmpty() && tipoCita == TipoCita.HISTORICO_VITALS) {
                    showHistoryVitals(new PatientService().getMainPatient());
                    return;
                }
                // Names come from toString. An entry whose text is "null" leaves a null slot in
                // the array given to the picker.
                String[] nombres = new String[listaDependientes.size()];
                for (int i = 0; i < listaDependientes.size(); i++) {
                    if (!listaDependientes.get(i).toString().equals("null")) {
                        nombres[i] = listaDependientes.get(i).toString();
                    }
                }
                // A single history entry loads the logged-in patient's history without asking.
                if (listaDependientes.size() == 1 && tipoCita == TipoCita.HISTORICO_VITALS) {
                    PatientService paciente = new PatientService();
                    paciente.Nombre = loginInfo.nombre;
                    paciente.Apellido = loginInfo.apellido;
                    paciente.Paciente_Id = loginInfo.idPaciente;
                    showHistoryVitals(paciente);
                    return;
                }
                // A pick equal to the logged-in name means the main patient.
                final String nombreCompleto = loginInfo.getNombreCompleto();
                // Cleared before the dialog so only a dependent chosen now is applied.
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
                        // The two add-dependent labels open registration instead of running an
                        // action.
                        if (!item.equals("Add dependent") && !item.equals("Alguien m\u00e1s")) {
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
                                        Intent intent = new Intent(getApplicationContext(), ProgramarCitaActivity.class);
                                        intent.putExtra("specialty", especialidadIzq.getNombre());
                                        startActivity(intent);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            } else {
                                // Every dependent whose full name equals the picked text gets the
                                // action, so two dependents with the same name both get it.
                                // continue moves on to the next list entry.
                                for (PatientService dependiente : listaDependientes) {
                                    if (String.format("%s", dependiente.Nombre_Completo).equals(item)) {
                                        switch (tipoCita) {
                                            case CHAT:
                                                showChat(dependiente);
                                                continue;
                                            case VIDEOCONFERENCE: {
                                                // Storing the id lets the validation constructors
                                                // and later video steps use this dependent.
                                                idDependent = dependiente.Paciente_Id;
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
                                            // The scheduling screen gets the dependent's id in an
                                            // idDependiente bundle.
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
                            // The specialty name is passed only when a left specialty exists.
                            if (especialidadIzq != null) {
                                intent.putExtra("specialty", especialidadIzq.getNombre());
                            }
                            intent.putExtra("irProgramarCita", irProgramarCita);
                            // The action type travels by name so the registration screen can
                            // return to it; home finishes.
                            intent.putExtra("tipoCita", tipoCita.name());
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                if (isActivityActive) {
                    dialog.show(getFragmentManager(), "dependientes");
                }
            } else if (isActivityActive) {
                DialogInformation information = new DialogInformation().newInstance();
                // An empty server message is shown as the no-internet text.
                information.setContent(resultData.getMessage().isEmpty()
                        ? getString(R.string.msgNoInternet) : resultData.getMessage());
                information.setTitulo(getString(R.string.labelaviso));
                information.show(getFragmentManager(), "Info");
            }
        }
    }

}
