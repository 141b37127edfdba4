/*
 * Checks the home screen of a logged-in patient against a backend that each test starts fresh,
 * with permissions granted. The first test covers the seed patient's plan cards, support button,
 * scheduled alarm and drawer entries, each judged by the activity it starts. It then logs out and
 * confirms that the remembered login is gone, so a launcher start reaches the login screen. The
 * second test puts the left specialty into on-demand mode and moves its hours around the current
 * hour to check the online and offline texts.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.started;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.beldero.beldero1.vitals.VitalsFirstTimeActivity;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.utilities.AlertReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import backend.Backend;

/** The home screen of a logged-in patient. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppTestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Resolves a string resource from the application, so assertions follow whatever resources the
     * app currently loads.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void homeShowsThePlansCardsAndDrawerAndLogOutEndsTheRememberedLogin() {
        // The final true asks for the login to be remembered, which the logout at the end must
        // clear.
        AppTestSupport.login(AppTestSupport.SEED_USER, AppTestSupport.SEED_PASSWORD, true);
        HomeActivity home = open(HomeActivity.class, new Intent());
        View screen = home.findViewById(R.id.drawer_layout);

        // The plan gives video consultation, appointments and vitals (which take the chat's place).
        assertNotNull(find(screen, text(R.string.home_appointment_text_2)));
        assertNotNull(home.findViewById(R.id.relativeVCLayout));
        // A null result means the chat card is absent from the layout, not merely hidden.
        assertNull(home.findViewById(R.id.relativeChatLayout));
        // Medicina General is booked by appointment, so no online indicator.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.onlineOfflineImage).getVisibility());
        click(screen, text(R.string.home_appointment_text_2));
        started(SpecialtyActivity.class);
        home.findViewById(R.id.relativeVitalsLayout).performClick();
        started(VitalsFirstTimeActivity.class);
        home.findViewById(R.id.btn_support).performClick();
        started(SoporteActivity.class);
        // The birthday alarm of 12 April.
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // Only the next scheduled alarm is checked: its pending intent must target AlertReceiver.
        assertEquals(AlertReceiver.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        View drawer = home.findViewById(R.id.left_drawer);
        pick(drawer, text(R.string.drawer_my_appointments));
        started(MyAppointmentsActivity.class);
        pick(drawer, text(R.string.drawer_notifications));
        started(NotificacionPushActivity.class);
        pick(drawer, text(R.string.drawer_terms_of_use));
        assertTrue(started(TerminosActivity.class).getBooleanExtra("ocultarBotones", false));
        pick(drawer, text(R.string.drawer_history_vitals));
        // Vitals history first asks whose history to show; the test waits for the dependent's row,
        // checks that the account holder is listed too, and dismisses the dialog without choosing.
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "Tomas Rojas") != null);
        assertNotNull(find(dialog().getWindow().getDecorView(), "Ana Rojas"));
        dialog().dismiss();

        pick(drawer, text(R.string.drawer_log_off));
        // Logging off needs a confirming yes in a dialog; afterwards Home is finishing and the
        // login singleton holds no login info.
        click(dialog().getWindow().getDecorView(), text(R.string.si));
        assertTrue(home.isFinishing());
        assertNull(LoginInfoApp.getInstance().getLoginInfo());
        // The login screen launched by the logout is opened; then a splash started as the launcher
        // starts it must also go on to the login screen.
        open(LoginPacienteActivity.class, started(LoginPacienteActivity.class));
        // The next start goes to the login screen, not back to Home.
        SplashActivity splash = open(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        waitFor(() -> splash.isFinishing());
        started(LoginPacienteActivity.class);
    }

    @Test
    public void anOnDemandSpecialtyShowsOnlineWithinItsHoursAndItsHoursOutsideThem() {
        // The specialty returned by the login is changed in place before Home is opened, and
        // changed again before the idle below, so Home reads the altered hours.
        Especialidad left = AppTestSupport.loginSeedPatient().getEspecialidadIzquierda();
        // The hour windows below are built around the current hour in Santiago time.
        int hour = ZonedDateTime.now(ZoneId.of("America/Santiago")).getHour();
        left.agendamientoActivo = false;
        // "0:00" to "24 Horas" covers the whole day, so the status must read online whatever the
        // hour.
        left.horaInicioOnDemand = "0:00";
        left.horaFinOnDemand = "24 Horas";
        HomeActivity home = open(HomeActivity.class, new Intent());
        TextView status = home.findViewById(R.id.onlineOfflineTexView);
        assertEquals(text(R.string.home_online_text), status.getText().toString());

        // The window starts two hours ahead and ends 90 minutes later, so the current hour is
        // outside it. At hour 10, from is 12 and the window is "12:00" to "13:30"; at hour 23,
        // from is 1.
        int from = (hour + 2) % 24;
        left.horaInicioOnDemand = from + ":00";
        left.horaFinOnDemand = (from + 1) + ":30";
        // Advances the main looper by 60 seconds so Home's pending work runs against the new
        // hours.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(text(R.string.home_offline_text), status.getText().toString());
        String hours = ((TextView) home.findViewById(R.id.videoConfereceCost)).getText().toString();
        // Only hours above 12 are reduced: from 14 gives "2:00 PM", 12 stays "12:00 PM" and 0
        // stays "0:00 AM".
        int from12 = from > 12 ? from - 12 : from;
        assertTrue(hours, hours.startsWith(text(R.string.home_offline_time_text)) && hours.contains(" " + from12 + ":00 " + (from > 11 ? "PM" : "AM") + " - "));
    }

}
