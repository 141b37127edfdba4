/*
 * Robolectric tests of where the launcher activity leads: the intro slider on a first run, and the
 * login when the config skips intros. A remembered account leads to Home, the terms or the login,
 * and the SSO link and URL starts are covered too. Each start builds SplashActivity with an intent
 * and waits for the activity it starts. Tests that need accounts start the local backend
 * themselves, and every test stops it afterward.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.SEED_PASSWORD;
import static com.beldero.beldero1.AppTestSupport.SEED_USER;
import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.login;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.picker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.BelderoApp;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.change_password.ChangePasswordActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.store.setting.SettingApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.time.Duration;

import backend.Backend;

/** The start paths from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartPathsTest {

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** The splash started with this intent; returns the intent of the screen it opens. */
    private static Intent start(Intent intent, Class<? extends Activity> opens) {
        // setup runs the splash through create, start and resume, so its start logic runs with
        // this intent.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return awaitStarted(opens);
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** The URL start: beldero://login?UN:user&PWD:password hash. */
    private static Intent url(String user, String password) {
        // The user goes in as is after UN:, while the password's hash256 digest is URL-encoded, so
        // the digest stays a single query value whatever characters it holds.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("beldero://login?UN:" + user + "&PWD:" + Uri.encode(VCHISuite.SHA.hash256(password))));
    }

    @Test
    public void aFirstRunGoesFromTheSplashToTheIntroSlider() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Advancing the main looper two seconds lets delayed work the splash posted run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SliderActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash also logs its screen event with analytics.
        assertTrue(FirebaseAnalytics.getInstance(splash).events.contains("screen:Splash"));
    }

    /** The app built with raw/generalconfig's EvitarIntros "1": the shipped file's text, that value changed, served by its resources. */
    public static class EvitarIntrosApp extends BelderoApp {
        /**
         * Built on the first call and reused, so every caller gets the same wrapped Resources.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources r = super.getResources();
            // The wrapper shares the real assets, metrics and configuration; only openRawResource
            // differs.
            if (resources == null) resources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public InputStream openRawResource(int id) {
                    InputStream in = super.openRawResource(id);
                    try {
                        // Other raw ids pass through untouched. For generalconfig the whole stream
                        // is read as UTF-8 and the exact text "EvitarIntros": "0" becomes "1". If
                        // the file spaced it differently, nothing would be replaced and the
                        // shipped value would apply.
                        return id != R.raw.generalconfig ? in
                                : new ByteArrayInputStream(new String(in.readAllBytes(), "UTF-8").replace("\"EvitarIntros\": \"0\"", "\"EvitarIntros\": \"1\"").getBytes("UTF-8"));
                    } catch (IOException e) {
                        // openRawResource declares no IOException, so a read failure is rethrown
                        // unchecked.
                        throw new UncheckedIOException(e);
                    }
                }
            };
            return resources;
        }
    }

    @Test
    @Config(application = EvitarIntrosApp.class)
    public void withEvitarIntrosTheFirstRunOpensTheLogin() {
        // On what is otherwise a first run, the changed config sends the launcher to the login
        // instead of the slider.
        start(launcher(), LoginPacienteActivity.class);
    }

    @Test
    public void aRememberedLoginOpensHomeOrTermsOrElseTheLogin() throws Exception {
        Backend.start();
        // Marks the first run as done, so the launcher no longer goes to the slider.
        new SettingApp().storeFirstTime(false);
        login(SEED_USER, SEED_PASSWORD, true);
        // With the login remembered, the launcher skips the login screen.
        start(launcher(), HomeActivity.class);
        // the password is reset from elsewhere: the remembered one is refused
        assertTrue(VCHISuite.AutenticationSuite.resetUserPassword(SEED_USER, "", "", "", false, false, "", false).isOk());
        // With the stored password refused, the splash falls back to the login screen.
        start(launcher(), LoginPacienteActivity.class);
        // Pedro has not accepted the terms, so his remembered login opens the terms screen instead
        // of Home.
        login("pedro@beldero.test", "Pedro1234", true);
        start(launcher(), TerminosActivity.class);
    }

    @Test
    public void theSsoLinkLogsInAndTheNextStartLogsInBySsoAgain() throws Exception {
        Backend.start();
        // The short link wraps the SSO address in its link parameter, which carries the partner
        // and the login id as lid.
        Uri link = Uri.parse("https://beldero.page.link/?link=" + Uri.encode("https://beldero.test/sso?partner=clinica-demo&lid=sso-demo-ana"));
        // Home is opened with calling_activity_id 1011; the default 0 would mean the extra was
        // absent.
        assertEquals(1011, start(new Intent(Intent.ACTION_VIEW, link), HomeActivity.class).getIntExtra("calling_activity_id", 0));
        assertEquals("Ana", LoginInfoApp.getInstance().getLoginInfo().nombre);
        // Dropping the in-memory login makes the next start log in again, and Ana's name after it
        // shows that login went through once more.
        LoginInfoApp.NulificarLoginInfo();
        start(launcher(), HomeActivity.class);
        assertEquals("Ana", LoginInfoApp.getInstance().getLoginInfo().nombre);
    }

    @Test
    public void anSsoUserWhoMustChangeThePasswordChangesItWithoutACurrentOneAndReachesHome() throws Exception {
        Backend.start();
        Uri link = Uri.parse("https://beldero.page.link/?link=" + Uri.encode("https://beldero.test/sso?partner=clinica-demo&lid=sso-demo-rosa"));
        // This account must change its password, so the link opens the change screen; open builds
        // it from the intent the splash started.
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, start(new Intent(Intent.ACTION_VIEW, link), ChangePasswordActivity.class));
        ((TextView) screen.findViewById(R.id.editTextPasswdNuevo)).setText("Nueva1234");
        ((TextView) screen.findViewById(R.id.editTextConfirmarPasswd)).setText("Nueva1234");
        screen.findViewById(R.id.btn_change_pass).performClick();
        // Only the new password and its confirmation are filled in, since no current password is
        // asked for.
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void aLinkWithoutItsLoginOpensTheLogin() {
        // Without lid, the link names no login.
        Uri link = Uri.parse("https://beldero.page.link/?link=" + Uri.encode("https://beldero.test/sso?partner=clinica-demo"));
        start(new Intent(Intent.ACTION_VIEW, link), LoginPacienteActivity.class);
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("beldero://login")), LoginPacienteActivity.class);
    }

    @Test
    public void aUrlStartLogsInAndAsksForTheProviderWhenTheUserIsInTwo() throws Exception {
        Backend.start();
        // The seed user belongs to one provider, so the URL start goes straight to Home.
        start(url(SEED_USER, SEED_PASSWORD), HomeActivity.class);
        // Lucia belongs to two providers, so the splash shows a picker instead of opening a
        // screen, and nothing is awaited yet.
        Robolectric.buildActivity(SplashActivity.class, url("lucia@beldero.test", "Lucia1234")).setup();
        pick(picker(), "Clinica Norte");
        awaitStarted(HomeActivity.class);
        // The patient id stored is the one for the provider picked.
        assertEquals("a01C00000000003AAA", LoginInfoApp.getInstance().getLoginInfo().idPaciente);
    }
}
