/*
 * Robolectric tests of McFirebaseMessagingService with the seed patient logged in and the local
 * backend running. push builds each message from an origin and a text, and deliver hands it over
 * on an emptied notification shade. The posted notification's tap intent is then followed, through
 * throughHome where Home forwards it. The backend's "eventosPush" table records delivery, open and
 * click events, which logged reads back one field at a time. The origin string selects the path,
 * and its parts after '|' carry ids, campaign names and actions.
 */
package com.beldero.beldero1.ui.fcm;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.NotificacionCompuestaActivity;
import com.beldero.beldero1.ui.NotificacionPushActivity;
import com.beldero.beldero1.ui.SplashActivity;
import com.beldero.beldero1.ui.TerminosActivity;
import com.galviren.controls.BusStation;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.store.setting.SettingApp;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Core;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import backend.Backend;

/** Push messages handed to McFirebaseMessagingService, the notification it posts and what tapping it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    /**
     * PACIENTE is the userid sent with each push and the key of the backend's read marks;
     * COMPUESTA and SIMPLE are notification ids given after notificacion| in the origin.
     */
    static final String PACIENTE = "a01000000000001AAA", COMPUESTA = "a0N000000000001AAA", SIMPLE = "a0N000000000002AAA";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppTestSupport.loginSeedPatient();
        AppTestSupport.grantPermissions();
        // The app's event bus is static: the screens earlier tests left open would still get its events.
        ((Map<?, ?>) ReflectionHelpers.getField(BusStation.getBus(), "handlersByType")).clear();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Every push carries the same userid, while origin and text vary.
     */
    static RemoteMessage push(String origin, String text) {
        Bundle data = new Bundle();
        data.putString("origin", origin);
        data.putString("text", text);
        data.putString("userid", PACIENTE);
        return new RemoteMessage(data);
    }

    static NotificationManager shade() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers the message on an empty shade: the tap intent of what it posts, or null. */
    static Intent deliver(McFirebaseMessagingService service, RemoteMessage message) {
        // Emptying the shade first makes notification 0 the one this message posted.
        shade().cancelAll();
        service.onMessageReceived(message);
        List<Notification> posted = shadowOf(shade()).getAllNotifications();
        // Null when nothing was posted.
        return posted.isEmpty() ? null : shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    /** Taps the notification into Home and returns the screen Home passes it on to. */
    static Intent throughHome(Intent tap) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tap).setup().get();
        // Home may forward the tap later, so the test polls until Home has started something, then
        // takes that intent.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * One value of the given field per logged event, in table order.
     */
    static List<String> logged(String field) {
        return Backend.current.table("eventosPush").stream().map(e -> e.get(field).getAsString()).collect(Collectors.toList());
    }

    @Test
    public void aCampaignPushOpensItsNotificationAndItsCallToAction() {
        McFirebaseMessagingService service = Robolectric.setupService(McFirebaseMessagingService.class);
        // A new token is stored in the settings and passed on to Helpshift.
        service.onNewToken("tok-1");
        assertEquals("tok-1", new SettingApp().getRegistrationId());
        assertEquals("tok-1", Core.deviceToken);

        // The origin's parts are notificacion, the notification id, the campaign name bienvenida
        // and the action SolicitarCita.
        Intent tap = deliver(service, push("notificacion|" + COMPUESTA + "|bienvenida|SolicitarCita", "Bienvenida a Beldero Salud"));
        // The push text becomes the notification's text.
        assertEquals("Bienvenida a Beldero Salud", shadowOf(shade()).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent next = throughHome(tap);
        // A notification with an id opens its detail screen.
        assertEquals(NotificacionCompuestaActivity.class.getName(), next.getComponent().getClassName());
        NotificacionCompuestaActivity detail = Robolectric.buildActivity(NotificacionCompuestaActivity.class, next).setup().get();
        assertEquals("Bienvenida", ((TextView) detail.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Consultar ahora", ((TextView) detail.findViewById(R.id.calltoAction)).getText().toString());
        detail.findViewById(R.id.calltoAction).performClick();
        Intent action = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), action.getComponent().getClassName());
        // The action reaches Home as the solicitarCita extra, the same one the consultation test
        // starts Home with.
        assertEquals("solicitarCita", action.getStringExtra("accionNotificacion"));
        // Home takes up the action, and doesn't go back to the notification
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, action).setup().get();
        // A task on AsyncTask's serial executor runs only after every task queued before it, so
        // once the flag is set, the AsyncTask work Home queued has finished.
        AtomicBoolean drained = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained.set(true));
        waitFor(drained::get);
        // Idling then runs their results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // Home stays open, so it did not pass on to the notification again.
        assertFalse(again.isFinishing());

        // Three events are logged for this push, in order.
        waitFor(() -> Backend.current.table("eventosPush").size() == 3);
        assertEquals(Arrays.asList("delivered", "opened", "clicked"), logged("accion"));
        // The token is logged with the prefix Android:.
        assertEquals("Android:tok-1", logged("devicetoken").get(0));
        // The campaign name from the origin is logged with the events.
        assertEquals("bienvenida", logged("campana").get(1));
    }

    @Test
    public void aPlainPushOpensTheInboxWhereDeletingOneMarksItReadAtTheBackend() {
        // An id with no campaign or action opens the inbox instead of a detail screen.
        Intent next = throughHome(deliver(Robolectric.setupService(McFirebaseMessagingService.class), push("notificacion|" + SIMPLE, "Recuerde controlar su presion")));
        assertEquals(NotificacionPushActivity.class.getName(), next.getComponent().getClassName());
        NotificacionPushActivity inbox = Robolectric.buildActivity(NotificacionPushActivity.class, next).setup().get();
        ListView list = inbox.findViewById(R.id.listNotifications);
        // populateItems lays out the rows, so getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(1, list.getChildCount());
        assertEquals("Recordatorio", ((TextView) list.getChildAt(0).findViewById(R.id.tituloNotificacion)).getText().toString());

        // A long press asks to delete the row, and the confirmation sits in the "info" dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) inbox.getFragmentManager().findFragmentByTag("info")).getDialog().findViewById(R.id.btn_terminos_aceptar).performClick();
        // The row leaves the list at once.
        assertEquals(0, list.getAdapter().getCount());
        // The backend records the notification as read under the patient's id.
        waitFor(() -> Backend.current.leidas.containsKey(PACIENTE));
        assertEquals(Collections.singleton(SIMPLE), Backend.current.leidas.get(PACIENTE));
    }

    @Test
    public void aConfirmedAppointmentsShortIdIsKeptWhole() {
        // cita_confirmada stores its id under idSFcita, and this short id is kept as sent.
        deliver(Robolectric.setupService(McFirebaseMessagingService.class), push("cita_confirmada|a0C1", "Su cita fue confirmada"));
        assertEquals("a0C1", RuntimeEnvironment.getApplication().getSharedPreferences("preferencesCitasProgramadas", 0).getString("idSFcita", ""));
    }

    @Test
    public void withoutHomeOrAppointmentsTheInboxDrawerOpensTheRowTapped() {
        LoginInfo login = LoginInfoApp.getInstance().getLoginInfo();
        // With Home suppressed and the appointments screen off, the drawer's rows still open their
        // screens.
        login.SuprimirHome = true;
        login.AccesoMisCitas = false;
        NotificacionPushActivity inbox = Robolectric.buildActivity(NotificacionPushActivity.class).setup().get();
        AppTestSupport.pick(inbox.findViewById(R.id.left_drawer), inbox.getString(R.string.drawer_terms_of_use));
        AppTestSupport.started(TerminosActivity.class);
    }

    @Test
    public void eachOriginIsWiredToItsScreen() {
        McFirebaseMessagingService service = Robolectric.setupService(McFirebaseMessagingService.class);
        Bundle helpshift = new Bundle();
        helpshift.putString("origin", "helpshift");
        helpshift.putString("alert", "Nuevo mensaje de soporte");
        Intent chat = deliver(service, new RemoteMessage(helpshift));
        assertEquals(HomeActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("chat", chat.getStringExtra("accionNotificacion"));
        // The helpshift push counts one chat message.
        assertEquals(1, new SettingApp().getChatMessageCount());

        // Without a part after '|', mensaje_directo is its own campaign; with one, that part is
        // the campaign.
        assertEquals("mensaje_directo", deliver(service, push("mensaje_directo", "Hola")).getStringExtra("campana"));
        assertEquals("verano", deliver(service, push("mensaje_directo|verano", "Hola")).getStringExtra("campana"));
        Intent cita = deliver(service, push("cita_confirmada|a0C000000000001AAA", "Su cita fue confirmada"));
        assertEquals(HomeActivity.class.getName(), cita.getComponent().getClassName());
        // An 18-character id is stored as its first 15 characters, so a0C000000000001AAA becomes
        // a0C000000000001.
        assertEquals("a0C000000000001", RuntimeEnvironment.getApplication().getSharedPreferences("preferencesCitasProgramadas", 0).getString("idSFcita", ""));
        // In the foreground, cita_usada and tokbox post no notification.
        assertNull(deliver(service, push("cita_usada", "Cita usada")));
        assertNull(deliver(service, push("tokbox", "Su medico le espera")));

        // with the app in the background
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        // A cached importance makes the app's process count as being in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        // In the background, tokbox posts a notification that starts the splash, flagged by the
        // Tokbox extra.
        Intent tokbox = deliver(service, push("tokbox", "Su medico le espera"));
        assertEquals(SplashActivity.class.getName(), tokbox.getComponent().getClassName());
        assertTrue(tokbox.getBooleanExtra("Tokbox", false));
        // A background mensaje_directo is flagged by its own extra.
        assertTrue(deliver(service, push("mensaje_directo", "Hola")).getBooleanExtra("mensaje_directo", false));

        // There are seven events for eight pushes, and the list lines up with the pushes after the
        // helpshift one. So the cita pushes log capitalized names, the foreground tokbox push logs
        // an empty campaign, and the background one logs Tokbox.
        waitFor(() -> Backend.current.table("eventosPush").size() == 7);
        assertEquals(Arrays.asList("mensaje_directo", "verano", "Cita_Confirmada", "Cita_Usada", "", "Tokbox", "mensaje_directo"), logged("campana"));
    }
}
