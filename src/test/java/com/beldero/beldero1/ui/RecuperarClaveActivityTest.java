/*
 * Runs the password recovery screen against a Backend started and stopped around each test.
 * recover opens the screen, types the user and presses Continue, and each test then reads the
 * answer dialog's message. For a user known under two providers, a provider is picked from the
 * list, and the test checks which provider was stored and which account still logs in with the old
 * password.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.SEED_USER;
import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.login;
import static com.beldero.beldero1.AppTestSupport.message;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.picker;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.managers.SharedPreferencesManagerImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Recovering the password. */
@RunWith(RobolectricTestRunner.class)
public class RecuperarClaveActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** The recovery screen as the login's link opens it, with the user typed in and Continue tapped. */
    static RecuperarClaveActivity recover(String user) {
        RecuperarClaveActivity recover = open(RecuperarClaveActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecuperarClaveActivity.class));
        ((TextView) recover.findViewById(R.id.editTextCorreoUsuario)).setText(user);
        // Continue is found by its label under the content view, not by an id.
        click(recover.findViewById(android.R.id.content), recover.getString(R.string.continuar));
        return recover;
    }

    @Test
    public void theAnswerIsShownAndOkReturnsToLogin() {
        RecuperarClaveActivity recover = recover(SEED_USER);
        assertEquals(recover.getString(R.string.ResetPassword_PasswordTemporalEnviado), message());
        click(dialog().getWindow().getDecorView(), "OK");
        // Pressing OK on the answer dialog must lead back to the login screen.
        awaitStarted(LoginPacienteActivity.class);
    }

    @Test
    public void aUserInTwoDomainsPicksTheProviderWhoseAccountIsReset() {
        RecuperarClaveActivity recover = recover("lucia@beldero.test");
        // A user found in two domains gets a provider picker before any reset is sent.
        pick(picker(), "Clinica Norte");
        assertEquals(recover.getString(R.string.ResetPassword_PasswordTemporalEnviado), message());
        // The chosen provider's domain is expected to be saved in the shared preferences manager.
        assertEquals("clinica-norte.test", SharedPreferencesManagerImpl.getInstance().getProveedor());
        // the other domain's account keeps its password, and is now the only one it opens
        assertEquals("a01C00000000002AAA", login("lucia@beldero.test", "Lucia1234", false).idPaciente);
    }
}
