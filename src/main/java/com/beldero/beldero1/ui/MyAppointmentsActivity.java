/*
 * Shows the signed-in patient's scheduled appointments and runs the steps needed to start one as a
 * video consultation. onCreate loads the appointment list in the background for the patient and
 * their dependents, builds the navigation drawer, and registers on the event bus so that a
 * confirmed or used appointment restarts the screen. Starting an appointment goes through
 * ValidacionesCitasPAsyncTask, then optional terms acceptance, extra data capture and payment, and
 * ends in irVideo. irVideo checks permissions and the network before ShowVideoConferenceAsyncTask
 * queues the patient and opens VideoConferenciaActivity. Fields such as citaProgramadaActual,
 * validate and patientServicePending carry state between these steps and onActivityResult, so
 * request codes 2, 3 and 4 must match what processCitaP and showMessagePayment start.
 */
package com.beldero.beldero1.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.CustomDrawerAdapter;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.squareup.otto.Subscribe;
import com.galviren.controls.BusStation;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationTerminos;
import com.galviren.controls.MyAppointmentRowAdapter;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.ListData;
import com.galviren.library.service.classes.PagoCitaProgramada;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class MyAppointmentsActivity extends KioskModeBaseActivity {
  /**
   * Static, so all instances of this activity share one payment helper, and each onCreate replaces
   * it with one bound to the newest instance.
   */
  public static PagosMC pagoMC;
  /**
   * Name of the private SharedPreferences file that onCreate reads for the mediPunto flag, its
   * name and its record type; MY_PREFERENCES holds the same string.
   */
  public static final String MY_PREFERENCES_MEDIPUNTO = "preferencesMedipunto";
  // Objetos para UI.
  public ProgressDialog progress;
  /**
   * progress is created before the login check and is used by the video-conference and terms
   * tasks; progressDialog is used only while the appointment list loads.
   */
  public ProgressDialog progressDialog;
  /**
   * Appointment last handed to ValidacionesCitasPAsyncTask; onActivityResult resumes with irVideo
   * on it after extra data without charge (code 2) or after web payment (code 4).
   */
  CitaProgramada citaProgramadaActual;
  /**
   * Set by irVideo before it starts the video task, because ShowVideoConferenceAsyncTask reads
   * this appointment's specialty and identifier in the background.
   */
  CitaProgramada citaProgramadaEscogida;
  SettingApp settings;
  Toolbar toolbar;
  SharedPreferences sharedPref;
  CharSequence styledText = "";
  Context context = this;
  /**
   * Self reference used to register and unregister on the bus and as the context when
   * DatosAdicionales is launched.
   */
  MyAppointmentsActivity myAppointmentsActivity = this;
  public Context mContext;
  /**
   * Filled by ButterKnife.bind in onCreate; GetScheduledVisitsAsyncTask sets it to the intro text
   * or to the empty-list text.
   */
  @BindView(R.id.mensaje_intro_miscitas)
  TextView mensajeIntroMisCitas;
  // Lista de Citas.
  public static ListView listViewAppointment;
  /**
   * Static list view and adapter, reassigned on every onCreate; the list task places the loaded
   * appointments in the adapter and attaches it to the list.
   */
  public static MyAppointmentRowAdapter adapterAppointment;
  /**
   * Payment details built in processCitaP when Cobrar is true; the insert and update payment tasks
   * in processCitaP, onActivityResult and showMessagePayment receive this object.
   */
  PagoCitaProgramada validate;
  ValidacionesCitasPAsyncTask validacionesCitasPAsyncTask;
  GetScheduledVisitsAsyncTask getScheduledQuotesAsyncTask;
  private ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask;
  /**
   * Holds the same ordered list as listCitasProgramadas after each successful load.
   */
  ArrayList<CitaProgramada> listScheduledQuotesExternal;
  /**
   * Kept as a field so the mobile-data confirmation callback in irVideo can still reach the
   * patient when the user taps continue.
   */
  private PatientService patientToVC;

  /**
   * Sent as calling_activity_id in both intents to TerminosActivity.
   */
  public final static int ACTIVITY_ID = 1015;
  public static final String MY_PREFERENCES = "preferencesMedipunto";
  private DrawerLayout drawer;
  private ListView mDrawerList;
  private RelativeLayout mainDrawer;
  private CustomDrawerAdapter adapter;

  private List<DrawerItem> dataList;
  private TextView textViewNotification;

  private LoginInfo loginInfo;
  private DrawerItem drawerItem;
  /**
   * Read once in onCreate; when true the drawer leaves out the notifications row and the toolbar
   * badge stays hidden.
   */
  private boolean mediPunto; // Si el paciente accede por medipunto se oculta el menu notificaciones
  private String local;
  private String recordtype;
  /**
   * Request code passed to requestPermissions by checkPermissions.
   */
  private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1001;
  /**
   * Set to true only in processCitaP's branch with no charge and no extra data; onPostExecute of
   * the validation task resets it to false first, so a true left from an earlier appointment
   * cannot start a video.
   */
  private Boolean irACita = false;
  private CitaProgramada cfCitaProgramada;
  private ArrayList<CitaProgramada> listCitasProgramadas;
  /**
   * Launching intent saved in onCreate; restartActivity relaunches it after dropping citaResult.
   */
  private Intent intent;
  /**
   * True between onResume and onPause; while it is false, bus messages and failure dialogs are
   * ignored.
   */
  private boolean isActivityActive = true;

  public void onPause() {
    super.onPause();
    isActivityActive = false;
  }

  public void onResume() {
    super.onResume();
    isActivityActive = true;
  }

  /**
   * Unregisters only when loginInfo is set, which matches onCreate registering only after a
   * successful login check.
   */
  public void onDestroy() {
    super.onDestroy();
    isActivityActive = false;
    if (loginInfo != null) {
      BusStation.getBus().unregister(myAppointmentsActivity);
    }
  }

  /**
   * Order matters here. The preferences are read before the drawer is built, ButterKnife.bind runs
   * before findVisitsList so the task can set the intro text, and the toolbar is installed before
   * setActionBar. When validarLoginInfo returns null the activity finishes without binding views
   * or registering on the bus.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    settings = new SettingApp();
    // Tags crash reports with the last user stored in the app settings.
    FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());
    LogManager.Logger.sendLogScreen("MyAppointmentsActivity");

    // Storage, camera and audio permissions are requested up front; irVideo checks them again
    // before any call.
    if (Build.VERSION.SDK_INT >= 23) {
      checkPermissions();
    }

    intent = getIntent();
    mContext = getApplicationContext();
    progress = new ProgressDialog(this);
    sharedPref = getSharedPreferences(MY_PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
    mediPunto = sharedPref.getBoolean("esMedipunto", false);
    local = sharedPref.getString("nombreMedipunto", "");
    recordtype = sharedPref.getString("recordTypeMedipunto", "");
    // Display the fragment as the main content.
    setContentView(R.layout.mc_mis_citas_activity_nav);
    // The base activity supplies the current login; everything below depends on it being non-null.
    loginInfo = super.validarLoginInfo();
    if (loginInfo == null) {
      finish();
    } else {
      //Bind de variables
      ButterKnife.bind(this);

      //Creación de progress spinner
      progressDialog = new ProgressDialog(this);

      toolbar = findViewById(R.id.toolbar);
      if (toolbar != null) {
        setSupportActionBar(toolbar);
      }
      // The empty title keeps the title hidden while the home button shows the menu icon.
      setActionBar("", true);

      //adapter que se va a utilizar en la lista de citas
      adapterAppointment = new MyAppointmentRowAdapter(this, R.layout.appointment_row_adapter);
      listViewAppointment = findViewById(R.id.listAppointments);
      // Starts the background load; the task's constructor shows progressDialog, so progressDialog
      // must be created before this call.
      findVisitsList();

      // initializeDrawerOptionsList must run before initDrawerView, because it creates the adapter
      // that initDrawerView attaches to the drawer list.
      initializeDrawerOptionsList();
      initDrawerView();
      initToolbar(loginInfo.nombre);
      // initDrawer needs the toolbar that initToolbar installed as the support action bar.
      initDrawer();
      changeStatusBarColor();

      pagoMC = new PagosMC(this);

      //se verifica mostrar o no el icono para el soporte via chat
      if (loginInfo.InAppSupportActivo != null) {
        // InAppSupportActivo is a Boolean, and the outer null check avoids unboxing null; a
        // missing or false value leaves the support button as the layout defines it.
        if (loginInfo.InAppSupportActivo) {
          ImageView button = findViewById(R.id.btn_support);
          button.setVisibility(View.VISIBLE);
        }
      }

      //se agrega registro en la Bus para recibir eventos de citas confirmadas o usadas.
      BusStation.getBus().register(myAppointmentsActivity);

      //se obtiene bundle que llega desde TerminosActivity
      //para procesar cita escogida.
      Bundle extras = getIntent().getExtras();
      // An intent with no extras, or with extras but no citaResult, only shows the list; with
      // citaResult, the flow that was paused for the terms screen continues in processCitaP.
      if (extras != null) {
        if (extras.containsKey("citaResult")) {
          ValidacionesCitaResult validacionesCitaResult = (ValidacionesCitaResult) extras.getSerializable("citaResult");
          processCitaP(validacionesCitaResult);
        }
      }
    }
  }

  //Busca las citas(Programadas)
  public void findVisitsList() {
    // A new task is built on each call, because an AsyncTask instance can execute only once; its
    // constructor shows the wait dialog on the calling thread.
    getScheduledQuotesAsyncTask = new GetScheduledVisitsAsyncTask();
    getScheduledQuotesAsyncTask.execute();
  }

  //Revisa si hay permiso
  private boolean checkPermission(String permission) {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
  }

  //Vefica permisos del uso de la cámara o almacenamiento
  private void checkPermissions() {
    // When any of the three checked permissions is missing, all four listed permissions are
    // requested at once under ASK_MULTIPLE_PERMISSION_REQUEST_CODE.
    if (!(checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
        checkPermission(Manifest.permission.CAMERA) &&
        checkPermission(Manifest.permission.RECORD_AUDIO))) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        requestPermissions(PERMISSIONS, ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
      }
    }
  }

  /**
   * Tests the same three permissions as checkPermissions; when this returns false, irVideo only
   * requests them, so the user must start the appointment again after granting.
   */
  private boolean checkForPermissionsBeforeVC() {
    if (Build.VERSION.SDK_INT >= 23) {
      return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
          checkPermission(Manifest.permission.CAMERA) &&
          checkPermission(Manifest.permission.RECORD_AUDIO);
    } else {
      // For OS < 23, we can assume they are
      return true;
    }
  }

  /**
   * finish runs before startActivity so that this instance leaves and a fresh one reloads the
   * list; removing citaResult from the saved intent stops the new onCreate from calling
   * processCitaP again.
   */
  private void restartActivity() {
    finish();
    intent.removeExtra("citaResult");
    startActivity(intent);
  }

  //Método que permite iniciar la Activity para el soporte Contact Center.
  @OnClick(R.id.btn_support)
  public void CallSupportWindow() {
    Intent soporteIntent = new Intent(this.getApplicationContext(), SoporteActivity.class);
    startActivity(soporteIntent);
  }

  //Reinicia la pantalla cuando una cita se confirma o se usa.
  @SuppressWarnings("unused")
  @Subscribe
  public void receivedBus(String message) {
    // The restart is wrapped in runOnUiThread so it runs on the UI thread whatever thread posted
    // the event; strings other than the two handled cases do nothing.
    if (isActivityActive) {
      switch (message) {
        case "cita_confirmada": {
          runOnUiThread(new Runnable() {
            public void run() {
              restartActivity();
            }
          });
          break;
        }

        case "cita_usada": {
          runOnUiThread(new Runnable() {
            public void run() {
              restartActivity();
            }
          });
          break;
        }
      }
    }
  }

  /**
   * Maps a drawer row position to an action key; initializeDrawerOptionsList fills it in the same
   * order as the rows in dataList, so one position indexes both.
   */
  public HashMap<Integer, String> MenuMap = new HashMap<Integer, String>();

  /**
   * Keys without a case, such as MisCitas, only highlight the row, set the title and close the
   * drawer. A position missing from MenuMap gives a null key, and switching on a null String
   * throws NullPointerException.
   */
  public void SelectItem(int possition) {
    Bundle overViewBundle = new Bundle();
    switch (MenuMap.get(possition)) {
      case "Home":
        irAHome(false);
        break;
      case "HistoricoVitals":
        irAHome(true);
        break;
      case "CerrarSesion":
        cerrarSesion();
        break;
      case "Notificaciones":
        goInbox();
        break;
      case "Terminos":
        irATerminos();
        break;
      default:
        break;
    }
    mDrawerList.setItemChecked(possition, true);
    // Highlight de menu
    mDrawerList.setItemChecked(possition, true);
    // The title comes from dataList at the same position, which relies on MenuMap and dataList
    // staying in step.
    setTitle(dataList.get(possition).getText());
    // Close drawer
    drawer.closeDrawer(mainDrawer);
  }

  /**
   * Asks for confirmation first; on yes it starts the login screen, finishes this one and then
   * clears the stored login through LoginInfoApp.NulificarLoginInfo. On no, nothing happens.
   */
  public void cerrarSesion() {
    DialogInformation informacion = new DialogInformation().newInstance();
    informacion.setTitulo(getString(R.string.labelaviso));
    informacion.setContent(getString(R.string.logout_question));
    informacion.setCancelOkButtons();
    informacion.setTextCancelButton(getString(R.string.no));
    informacion.setTextOkButton(getString(R.string.si));
    informacion.show(getFragmentManager(), "info");
    informacion.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
      @Override
      public void setDialogOnClickListener(boolean acepto) {
        if (acepto) {
          Intent loginIntent = new Intent(MyAppointmentsActivity.this, LoginPacienteActivity.class);
          MyAppointmentsActivity.this.startActivity(loginIntent);
          MyAppointmentsActivity.this.finish();
          LoginInfoApp.NulificarLoginInfo();
        }
      }
    });
  }

  /**
   * Like the other drawer destinations, it finishes this screen after starting the new one.
   */
  private void goInbox() {
    Intent NtfInbox = new Intent(this, NotificacionPushActivity.class);
    startActivity(NtfInbox);
    finish();
  }

  /**
   * When verVitals is true, the goToVitalsHistory extra is added before HomeActivity starts.
   */
  public void irAHome(Boolean verVitals) {
    Intent Inicio = new Intent(this, HomeActivity.class);
    if (verVitals) {
      Inicio.putExtra("goToVitalsHistory", true);
    }
    startActivity(Inicio);
    finish();
  }

  /**
   * Starts a fresh instance of this screen and finishes the current one, which reloads the list.
   */
  public void irACitas() {
    Intent Inicio = new Intent(this, MyAppointmentsActivity.class);
    startActivity(Inicio);
    finish();
  }

  //método usado para mostrar los terminos de uso sin botones de aceptación.
  public void irATerminos() {
    // ocultarBotones true opens the terms screen for reading only, with no accept or refuse
    // buttons.
    Intent terminos = new Intent(this, TerminosActivity.class);
    terminos.putExtra("ocultarBotones", true);
    terminos.putExtra("calling_activity_id",ACTIVITY_ID);
    startActivity(terminos);
    finish();
  }

  //método usado para ir a expresar conformidad o no con los terminos
  //por parte del paciente antes de iniciar una cita programada.
  public void irATerminosCP(ValidacionesCitaResult validacionesCitaResult) {
    // Carries the validation result so that, when this screen is opened again with citaResult,
    // onCreate resumes with processCitaP; goToMisCitas is sent with it.
    Intent terminos = new Intent(this, TerminosActivity.class);
    terminos.putExtra("ocultarBotones", false);
    terminos.putExtra("goToMisCitas", true);
    terminos.putExtra("citaResult", validacionesCitaResult);
    terminos.putExtra("calling_activity_id",ACTIVITY_ID);
    startActivity(terminos);
    finish();
  }

  // Establece el color de la barra de notificaciones de android
  private void changeStatusBarColor() {
    Window window = this.getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // setStatusBarColor exists only from API 21, so older devices keep their default bar color.
    if (Build.VERSION.SDK_INT >= 21) {
      window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_status_bar_color));
    }
  }

  //inicializa Drawer component para recibir acciones de usuario en el componente.
  private void initDrawerView() {
    // Attaches the adapter built in initializeDrawerOptionsList; a row tap goes to SelectItem
    // through DrawerItemClickListener.
    mDrawerList = findViewById(R.id.left_drawer);
    mDrawerList.setAdapter(adapter);
    mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
  }

  /**
   * Reads loginInfo again and finishes when it is missing; otherwise it fills dataList and MenuMap
   * in step and creates the drawer adapter last.
   */
  private void initializeDrawerOptionsList() {
    loginInfo = super.validarLoginInfo();
    if (loginInfo == null) {
      finish();
    } else {
      // MenuCnt starts at 0 when the first row is Home or MisCitas, and otherwise at -1 so the
      // first increment lands on 0. Example: SuprimirHome false, AccesoMisCitas true, mediPunto
      // false and AccesoVITALS true give 0 Home, 1 MisCitas, 2 Notificaciones, 3 HistoricoVitals,
      // 4 Terminos, 5 CerrarSesion. SuprimirHome true, AccesoMisCitas false and mediPunto true
      // give -1, then 0 Terminos, 1 CerrarSesion.
      Integer MenuCnt = (loginInfo.SuprimirHome == false || loginInfo.AccesoMisCitas == true) ? 0 : -1;
      //Add Drawer Options

      // Drawer Item array
      dataList = new ArrayList<>();
      if (loginInfo.SuprimirHome == false) {
        MenuMap.put(MenuCnt, "Home");
        dataList.add(new DrawerItem(this.getResources().getString(R.string.drawer_home)));
      }
      if (loginInfo.AccesoMisCitas == true) {
        // MenuCnt only needs to move past the Home row; without Home, MisCitas keeps position 0.
        if (loginInfo.SuprimirHome == false) {
          MenuCnt++;
        }
        MenuMap.put(MenuCnt, "MisCitas");
        dataList.add(new DrawerItem(this.getResources().getString(R.string.drawer_my_appointments))); //mis citas
      }
      if (!mediPunto) {
        // Add Drawer Item
        MenuCnt++;
        MenuMap.put(MenuCnt, "Notificaciones");
        drawerItem = new DrawerItem(this.getResources().getString(R.string.drawer_notifications));
      /*Set the notification number*/
        int unreadNotifications = getNumberOfNotifications();
        if (unreadNotifications > 0) {
          drawerItem.setNumberOfNotifications(unreadNotifications);
        }
        dataList.add(drawerItem);
      }
      // The vitals history row needs both vitals access and an unsuppressed home, because its
      // action opens HomeActivity.
      if ((loginInfo.AccesoVITALS == true) && (loginInfo.SuprimirHome == false)) {
        MenuCnt++;
        MenuMap.put(MenuCnt, "HistoricoVitals");
        dataList.add(new DrawerItem(this.getResources().getString(R.string.drawer_history_vitals)));
      }

      // Terms of use and log off are added for every login and are always the last two rows.
      MenuCnt++;
      MenuMap.put(MenuCnt, "Terminos");
      dataList.add(new DrawerItem(this.getResources().getString(R.string.drawer_terms_of_use)));

      MenuCnt++;
      MenuMap.put(MenuCnt, "CerrarSesion");
      dataList.add(new DrawerItem(this.getResources().getString(R.string.drawer_log_off)));

      //Set the adapter for the list view
      adapter = new CustomDrawerAdapter(this, R.layout.mc_home_custom_drawer_item, dataList);
    }
  }

  /*Get the number of unread notifications for the user*/
  private int getNumberOfNotifications() {
    // Counts unread notifications stored for the current idPaciente through the session helper,
    // using the application context.
    HelperConfigurationSession helperConfigurationSession = new HelperConfigurationSession(AppGlobal.getAppContext());
    int notifications = helperConfigurationSession.getUnreadNotificacionsNumber(loginInfo.idPaciente);
    return notifications;
  }

  //Método que se encarga de establecer el titulo del Toolbar.
  private void initToolbar(String pacientName) {
    // The title is blanked, and the badge_ham view shows the unread count; when the count is zero
    // or mediPunto is set, the badge becomes INVISIBLE, which keeps its layout space.
    toolbar.setTitle("");
    toolbar.setNavigationIcon(R.drawable.menu);
    setSupportActionBar(toolbar);
    textViewNotification = findViewById(R.id.badge_ham);
    if (!mediPunto) {
      int unreadNotifications = getNumberOfNotifications();
      if (unreadNotifications > 0) {
        textViewNotification.setText(unreadNotifications + "");
      } else {
        textViewNotification.setVisibility(View.INVISIBLE);
      }
    } else {
      textViewNotification.setVisibility(View.INVISIBLE);
    }
    // Safe to dereference right after setSupportActionBar above; elevation 0 removes the shadow
    // under the toolbar.
    getSupportActionBar().setElevation(0);
  }

  //Asigna objeto drawer al Toolbar.
  private void initDrawer() {
    // The toggle's own indicator is turned off and replaced by the menu drawable, so the
    // navigation click listener below opens or closes the START drawer itself.
    drawer = findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
        this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    toggle.syncState();
    toggle.setDrawerIndicatorEnabled(false);
    toggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme()));
    toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (drawer.isDrawerVisible(GravityCompat.START)) {
          drawer.closeDrawer(GravityCompat.START);
        } else {
          drawer.openDrawer(GravityCompat.START);
        }
      }
    });
    // Kept for SelectItem, which closes this view after each drawer selection.
    mainDrawer = findViewById(R.id.main_drawer);
  }

  //método que permite llamar a la asyncTask (ShowVideoConferenceAsyncTask).
  public void irVideo(CitaProgramada cp) {
    // Checks run in this order: a missing patient id shows the cannot-start dialog; missing
    // permissions are requested and the call stops; no connected network shows the no-internet
    // dialog; Wi-Fi starts at once; mobile data with AccesoVCsinWifi asks for confirmation first;
    // any other case shows the Wi-Fi-only dialog.
    if (cp != null && cp.patientID != null && !cp.patientID.isEmpty()) {
      ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      // Must be set before showVideoConference, because the task reads this field off the UI
      // thread.
      citaProgramadaEscogida = cp;
      //get the service information
      patientToVC = new PatientService();
      patientToVC.Paciente_Id = cp.patientID;
      patientToVC.Nombre_Completo = cp.patientName;
      String especialidad = cp.Especialidad;
      EspecialidadApp especialidadApp = EspecialidadApp.getInstance();
      // Sets the specialty from loginInfo's configuration for this appointment; the video task
      // sets it again before queuing.
      especialidadApp.setEspecialidad(loginInfo.getCurrentSpecialty(especialidad));
      if (checkForPermissionsBeforeVC()) {
        if ((connectivityManager.getActiveNetworkInfo() != null)
                && (connectivityManager.getActiveNetworkInfo().isConnected())) {
          if (Connection.networkConnectionType(connectivityManager) ==
                  Connection.ConnectivityType.WIFI) {
            showVideoConference(patientToVC);
          } else {
            // Mobile data is accepted only when the login allows calls without Wi-Fi; other
            // connection types fall through to the Wi-Fi-only message.
            if ((loginInfo.AccesoVCsinWifi == true) &&
                    Connection.networkConnectionType(connectivityManager) ==
                            Connection.ConnectivityType.MOBILE) {
              DialogInformation informacion = new DialogInformation().newInstance();
              informacion.setContent(getString(R.string.AccesoVCsinWifi));
              informacion.setTitulo(getString(R.string.labelaviso));
              informacion.setCancelOkButtons();
              informacion.setTextOkButton(getString(R.string.continuar).toUpperCase());
              informacion.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                @Override
                public void setDialogOnClickListener(boolean acepto) {
                  if (acepto) {
                    // Reads the patientToVC field when the button is tapped, so the patient
                    // prepared in this irVideo call is the one sent.
                    showVideoConference(patientToVC);
                  }
                }
              });
              informacion.show(getFragmentManager(), "info");
            } else {
              DialogInformation informacion = new DialogInformation().newInstance();
              informacion.setTitulo(getString(R.string.labelaviso));
              informacion.setContent(getString(R.string.soloWiFi));
              informacion.show(getFragmentManager(), "info");
            }
          }
        } else {
          DialogInformation informacion = new DialogInformation().newInstance();
          informacion.setTitulo(getString(R.string.labelaviso));
          informacion.setContent(getString(R.string.msgNoInternet));
          informacion.show(getFragmentManager(), "info");
        }
      } else {
        // Only triggers the permission request; the call is not started, even after the user
        // grants.
        checkPermissions();
      }
    } else {// La cita no tiene paciente asociado y no se puede iniciar.
      DialogInformation informacion = new DialogInformation().newInstance();
      informacion.setTitulo(getString(R.string.labelaviso));
      informacion.setContent(getString(R.string.cita_programada_no_se_puede_iniciar));
      informacion.show(getFragmentManager(), "info");
    }
  }

  //método que llama a la AsyncTask(ShowVideoConferenceAsyncTask) que se encarga de procesar la cita escogida.
  public void showVideoConference(PatientService pacienteACita) {
    // An unfinished earlier task is cancelled; a cancelled AsyncTask does not run onPostExecute,
    // so only the newest request can open the call screen.
    if (showVideoConferenceAsyncTask != null && showVideoConferenceAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
      showVideoConferenceAsyncTask.cancel(true);
    }
    showVideoConferenceAsyncTask = new ShowVideoConferenceAsyncTask(pacienteACita);
    showVideoConferenceAsyncTask.execute();
  }
  // Prepara el objeto actionbar
  public void setActionBar(String TituloActivity, Boolean open) {
    // The title is shown only when TituloActivity is non-empty, but the title text is set empty
    // either way.
    ActionBar actionbar = getSupportActionBar();
    if (actionbar != null) {
      actionbar.setHomeAsUpIndicator(R.drawable.menu);
      actionbar.setDisplayHomeAsUpEnabled(open);
      actionbar.setHomeButtonEnabled(open);
      actionbar.setDisplayShowTitleEnabled(TituloActivity.length() > 0);
      actionbar.setTitle("");
    }
  }

  //Verifica si la cita es para el dia actual
  private boolean isScheduleForToday(CitaProgramada cp) {
    // Formats today as dd/MM/yyyy and parses it back to get midnight today in the device zone,
    // then returns true when the appointment time is after that midnight. Example: an appointment
    // at 09:00 today or on any later day gives true; one yesterday gives false; a parse failure
    // also gives false.
    Date fechaActual;
    Date fechaCita;
    try {
      SimpleDateFormat formatoActual = new SimpleDateFormat("dd/MM/yyyy");
      String dateString = formatoActual.format(new Date());
      fechaActual = formatoActual.parse(dateString);
      // Parsed in the device's default time zone, unlike formatNotificationCPMessage, which parses
      // the same pattern as UTC.
      fechaCita = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS").parse(cp.fechaYHoraC);
      String fechaFormateada = formatoActual.format(fechaCita);
      if (fechaActual.compareTo(fechaCita) < 0) {
        System.out.println("date2 is equal to my date1");

        return true;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return false;
  }

  /*
Formateando el Mensaje de confirmación de la Cita Programada
Reemplazando la variables $Y por el nombre del paciente
          $Z por la Especialidad (primer palabra)
          $W por la Especialidad (segunda palabra, si la hay)
*/
  private String formatNotificationCPMessage(CitaProgramada cp) {
    // $X gets the time, $Y the first word of patientName, $Z the first word of the specialty and
    // $W its last word, because the loop keeps overwriting parte2. Example: Medicina General
    // Adulto gives Medicina and Adulto, and a one-word specialty leaves $W empty. The time is
    // parsed as UTC and formatted in the device zone, as HH:mm or as hh:mm a when
    // MostrarHoraMilitar is false. If parsing fails, the text stays empty and the method returns
    // an empty string.
    String msgOriginal = getResources().getString(R.string.myAppointments_notification_text);
    String msgConfirmacionCP;
    String Especialidad = cp.Especialidad;
    String[] partesEspecialidadNombre = Especialidad.split(" ");
    String parte1;
    String parte2 = "";
    parte1 = partesEspecialidadNombre[0];
    for (int w = 1; w < partesEspecialidadNombre.length; w++) {
      parte2 = partesEspecialidadNombre[w];
    }
    boolean mostrarHoraMilitar = loginInfo.MostrarHoraMilitar;
    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS");
    simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
    Date fechaHoraCP;
    String fechaCitaProgramada = "";
    try {
      fechaHoraCP = simpleDate.parse(cp.fechaYHoraC);
      if (mostrarHoraMilitar) {
        SimpleDateFormat sdfHoraMilitar = new SimpleDateFormat("HH:mm");
        fechaCitaProgramada = msgOriginal.replace("$X", sdfHoraMilitar.format(fechaHoraCP));
      } else {
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
        fechaCitaProgramada = msgOriginal.replace("$X", formatter.format(fechaHoraCP));
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    msgConfirmacionCP = fechaCitaProgramada.replace("$Y", cp.patientName.split(" ")[0]).replace("$Z", parte1).replace("$W", parte2);

    return msgConfirmacionCP;
  }

  //Ordena las citas programadas de la siguiente manera:
  //- Las citas confirmadas que se muestran de primero.
  //- Las demás citas programadas después, en su orden original.
  private ArrayList<CitaProgramada> orderScheduledQuotes(ArrayList<CitaProgramada> listCP) {
    // A stable two-bucket split: [A pending, B Confirmada, C pending, D Confirmada] becomes [B, D,
    // A, C]. statusC must be non-null, since equals is called on it.
    ArrayList<CitaProgramada> listaNoConfirmadas = new ArrayList<>();
    ArrayList<CitaProgramada> listaConfirmadas = new ArrayList<>();
    for (CitaProgramada cp : listCP) {
      if (cp.statusC.equals("Confirmada")) {
        listaConfirmadas.add(cp);
      } else {
        listaNoConfirmadas.add(cp);
      }
    }
    listaConfirmadas.addAll(listaNoConfirmadas);
    return listaConfirmadas;
  }

  // Permite realizar primero la actualización del pago de la cita programada y despues proceder con el
  // proceso de cobro.
  public void showMessagePayment(String mensaje, final String monto, final String moneda, final String producto) {
    // Any method other than Browser App starts the background payment update and then begins the
    // in-app charge at once, without waiting for the update. Browser App opens WebViewPagoActivity
    // with request code 4, and onActivityResult continues to irVideo on success.
    if (!loginInfo.nombreMetodoPago.equals("Browser App")) {
      PagosMC.InsertaActualizaPagoMisCitas pagoCitaProgramada = new PagosMC.InsertaActualizaPagoMisCitas(this, PagosMC.PagoServicio.ACTUALIZAR, validate);
      pagoCitaProgramada.activity = this;
      // Arguments are the update process label, the amount and the currency, followed by four
      // empty strings.
      pagoCitaProgramada.execute(new String[] {getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", ""});
      pagoMC.setArticuloACobrar(monto, moneda, producto);
      pagoMC.Cobrar();
      String screen = "PayPal";
      LogManager.Logger.sendLogScreen(screen);
      String category = "VideoConferencia";
      String action = "Pago";
      String label = "Acepto";
      LogManager.Logger.sendLogEvent(category, action, label);
    } else {
      // The prepayment page address is built from loginInfo's payment domain, payment id and
      // service id, with FromApp=TRUE.
      String serviceUrl = (new StringBuilder()).append("https://").append(loginInfo.dominioPago).toString();
      String serviceId = loginInfo.idServicio;
      String paymentUrl = serviceUrl + "/Modulos/Pagos/PrePago?Idpago=" + loginInfo.idPagoServicio + "&Idsrv=" + serviceId + "&FromApp=TRUE";
      Intent intentToWebViewPagoActivity = new Intent(this.getApplicationContext(), WebViewPagoActivity.class);
      Bundle bundle = new Bundle();
      bundle.putString("URLPago", paymentUrl);
      intentToWebViewPagoActivity.putExtras(bundle);
      startActivityForResult(intentToWebViewPagoActivity, 4);
    }
  }

  /**
   * Patient waiting for the charge after extra data is captured; processCitaP sets it before
   * starting request code 3, and onActivityResult passes it to pagoMC.
   */
  private PatientService patientServicePending = new PatientService();

  // Método que se encarga de ejecutar la asynctask que utiliza los servicios
  // web para validar si la cita programada puede ser iniciada o no.
  public void validarCitaP(CitaProgramada cp) {
    // The task's constructor records cp as citaProgramadaActual, which the code 2 and code 4
    // results later resume with.
    validacionesCitasPAsyncTask = new ValidacionesCitasPAsyncTask(cp, MyAppointmentsActivity.this);
    validacionesCitasPAsyncTask.execute();
  }

  //Método que se ejecuta despues de que termina el pago o el webview.
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only resultCode 1 continues the flow; any other result, including a cancelled screen, stops
    // it with no message.
    switch (requestCode) {
      case 2://caso datos adicionales sin cobro
        if (resultCode == 1) { // Valida si la operación fue exitosa.
          irVideo(citaProgramadaActual);
        }
        break;
      case 3: // Caso datos adicionales con cobro de la cita programada.
        if (resultCode == 1) { // Valida si la operación fue exitosa.
          // The patient must be set on pagoMC before the insert task runs, because it is the one
          // charged and then connected.
          pagoMC.setPacienteACita(patientServicePending);
          PagosMC.InsertaActualizaPagoMisCitas pagoCitaProgramada = new PagosMC.InsertaActualizaPagoMisCitas(this.getApplicationContext(), PagosMC.PagoServicio.INSERTAR, validate);
          pagoCitaProgramada.showWithActivity = true;
          pagoCitaProgramada.activity = this;
          pagoCitaProgramada.execute(new String[] {""});
        }
        break;
      case 4: // Caso pago por WebView...
        if (resultCode == 1) {
          irVideo(citaProgramadaActual);
        }
    }
  }

  //método que selecciona el tipo de proceso dependiendo valores en citaProgramada.
  private void processCitaP(ValidacionesCitaResult validacionesCitaResult) {
    // There are three outcomes. If extra data is needed, DatosAdicionales starts with code 3 when
    // charging and code 2 otherwise. If there is a charge but no extra data, the payment insert
    // task runs. With neither, irVideo runs right away through irACita. validate is built first
    // because both charging paths read it.
    if (validacionesCitaResult.Cobrar) {
      validate = new PagoCitaProgramada();
      validate.setMoneda(validacionesCitaResult.Moneda);
      validate.setMonedaOriginal(validacionesCitaResult.MonedaOriginal);
      validate.setMontoOriginal(validacionesCitaResult.MontoOriginal);
      validate.setMonto(String.valueOf(validacionesCitaResult.Monto));
      validate.setTasa(validacionesCitaResult.Tasa);
      validate.setProducto(validacionesCitaResult.Producto);
      validate.setIdCita(validacionesCitaResult.IdCitaProgramada);
      validate.setEspecialidad(validacionesCitaResult.Especialidad);
    }

    if (validacionesCitaResult.CompletarDatosCita) {//se determina si se deben completar datos adicionales.
      // idDependent and dependent both receive idPacienteCitaP.
      Intent data = new Intent(this.myAppointmentsActivity, DatosAdicionales.class);//activity
      data.putExtra("isDependent", validacionesCitaResult.isDependent);
      data.putExtra("idDependent", validacionesCitaResult.idPacienteCitaP);
      data.putExtra("dependent", validacionesCitaResult.idPacienteCitaP);

      // La siguiente variable se asigna dependiendo del resultado obtenido de la base de datos, para definir si el
      // paciente pueda o no actualizar sus datos adicionales desde la captura de información que se activa al iniciar alguna cita programada.
      data.putExtra("EvitarCambiosDatosAdicionales", validacionesCitaResult.EvitarCambiosDatosAdicionales);
      // Stored now because onActivityResult for code 3 needs this patient after DatosAdicionales
      // returns.
      this.patientServicePending = validacionesCitaResult.patientService;

      startActivityForResult(data, validacionesCitaResult.Cobrar ? 3 : 2);
    } else {
      if (validacionesCitaResult.Cobrar) {//se cobra o no.(paypal o se le indica a la plataforma).

        pagoMC.setPacienteACita(validacionesCitaResult.patientService);
        PagosMC.InsertaActualizaPagoMisCitas pagoCitaProgramada = new PagosMC.InsertaActualizaPagoMisCitas(this.getApplicationContext(), PagosMC.PagoServicio.INSERTAR, validate);
        pagoCitaProgramada.showWithActivity = true;
        pagoCitaProgramada.activity = this;
        pagoCitaProgramada.execute(new String[] {""});
      } else {// se procede a iniciar el VC.
        irACita = true;
      }
    }

    // irACita can be true here only when the no-charge branch above ran in this call, since the
    // validation task resets it before calling processCitaP and a fresh activity starts with
    // false.
    if (irACita) {// se llama a la asnyc task que prepara la cola de ingreso.
      irVideo(validacionesCitaResult.citaProgramada);
    }
  }

  /**
   * Loads the dependents, builds a quoted id list of the patient and the chosen dependents,
   * queries their scheduled appointments with the service id, and shows the result
   * confirmed-first.
   */
  public class GetScheduledVisitsAsyncTask extends AsyncTask<Void, Void, Void> {
    ResultData<ArrayList<PatientService>> resultData;

    ArrayList<PatientService> listaDependientes;

    public GetScheduledVisitsAsyncTask() {
      // Runs on the caller's thread, so the wait dialog is visible before the background work
      // begins.
      progressDialog.setMessage(getString(R.string.espere));
      progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
      resultData = ListData.PatientData.getDependents();
      listaDependientes = resultData.getData();
      String idPacienteActual = loginInfo.idPaciente;
      List<String> listaIdPaciene = new ArrayList<String>();
      listaIdPaciene.add((new StringBuilder()).append("'").append(idPacienteActual).append("'").toString());
      if (null != listaDependientes) {
        // Index 0 is always skipped, and when PermitirRegistrarOtroDependiente is set the last
        // entry is skipped too. Example: 4 entries with the flag set give size 3, so only indices
        // 1 and 2 are added.
        int size = loginInfo.PermitirRegistrarOtroDependiente ? listaDependientes.size() - 1 : listaDependientes.size();
        for (int index = 1; index < size; index++) {
          // Se usan solo los primeros 15 caracteres del id del dependiente
          String idDependiente = listaDependientes.get(index).Paciente_Id.toString().substring(0, 15);
          if (!idDependiente.equals("null")) {
            listaIdPaciene.add((new StringBuilder()).append("'").append(idDependiente).append("'").toString());
          }
        }
      }

      // List.toString gives ['P1', 'D1'], and cutting the brackets leaves 'P1', 'D1'; with no
      // dependents it is just 'P1'.
      String recordIds = listaIdPaciene.toString().substring(1, listaIdPaciene.toString().length() - 1);
      if (null != recordIds) {
        listCitasProgramadas = SalesForceService.Query.getScheduledQuotes(recordIds, loginInfo.idServicio).getData();
      }
      if (null != listCitasProgramadas) {
        // Confirmed appointments first; listScheduledQuotesExternal gets the same ordered list.
        listCitasProgramadas = orderScheduledQuotes(listCitasProgramadas);
        listScheduledQuotesExternal = listCitasProgramadas;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void empty) {
      // A null result becomes an empty list so the adapter always receives a list and the empty
      // message is shown.
      adapterAppointment.setCitasP(listCitasProgramadas != null ? listCitasProgramadas : new ArrayList<CitaProgramada>());
      listViewAppointment.setAdapter(adapterAppointment);
      if (listCitasProgramadas != null && !listCitasProgramadas.isEmpty()) {
        mensajeIntroMisCitas.setText(R.string.MisCitasIntro);
      } else {
        mensajeIntroMisCitas.setText(R.string.MisCitasEmpty);
      }
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    }
  }

  /**
   * Asks the backend to place the patient in the waiting queue for the chosen appointment. On
   * success it opens VideoConferenciaActivity with the session, token and wait data and finishes
   * this screen; on failure it shows the returned message.
   */
  public class ShowVideoConferenceAsyncTask extends AsyncTask<Void, Void, Void> {

    PatientService pacienteACita;
    ResultData<ingresaraColaResult> resultado;
    String especialidad;

    public ShowVideoConferenceAsyncTask(PatientService pacienteCita) {
      this.pacienteACita = pacienteCita;
    }

    @Override
    protected void onPreExecute() {
      progress.setMessage(getString(R.string.espere));
      if (progress != null) {
        progress.show();
      }
    }

    @Override
    protected Void doInBackground(Void... voids) {

      try {
        // Reads citaProgramadaEscogida, which irVideo set before starting this task.
        especialidad = citaProgramadaEscogida.Especialidad;
        EspecialidadApp especialidadApp = EspecialidadApp.getInstance();
        especialidadApp.setEspecialidad(loginInfo.getCurrentSpecialty(especialidad));
        // Preferences are read again here; outside mediPunto, the name and record type are sent as
        // empty strings.
        boolean fromMedipunto = sharedPref.getBoolean("esMedipunto", false);
        String idOpcionesFilaEspera = citaProgramadaEscogida.IdentificadorCita;
        String nombreMedipunto = !fromMedipunto ? "" : sharedPref.getString("nombreMedipunto", "");
        String recordTypeMedipunto = !fromMedipunto ? "" : sharedPref.getString("recordTypeMedipunto", "");
        resultado = VCHISuite.CitaSuite.ingresaraCola(pacienteACita.Paciente_Id,
                fromMedipunto, especialidad, idOpcionesFilaEspera, nombreMedipunto, recordTypeMedipunto);
      } catch (Exception ex) {
        // Any exception becomes a failed result carrying the generic error message, so
        // onPostExecute shows that message instead of crashing on a missing result.
        LogManager.Logger.logError("Registro", ex);
        if (resultado == null) {
          resultado = new ResultData<ingresaraColaResult>();
        }
        resultado.status = "failed";
        resultado.message = getString(R.string.mensaje_error);
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
      // The progress dialog is closed unless the screen is destroyed.
      if (!isDestroyed() && progress != null && progress.isShowing()) {
        // Skipped once the activity is destroyed, so the dialog is not touched on a dead window.
        progress.dismiss();
        progress.hide();
      }
      if (resultado.isOk()) {
        ingresaraColaResult result = resultado.getData();
        Gson gson = new Gson();
        // The patient is sent as Gson JSON in a string extra rather than as a Parcelable.
        String jsonPacienteACita = gson.toJson(pacienteACita);
        Intent videoConferenciaIntent = new Intent(MyAppointmentsActivity.this, VideoConferenciaActivity.class);
        videoConferenciaIntent.putExtra("paciente", jsonPacienteACita);
        videoConferenciaIntent.putExtra("sessionId", result.SessionId);
        videoConferenciaIntent.putExtra("tokenId", result.Token);
        videoConferenciaIntent.putExtra("IdFilaPaciente", result.idFilaPacientes);
        videoConferenciaIntent.putExtra("minutesWait", result.Minutos);
        videoConferenciaIntent.putExtra("messageTimeKey", result.TiempoEspera);
        videoConferenciaIntent.putExtra("openTracking", result.AbrirSeguimiento);
        videoConferenciaIntent.putExtra("especialidad", especialidad);
        // The waiting-video setting is looked up by specialty name in loginInfo.
        String isEspecialidadConfiguracion = loginInfo.getVideoEsperaByName(especialidad);
        videoConferenciaIntent.putExtra("videoEspera", isEspecialidadConfiguracion);
        videoConferenciaIntent.putExtra("esCitaProgramada", true);
        startActivity(videoConferenciaIntent);
        // Finishing removes this screen, so returning from the call does not come back to this
        // list instance.
        finish();
      } else {
        // Failure dialogs appear only while the screen is in the foreground; otherwise the error
        // is dropped.
        if (isActivityActive) {
          DialogInformation informacion = new DialogInformation().newInstance();
          informacion.setTitulo(getString(R.string.labelaviso));
          informacion.setContent(resultado.getMessage());
          informacion.show(getFragmentManager(), "info");
        }
      }
    }
  }

  // Asynctask que se ejecuta para realizar la validación necesaria para determinar si la cita se puede iniciar
  // Válida si es necesario cobrar la cita, si es necesario completar datos o aceptar terminos entre otras.
  public class ValidacionesCitasPAsyncTask extends AsyncTask<String, Void, Void> implements Serializable {
    /**
     * Its own dialog, separate from the activity's progress fields, created in onPreExecute and
     * dismissed in onPostExecute.
     */
    ProgressDialog progress;
    ResultData<ValidacionesCitaResult> resultado;
    Context contexto;
    Boolean isDependent = false;
    String idCitaP;
    String idPacienteCitaP;
    PatientService patientService;
    CitaProgramada citaProgramada;

    /**
     * Runs on the caller's thread and sets the outer citaProgramadaActual. isDependent becomes
     * true when the appointment's patient differs from the logged-in patient; patientID must be
     * non-null, since equals is called on it.
     */
    public ValidacionesCitasPAsyncTask(CitaProgramada cp, Context act) {
      citaProgramadaActual = cp;
      citaProgramada = cp;
      patientService = new PatientService();
      patientService.Nombre = cp.patientName;
      patientService.Paciente_Id = cp.patientID;
      idCitaP = cp.IdentificadorCita;
      idPacienteCitaP = cp.patientID;
      if (!idPacienteCitaP.equals(loginInfo.idPaciente)) {
        isDependent = true;
      }
      contexto = act;
    }

    @Override
    protected void onPreExecute() {
      if (MyAppointmentsActivity.this != null) {
        progress = new ProgressDialog(MyAppointmentsActivity.this);
        progress.setMessage(getString(R.string.espere));
        if (progress != null) {
          progress.show();
        }
      }
    }

    @Override
    protected Void doInBackground(String... parametros) {
      try {
        // Sends the mediPunto name and record type read from preferences in onCreate, which are
        // empty outside mediPunto.
        resultado = VCHISuite.CitaSuite.validacionesCitaP(idCitaP, local, recordtype);
      } catch (Exception ex) {
        // A thrown exception becomes a failed result, and onPostExecute then shows the result's
        // message.
        LogManager.Logger.logError("Registro", ex);
        if (resultado == null) {
          resultado = new ResultData<ValidacionesCitaResult>();
        }
        resultado.status = "failed";
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
      // The progress dialog is closed unless the screen is destroyed.
      if (!isDestroyed() && progress.isShowing()) {
        progress.dismiss();
        progress.hide();
      }
      // Cleared before any branch so only this result can set it through processCitaP.
      irACita = false;
      if (resultado.isOk()) {
        ValidacionesCitaResult validacionesCitaResult = resultado.getData();
        // Context the backend does not return is copied into the result so processCitaP, and the
        // round trip through TerminosActivity, have the patient and the appointment.
        validacionesCitaResult.isDependent = isDependent;
        validacionesCitaResult.idCitaP = idCitaP;
        validacionesCitaResult.idPacienteCitaP = idPacienteCitaP;
        validacionesCitaResult.patientService = patientService;
        validacionesCitaResult.citaProgramada = citaProgramada;

        /*Seteando la lista de las Encuestas MEDICAS contenidas en la respuesta a las Preguntas */
        if (validacionesCitaResult.EncuestaM != null) {
          // The medical survey list is stored globally for later screens when the response
          // includes one.
          EncuestaApp.setEncuestaArrayList(validacionesCitaResult.EncuestaM);
        }

        // 1 opens the full terms and leaves this screen, 2 records acceptance and continues, and 3
        // records refusal and stops the flow.
        if (validacionesCitaResult.ExigirTerminos) {
          DialogInformationTerminos informacionTerminos = new DialogInformationTerminos().newInstance();
          informacionTerminos.setDialogInformationTerminosListener(value -> {

            switch (value) {
              case 1:
                //show terms
                irATerminosCP(validacionesCitaResult);
                break;
              case 2:
                //accept terms
                new ProcessTermsTask(validacionesCitaResult, loginInfo.idTerminos).execute(true);
                break;
              case 3:
                //deny terms
                new ProcessTermsTask(validacionesCitaResult, loginInfo.idTerminos).execute(false);
                break;
            }
          });
          informacionTerminos.show(getFragmentManager(), "infoTerminos");
        } else {
          processCitaP(validacionesCitaResult);
        }
      } else {
        if (isActivityActive) {
          DialogInformation informacion = new DialogInformation().newInstance();
          informacion.setTitulo(getString(R.string.labelaviso));
          informacion.setContent(resultado.getMessage());
          informacion.show(getFragmentManager(), "info");
        }
      }
    }
  }

  /**
   * Sends the acceptance or refusal of the terms for the appointment in the background. A
   * successful acceptance continues with processCitaP, a successful refusal ends with no message,
   * and a failure shows the returned message.
   */
  class ProcessTermsTask extends AsyncTask<Boolean, Void, Void> {
    ResultData<String> resultData;
    boolean localAcceptTerms;
    String idTerminos;
    ValidacionesCitaResult citaResult;

    public ProcessTermsTask(ValidacionesCitaResult validacionesCitaResult, String idTerminos) {
      // Shows the activity's progress dialog on the caller's thread, which is why onPreExecute is
      // empty.
      progress.show();
      citaResult = validacionesCitaResult;
      this.idTerminos = idTerminos;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Void doInBackground(Boolean... acceptTerms) {
      // The boolean passed to execute decides accept or refuse.
      localAcceptTerms = acceptTerms[0];
      // Uses the appointment's Id, not IdentificadorCita, which the queue and validation calls
      // use.
      resultData = VCHISuite.UserSuite.processTerminosCitaP(citaResult.citaProgramada.Id, idTerminos, localAcceptTerms);
      return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
      // Dismissed before branching, so neither the success path nor the failure path leaves the
      // dialog showing.
      progress.dismiss();
      if (resultData.isOk()) {
        if (localAcceptTerms) {
          processCitaP(citaResult);
        }
      } else {
        if (isActivityActive) {
          DialogInformation informacion = new DialogInformation().newInstance();
          informacion.setTitulo(getString(R.string.labelaviso));
          informacion.setContent(resultData.getMessage());
          informacion.show(getFragmentManager(), "info");
        }
      }
    }
  }

  /*
   * Implementación para el evento onClickListener siendo el elemento un miembro de la lista.
   */
  private class DrawerItemClickListener implements ListView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Forwards the tapped position, which SelectItem uses to look up both MenuMap and dataList.
      SelectItem(position);
    }
  }
}
