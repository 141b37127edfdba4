/*
 * Shows a terms-of-use document fetched in the background and, depending on how the screen was
 * opened, lets the patient accept or reject it or only read it. onCreate reads the logged-in
 * session, the caller id and the intent extras into flags. checkLayout uses those flags to pick a
 * navigation-drawer layout or a plain toolbar layout, and setButtons decides which buttons appear.
 * GetTerminosUsoTask loads the HTML into the WebView, and ProcessTermsTask sends the patient's
 * choice and routes to home, appointments or login depending on the result. The drawer's
 * position-to-command map built in initializeDrawerOptionsList is what SelectItem reads back on
 * each tap.
 */
package com.beldero.beldero1.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.CustomDrawerAdapter;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TerminosActivity extends KioskModeBaseActivity {
    public static final String EXTRA_ID_TERMINOS = "idTerminos";
    public static final String EXTRA_OCULTAR_BOTONES = "ocultarBotones";
    public static final String EXTRA_FROM_MAKEAPPOINTMENT = "isFromMakeAppointment";
    public static final String EXTRA_FROM_SIGNUP = "isFromSignUp";
    public final static String EXTRA_CALLING_ACTIVITY = "calling_activity_id";
    public static final String EXTRA_GO_TO_MIS_CITAS = "goToMisCitas";
    public static final String EXTRA_CITA_RESULT = "citaResult";


    /**
     * Identifier of this screen, of the same kind as the caller ids that onCreate compares against
     * EXTRA_CALLING_ACTIVITY.
     */
    public static final int ACTIVITY_ID = 1017;


    /**
     * Name of the preferences file from which onCreate reads the language, the "esMedipunto" flag
     * and the orientation.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";

    private LoginInfo loginInfo;
    /**
     * Starts as the session's terms id and is replaced when the intent carries EXTRA_ID_TERMINOS;
     * it is used both to fetch the text and when accepting terms for an appointment.
     */
    String idTerminos;
    ProgressDialog progress;
    /**
     * Comes from the "esMedipunto" preference; when true, the notifications drawer entry is left
     * out and the badge is hidden.
     */
    boolean mediPunto;
    View botones;
    View fragmentView;
    Context context = this;
    SharedPreferences sharedPref;
    private String idioma;
    WebView localWebView;
    ImageView img;
    SettingApp settings;
    RelativeLayout layoutTerminosAceptar;


    private String orientacion;



    private Intent parent_intent;
    private int calling_activity_id;

    private boolean ocultarBotones = false;
    private boolean isFromMakeAppointment = false;
    private boolean isFromSignUp = false;
    TextView texto;

    private boolean isGoToMisCitas = false;
    private ValidacionesCitaResult validacionesCitaResult;

    /**
     * Each caller flag is set in onCreate only when the caller id equals that screen's
     * ACTIVITY_ID; the home, appointments and notification flags select the drawer layout.
     */
    private boolean is_home_parent  = false;

    private boolean is_login_parent  = false;

    private boolean is_my_appointments_parent = false;

    private boolean is_notification_parent = false;

    //Drawer
    private CustomDrawerAdapter adapter;

    private List<DrawerItem> dataList;

    private DrawerLayout drawer;

    private RelativeLayout mainDrawer;

    private ListView mDrawerList;

    /**
     * Maps a drawer list position to a command string; it is filled in the same order as dataList,
     * so key n and dataList index n describe the same entry.
     */
    public HashMap<Integer, String> MenuMap = new HashMap<>();

    private TextView textViewNotification;

    private DrawerItem drawerItem;

    Toolbar toolbar;



    /**
     * Reads the unread count for the current patient from the stored session, so loginInfo must
     * already be set by onCreate.
     */
    private int getNumberOfNotifications() {
        HelperConfigurationSession helper = new HelperConfigurationSession(AppGlobal.getAppContext());
        return helper.getUnreadNotificacionsNumber(loginInfo.idPaciente);
    }




    /**
     * Must run after initializeDrawerOptionsList, because that method creates the adapter attached
     * here.
     */
    private void initDrawerView(){
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(adapter);
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
    }



    /**
     * Positions are handed out from -1 upward as each entry is included. For example, with Home
     * suppressed, MisCitas allowed and mediPunto false, the order is MisCitas 0, Notificaciones 1,
     * Terminos 2, CerrarSesion 3; Vitals is skipped because it also needs Home.
     */
    private void initializeDrawerOptionsList(){
        Integer index = -1;
        dataList = new ArrayList<DrawerItem>();
        //Home
        if (!loginInfo.SuprimirHome) {
            index = index+1;
            MenuMap.put(index, "Home");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_home)));
        }

        //Mis Citas
        if (loginInfo.AccesoMisCitas) {
            // With Home suppressed, MisCitas takes index 0, since the counter starts at -1.
            index = index+1;
            MenuMap.put(index, "MisCitas");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_my_appointments)));
        }

        //Notifications
        if (!mediPunto) {
            index = index+1;
            MenuMap.put(index, "Notificaciones");
            //Get notification Number
            drawerItem = new DrawerItem(getResources().getString(R.string.drawer_notifications));
            int numberOfNotifications = getNumberOfNotifications();
            // A count of zero or less leaves the item without a number.
            if (numberOfNotifications > 0) {
                drawerItem.setNumberOfNotifications(numberOfNotifications);
            }

            dataList.add(drawerItem);
        }

        //Historico de Vitals
        if (loginInfo.AccesoVITALS && !loginInfo.SuprimirHome) {
            index = index+1;
            MenuMap.put(index, "HistoricoVitals");
            dataList.add(new DrawerItem(getResources().getString(R.string.drawer_history_vitals)));
        }

        // Terms and log-off are always added last, so they take the two highest positions.
        index = index+1;
        MenuMap.put(index, "Terminos");
        dataList.add(new DrawerItem(getResources().getString(R.string.drawer_terms_of_use)));

        index = index+1;
        MenuMap.put(index, "CerrarSesion");
        dataList.add(new DrawerItem(getResources().getString(R.string.drawer_log_off)));


        // The adapter shows dataList in order; this order is what ties list positions to the
        // MenuMap keys.
        adapter = new CustomDrawerAdapter(this, R.layout.mc_home_custom_drawer_item,
                dataList);
    }




    /**
     * Installs the toolbar as the action bar and sets the hamburger badge from the unread count.
     */
    private void initToolbar(String pacientName){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.menu_blue);
        setSupportActionBar(toolbar);

        textViewNotification = findViewById(R.id.badge_ham);

        //Agregado para notificaciones push, no se muestra si es MediPunto
        if (!mediPunto) {
            int numberOfNotifications = getNumberOfNotifications();
            // The count is shown as text; for example, 3 unread notifications give "3".
            if (numberOfNotifications > 0)
                textViewNotification.setText(numberOfNotifications + "");
            else {
                textViewNotification.setVisibility(View.INVISIBLE);
            }
            // The badge stays visible only when there are unread notifications and the screen was
            // not reached from sign-up.
            if (isFromSignUp) {
                textViewNotification.setVisibility(View.INVISIBLE);
            }
        } else {
            textViewNotification.setVisibility(View.INVISIBLE);
        }
    }



    @Override
    public void onResume(){
        super.onResume();
    }



    /**
     * Needs the toolbar from initToolbar, because the toggle is bound to it. The custom icon
     * replaces the default indicator, so its click listener opens and closes the drawer by hand.
     */
    private void initDrawer(){
        drawer = findViewById(R.id.drawer_layout);

        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,drawer, toolbar,R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        //Use the custom menu icon instead of the default drawer indicator
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.menu_blue, this.getTheme()));

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens or closes the drawer depending on whether it is currently visible.
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                }
                else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });

        mainDrawer = findViewById(R.id.main_drawer);
    }



    /** Handles the selection of a drawer item */
    public void SelectItem(int possition) {

        Bundle args;

        args = new Bundle();
        // The position comes from the same list that filled MenuMap, so a matching key is
        // expected.
        String command = MenuMap.get(possition);

        // "Terminos" matches no case, so tapping it moves to no other screen; the steps below
        // still highlight it, retitle the screen and close the drawer.
        switch (command){
            case "Home":
                irAHome(false);
                break;
            case "MisCitas":
                irACitas();
                break;
            case "Notificaciones":
                goInbox();
                break;
            case "HistoricoVitals":
                showVitalsHistory();
                break;
            case "CerrarSesion":
                cerrarSesion();
                break;
        }


        // Highlight the selected item, update the title, and close the drawer
        mDrawerList.setItemChecked(possition, true);
        mDrawerList.setItemChecked(possition, true);
        // Takes the title from dataList at the same index, which relies on the keys lining up with
        // the list.
        setTitle(dataList.get(possition).getText());
        drawer.closeDrawer(mainDrawer);
    }



    /**
     * Vitals history is reached through the home screen, which receives the "goToVitalsHistory"
     * extra.
     */
    private void showVitalsHistory(){
        irAHome(true);
    }



    /**
     * Asks for confirmation before logging off.
     */
    public void cerrarSesion(){

        DialogInformation dialogInformation = new DialogInformation();
        dialogInformation = dialogInformation.newInstance();

        dialogInformation.setTitulo(getString(R.string.labelaviso));

        dialogInformation.setContent(getString(R.string.logout_question));

        dialogInformation.setCancelOkButtons();

        dialogInformation.setTextCancelButton(getString(R.string.no));
        dialogInformation.setTextOkButton(getString(R.string.si));

        dialogInformation.show(getFragmentManager(), "info");

        dialogInformation.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean valor) {
                // When the listener reports true, the login screen opens, this screen closes and
                // the shared login info is cleared.
                if (valor){
                    Intent loginActivity = new Intent(TerminosActivity.this,LoginPacienteActivity.class);
                    startActivity(loginActivity);
                    finish();
                    LoginInfoApp.NulificarLoginInfo();
                }
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button returns to the screen that opened this one; the branches are checked in
        // this order.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(is_home_parent){
                    Intent HomeActivity = new Intent(getApplicationContext(),HomeActivity.class);
                    startActivity(HomeActivity);
                    finish();
                } else if(is_login_parent){
                    Intent LoginActivity = new Intent(getApplicationContext(),LoginPacienteActivity.class);
                    startActivity(LoginActivity);
                    finish();
                } else if(isFromMakeAppointment){
                    finish();
                } else if(is_my_appointments_parent){
                    finish();
                } else if(is_notification_parent){
                    finish();
                }else{
                    Intent registroActivity = new Intent(getApplicationContext(),RegistroActivity.class);
                    startActivity(registroActivity);
                    finish();
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void redirectToLogin(){
        Intent LoginActivity = new Intent(getApplicationContext(),LoginPacienteActivity.class);
        startActivity(LoginActivity);
        finish();
    }


    /**
     * Callers from home, notifications or appointments get the drawer layout. Its setup order
     * matters: the list is built before the adapter is attached, and the toolbar exists before the
     * drawer toggle. Other callers get the plain layout with a back arrow, or a hidden toolbar
     * when coming from sign-up.
     */
    private void checkLayout() {
        if (is_home_parent || is_notification_parent || is_my_appointments_parent) {
            setContentView(R.layout.mc_terminos_activity_nav);
            initializeDrawerOptionsList();
            initDrawerView();
            initToolbar(loginInfo.nombre);
            initDrawer();
            setActionBarNav("", true);
        } else {
            setContentView(R.layout.mc_terms_conditions);
            toolbar = findViewById(R.id.toolbar);
            if (toolbar != null)
                setSupportActionBar(toolbar);
            if (isFromSignUp) {
                textViewNotification = findViewById(R.id.badge_ham);
                textViewNotification.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.INVISIBLE);
            } else {
                setActionBar("", true);
            }
        }

        // Both layouts must contain this WebView, because the loading task writes into it.
        localWebView = (WebView) findViewById(R.id.webViewTerminosUso);
    }

    /**
     * Same as setActionBar except that it uses the menu icon as the up indicator. An empty title
     * hides the title.
     */
    public void setActionBarNav(String title, Boolean siAtras) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.menu_blue); // Sets a Toolbar navigation drawable
            actionBar.setDisplayHomeAsUpEnabled(siAtras);
            actionBar.setHomeButtonEnabled(siAtras);
            boolean swTitle = title.length() > 0;
            actionBar.setDisplayShowTitleEnabled(swTitle);
            if (swTitle)
                actionBar.setTitle(title);
        }
    }


    /**
     * Uses the back arrow as the up indicator; an empty title hides the title.
     */
    public void setActionBar(String title, Boolean siAtras) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back); // Sets a Toolbar navigation drawable
            actionBar.setDisplayHomeAsUpEnabled(siAtras);
            actionBar.setHomeButtonEnabled(siAtras);
            boolean swTitle = title.length() > 0;
            actionBar.setDisplayShowTitleEnabled(swTitle);
            if (swTitle)
                actionBar.setTitle(title);
        }
    }


    /**
     * Runs once from onCreate and again after the text loads for non-drawer callers. The button
     * group is hidden when the ocultarBotones extra is set or the caller is home.
     */
    public void setButtons(){
        botones = findViewById(R.id.botones);

        View btnAcptarTerminos = botones.findViewById(R.id.btn_terminos_aceptar);

        View btnRechazarTerminos = botones.findViewById(R.id.btn_terminos_rechazar);

        ImageView btnCerrarTerminos = (ImageView)findViewById(R.id.btn_cerrar_terminos);

        botones.setVisibility(View.VISIBLE);

        // A home caller gets a close icon instead of the button group. An appointment booking gets
        // no accept or reject actions. All other callers get both.
        if (ocultarBotones || is_home_parent) {
            botones.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // From home, the close icon only ends this screen and sends nothing.
        if (is_home_parent) {
            if (btnCerrarTerminos != null) {
                btnCerrarTerminos.setVisibility(View.VISIBLE);
                btnCerrarTerminos.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } else if (isFromMakeAppointment) {
            textViewNotification = findViewById(R.id.badge_ham);
            textViewNotification.setVisibility(View.INVISIBLE);
        } else {
            // Accept and reject each start ProcessTermsTask with the matching flag.
            btnAcptarTerminos.setVisibility(View.VISIBLE);
            btnAcptarTerminos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    procesarTerminos(true);
                }
            });

            btnRechazarTerminos.setVisibility(View.VISIBLE);
            btnRechazarTerminos.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    procesarTerminos(false);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Dismisses the loading dialog whenever the screen leaves the foreground, including while
        // a task is still running.
        super.onPause();

        if(progress!=null)
            progress.dismiss();
    }
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            SelectItem(position);

        }
    }

    /**
     * A fresh task is created on each call, since an AsyncTask instance can run only once.
     */
    private void procesarTerminos(boolean aceptoTerminos) {
        ProcessTermsTask taskTerminos = new ProcessTermsTask();
        taskTerminos.execute(aceptoTerminos);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no valid session, the screen closes before any view is set.
        loginInfo = super.validarLoginInfo();
        if (loginInfo == null) {
            this.finish();
            return;
        }


        idTerminos=loginInfo.idTerminos;

        // Stays -1 when the intent has no caller extra, so no caller flag is set.
        calling_activity_id = -1;

        parent_intent = getIntent();
        if (parent_intent != null && parent_intent.hasExtra(EXTRA_CALLING_ACTIVITY)) {
            // The same caller extra is read once per candidate screen, and each check sets only
            // its own flag.
            calling_activity_id = parent_intent.getIntExtra(EXTRA_CALLING_ACTIVITY,0);
            if (calling_activity_id == HomeActivity.ACTIVITY_ID)
                is_home_parent = true;
        }

        if (parent_intent != null && parent_intent.hasExtra(EXTRA_CALLING_ACTIVITY)) {
            calling_activity_id = parent_intent.getIntExtra(EXTRA_CALLING_ACTIVITY,0);
            if (calling_activity_id == LoginPacienteActivity.ACTIVITY_ID)
                is_login_parent = true;
        }

        if (parent_intent != null && parent_intent.hasExtra(EXTRA_CALLING_ACTIVITY)) {
            calling_activity_id = parent_intent.getIntExtra(EXTRA_CALLING_ACTIVITY,0);
            if (calling_activity_id == MyAppointmentsActivity.ACTIVITY_ID)
                is_my_appointments_parent = true;
        }

        if (parent_intent != null && parent_intent.hasExtra(EXTRA_CALLING_ACTIVITY)) {
            calling_activity_id = parent_intent.getIntExtra(EXTRA_CALLING_ACTIVITY,0);
            if (calling_activity_id == NotificacionPushActivity.ACTIVITY_ID)
                is_notification_parent = true;
        }


        settings = new SettingApp();
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        // The defaults apply when a preference is missing; an empty orientation leads to portrait
        // below.
        idioma = sharedPref.getString("idioma", "");
        mediPunto = sharedPref.getBoolean("esMedipunto", false);
        orientacion = sharedPref.getString("orientacion", "");

        Bundle b = parent_intent.getExtras();
        if (b != null) {
            if (b.containsKey(EXTRA_OCULTAR_BOTONES)) {
                ocultarBotones = b.getBoolean(EXTRA_OCULTAR_BOTONES);
            }
            if (b.containsKey(EXTRA_FROM_MAKEAPPOINTMENT)) {
                isFromMakeAppointment = b.getBoolean(EXTRA_FROM_MAKEAPPOINTMENT);
            }
            if (b.containsKey(EXTRA_FROM_SIGNUP)) {
                isFromSignUp = b.getBoolean(EXTRA_FROM_SIGNUP);
            }
            if (b.containsKey(EXTRA_GO_TO_MIS_CITAS)) {
                isGoToMisCitas = b.getBoolean(EXTRA_GO_TO_MIS_CITAS);
            }
            if (b.containsKey(EXTRA_CITA_RESULT)) {
                validacionesCitaResult = (ValidacionesCitaResult) b.getSerializable(EXTRA_CITA_RESULT);
            }
            if (b.containsKey(EXTRA_ID_TERMINOS)) {
                idTerminos = b.getString(EXTRA_ID_TERMINOS);
            }
        }

        // Only the exact value "Horizontal" gives landscape; any other value gives portrait.
        if  (orientacion.equals( "Horizontal")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else  {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        // The layout and buttons are set up before the idTerminos check, so a missing id still
        // builds the views and then goes to login.
        checkLayout();

        setButtons();

        if (idTerminos == null) {
            Intent returnIntent = new Intent(this, LoginPacienteActivity.class);
            startActivity(returnIntent);
            this.finish();
            return;
        }

        // Keeps the keyboard hidden, both for the window and for anything already focused.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.findViewById(android.R.id.content).getWindowToken(), 0);

        // The dialog is created here and also shown by ProcessTermsTask's constructor. Buttons
        // wired earlier can be tapped only after onCreate returns, so the dialog exists by then.
        progress=new ProgressDialog(context);
        progress.show();

        GetTerminosUsoTask taskTerminos = new GetTerminosUsoTask();
        taskTerminos.execute();
    }



    /**
     * When the flag is true, the home screen gets the "goToVitalsHistory" extra.
     */
    public void irAHome(Boolean newTask){
        Intent intHome = new Intent(this, HomeActivity.class);
        if (newTask) {
            intHome.putExtra("goToVitalsHistory",true);
        }
        startActivity(intHome);
        finish();
    }

    public void irACitas(){
        Intent intCitas = new Intent(this, MyAppointmentsActivity.class);
        startActivity(intCitas);
        finish();
    }

    /**
     * Fetches the terms HTML on a background thread, then shows it on the UI thread.
     */
    class GetTerminosUsoTask extends AsyncTask<Void, Void, Void> {
        String terminosUso;

        public GetTerminosUsoTask() {
            super();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... lst) {
            // Runs off the UI thread, so it touches no views.
            terminosUso = VCHISuite.UserSuite.getTerminosUso(idTerminos);

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            if (progress != null) {
                progress.dismiss();
            }
            // The fetched string is loaded as UTF-8 HTML with no base URL.
            localWebView.loadDataWithBaseURL(null, terminosUso, "text/html", "utf-8", null);

            // Drawer-layout callers keep the buttons chosen in onCreate; other callers have them
            // applied again now that the text is visible.
            if (!(is_home_parent || is_notification_parent || is_my_appointments_parent)) {
                setButtons();
            }
        }
    }

    /**
     * Sends the accept or reject choice, then leaves this screen according to the outcome.
     */
    class ProcessTermsTask extends AsyncTask<Boolean, Void, Void> {
        ResultData<String> resultData;
        boolean localAcceptTerms;

        public ProcessTermsTask() {
            super();
            // Runs on the thread that creates the task, which is the UI thread for the button
            // listeners, so the dialog appears before the request starts.
            progress.show();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Boolean... acceptTerms) {
            // Only the first argument is used.
            localAcceptTerms = acceptTerms[0];

            // For an appointment, a rejection sends nothing and resultData stays null. That leads
            // to the failure branch below, which returns to appointments without citaResult.
            if (isGoToMisCitas) {
                if (localAcceptTerms) {
                    // Needs the citaResult extra, since its scheduled appointment id is sent with
                    // the terms id.
                    resultData = VCHISuite.UserSuite.processTerminosCitaP(validacionesCitaResult.citaProgramada.Id, idTerminos, localAcceptTerms);
                }
            } else {
                resultData = VCHISuite.UserSuite.processTerminos(localAcceptTerms);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void success) {

            // The button group is removed from its parent after a response, so it cannot be
            // pressed again while the next screen opens.
            if (botones != null) {
                if (botones.getParent() != null) {
                    ((ViewManager) botones.getParent()).removeView(botones);
                }
            }

            progress.dismiss();

            // Counts as success only with a non-null, OK result and an acceptance. A successful
            // rejection still falls to the else branch, which goes to login or appointments.
            if (resultData != null && resultData.isOk() && localAcceptTerms) {
                // Marks the in-memory session as having accepted the terms.
                loginInfo.aceptoTerminos = true;
                Intent returnIntent = new Intent(getApplicationContext(), HomeActivity.class);
                if (isGoToMisCitas) {
                    returnIntent = new Intent(getApplicationContext(), MyAppointmentsActivity.class);
                    if (localAcceptTerms) {
                        // The key matches EXTRA_CITA_RESULT, so the appointments screen gets back
                        // the result passed in.
                        returnIntent.putExtra("citaResult", validacionesCitaResult);
                    }

                }
                startActivity(returnIntent);
                finish();
            } else {
                if (isGoToMisCitas) {
                    Intent returnIntent = new Intent(getApplicationContext(), MyAppointmentsActivity.class);
                    startActivity(returnIntent);
                    finish();
                } else {
                    redirectToLogin();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(is_login_parent){

            Intent loginActivity = new Intent(this, LoginPacienteActivity.class);
            startActivity(loginActivity);
            finish();
        }  else {
            finish();
        }
    }

    /**
     * Opens the notifications inbox in place of this screen.
     */
    private void goInbox(){
        Intent intInbox = new Intent(this, NotificacionPushActivity.class);
        startActivity(intInbox);
        finish();
    }
}
