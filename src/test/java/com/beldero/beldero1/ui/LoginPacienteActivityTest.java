/*
 * Drives the patient login screen against a backend that each test starts fresh and stops
 * afterwards. The tests cover the seed patient reaching Home, refused credentials and empty
 * fields, the remember-me toggle across two logins, a two-factor dialog with resend, a user
 * registered with two providers, and a support button shown only when kiosk preferences enable it.
 * Results are read from the started activities, the login singleton, the remember-me settings and
 * the error texts on the input layouts.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.SEED_PASSWORD;
import static com.beldero.beldero1.AppTestSupport.SEED_USER;
import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.logIn;
import static com.beldero.beldero1.AppTestSupport.message;
import static com.beldero.beldero1.AppTestSupport.nextScreen;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.picker;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfoApp;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Logging in at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginPacienteActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Returns the error text of a TextInputLayout, or null when it shows none, so callers can pass
     * the result straight to assertEquals.
     */
    private static String error(LoginPacienteActivity login, int input) {
        CharSequence e = ((TextInputLayout) login.findViewById(input)).getError();
        return e == null ? null : e.toString();
    }

    @Test
    public void theSeedPatientLogsInToHome() {
        logIn(SEED_USER, SEED_PASSWORD);
        // Home must be started with calling_activity_id 1011; the default 0 would mean the extra
        // is missing.
        assertEquals(1011, awaitStarted(HomeActivity.class).getIntExtra("calling_activity_id", 0));
        // The logged-in patient id is read from the singleton that the login fills.
        assertEquals("a01000000000001AAA", LoginInfoApp.getInstance().getLoginInfo().idPaciente);
    }

    @Test
    public void aWrongPasswordOrEmptyFieldsKeepTheUserOnLoginWithTheirMessages() {
        LoginPacienteActivity login = logIn(SEED_USER, "Wrong1234");
        // A wrong password leaves the user on the login screen with this message.
        assertEquals("Usuario o clave incorrectos.", message());
        ((TextView) login.findViewById(R.id.usuarioTextView)).setText("");
        ((TextView) login.findViewById(R.id.passTextView)).setText("");
        login.findViewById(R.id.mc_login_button).performClick();
        // Empty fields get two separate errors in one click: the user field's and the password
        // field's. No screen starts and the login stays open.
        assertEquals(login.getString(R.string.correoincorrecto), error(login, R.id.usuarioInput));
        assertEquals(login.getString(R.string.contraseñalongitud), error(login, R.id.passInput));
        assertNull(nextScreen());
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberMeKeepsTheLoginAndTheUserUntilTurnedOff() {
        logIn(SEED_USER, SEED_PASSWORD);
        awaitStarted(HomeActivity.class);
        // After this login, remember-me must be on and must hold the user name.
        assertTrue(VCHISuite.AutenticationSuite.isLoginRemember());
        assertEquals(SEED_USER, VCHISuite.AutenticationSuite.getUserLoginRemember());
        LoginPacienteActivity login = open(LoginPacienteActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPacienteActivity.class));
        // A reopened login screen is prefilled with the remembered user.
        assertEquals(SEED_USER, ((TextView) login.findViewById(R.id.usuarioTextView)).getText().toString());
        // The click turns remember-me off; after the second login the setting is cleared, and the
        // next login screen shows an empty user field.
        login.findViewById(R.id.mc_login_remenber_user).performClick();
        ((TextView) login.findViewById(R.id.passTextView)).setText(SEED_PASSWORD);
        login.findViewById(R.id.mc_login_button).performClick();
        awaitStarted(HomeActivity.class);
        assertFalse(VCHISuite.AutenticationSuite.isLoginRemember());
        login = open(LoginPacienteActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPacienteActivity.class));
        assertEquals("", ((TextView) login.findViewById(R.id.usuarioTextView)).getText().toString());
    }

    @Test
    public void twoFactorRefusesAWrongCodeResendsAndTakesTheIssuedOne() {
        LoginPacienteActivity login = logIn("marta@beldero.test", "Marta1234");
        // The two-factor dialog is a fragment shown asynchronously under the tag "twoFactor", so
        // the test waits for it.
        waitFor(() -> login.getFragmentManager().findFragmentByTag("twoFactor") != null);
        Dialog code = ((DialogFragment) login.getFragmentManager().findFragmentByTag("twoFactor")).getDialog();
        // The backend keeps the issued code per patient id; the first code is kept so the test can
        // tell when a resend has replaced it.
        String first = Backend.current.codigos2FA.get("a01C00000000001AAA");
        code.findViewById(R.id.btn_resend).performClick();
        assertEquals(login.getString(R.string.two_factor_resend_sms), ((TextView) code.findViewById(R.id.contentMessage)).getText().toString());
        // Resending shows the SMS-resent text at once, but the new code arrives asynchronously.
        waitFor(() -> !first.equals(Backend.current.codigos2FA.get("a01C00000000001AAA")));
        ((TextView) code.findViewById(R.id.inputCode)).setText("12345");
        // "12345" must be refused with a message and no new screen; then the code currently issued
        // is accepted and leads to Home.
        code.findViewById(R.id.btn_aceptar).performClick();
        assertEquals("El código no es válido.", message());
        assertNull(nextScreen());
        ((TextView) code.findViewById(R.id.inputCode)).setText(Backend.current.codigos2FA.get("a01C00000000001AAA"));
        code.findViewById(R.id.btn_aceptar).performClick();
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void aUserInTwoDomainsPicksTheProvider() {
        logIn("lucia@beldero.test", "Lucia1234");
        // The user's account is in two domains, so a provider picker appears; choosing one logs in
        // as that domain's patient.
        pick(picker(), "Beldero Salud");
        awaitStarted(HomeActivity.class);
        assertEquals("a01C00000000002AAA", LoginInfoApp.getInstance().getLoginInfo().idPaciente);
    }

    @Test
    public void theSupportButtonOfAKioskWithInAppSupportOpensSupport() {
        LoginPacienteActivity login = open(LoginPacienteActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPacienteActivity.class));
        // Without the kiosk preference, the support button is GONE.
        assertEquals(View.GONE, login.findViewById(R.id.btn_support).getVisibility());
        // as the kiosk's activation stores it
        RuntimeEnvironment.getApplication().getSharedPreferences("preferencesMedipunto", 0).edit().putBoolean("InAppSupportActivo", true).commit();
        // A new login screen is opened after the preference is written; its support button now
        // opens the support screen.
        login = open(LoginPacienteActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPacienteActivity.class));
        login.findViewById(R.id.btn_support).performClick();
        awaitStarted(SoporteActivity.class);
    }
}
