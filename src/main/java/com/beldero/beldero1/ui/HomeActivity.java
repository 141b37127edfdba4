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

public class HomeActivity extends KioskModeBaseActivity
		implements NavigationView.OnNavigationItemSelectedListener {

	// constantes
	public static final String PREFERENCES = "preferencesApp";
	public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
	public static final String PREFERENCES_CITAPROGRAMADA = "preferencesCitasProgramadas";
	public static final String EXTRA_ACCION_NOTIFICACION = "accionNotificacion";
	public static final String EXTRA_IR_NOTIFICATION_PUSH = "irNotificacionPush";
	public static final String EXTRA_NOTIFICATION_MESSAGE = "notificationMessage";
	public static final String EXTRA_LOCAL_NOTIFICATION = "alarmLocalNotification";
	public static final String EXTRA_ID_PACIENTE = "idPaciente";
	public static final String EXTRA_PAIS_BASE = "paisBaseUsuario";
	public static final String TAG = "HomeActivity TAG";
	public  ProgressDialog progressDialog;
	public ProgressDialog progress;
	public Context localContext;

	private String idPaciente, idioma, recordtype, local, orientacion		;
	private Intent intent;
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
	private Especialidad especialidadIzq;
	private boolean chatActivado;

	private boolean pendingNotification;
	private ResultData<ValidacionesCitaResult> validateQuotePending;
	private ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask;

	private TextView terminos_link;
	/**
	 * Interval of the availability check, in milliseconds.
	 */
	private static final int INTERVAL = 60000; // 60sg;
	public HashMap<Integer, String> MenuMap = new HashMap<>();
	private DrawerItem drawerItem;

	private CitaProgramada nextAppointment;

	private CitaProgramada citaProgramadaToShow;
	private String tipoPlan;
	private TextView textViewNotification;
	private GoogleApiClient mGoogleApiClient;
	private String telephone ;
	private String irInbox ;
	private ImageView pendingMessageCount;
	public String message;
	private String urlVideoDemo;
	private String noti_id;
	TextView labelVideoEvento;
	private Thread t;

	public static final int ACTIVITY_ID = 1001;


	private Typeface mFontExtraBold;
	private Typeface mFontLight;
	private Typeface mFontRegular;

	Handler mHandler;
	Runnable mHandlerTask;

	List<Notification> listIdNotificaciones = new ArrayList<>();
	public ArrayList<CitaProgramada> listCitasProgramadas;
	ArrayList<CitaProgramada> listScheduledQuotesExternal;
	GetScheduledQuotesAsyncTask getScheduledQuotesAsyncTask;
	GetPushNotificationCompuesta buscar_abrir_notificacion;

	private boolean notification_open_logged = false;
	public static PagosMC pagoMC;
	private DialogPromotionalCode msjInfoPromo;
	private DialogInformationCustomPromo msjInfoPayment;


	//KIOSK
	private PatientService pacienteACitaDep;
	private String edad;
	private String  pais;

	private BroadcastReceiver mNotReceiver;


	private CountDownTimer countDownTimerHome;
	ImageView img ;
	Context contextTest;
	ProgressDialog progressDialogDepList;
	ProgressDialog progressDialogValidAppointment;



	public static CycleLogicPaymentMC cycleLogicPago;

	public static PatientService patientVitals;

	public enum TipoCita { CHAT, VIDEOCONFERENCE, APPOINTMENT, VITALS, HISTORICO_VITALS }
	private String accion = "";
	private Boolean datosAdicionalesCorrectos = false;

	private PatientService patientServicePending = new PatientService();
	private boolean attachedToActivity = true;

	SettingApp settings;

	private boolean mediPunto;
	SharedPreferences sharedAppPref , sharedPref;
	private boolean ActivarAlarma = true;
	private boolean isActivityActive = true;
	private boolean CPACtive = false;
	private boolean CitaCanceladaPorEsconder = false;
	private boolean isUpdatingView = false;
	HomeTypes homeTypes;
	private TipoCita tipocitaDepte;
	private String tipocitaDepteString;
	private PatientService patientToVC;
	CitaProgramada proximaCitaProgramada;

	private AlertReceiver alarm;
	private Button botonVideo;
	android.widget.Button startVideoConferenceFromButton;
	TextView startChat;
	TextView startSpecialist;
	// promo code
	ValidacionesCitasPromoCodeAsyncTask validacionesCitasPromoAsyncTask;



	private boolean esCitaProgramada = false;

	// cruzBlanca
	private MediclicCruzBlancaValidator cruzBlancaValidator;

	ArrayList<PatientService> listaDependientesFull;
	private boolean irProgramarCita = false;

	Context context;
	HomeActivity homeActivity;

	ValidacionesCitasAsyncTask validacionesCitasAsyncTask;

	private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1001;
	private final static int PERMISSION_CAMERA = 1;
	private final static int PERMISSION_EXTERNAL_STORAGE = 0;

	private String idDependent = "";
	private final long interval = 1 * 1000; // 1 sec
	private long startTime = 30 * 1000; // 30 sec
	private boolean noStartTimer = false;

	private Boolean isFromVitals = false;
	private Boolean nocobrar_forzado = false;
	private Boolean isGoToVitalsHistory = false;


	ValidacionesCitasPAsyncTask validacionesCitasPAsyncTask;

	public HomeActivity() {
		super();
		context = this;
		homeActivity = this;
		cruzBlancaValidator = MediclicCruzBlancaValidator.getInstance(this);
		// The Handler binds to the looper of the thread that builds the activity, so the checks
		// run on that thread.
		mHandler = new Handler();
		mHandlerTask = new Runnable() {
			@Override
			public void run() {
				if(especialidadIzq != null){
					checkAvailability();
				}
				// The task reposts itself every INTERVAL even while especialidadIzq is null, so it
				// keeps running until stopRepeatingTask. Each extra startRepeatingTask call adds
				// another chain.
				mHandler.postDelayed(mHandlerTask, INTERVAL);
			}
		};
	}

	void startRepeatingTask() {
		// Runs the first check at once on the calling thread, and only then schedules the next
		// one.
		mHandlerTask.run();
	}

	void stopRepeatingTask() {
		// Removes every pending post of the task, including ones from repeated starts.
		mHandler.removeCallbacks(mHandlerTask);
	}

	private void changeStatusBarColor() {
		Window window = getWindow();
		// A translucent status bar overrides the color, and the system only paints the set color
		// while it draws the bar backgrounds.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// setStatusBarColor exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_status_bar_color));
		}
	}

	private void showPermissionsNotGrantedToast() {
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.error_permissions_not_granted),
				Toast.LENGTH_LONG).show();
	}

	// diferencia en horas entre la zona horaria del usuario y la del dispositivo
	private int findTimezone() {
		String deviceTimezoneId = TimeZone.getDefault().getID();
		// Only the part before the first ';' is used as a zone ID. An unknown ID makes TimeZone
		// fall back to GMT, not fail.
		String userTimezoneId = loginInfo.timezone.split(";")[0];
		long now = System.currentTimeMillis();
		int deviceOffset = TimeZone.getTimeZone(deviceTimezoneId).getOffset(now);
		return (TimeZone.getTimeZone(userTimezoneId).getOffset(now) - deviceOffset) / 3600000;
	}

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
			// "24 Horas" means the whole day. The start becomes 0:00 here and the end becomes
			// 24:00 below.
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

			boolean excluirFinSemana = especialidadIzq.agendamientoActivo
					? especialidadIzq.getExcluirFinSemanaAgendamiento() : especialidadIzq.getExcluirFinSemanaOnDemand();
			boolean mostrarHoraMilitar = loginInfo.MostrarHoraMilitar;
			boolean mostrarHorario = !especialidadIzq.agendamientoActivo;

			String[] timezoneParts = loginInfo.timezone.split(";");
			long userOffsetHours = TimeZone.getTimeZone(timezoneParts[0]).getOffset(Calendar.getInstance().getTimeInMillis()) / 3600000L;
			// Shifts the device clock by the whole-hour zone difference so that Date.getHours
			// below reads the user's wall clock. With the device at UTC, the user at UTC-5 and the
			// device at 15:00, hours becomes 10.
			long userTimeMillis = Calendar.getInstance().getTimeInMillis() + findTimezone() * 60 * 60 * 1000;

			String[] partesInicio = horaInicio.split(":");
			String[] partesFin = horaFin.split(":");

			int hInicio = 0;
			int minInicio;
			int hFin;
			int minFin;
			boolean enHorario;
			// "No Mostrar" turns off both display branches below, so the cost text and the status
			// are left as they are.
			if (partesInicio[0].equals("No Mostrar")) {
				mostrarHorario = false;
				enHorario = false;
				hFin = 0;
				minInicio = 0;
				minFin = 0;
			} else {
				// A "null" or "NA" placeholder reads as 0:00. Any other value must have the form
				// H:MM, or parsing throws.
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
				Date date = new Date(userTimeMillis);
				int hours = date.getHours();
				int minutes = date.getMinutes();
				// The end is exclusive and only the end minutes count; the start minutes are
				// ignored. With 8:45 to 18:30, 8:10 is in hours, 18:29 is in and 18:30 is out.
				// With an end of 24:00 every hour passes, and with a placeholder end of 0:00 no
				// time ever passes.
				enHorario = hInicio <= hours && hours <= hFin && (hours == hFin ? minutes < minFin : hours < hFin);
			}

			// In scheduling mode mostrarHorario is false, so hiding the indicator is the only
			// change made there.
			if (especialidadIzq.agendamientoActivo) {
				image.setVisibility(View.INVISIBLE);
				textViewOffline.setVisibility(View.INVISIBLE);
			}

			// Military format shows the raw strings, including a "24:00" end. The branch below
			// converts to 12-hour form.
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
					int horaInicioRegular = getRegularTimeFromMilitaryTime(hInicio);
					int horaFinRegular = getRegularTimeFromMilitaryTime(hFin);
					// The suffixes use different tests but the same 12 o'clock boundary. An end
					// hour of 24 gets PM.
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
	 * Pads to two digits, so 5 becomes "05" and 30 stays "30".
	 */
	private String getFixedMinutes(int minutes) {
		if (minutes <= 9) {
			return "0" + minutes;
		}
		return "" + minutes;
	}

	private void irAHistoricoVitals(){
		// With dependents allowed, the patient is chosen by the list task for HISTORICO_VITALS.
		// Otherwise the main patient is used directly.
		if (loginInfo.PermitirEscogerDependiente) {
			ListaDependientesAsyncTask dependientesAsyncTask = new ListaDependientesAsyncTask(TipoCita.HISTORICO_VITALS);
			dependientesAsyncTask.execute();
		}else{
			PatientService ptModel = new PatientService();
			ptModel = ptModel.getMainPatient();
			showHistoryVitals(ptModel);
		}
	}

	private void showHistoryVitals(PatientService patientService) {
		ListarHistoricoVitalsAsyncTask listarHistoricoVitalsAsyncTask = new ListarHistoricoVitalsAsyncTask(this);
		listarHistoricoVitalsAsyncTask.execute(patientService.Paciente_Id);
	}

	/**
	 * Reads the unread count from storage on each call, so the badge and the drawer item may each
	 * run their own query.
	 */
	private int getNumberOfNotifications() {
		HelperConfigurationSession helperDB = new HelperConfigurationSession(
				AppGlobal.getAppContext());
		return helperDB.getUnreadNotificacionsNumber(loginInfo.idPaciente);
	}

	private void initializeDrawerOptionsList() {

		dataList = new ArrayList<>();

		// Keys in MenuMap must equal the ListView positions in dataList, so every add below is
		// paired with a put of the same index. Calling this again overwrites keys by position and
		// does not clear higher ones.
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

		// When mediPunto is true, urlVideoDemo must not be null, because isEmpty would throw.
		if(mediPunto && !urlVideoDemo.isEmpty()){
			menuCount ++;
			MenuMap.put(menuCount, "VideoDemo");
			dataList.add(new DrawerItem(getResources().getString(R.string.videoEvento)));
		}

		adapter = new CustomDrawerAdapter(this, R.layout.mc_home_custom_drawer_item, dataList);

	}

	private void initDrawerView() {
		mDrawerList = findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
								long id) {
			SelectItem(position);
		}
	}

	private void initToolbar(String pacientName) {
		toolbar = findViewById(R.id.toolbar);// Attaching the layout to the toolbar object
		toolbar.setTitle(getResources().getString(R.string.home_hello) + " " + pacientName);
		toolbar.setNavigationIcon(R.drawable.menu);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(getResources().getString(R.string.home_hello) + " " + pacientName);

		textViewNotification = (TextView) findViewById(R.id.badge_ham);
		// In mediPunto mode the badge stays hidden, which matches the drawer leaving out
		// Notificaciones.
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

	private void initDrawer() {
		drawer =  findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		drawer.setDrawerListener(mDrawerToggle);
		// syncState runs before the indicator is turned off, so the custom menu icon set next is
		// the one shown.
		mDrawerToggle.syncState();
		mDrawerToggle.setDrawerIndicatorEnabled(false);
		mDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme()));
		// With the drawer indicator off, the toggle no longer handles navigation clicks, so this
		// listener opens and closes the drawer itself.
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
		// Relies on dataList sharing its indexes with MenuMap.
		setTitle(dataList.get(position).getText());
		drawer.closeDrawer(mainDrawer);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// This local drawer hides the field of the same name.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * part2 must occur in intro_message. Otherwise indexOf gives -1 and the span starts at -1.
	 */
	private Spannable spannabletext(String intro_message, String part2) {
		Spannable spannable;
		spannable = Utils.spannabletext(intro_message, intro_message.indexOf(part2),
				intro_message.indexOf(part2) + part2.length(),
				"monserrat-extra-bold", mFontExtraBold, HomeActivity.class);
		return spannable;
	}

	private boolean checkForPermissionsBeforeVC() {
		// Below API 23, permissions are granted at install time. From 23 on, all three must pass
		// before a video conference.
		if (Build.VERSION.SDK_INT >= 23) {
			return (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) && checkPermission(Manifest.permission.CAMERA) && checkPermission(Manifest.permission.RECORD_AUDIO));
		} else {
			return true;
		}
	}

	/**
	 * A ViewStub inflates only once. Afterwards it leaves the hierarchy, so a second call finds
	 * null and throws.
	 */
	private void inflateHomeLayout() {
		ViewStub stub = (ViewStub) findViewById(R.id.main_screen);
		stub.setLayoutResource(R.layout.mc_home_main_screen);
		stub.inflate();
	}

}
