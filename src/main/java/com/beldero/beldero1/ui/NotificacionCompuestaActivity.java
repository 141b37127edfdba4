/*
 * Shows one stored notification for the logged-in patient. onCreate looks it up by the
 * "notificacion_id" extra through HelperConfigurationSession, marks it read, copies its fields
 * into static strings with setContent, and renders them with setViews. The call-to-action button
 * logs a "clicked" event on a background task, then opens HomeActivity with an
 * "accionNotificacion" extra or opens WebViewActivity, and closes this screen. A bus subscription
 * redraws the screen when the same notification is saved again, and both back and the up arrow
 * return to NotificacionPushActivity.
 */
package com.beldero.beldero1.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.squareup.otto.Subscribe;
import com.galviren.controls.BusStation;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.store.ConfigurateNotificacion;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.BusinessServices;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificacionCompuestaActivity extends KioskModeBaseActivity {
    private LoginInfo loginInfo;
    private ProgressDialog progress;
    /**
     * Name of the private preferences file opened in onCreate.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    SharedPreferences sharedPref;
    SettingApp settings;

    ImageView image, img;
    TextView tituloNotificacion, textoNotificacion, fecha, labelCTA;
    Button callAction;
    private String id_noti;
    /**
     * These are static, so they hold the values of the notification loaded most recently by any
     * instance. setContent writes them, and setViews, the click handler, the options menu and
     * sharing read them.
     */
    static String title, textoLargo, labelCallAction, accionCTA, urlImagen,  urlCTA, fechaNotificacion;
    private ShareActionProvider mShareActionProvider;
    private WebView webview;

    /**
     * Application context kept in a static field. setViews loads fonts and strings through it, so
     * it must be assigned before setViews runs.
     */
    static Context mContext;

    private static String TAG = "NotificacionComp TAG";

    @BindView(R.id.toolbar_beldero)
    Toolbar toolbar;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingApp();

        // Without a login the activity finishes before it inflates views or registers on the bus.
        // onDestroy checks loginInfo for the same reason.
        this.loginInfo = super.validarLoginInfo();
        if (this.loginInfo == null) {
            super.finish();
            return;
        }

        mContext = getApplicationContext();

        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        sharedPref.getString("idioma","");

        setContentView(R.layout.notificacion_compuesta_activity);
        tituloNotificacion = (TextView) findViewById(R.id.titulo);
        textoNotificacion = (TextView) findViewById(R.id.textoLargo);
        fecha = (TextView) findViewById(R.id.fecha);
        labelCTA = (TextView) findViewById(R.id.labelCalltoAction) ;
        callAction = (Button) findViewById(R.id.calltoAction);
        image = (ImageView) findViewById(R.id.imageDialog);

        // ButterKnife fills only the @BindView toolbar; the other views were looked up by hand
        // above.
        ButterKnife.bind(this);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        // An empty title hides the title text, and true shows the back arrow using
        // R.drawable.back.
        setActionBar("",true);
        // Registration lets notificationSaved receive updates. onDestroy undoes it.
        BusStation.getBus().register(this);
        // getExtras() must be non-null here. When the key is absent the id becomes "".
        id_noti = getIntent().getExtras().getString("notificacion_id", "");

        HelperConfigurationSession helper = new HelperConfigurationSession(this);
        Log.d(TAG, "Getting notification " + this.id_noti);
        ConfigurateNotificacion notificacion = helper.getNotificationById(loginInfo.idPaciente,
                this.id_noti);

        // The notification is marked read in storage as soon as it is opened, before it is
        // displayed.
        helper.updateNotification("notificacionLeida", "true",
                notificacion.getIdNotification());

        // setContent must run before setViews, because setViews only reads the static fields that
        // setContent fills.
        setContent(notificacion);
        setViews();

        callAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String pacienteId = loginInfo.idPaciente;
                final String notificacionId = id_noti;
                // The "clicked" log is sent only when both ids are non-empty. The navigation below
                // runs either way.
                if (!pacienteId.isEmpty() && !notificacionId.isEmpty()) {
                    new LogPushTask("", pacienteId, "", notificacionId, "", "", "clicked").execute();
                }

                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                Bundle mBundle = new Bundle();

                // Each recognised action starts its target and then finishes this screen, so back
                // does not return here. An unrecognised value matches no case and the screen stays
                // open. For example, "IrAVitals" opens HomeActivity with accionNotificacion set to
                // "vitals".
                switch (accionCTA) {
                    case "IrAEspecialidades":
                        mBundle.putString("accionNotificacion", "especialidades");
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                        break;
                    case "IrAVitals":
                        mBundle.putString("accionNotificacion", "vitals");
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                        break;
                    case "URLWebView":
                        // The web action passes the notification's own fields to WebViewActivity
                        // instead of an action key. The "textoBoton" extra carries the action
                        // value, not the button label.
                        Intent intent_web = new Intent(getApplicationContext(), WebViewActivity.class);
                        Bundle b = new Bundle();
                        b.putString("notificacion_id", id_noti);
                        b.putString("titulo", title);
                        b.putString("textoLargo", textoLargo);
                        b.putString("labelCTA", labelCallAction);
                        b.putString("textoBoton", accionCTA);
                        b.putString("urlImagen", urlImagen);
                        b.putString("urlCTA", urlCTA);
                        intent_web.putExtras(b);
                        startActivity(intent_web);
                        finish();
                        break;
                    case "SolicitarCita":
                        mBundle.putString("accionNotificacion", "solicitarCita");
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                        break;
                    case "IrAChat":
                        mBundle.putString("accionNotificacion", "chat");
                        intent.putExtras(mBundle);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens in onCreate only when a login exists.
        if (this.loginInfo != null) {
            BusStation.getBus().unregister(this);
        }
        // Clears Glide's in-memory image cache when the screen is destroyed.
        Glide.get(this).clearMemory();
    }

    public void setViews() {

        Log.d(TAG, "Setting view for " + this.id_noti);

        // The fonts are loaded from assets each time setViews runs, including refreshes from the
        // bus.
        Typeface typeface_regular = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        Typeface typeface_light = Typeface.createFromAsset(mContext.getApplicationContext().getAssets(), "fonts/Montserrat-Light.ttf");


        if(tituloNotificacion != null) {
            tituloNotificacion.setTypeface(typeface_regular);

            tituloNotificacion.setText(title);
        }
        if(textoNotificacion != null) {
            textoNotificacion.setTypeface(typeface_light);
            // The long text is treated as HTML, so markup in it is rendered rather than shown as
            // text.
            textoNotificacion.setText(Html.fromHtml(textoLargo));
        }
        if(labelCTA != null) {
            // The label shows the raw action value, while the button shows the label text.
            labelCTA.setText(accionCTA);
        }
        if(callAction != null) {
            callAction.setText(labelCallAction);
            callAction.setTypeface(typeface_regular);
        }

        // The sign is dropped, so a past date and a future date read alike. A date three days ago
        // gives -3, then 3, and the count is formatted into R.string.dosDiasNotificacion. A
        // distance of 0 days uses ceroDiaNotificacion and 1 uses unDiaNotificacion. An unparsable
        // date comes back as 0 and shows the zero-day text.
        int days = get_count_of_days(fechaNotificacion);
        days = Math.abs(days);
        if (days == 0) {
            fecha.setText(mContext.getResources().getString(R.string.ceroDiaNotificacion));
        } else if (days == 1) {
            fecha.setText(mContext.getResources().getString(R.string.unDiaNotificacion));
        } else {
            String descHora = String.format(mContext.getResources().getString(R.string.dosDiasNotificacion), days);
            fecha.setText(descHora);
        }

        if(image != null) {
            // Glide loads the image from urlImagen asynchronously into the view.
            Glide.with(getApplicationContext()).load(urlImagen).into(image);
        }
    }

    public void setActionBar(String tituloBar, Boolean iconback) {
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setHomeAsUpIndicator(R.drawable.back);
            toolbar.setDisplayHomeAsUpEnabled(iconback);
            toolbar.setHomeButtonEnabled(iconback);
            // The title is displayed only when a non-empty string is passed.
            toolbar.setDisplayShowTitleEnabled((tituloBar.length() > 0));
            if (tituloBar.length() > 0) {
                toolbar.setTitle(tituloBar);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu is inflated only for "URLWebView" notifications, because the share item
        // sends urlCTA.
        if(accionCTA.equals("URLWebView")){
            // inflate menu
            MenuInflater mMenuInflater = getMenuInflater();
            mMenuInflater.inflate(R.menu.menu_share, menu);
        }

        return true;
    }

    private void setShareIntent(Intent shareIntent) {

        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow starts the notification list explicitly instead of popping the back
            // stack, matching onBackPressed.
            case android.R.id.home:
                startActivity(new Intent(getApplicationContext(), NotificacionPushActivity.class));
                finish();
                return true;
            case R.id.action_share:
                // Shares urlCTA as plain text through a chooser.
                shareTextUrl(urlCTA);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void shareTextUrl(String url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // With this flag, the activity picked in the chooser is cleared if the task is later reset
        // from the launcher.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, "Share");
        share.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.compartir)));
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), NotificacionPushActivity.class));
        finish();
    }

    /**
     * Copies the notification's fields into the static strings. It must run before setViews, and
     * again whenever the displayed data changes.
     */
    public void setContent(ConfigurateNotificacion testNotificationObject) {

        Log.d(TAG, "Setting content for: " + testNotificationObject.getIdNotification());
        title = testNotificationObject.getTituloNotificacion();
        textoLargo = testNotificationObject.getTextoLargo();
        labelCallAction = testNotificationObject.getLabelCallToAction();
        accionCTA = testNotificationObject.getCallToAction();
        urlImagen = testNotificationObject.getUrlImagen();
        urlCTA = testNotificationObject.getUrlCallToAction();
        fechaNotificacion = testNotificationObject.getNotificacionFecha();
    }


    /**
     * Returns the whole days from today to the MM/dd/yyyy date: positive for future dates,
     * negative for past ones, rounded to the nearest day. A date three days ago gives -3. Returns 0 if
     * the date cannot be parsed.
     */
    public int get_count_of_days(String Expire_date_String) {
        // This stays 0 if parsing fails, so a bad date reads as today.
        float total_days = 0;

        try {
            // The pattern is month first. Dates stored in another layout throw ParseException and
            // produce 0.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());

            SimpleDateFormat todayFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            String todayString = todayFormat.format(Calendar.getInstance().getTime());

            // Both today and currentDate come from formatting and parsing the current time, which
            // drops the time of day. The later of the two is then used as the reference day.
            Date today = dateFormat.parse(todayString);
            Date Expire_date = dateFormat.parse(Expire_date_String);
            Date currentDate = dateFormat.parse(dateFormat.format(new Date()));

            int yrcurrent = 0, monthcurrent = 0, daycurrent = 0;
            if (today.after(currentDate)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                yrcurrent = calendar.get(Calendar.YEAR);
                monthcurrent = calendar.get(Calendar.MONTH);
                daycurrent = calendar.get(Calendar.DAY_OF_MONTH);
            } else {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(currentDate);
                yrcurrent = calendar.get(Calendar.YEAR);
                monthcurrent = calendar.get(Calendar.MONTH);
                daycurrent = calendar.get(Calendar.DAY_OF_MONTH);
            }


            Calendar calendar = Calendar.getInstance();
            calendar.setTime(Expire_date);
            int yrExpire = calendar.get(Calendar.YEAR);

            int monthExpire = calendar.get(Calendar.MONTH);
            int dayExpire = calendar.get(Calendar.DAY_OF_MONTH);

            Calendar today_date = Calendar.getInstance();
            Calendar Expire_date_cal = Calendar.getInstance();

            // clear() zeroes every field before set(), so both calendars sit at midnight and their
            // difference is a whole number of days, apart from daylight-saving shifts.
            today_date.clear();
            today_date.set(yrcurrent, monthcurrent, daycurrent);
            Expire_date_cal.clear();
            Expire_date_cal.set(yrExpire, monthExpire, dayExpire);

            long diff = Expire_date_cal.getTimeInMillis() - today_date.getTimeInMillis();

            // Rounding absorbs a daylight-saving hour. A 71-hour difference gives 71/24 = 2.96,
            // which rounds to 3 days.
            total_days = Math.round((float) diff / (24 * 60 * 60 * 1000));


        } catch (ParseException e) {
            e.printStackTrace();
        }

        return (int) total_days;
    }

    @Subscribe
    public void notificationSaved(ConfigurateNotificacion conf) {
        if (conf.getIdNotification().equals(this.id_noti)) {
            this.setContent(conf);

            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setViews();
                }
            });
        }
    }

    /**
     * Sends one push-interaction record to the backend off the main thread. The fields are taken
     * from the constructor arguments. Failures are logged and not rethrown, so the click
     * navigation is never held up by this call.
     */
    class LogPushTask extends AsyncTask<Void, Void, Void> {
        String externalid;
        String notificacionid;
        String pacienteid;
        String mensaje;
        String campana;
        String calltoaction;
        String accion;

        public LogPushTask(String externalId, String pacienteId, String pushMessage, String notificacionId, String PushCampanaId,
                           String PushCallToAction, String PushAction) {
            externalid = externalId;
            pacienteid = pacienteId;
            mensaje = pushMessage;
            notificacionid = notificacionId;
            campana = PushCampanaId;
            calltoaction = PushCallToAction;
            accion = PushAction;
        }

        @Override
        protected void onPreExecute() { }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Network call made on the background thread. All seven values are passed through
                // as given, including the empty strings the click handler supplies.
                BusinessServices.APIVCHI.logPush(externalid, pacienteid, mensaje, notificacionid, campana, calltoaction, accion);
            } catch (Exception e) {
                // Every failure is logged under the tag "MCFirebaseMessagingService", not under
                // this activity's tag.
                LogManager.Logger.logError("MCFirebaseMessagingService", e);
            }
            return null;
        }

        @Override
        protected void onCancelled(Void result) {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Void result) { }
    }
}
