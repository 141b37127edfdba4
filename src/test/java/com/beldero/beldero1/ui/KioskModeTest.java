/*
 * Tests kiosk behaviour switched on by typing commands into the login screen's user field. There
 * are two commands: the "medipunto" activation, which needs the backend and stores the kiosk's
 * settings in preferences, and the local "modo kiosco" switch. The tests observe both through the
 * kiosk flag in shared preferences. They then check password recovery, the idle demo video from
 * Home, the boot and screen-off broadcasts, and the return of the home-app choice on deactivation.
 * Only the tests that need the backend start it; teardown stops it and, if one was started, the
 * vitals server.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.SEED_PASSWORD;
import static com.beldero.beldero1.AppTestSupport.SEED_USER;
import static com.beldero.beldero1.AppTestSupport.logIn;
import static com.beldero.beldero1.AppTestSupport.message;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import com.beldero.beldero1.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Predicate;

import backend.Backend;
import deepaffex.DeepAffexServer;

/** The kiosk ("Medipunto") device, from its activation at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class KioskModeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Vitals server, started only by the Home idle test; it stays null otherwise, so teardown
     * checks for null before stopping it.
     */
    private DeepAffexServer nura;

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
        if (nura != null) nura.stop();
    }

    /** Types a hidden command into the login's user field, as the kiosk's installer does. */
    private static LoginPacienteActivity command(String text) {
        // Each command builds and sets up a new login activity; setting the text is enough for the
        // command to act, with no button press.
        LoginPacienteActivity login = Robolectric.buildActivity(LoginPacienteActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usuarioTextView)).setText(text);
        return login;
    }

    /**
     * Reads the kiosk flag from its preferences file; when the flag is absent it counts as false.
     */
    private static boolean kiosk() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginPacienteActivity.MY_PREFERENCES_KIOSK, 0)
                .getBoolean(LoginPacienteActivity.KIOSK_STATE, false);
    }

    /** The next started activity that matches, passing over the others (the overlay permission screen, restarts). */
    private static Intent started(Predicate<Intent> match) {
        // Takes intents off the application's started-activity queue until one matches.
        // Non-matching intents are consumed and lost, and null comes back once the queue is empty.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (match.test(i)) return i;
        return null;
    }

    private static Intent started(Class<?> cls) {
        // Intents without an explicit component, such as a home-category intent, never match by
        // class.
        return started(i -> i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()));
    }

    @Test
    public void activationAtTheLoginStoresTheKioskAndRestartsTheLogin() throws Exception {
        Backend.start();
        LoginPacienteActivity login = command("activar medipunto");
        // The medipunto activation completes asynchronously, so the test polls the flag.
        waitFor(KioskModeTest::kiosk);
        SharedPreferences prefs = app.getSharedPreferences(LoginPacienteActivity.MY_PREFERENCES_MEDIPUNTO, 0);
        assertTrue(prefs.getBoolean("esMedipunto", false));
        // These preference values come from the kiosk record the backend returns on activation.
        assertEquals("Farmacia Centro", prefs.getString("nombreMedipunto", ""));
        assertEquals("Paciente", prefs.getString("recordTypeMedipunto", ""));
        assertEquals("es", prefs.getString("idioma", ""));
        assertEquals("kioskdemo01", prefs.getString("urlVideoDemo", ""));
        assertEquals(app.getString(R.string.medipunto_Activado), ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // The activation finishes the current login screen and starts a new one.
        assertTrue(started(LoginPacienteActivity.class) != null);
    }

    @Test
    public void atAKioskOfRutUsersThePasswordIsRecoveredForTheUserAsTyped() throws Exception {
        Backend.start();
        command("activar medipunto");
        waitFor(KioskModeTest::kiosk);
        // recover is shared with the password-recovery tests; at this kiosk the user as typed must
        // still get the temporary-password message.
        RecuperarClaveActivity recover = RecuperarClaveActivityTest.recover(SEED_USER);
        assertEquals(recover.getString(R.string.ResetPassword_PasswordTemporalEnviado), message());
    }

    @Test
    public void homeIdleOpensTheDemoVideoAndBackIsSwallowed() throws Exception {
        Backend.start();
        command("activar medipunto");
        waitFor(KioskModeTest::kiosk);
        logIn(SEED_USER, SEED_PASSWORD); // a patient's login at the kiosk keeps the kiosk's demo video
        waitFor(() -> started(HomeActivity.class) != null);
        nura = DeepAffexServer.start(); // Home connects the vitals cloud
        // Points the app's vitals preferences at the local server's REST and websocket URLs before
        // Home is built.
        app.getSharedPreferences("nura_sample_config", 0).edit().putString("rest_server_key", nura.restUrl()).putString("ws_server_key", nura.wsUrl()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // In kiosk mode, back must not finish Home.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onUserInteraction();
        // After one user interaction, 31 idle seconds on the main looper must start the demo video
        // with "ir" set to "home" and finish Home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Intent demo = started(VideoDemo2Activity.class);
        assertEquals("home", demo.getStringExtra("ir"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void bootStartsTheSplashOnlyInKioskMode() {
        // Before any kiosk command, a boot broadcast starts no activity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The local "modo kiosco" command sets the flag synchronously, with no backend running.
        command("activar modo kiosco");
        assertTrue(kiosk());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = started(SplashActivity.class);
        // An activity started from a broadcast receiver's context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void screenOffWakesTheScreenOnlyInKioskMode() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Outside kiosk mode, screen-off takes no wake lock.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        command("activar modo kiosco");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        assertEquals("beldero:kiosk", shadowOf(wake).getTag());
        // In kiosk mode, screen-off acquires a wake lock with this tag and holds it.
        assertTrue(wake.isHeld());
    }

    @Test
    public void leavingKioskModeHandsTheHomeChoiceBackThroughTheFakeLauncher() {
        command("activar modo kiosco");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ComponentName fake = new ComponentName(app, FakeLauncherActivity.class);
        // Makes FakeLauncherActivity the preferred home activity before deactivating. Afterwards a
        // home intent must have been started, and the fake launcher's enabled state must be back
        // at default.
        app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null, fake);
        ShadowSettings.setCanDrawOverlays(true); // the kiosk's login covers the status bar
        LoginPacienteActivity login = command("desactivar modo kiosco");
        assertFalse(kiosk());
        assertEquals("Modo Kiosco Desactivado!", ShadowToast.getTextOfLatestToast());
        assertTrue(started(i -> i.hasCategory(Intent.CATEGORY_HOME)) != null);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, app.getPackageManager().getComponentEnabledSetting(fake));
        ((EditText) login.findViewById(R.id.usuarioTextView)).setText("desactivar medipunto"); // leaving again on the same screen
        // With the kiosk already off, the second command leaves the flag false.
        assertFalse(kiosk());
    }
}
