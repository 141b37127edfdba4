/*
 * Robolectric tests of the terms-of-use screen against the local backend. A login by an account
 * that has not accepted the terms opens it with the terms text loaded. Accepting leads to Home and
 * is remembered, while declining leads back to the login, with the terms shown again next time.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.logIn;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.beldero.beldero1.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The terms of use, shown at login while not accepted. */
@RunWith(RobolectricTestRunner.class)
public class TerminosActivityTest {

    @Before
    public void startBackend() throws Exception {
        Backend.start();
    }

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** Pedro, who has not accepted the terms, logs in: the terms screen the login opens, with the text loaded. */
    private static TerminosActivity terms() {
        logIn("pedro@beldero.test", "Pedro1234");
        TerminosActivity terms = open(TerminosActivity.class, awaitStarted(TerminosActivity.class));
        WebView text = terms.findViewById(R.id.webViewTerminosUso);
        // The test polls until the WebView has been given data with loadDataWithBaseURL.
        waitFor(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.startsWith("Terminos de uso del servicio Beldero Salud"));
        return terms;
    }

    @Test
    public void acceptingOpensHomeAndTheNextLoginGoesStraightThere() {
        terms().findViewById(R.id.btn_terminos_aceptar).performClick();
        awaitStarted(HomeActivity.class);
        // A second login by the same account goes straight to Home, so the acceptance was stored.
        logIn("pedro@beldero.test", "Pedro1234");
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void decliningReturnsToLoginAndTheTermsComeAgain() {
        terms().findViewById(R.id.btn_terminos_rechazar).performClick();
        awaitStarted(LoginPacienteActivity.class);
        // Logging in again opens the terms once more, with the same checks.
        terms();
    }
}
