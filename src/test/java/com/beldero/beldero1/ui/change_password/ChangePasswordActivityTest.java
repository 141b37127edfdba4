/*
 * Robolectric test of the password change an account must make at login, against the local
 * backend. Rosa's login opens the change screen, where a mismatched confirmation is refused with a
 * field error and no screen started. A matching one opens Home, and afterwards only the new
 * password logs in.
 */
package com.beldero.beldero1.ui.change_password;

import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.logIn;
import static com.beldero.beldero1.AppTestSupport.nextScreen;
import static com.beldero.beldero1.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.galviren.library.business.VCHISuite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Changing the password, as the account demands at login. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /**
     * Fills in the new password and its confirmation and presses the change button.
     */
    private static void type(ChangePasswordActivity screen, String nueva, String confirmada) {
        ((TextView) screen.findViewById(R.id.editTextPasswdNuevo)).setText(nueva);
        ((TextView) screen.findViewById(R.id.editTextConfirmarPasswd)).setText(confirmada);
        screen.findViewById(R.id.btn_change_pass).performClick();
    }

    @Test
    public void aPasswordDemandedAtLoginIsChangedAndOnlyTheNewOneLogsIn() throws Exception {
        Backend.start();
        logIn("rosa@beldero.test", "Rosa1234");
        ChangePasswordActivity screen = open(ChangePasswordActivity.class, awaitStarted(ChangePasswordActivity.class));
        type(screen, "Nueva1234", "Nueva9999");
        // The mismatch shows as an error on the confirmation field.
        assertEquals(screen.getString(R.string.clavesnocoinciden), ((TextView) screen.findViewById(R.id.editTextConfirmarPasswd)).getError().toString());
        // The refused change started no activity.
        assertNull(nextScreen());
        type(screen, "Nueva1234", "Nueva1234");
        awaitStarted(HomeActivity.class);
        // The backend now refuses the old password, sent as its hash256 digest.
        assertFalse(VCHISuite.AutenticationSuite.login("rosa@beldero.test", VCHISuite.SHA.hash256("Rosa1234"), false, "", "", "", false).isOk());
        logIn("rosa@beldero.test", "Nueva1234");
        awaitStarted(HomeActivity.class); // no longer demanded
    }
}
