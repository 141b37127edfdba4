/*
 * Starts PlantillaActivity directly, with a minimal login and the ir_a_loguin extra, then swaps
 * its fragments in to check what each one does. start seeds LoginInfoApp with a patient id before
 * building the activity. The two form tests bring the Backend up themselves and stop it in
 * finally, so the first test runs without one.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;

import com.beldero.beldero1.ui.fragments.LoginPacienteFragment;
import com.beldero.beldero1.ui.fragments.MainFragment;
import com.beldero.beldero1.ui.fragments.RecuperarClaveFragment;
import com.beldero.beldero1.ui.fragments.RegistroDependienteFragment;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The older fragment host is declared and starts; nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlantillaActivityTest {

    private static PlantillaActivity start() {
        // Only the patient id is filled in before the activity is built, so its creation already
        // sees a logged-in patient.
        LoginInfo info = new LoginInfo();
        info.idPaciente = "001";
        LoginInfoApp.getInstance().setLoginInfo(info);
        return Robolectric.buildActivity(PlantillaActivity.class, new Intent().putExtra("ir_a_loguin", true)).setup().get();
    }

    @Test
    public void itStartsWithTheLoginFragment() {
        PlantillaActivity plantilla = start();
        // The login fragment is looked up with its class name as the tag.
        assertTrue(plantilla.getFragmentManager().findFragmentByTag(LoginPacienteFragment.class.getName()) instanceof LoginPacienteFragment);
    }

    @Test
    public void leavingItsDependentFormWhileTheRegistrationRunsIsHarmless() throws Exception {
        Backend.start();
        try {
            PlantillaActivity plantilla = start();
            AppTestSupport.loginSeedPatient();
            RegistroDependienteFragment form = new RegistroDependienteFragment().newInstance(new MainFragment(), MainFragment.TipoCita.VIDEOCONFERENCE);
            plantilla.replaceFragment(form);
            // Idling the main looper lets the fragment transaction commit, so getView no longer
            // returns null.
            shadowOf(Looper.getMainLooper()).idle();
            // Values and field ids are paired by index; both arrays hold five entries.
            String[] fields = {"Sofia", "Rojas", "5/3/2019", "Femenino", "Hijo(a)"};
            int[] ids = {R.id.editTextNombre, R.id.editTextApellido, R.id.editTextFechaNacimiento, R.id.editTextGenero, R.id.editTextParentesco};
            for (int i = 0; i < ids.length; i++) {
                ((TextView) form.getView().findViewById(ids[i])).setText(fields[i]);
            }
            form.onOptionsItemSelected(new RoboMenuItem(R.id.action_registro));
            // The registration's progress dialog is captured before the home action leaves the
            // form, so its closing can still be watched.
            Dialog progress = ShadowDialog.getLatestDialog();
            form.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
            // The registration still completes after the form is left: the progress dialog closes
            // and the dependent appears in pacientes with first and last name joined.
            waitFor(() -> !progress.isShowing());
            assertTrue(Backend.current.table("pacientes").stream().anyMatch(p -> p.get("Name").getAsString().equals("Sofia Rojas")));
        } finally {
            Backend.stop();
        }
    }

    @Test
    public void itsRecoveryFormSendsTheResetAndReturnsToTheLogin() throws Exception {
        Backend.start();
        try {
            PlantillaActivity plantilla = start();
            RecuperarClaveFragment form = new RecuperarClaveFragment();
            plantilla.replaceFragment(form);
            shadowOf(Looper.getMainLooper()).idle();
            ((TextView) form.getView().findViewById(R.id.editTextCorreoUsuario)).setText(AppTestSupport.SEED_USER);
            // The recovery form uses the action_registro menu id as its send action.
            form.onOptionsItemSelected(new RoboMenuItem(R.id.action_registro));
            // An info fragment showing up marks the reset as answered; the login fragment is then
            // expected under its tag again.
            waitFor(() -> plantilla.getFragmentManager().findFragmentByTag("info") != null);
            assertTrue(plantilla.getFragmentManager().findFragmentByTag(LoginPacienteFragment.class.getName()) instanceof LoginPacienteFragment);
        } finally {
            Backend.stop();
        }
    }
}
