/*
 * Shows the logged-in patient's locally stored notifications in a list inside a navigation-drawer
 * screen. A tap marks a notification read and opens composite messages, and a long press deletes
 * one after confirmation. onCreate checks the login, builds the drawer rows together with the
 * MenuMap position-to-action map, then the toolbar, drawer toggle and list adapter, and finally
 * calls showNotifications to fill the list. The notificaciones field is shared by
 * showNotifications, the click handlers and the delete flow, so list positions index into it and
 * it must stay in the same order as the adapter. Two AsyncTasks handle remote work: one copies
 * notifications from the remote service into local storage, the other reports one as read.
 */
package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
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

import butterknife.ButterKnife;

import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.CustomDrawerAdapter;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.squareup.otto.Subscribe;
import com.galviren.controls.BusStation;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationNotification;
import com.galviren.controls.NotificationRowAdapter;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.Notification;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.store.ConfigurateNotificacion;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.store.DataBaseHelper;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class NotificacionPushActivity extends KioskModeBaseActivity implements NavigationView.OnNavigationItemSelectedListener {


    public static final String MY_PREFERENCES = "preferencesMedipunto";
    public static final String NOTI_ID_KEY = "notificacion_id";
    public static final String ES_COMPUESTA_KEY = "es_noti_compuesta_key";
    public static final String NOTI_LEIDA_KEY = "notificacionLeida";
    public static final int ACTIVITY_ID = 1016;
    public DialogInformationNotification info;
    /**
     * Notifications read from local storage for idPaciente. List-view positions index straight
     * into this list, so it is reloaded whenever rows are removed.
     */
    List<ConfigurateNotificacion> notificaciones = new ArrayList<>();
    /**
     * Maps each drawer row position to an action key. It is filled in the same order as dataList,
     * so position p in the drawer, MenuMap.get(p) and dataList.get(p) all describe the same row.
     */
    public HashMap<Integer, String> MenuMap = new HashMap<>();
    /**
     * Static, so other code can reach the current screen's adapter, list and button. onDestroy
     * clears them only when they still belong to the instance being destroyed.
     */
    public static NotificationRowAdapter adapterNotification;
    /**
     * Set on long press and read later, when the confirm dialog's OK arrives and when
     * ReadedNotificationAsyncTask is constructed.
     */
    ConfigurateNotificacion itemToDelete;

    TextView tituloNotificacion;

    public static ImageView openNotification;

    SettingApp settings;
    private DataBaseHelper mydb;

    ResultData resultData;

    ImageView img;

    private Context mContext;
    List<Notification> listIdNotificaciones = new ArrayList<>();

    //Drawer
    private CustomDrawerAdapter adapter;
    private List<DrawerItem> dataList;
    private DrawerItem drawerItem;
    private DrawerLayout drawer;
    private ListView mDrawerList;
    private RelativeLayout mainDrawer;
    String password;

    Toolbar toolbar;
    SharedPreferences sharedPref;

    private TextView textViewNotification;
    private TextView textNoNotifications;

    private String idPaciente;
    private LoginInfo loginInfo;

    public static ListView listViewNotificacion;
    private boolean mediPunto;
    private ConfigurateNotificacion notificacion;

    /**
     * Returns 0 when there is no global login instance or loginInfo is null; otherwise returns the
     * stored unread count for the patient.
     */
    private int getNumberOfNotifications() {
        HelperConfigurationSession session = new HelperConfigurationSession(AppGlobal.getAppContext());
        int unreadNotificacions = 0;
        if (LoginInfoApp.getInstance() != null && loginInfo != null) {
            unreadNotificacions = session.getUnreadNotificacionsNumber(loginInfo.idPaciente);
        }
        return unreadNotificacions;
    }

    private void initDrawerView() {
        // Set the adapter for the list this.
        mDrawerList = findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(adapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }

    /**
     * Rows are added in display order and index tracks the position of each new row. Example with
     * home shown, appointments, vitals and mediPunto false: Home 0, MisCitas 1, Notificaciones 2,
     * HistoricoVitals 3, Terminos 4, CerrarSesion 5. With SuprimirHome true and no appointments,
     * index becomes -1 after the reset, giving Notificaciones 0, Terminos 1, CerrarSesion 2.
     */
    private void initializeDrawerOptionsList() {

        dataList = new ArrayList<>();

        Integer index = 0;

        dataList = new ArrayList<>();

        // Dereferences loginInfo, so it must run after onCreate has checked that loginInfo is not
        // null.
        if (!loginInfo.SuprimirHome) {
            MenuMap.put(index, "Home");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_home)));
        }
        if (loginInfo.AccesoMisCitas) {
            if (!loginInfo.SuprimirHome)
                index += 1;
            MenuMap.put(index, "MisCitas");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_my_appointments)));
        }
        // From here on, index is the position of the last row added.
        index = dataList.size() - 1;

        // mediPunto comes from the "esMedipunto" preference; when it is set, the notifications row
        // and its unread badge are left out.
        if (!mediPunto) {
            index += 1;
            // "Notificaciones" has no case in SelectItem, so choosing this row only checks it,
            // sets the title and closes the drawer.
            MenuMap.put(index, "Notificaciones");
            drawerItem = new DrawerItem(getResources().getString(R.string.drawer_notifications));

            int unreadNotificacionsNum = getNumberOfNotifications();
            if (unreadNotificacionsNum > 0)
                drawerItem.setNumberOfNotifications(unreadNotificacionsNum);

            dataList.add(drawerItem);
        }

        // The vitals history row appears only when home is not suppressed, even if vitals access
        // is granted.
        if (loginInfo.AccesoVITALS && !loginInfo.SuprimirHome) {
            index += 1;
            MenuMap.put(index, "HistoricoVitals");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_history_vitals)));
        }

        index += 1;
        MenuMap.put(index, "Terminos");
        dataList.add(new DrawerItem(getResources().getString(R.string.drawer_terms_of_use)));

        index += 1;
        MenuMap.put(index, "CerrarSesion");
        dataList.add(new DrawerItem(getResources().getString(R.string.drawer_log_off)));


        // The adapter is built here, so initDrawerView must run after this method or it would
        // attach a null adapter.
        adapter = new CustomDrawerAdapter(this, R.layout.mc_home_custom_drawer_item, dataList);
    }

    /**
     * The badge shows the unread count as text; with zero unread it is made INVISIBLE, which keeps
     * its layout space.
     */
    private void initToolbar(String pacientName) {

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.menu_blue);
        // The toolbar must be the support action bar before initDrawer, because the drawer toggle
        // is built around it.
        setSupportActionBar(toolbar);
        textViewNotification = findViewById(R.id.badge_ham);

        int unreadNotificacionsNum = getNumberOfNotifications();
        if (unreadNotificacionsNum > 0) {
            textViewNotification.setText(unreadNotificacionsNum + "");
        } else
            textViewNotification.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs toolbar from initToolbar. The toggle's own indicator is disabled and the menu icon is
     * set manually, so open and close are driven by the navigation click listener below.
     */
    private void initDrawer() {
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        // With the indicator disabled, the toggle passes navigation taps to
        // setToolbarNavigationClickListener instead of toggling by itself.
        actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
        actionBarDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_blue, getTheme()));

        actionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the drawer if it is visible at all, even partly, and opens it otherwise.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        mainDrawer = findViewById(R.id.main_drawer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingApp();
        sharedPref = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // Read before initializeDrawerOptionsList, which uses it to decide whether the
        // notifications row exists.
        mediPunto = sharedPref.getBoolean("esMedipunto", false);

        mContext = this.getApplicationContext();

        // obtener informacion del usuario
        loginInfo = super.validarLoginInfo();
        // Without a valid login, setup stops before registering on the bus. onDestroy unregisters
        // only when loginInfo is not null, which keeps the two calls paired.
        if (loginInfo == null) {
            finish();
            return;
        }

        idPaciente = loginInfo.idPaciente;

        HelperConfigurationSession helperConfigurationSession = new HelperConfigurationSession(AppGlobal.getAppContext());
        ConfigurateNotificacion notificacion = new ConfigurateNotificacion();

        notificaciones = helperConfigurationSession.getNotificationsById(idPaciente);

        if (!notificaciones.isEmpty()) {
            notificacion = notificaciones.get(0);
        }

        Intent intent = getIntent();
        Uri data = intent.getData();

        // Paired with the unregister in onDestroy; while registered, recievedBus gets String
        // events.
        BusStation.getBus().register(this);

        if (data != null) {
            String scheme = data.getScheme();
            String host = data.getHost();
        }
        LogManager.Logger.sendLogScreen("NotificacionPushActivity");

        sharedPref = this.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

        String language = sharedPref.getString("idioma", "");

        // Stores the flag as the string "false", not a boolean, and writes it synchronously with
        // commit.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("irNotificacionPush", "false");
        editor.commit();

        // The layout must be set before any of the findViewById calls below.
        setContentView(R.layout.mc_push_notification_activity_nav);

        tituloNotificacion = (TextView) findViewById(R.id.labeltitulonotificaciones);
        Typeface myFont = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        tituloNotificacion.setTypeface(myFont);

        // Order matters: the options list creates the adapter, initDrawerView attaches it,
        // initToolbar sets the toolbar, and initDrawer needs that toolbar.
        initializeDrawerOptionsList();

        initDrawerView();

        initToolbar(loginInfo.nombre);

        initDrawer();

        ButterKnife.bind(this);

        // Starts empty; showNotifications adds one row per stored notification.
        adapterNotification = new NotificationRowAdapter(this, R.layout.notification_row_adapter);
        listViewNotificacion = (ListView) findViewById(R.id.listNotifications);
        openNotification = (ImageView) findViewById(R.id.btnAbrirNotificacion);

        listViewNotificacion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //This is your clicked item
                view.setBackgroundColor(getResources().getColor(R.color.white));
                // Assumes the adapter's rows are in the same order as notificaciones, because the
                // position is used directly as an index.
                ConfigurateNotificacion item = notificaciones.get(position);

                HelperConfigurationSession helper = new HelperConfigurationSession( AppGlobal.getAppContext());
                // Stored IDs are the first 15 characters of the service ID, so the update uses the
                // same prefix; an ID shorter than 15 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String newID = item.getIdNotification().substring( 0, 15);
                helper.updateNotification( NOTI_LEIDA_KEY, "true", newID);


                // Only a mensajeCompuesto of exactly "true" opens the detail screen; otherwise the
                // tap just marks the row read and whitens its background.
                if (item.getMensajeCompuesto().equals("true")) {

                    Intent intent2 = new Intent(getApplicationContext(), NotificacionCompuestaActivity.class);
                    Bundle bundle2 = new Bundle();
                    // Passes the full ID under "notificacion_id", the same string as NOTI_ID_KEY.
                    bundle2.putString("notificacion_id", item.getIdNotification());
                    intent2.putExtras(bundle2);
                    NotificacionPushActivity.this.startActivity(intent2);
                    // Finishing means back from the composite view does not return to this list.
                    finish();
                }
            }
        });


        listViewNotificacion.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Kept in a field because the dialog listener runs later, after this method has
                // returned.
                itemToDelete = notificaciones.get(position);

                DialogInformationNotification info = new DialogInformationNotification().newInstance();
                info.setTitulo(getResources().getString(R.string.labelaviso));
                info.setContent(getResources().getString(R.string.tituloDialogEliminarNotificacion));
                info.setTextOkButton(getResources().getString(R.string.eliminar));
                info.setTextCancelButton(getResources().getString(R.string.cancelar));
                info.setCancelOkButtons();
                info.show(getFragmentManager(), "info");

                info.setDialogInformationListener(new DialogInformationNotification.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(int switchDialog) {
                        // Only switchDialog 1 deletes; any other value leaves storage and the list
                        // unchanged.
                        if (switchDialog == 1) {
                            HelperConfigurationSession helperConfigurationSession = new HelperConfigurationSession(AppGlobal.getAppContext());
                            // Removes the notification from both the push-detail store and the
                            // per-patient ID store, so saveNotifications' existence checks would
                            // let it be inserted again if it came back from the service.
                            helperConfigurationSession.deletePushNotification(itemToDelete.getIdNotification(), idPaciente);
                            helperConfigurationSession.deleteNotification(itemToDelete.getIdNotification(), idPaciente);
                            String ids = loginInfo.Notificaciones;
                            // loginInfo.Notificaciones is a comma-separated list of full IDs. Every
                            // entry starting with the stored 15-character ID is dropped, and the
                            // rest are rejoined with commas: "a,b,c" without b becomes "a,c".
                            if (ids != null) {
                                String kept = "";
                                for (String entry : ids.split(",")) {
                                    String trimmed = entry.trim();
                                    if (!trimmed.isEmpty() && !trimmed.startsWith(itemToDelete.getIdNotification())) {
                                        kept += (kept.isEmpty() ? "" : ",") + entry;
                                    }
                                }
                                loginInfo.Notificaciones = kept;
                            }
                            // After removing the row, the list is reloaded from storage and
                            // swapped into the adapter so that later positions again match
                            // notificaciones.
                            adapterNotification.remove(notificaciones.get(position));
                            notificaciones = helperConfigurationSession.getNotificationsById(idPaciente);
                            adapterNotification.swapItems(notificaciones);

                            // The task takes the itemToDelete field when it is created, so it
                            // reports the item confirmed here.
                            ReadedNotificationAsyncTask readedNotificationAsyncTask = new ReadedNotificationAsyncTask();
                            readedNotificationAsyncTask.execute();

                        }
                    }
                });

                return true;
            }
        });

        showNotifications();
        changeStatusBarColor();
    }

    /**
     * Reloads the patient's notifications, copies each one into a fresh object, writes its read
     * flag back to storage, adds it to the adapter, then attaches the adapter to the list view.
     */
    private void showNotifications() {
        HelperConfigurationSession helperConfigurationSession = new HelperConfigurationSession(AppGlobal.getAppContext());
        ConfigurateNotificacion firstNotificacion = new ConfigurateNotificacion();
        // Without login info it opens the login screen and finishes this one.
        if (this.loginInfo != null) {
            idPaciente = this.loginInfo.idPaciente;
        } else {
            startActivity(new Intent(this, LoginPacienteActivity.class));
            finish();
        }

        notificaciones = helperConfigurationSession.getNotificationsById(idPaciente);
        if (!notificaciones.isEmpty()) {
            firstNotificacion = notificaciones.get(0);
        }

        try {
            if (notificaciones != null) {
                if (notificaciones.size() > 0) {
                    for (ConfigurateNotificacion not : notificaciones) {
                        // Only detail, date, title, patient, read flag, ID and the composite flag
                        // are copied into the row object.
                        notificacion = new ConfigurateNotificacion();
                        notificacion.setNotificacionDetalle(not.getNotificacionDetalle());
                        notificacion.setNotificacionFecha(not.getNotificacionFecha());
                        notificacion.setTituloNotificacion(not.getTituloNotificacion());
                        notificacion.setIdPaciente(not.getIdPaciente());
                        String notiID = not.getIdNotification();

                        String leida = not.getNotificacionLeida();
                        notificacion.setNotificacionLeida(leida);

                        // Writes the same read value back under NOTI_LEIDA_KEY for this ID.
                        helperConfigurationSession.updateNotification( NOTI_LEIDA_KEY, leida, notiID);

                        notificacion.setIdNotification(notiID);
                        notificacion.setMensajeCompuesto(not.getMensajeCompuesto());

                        adapterNotification.add( notificacion);
                    }
                }
                // The adapter is attached even when there are no notifications, leaving an empty
                // list.
                listViewNotificacion.setAdapter( adapterNotification );
            }
        } catch (NullPointerException e) {

            String error = e.getMessage();
            StackTraceElement[] trace = e.getStackTrace();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The static fields are cleared only when the list view's context is this activity, so a newer
     * instance that has already replaced them keeps its references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginInfo != null) {
            BusStation.getBus().unregister(this);
        }
        if (listViewNotificacion != null && listViewNotificacion.getContext() == this) {
            adapterNotification = null;
            listViewNotificacion = null;
            openNotification = null;
        }
    }

    /**
     * Otto subscriber for String events posted on BusStation's bus while this activity is
     * registered.
     */
    @Subscribe
    public void recievedBus(String json) {
        if (json.contains("notificacion")) {
        }
    }

    /**
     * The title is shown only when titulo is non-empty; mostrarHome turns the home/up button on or
     * off. A null titulo would throw at length().
     */
    public void setActionBar(String titulo, Boolean mostrarHome)
    {
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null) {
            actionbar.setHomeAsUpIndicator(R.drawable.menu_blue);

            actionbar.setDisplayHomeAsUpEnabled(mostrarHome);
            actionbar.setHomeButtonEnabled(mostrarHome);
            actionbar.setDisplayShowTitleEnabled(titulo.length() > 0 ? true : false);

            if (titulo.length() > 0)
                actionbar.setTitle(titulo);
        }
    }

    /**
     * The up/home button always goes to HomeActivity and finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always opens HomeActivity instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    /**
     * Only closes the drawer; returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Looks up the action key for the tapped row. A position missing from MenuMap gives null, and
     * a switch on a null String throws NullPointerException.
     */
    public void SelectItem(int possition) {

        Bundle args = new Bundle();

        switch(MenuMap.get(possition)) {

            case "Home":
                irAHome(false);
                break;

            case "MisCitas":
                irACitas();
                break;

            case "HistoricoVitals":
                irAHome(true);
                break;

            case "Terminos":
                irATerminos();
                break;

            case "CerrarSesion":
                cerrarSesion();
                break;
        }

        mDrawerList.setItemChecked(possition, true);
        mDrawerList.setItemChecked(possition, true);
        // Both the checked row and the title come from the same position, which relies on dataList
        // and MenuMap being filled in step.
        setTitle(dataList.get(possition).getText());

        // Closes the drawer by passing its content view, mainDrawer.
        drawer.closeDrawer(mainDrawer);
    }

    /**
     * Forwards drawer list taps to SelectItem by position.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            SelectItem(position);
        }
    }

    /**
     * Asks for confirmation. Only on yes does it open the login screen, finish this one and then
     * clear the global login info.
     */
    public void cerrarSesion() {
        DialogInformation info = new DialogInformation().newInstance();
        info.setTitulo(this.getString(R.string.labelaviso));
        info.setContent(this.getString(R.string.logout_question));
        info.setCancelOkButtons();
        info.setTextCancelButton(this.getString(R.string.no));
        info.setTextOkButton(this.getString(R.string.si));
        info.show(this.getFragmentManager(), "info");

        info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean isOk) {
                if (isOk) {
                    Intent intent = new Intent(NotificacionPushActivity.this, LoginPacienteActivity.class);
                    startActivity(intent);
                    finish();
                    LoginInfoApp.NulificarLoginInfo();
                }
            }
        });
    }

    /**
     * A true goToHistory adds the goToVitalsHistory extra, which is how the vitals history row
     * reaches HomeActivity.
     */
    public void irAHome(Boolean goToHistory)
    {
        Intent intent = new Intent(this, HomeActivity.class);
        if (goToHistory)
            intent.putExtra("goToVitalsHistory", true);
        startActivity(intent);
        finish();
    }

    public void irACitas()
    {
        Intent intent = new Intent(this, MyAppointmentsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Passes ocultarBotones and ACTIVITY_ID (1016) so the terms screen knows which activity called
     * it.
     */
    public void irATerminos()
    {
        Intent intent = new Intent(this, TerminosActivity.class);
        intent.putExtra("ocultarBotones", true);
        intent.putExtra("calling_activity_id", ACTIVITY_ID);
        startActivity(intent);
        finish();
    }

    /**
     * Splits loginInfo.Notificaciones on commas, queries each ID from the service, and stores the
     * result under its 15-character prefix with read set to "false". It then refreshes the list on
     * the UI thread. For example, "a1, b2" queries "a1" and "b2".
     */
    public class saveNotifications extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            HelperConfigurationSession helperConfigurationSession = new HelperConfigurationSession(AppGlobal.getAppContext());

            String ids = loginInfo.Notificaciones;
            if (ids != null) {
                String[] idArray = ids.split(",");
                idPaciente = loginInfo.idPaciente;
                if (idArray.length > 0) {
                    for (String id : idArray) {
                        if (!id.isEmpty()) {

                            id = id.trim();
                            // Network query on the background thread; the result's data is cast to
                            // Notification before use.
                            ResultData resultData = SalesForceService.Query.getNotification(id);
                            Notification noti = (Notification) resultData.getData();

                            ConfigurateNotificacion notificacion = new ConfigurateNotificacion();
                            // The stored date is the local time when the notification is saved,
                            // formatted as MM/dd/yyyy HH:mm:ss, not a time from the service.
                            String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(Calendar.getInstance().getTime());


                            String newID = noti.idNotification.substring(0, 15);
                            notificacion.setIdNotification(newID);
                            notificacion.setIdPaciente(loginInfo.idPaciente);
                            notificacion.setTituloNotificacion(noti.tituloNotificacion);
                            notificacion.setNotificacionDetalle(noti.notificacionDetalle);
                            notificacion.setUrlImagen(noti.urlImagen);
                            notificacion.setCallToAction(noti.callToAction);
                            notificacion.setLabelCallToAction(noti.labelCallToAction);
                            notificacion.setUrlCallToAction(noti.urlCallToAction);
                            notificacion.setNotificacionLeida("false");
                            notificacion.setTextoLargo(noti.textoLargo);

                            // The long text being the literal string "null" marks a simple
                            // message; any other value makes it composite, which is what the tap
                            // handler checks.
                            if (noti.textoLargo.equals("null")) {
                                notificacion.setMensajeCompuesto("false");
                            } else notificacion.setMensajeCompuesto("true");

                            notificacion.setNotificacionFecha(date);

                            // The existence checks in both stores keep repeated runs from
                            // inserting the same notification twice.
                            if (!helperConfigurationSession.existNotificacion(idPaciente, newID)) {
                                helperConfigurationSession.insertNotificacion(idPaciente, newID);
                            }

                            if (!helperConfigurationSession.existNotificacionPush(idPaciente, newID)) {
                                helperConfigurationSession.insertNotificacionPush(notificacion);
                            }
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread once the background work is done, so the list can be refreshed
         * here.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            showNotifications();
        }
    }

    /**
     * Reports one notification as read for idPaciente. It captures itemToDelete when it is
     * constructed, so a later long press cannot change which item it reports.
     */
    class ReadedNotificationAsyncTask extends AsyncTask<Void, Void, Void> {
        private ResultData<LoginInfo> resultData;
        private final ConfigurateNotificacion item = itemToDelete;

        public ReadedNotificationAsyncTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any exception from the remote call is caught and logged, so the task finishes
                // either way.
                resultData = VCHISuite.AutenticationSuite.marcarNotificacionLeida(idPaciente, item.getIdNotification());
            } catch (Exception e) {
                LogManager.Logger.logError("ReadedNotificationAsyncTask", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Removes translucency and lets the window draw the system bar background; the custom color is
     * applied only on API 21 and later, where setStatusBarColor exists.
     */
    private void changeStatusBarColor() {

        // para cambiar el color de la opcion de la bateria, señal, etc.
        Window window = this.getWindow();

        // limpia la bandera
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // agrega la bandera para dibujar el estatus de la barra
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finalmente se asigna el color definido en colors.xml
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.theme_status_bar_color_2));
        }
    }
}
