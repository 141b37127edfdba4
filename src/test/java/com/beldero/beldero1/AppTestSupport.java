package com.beldero.beldero1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.beldero.beldero1.ui.LoginPacienteActivity;
import butterknife.internal.DebouncingOnClickListener;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.ResultData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the job tests share: the seed patient's login at the backend stand-in, and waiting for the app's background tasks. */
public final class AppTestSupport {

    public static final String SEED_USER = "demo@beldero.test";
    public static final String SEED_PASSWORD = "Demo1234";

    private AppTestSupport() {
    }

    /** Logs the seed patient in as the login screen does, and keeps the login where the screens read it. */
    public static LoginInfo loginSeedPatient() {
        return login(SEED_USER, SEED_PASSWORD, false);
    }

    /** The device is on Wi-Fi, where the video consultation goes on without asking. */
    public static void onWifi() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * ButterKnife's click debouncer is one flag for the whole process, turned back on by a message on
     * the main looper: a test that ended right after a click leaves it off for the tests after it.
     */
    private static void enableClicks() {
        try {
            Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The user leaves the app and comes back to this screen: it is paused, then resumed. */
    public static void leaveAndReturn(Activity screen) {
        ReflectionHelpers.callInstanceMethod(screen, "performPause");
        ReflectionHelpers.callInstanceMethod(screen, "performResume", ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "return"));
    }

    /** Runs the main looper (and its clock) until the condition holds, while background tasks finish; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs a stand-in patient in as the login screen does (remember-me as given), and keeps the login where the screens read it. */
    public static LoginInfo login(String user, String password, boolean remember) {
        enableClicks();
        ResultData<LoginInfo> result = VCHISuite.AutenticationSuite.login(user, VCHISuite.SHA.hash256(password), remember, "", "Paciente", "", false);
        assertTrue(result.getMessage(), result.isOk());
        LoginInfoApp.getInstance().setLoginInfo(result.getData());
        return result.getData();
    }

    /** Grants what the app asks for at run time (camera, microphone, storage), as the user does once. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
    }

    /** The intent of the next activity the app started, from any of its contexts, checked to be of this class. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits, running the main looper, until the app starts an activity; that one's intent, checked as started(type). */
    public static Intent whenStarted(Class<? extends Activity> type) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started(type);
    }

    /** Starts an activity of the app with the intent its caller built: created, started and resumed. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        enableClicks();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The dialog shown last (dialog fragments show once the main looper has run). */
    public static Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The view under root that shows this text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view under root that shows this text: the nearest clickable view holding it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the first list under root (a list, a picker dialog) that shows this text, as its adapter builds it. */
    public static View row(View root, String text) {
        AdapterView<?> list = list(root);
        return list.getAdapter().getView(index(list, text), null, list);
    }

    /** Taps the row of the first list under root that shows this text. */
    public static void pick(View root, String text) {
        AdapterView<?> list = list(root);
        int i = index(list, text);
        View row = list.getAdapter().getView(i, null, list);
        if (list.getOnItemClickListener() != null) list.performItemClick(row, i, list.getItemIdAtPosition(i));
        else click(row, text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int index(AdapterView<?> list, String text) {
        assertNotNull("no list", list);
        for (int i = 0; i < list.getCount(); i++) if (find(list.getAdapter().getView(i, null, list), text) != null) return i;
        throw new AssertionError("no row shows " + text);
    }

    private static AdapterView<?> list(View root) {
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The next screen of the app it started, intents to system screens (permission requests) passed over; null if none. */
    public static Intent nextScreen() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    /** Waits until the app opens one of its screens (intents to system screens passed over) and checks it is of this class. */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        Intent[] next = {null};
        waitFor(() -> (next[0] = nextScreen()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Opens the login screen as the app does, types the user and password and taps the login button. */
    public static LoginPacienteActivity logIn(String user, String password) {
        LoginPacienteActivity login = open(LoginPacienteActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPacienteActivity.class));
        ((TextView) login.findViewById(R.id.usuarioTextView)).setText(user);
        ((TextView) login.findViewById(R.id.passTextView)).setText(password);
        login.findViewById(R.id.mc_login_button).performClick();
        return login;
    }

    /** Waits for a list dialog (a picker) and returns its view. */
    public static View picker() {
        waitFor(() -> dialog() != null && dialog().isShowing() && list(dialog().getWindow().getDecorView()) != null);
        return dialog().getWindow().getDecorView();
    }

    /** Waits for the app's message dialog (DialogInformation) and returns its text. */
    public static String message() {
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.content) != null && dialog().isShowing());
        return ((TextView) dialog().findViewById(R.id.content)).getText().toString();
    }
}
