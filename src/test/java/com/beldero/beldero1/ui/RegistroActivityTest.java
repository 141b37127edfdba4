/*
 * Fills the sign-up form against a Backend started inside the test and stopped afterwards, then
 * checks that the new patient is logged in and can log in again. Typing starts only once the
 * country list task has returned. Sex and country are chosen through the shared picker helper, and
 * a successful sign-up opens TerminosActivity marked as coming from sign-up.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.logIn;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.picker;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Signing up a new patient. */
@RunWith(RobolectricTestRunner.class)
public class RegistroActivityTest {

    @After
    public void stopBackend() {
        // Stopping in @After shuts the backend down even when the test fails midway.
        Backend.stop();
    }

    /**
     * Writes into the EditText held by the TextInputLayout with that id.
     */
    private static void type(RegistroActivity signUp, int input, String text) {
        ((TextInputLayout) signUp.findViewById(input)).getEditText().setText(text);
    }

    @Test
    public void aNewPatientSignsUpIsLoggedInAndCanLogInLater() throws Exception {
        Backend.start();
        RegistroActivity signUp = open(RegistroActivity.class, new Intent(RuntimeEnvironment.getApplication(), RegistroActivity.class));
        waitFor(() -> signUp.consultaPaisesAsyncTask.getPaises() != null); // the country list came: the form is wired
        type(signUp, R.id.nombrePaciente, "Sofia");
        type(signUp, R.id.apellido, "Lagos");
        signUp.findViewById(R.id.sexo_input).performClick();
        pick(picker(), "Femenino");
        // After the sex is chosen, the current picker is the country list, which is expected to
        // hold exactly the backend's two countries in this order.
        ListView countries = (ListView) picker().findViewById(R.id.list_item_dialog);
        assertEquals(2, countries.getCount());
        assertEquals("Chile", countries.getItemAtPosition(0).toString());
        assertEquals("Venezuela", countries.getItemAtPosition(1).toString());
        pick(picker(), "Chile");
        type(signUp, R.id.email, "sofia@beldero.test");
        type(signUp, R.id.clave, "Sofia1234");
        signUp.findViewById(R.id.btn_registro).performClick();
        assertTrue(awaitStarted(TerminosActivity.class).getBooleanExtra("isFromSignUp", false));
        LoginInfo signedUp = LoginInfoApp.getInstance().getLoginInfo();
        assertEquals("sofia@beldero.test", signedUp.nombreUsuario);
        assertEquals("Sofia", signedUp.nombre);
        // Clearing the login info means the second login starts from nothing, so the compared id
        // comes from the backend rather than from memory.
        LoginInfoApp.NulificarLoginInfo();
        logIn("sofia@beldero.test", "Sofia1234");
        awaitStarted(TerminosActivity.class); // terms not accepted yet
        // Logging in again must yield the same patient id that sign-up created.
        assertEquals(signedUp.idPaciente, LoginInfoApp.getInstance().getLoginInfo().idPaciente);
    }
}
