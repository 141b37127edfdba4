/*
 * Robolectric test of the specialty list, run against a local backend that is started before and
 * stopped after each test. It logs in the seed patient, marks the video-consultation and
 * appointment tutorials as seen, opens the screen and checks its rows. It then drives one row's
 * button through the mobile-data prompt to the patient picker, and another row's button through
 * the picker into the appointment screen.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.row;
import static com.beldero.beldero1.AppTestSupport.started;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.galviren.library.store.setting.SettingApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The specialties of the login, each starting a consultation now or an appointment. */
@RunWith(RobolectricTestRunner.class)
public class SpecialtyActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theLoginsSpecialtiesAreListedAndARowStartsAConsultationOrAnAppointment() {
        AppTestSupport.loginSeedPatient();
        Context app = RuntimeEnvironment.getApplication();
        // With both flags stored, neither row's click stops on a tutorial, so the dialogs below
        // are the ones the flow itself shows.
        new SettingApp().storeFirstTimeVC(true); // both tutorials were seen before
        new SettingApp().storeFirstTimeProgramarCita(true);
        SpecialtyActivity screen = open(SpecialtyActivity.class, new Intent(app, SpecialtyActivity.class));
        View list = screen.findViewById(R.id.specialities_list_view);
        // Medicina General is Home's; the other two are listed (and the suggestions footer), with price and way in.
        assertEquals(3, ((ListView) list).getCount());
        // Rows are found by their shown text, accents included.
        View psicologia = row(list, "Psicología"), nutricion = row(list, "Nutrición");
        assertEquals("Costo: 20", ((TextView) psicologia.findViewById(R.id.specialty_cost)).getText().toString());
        assertEquals(app.getString(R.string.home_start_vc_button), ((TextView) psicologia.findViewById(R.id.specialty_start_vc)).getText().toString());

        psicologia.findViewById(R.id.specialty_start_vc).performClick();
        // On mobile data, once the patient agrees.
        click(dialog().getWindow().getDecorView(), app.getString(R.string.continuar).toUpperCase());
        // The picker comes up only after the prompt is accepted, so the test polls until a dialog
        // lists the patient.
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "Tomas Rojas") != null);
        // The picker is closed without a choice, so the specialty screen stays open for the second
        // row.
        dialog().dismiss();

        nutricion.findViewById(R.id.specialty_start_vc).performClick();
        waitFor(() -> dialog() != null && dialog().isShowing() && find(dialog().getWindow().getDecorView(), "Ana Rojas") != null);
        pick(dialog().getWindow().getDecorView(), "Ana Rojas");
        // The extra carries the specialty without its accent, unlike the row's label.
        assertEquals("Nutricion", started(ProgramarCitaActivity.class).getStringExtra(SpecialtyActivity.SPECIALTY_EXTRA_TAG));
        // The specialty screen finishes once it has started the appointment screen.
        assertTrue(screen.isFinishing());
    }
}
