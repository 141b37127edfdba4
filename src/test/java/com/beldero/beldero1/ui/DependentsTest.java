/*
 * Covers the picker of who a consultation is for, which Home shows when a consultation is
 * requested. Each test gets a fresh backend, granted permissions, Wi-Fi and a logged-in seed
 * patient. One test picks the seeded dependent, returns the additional-data form's result to Home
 * by hand, and follows the video call into the queue and back out. The other registers a new
 * dependent through the form's date, gender and relationship dialogs, checks the saved rows, and
 * checks that the new dependent goes on to the consultation and appears in the picker. Other test
 * classes reuse TOMAS and askForConsultation.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.started;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static com.beldero.beldero1.AppTestSupport.whenStarted;
import static com.beldero.beldero1.ui.VideoConsultationTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.galviren.library.domain.PatientService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Choosing a dependent for a service, and registering one. */
@RunWith(RobolectricTestRunner.class)
public class DependentsTest {

    /**
     * Backend id of the seeded dependent; other test classes import it, so it must match the
     * backend's seed data.
     */
    static final String TOMAS = "a01000000000002AAA";

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppTestSupport.grantPermissions();
        AppTestSupport.onWifi();
        AppTestSupport.loginSeedPatient();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Asks Home for a consultation now; the picker of who it is for. */
    static HomeActivity askForConsultation() {
        // The "accionNotificacion" extra makes Home start a consultation request on opening, with
        // no tap needed.
        HomeActivity home = open(HomeActivity.class, new Intent().putExtra("accionNotificacion", "solicitarCita"));
        // The picker fills asynchronously; waiting for the account holder's own row means the list
        // is loaded before callers pick from it.
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "Ana Rojas") != null);
        return home;
    }

    @Test
    public void thePickerListsTheDependentAndStartsTheConsultationForHim() {
        HomeActivity home = askForConsultation();
        pick(dialog().getWindow().getDecorView(), "Tomas Rojas");
        // Tomas's record lacks data the consultation asks for; once given, he enters the queue.
        Intent form = whenStarted(DatosAdicionales.class);
        assertTrue(form.getBooleanExtra("isDependent", false));
        assertEquals(TOMAS, form.getStringExtra("idDependent"));
        assertEquals("Tomas Rojas", ((PatientService) form.getSerializableExtra("dependent")).Nombre_Completo);
        // The form is not run here; result code 1, the code DatosAdicionalesTest sees after a
        // save, lets Home go on to the call.
        shadowOf(home).receiveResult(form, 1, null);
        VideoConferenciaActivity call = open(VideoConferenciaActivity.class, whenStarted(VideoConferenciaActivity.class));
        // The "paciente" extra carries the dependent's data and must contain his id.
        assertTrue(call.getIntent().getStringExtra("paciente").contains(TOMAS));
        // enQueue counts the dependent's rows in the queue table: one while he waits.
        assertEquals(1, VideoConsultationTest.enQueue(TOMAS));
        // leaving while waiting takes his row out
        call.findViewById(R.id.botonColgar).performClick();
        // Hanging up asks for confirmation; choosing to abandon the appointment removes the row,
        // so the count drops from 1 to 0.
        click(dialog().getWindow().getDecorView(), app().getString(R.string.abandonar_cita));
        waitFor(() -> call.isFinishing());
        assertEquals(0, VideoConsultationTest.enQueue(TOMAS));
    }

    /**
     * Depth-first search of a view tree that returns the first DatePicker found, or null if there
     * is none. The loop does not run when the view is itself a DatePicker or is not a ViewGroup,
     * so a DatePicker at the root is returned without visiting its children.
     */
    static DatePicker datePicker(View view) {
        for (int i = 0; !(view instanceof DatePicker) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return view instanceof DatePicker ? (DatePicker) view : null;
    }

    @Test
    public void aRegisteredDependentGetsTheConsultationAndAppearsInThePicker() {
        askForConsultation();
        pick(dialog().getWindow().getDecorView(), app().getString(R.string.agregarDependiente));
        // started, unlike whenStarted, expects the pick to have launched the registration screen
        // already.
        Intent intent = started(RegistroDependienteActivity.class);
        // The request's service type travels with the registration intent; for this request it is
        // VIDEOCONFERENCE.
        assertEquals("VIDEOCONFERENCE", intent.getStringExtra("tipoCita"));
        RegistroDependienteActivity form = open(RegistroDependienteActivity.class, intent);
        ((TextView) form.findViewById(R.id.editTextNombre)).setText("Sofia");
        ((TextView) form.findViewById(R.id.editTextApellido)).setText("Rojas");
        form.findViewById(R.id.editTextFechaNacimiento).performClick();
        AlertDialog date = (AlertDialog) dialog();
        // DatePicker months are zero-based, so (2019, 2, 5) is 5 March 2019, shown as "5/3/2019"
        // and stored as "2019-03-05".
        datePicker(date.getWindow().getDecorView()).updateDate(2019, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date leads on to the gender, then the relationship.
        pick(dialog().getWindow().getDecorView(), "Femenino");
        pick(dialog().getWindow().getDecorView(), "Hijo(a)");
        assertEquals("5/3/2019", ((TextView) form.findViewById(R.id.editTextFechaNacimiento)).getText().toString());
        click(form.findViewById(R.id.btn_registro).getRootView(), ((TextView) form.findViewById(R.id.btn_registro)).getText().toString());

        // Registration saves asynchronously; the form finishes once it is done.
        waitFor(() -> form.isFinishing());
        JsonObject sofia = Backend.current.table("pacientes").stream().filter(p -> p.get("Name").getAsString().equals("Sofia Rojas")).findFirst().get();
        assertEquals("2019-03-05", sofia.get("Fecha_de_Nacimiento__c").getAsString());
        // The newest relationship row, the last one in the table, must point at the new patient's
        // id.
        assertEquals(sofia.get("Id"), Backend.current.table("relaciones").get(Backend.current.table("relaciones").size() - 1).get("Paciente__c"));
        // Back at Home, the consultation goes on for her.
        Intent home = started(HomeActivity.class);
        // Home receives the new dependent in the "pacienteACita" extra; opening Home with that
        // intent sends her on to the additional-data form under her id.
        assertEquals(sofia.get("Id").getAsString(), ((PatientService) home.getSerializableExtra("pacienteACita")).Paciente_Id);
        open(HomeActivity.class, home);
        assertEquals(sofia.get("Id").getAsString(), whenStarted(DatosAdicionales.class).getStringExtra("idDependent"));
        // A fresh request must list her in the picker, which shows that the dependents list was
        // reloaded.
        askForConsultation();
        assertNotNull(find(dialog().getWindow().getDecorView(), "Sofia Rojas"));
    }
}
