/*
 * Tests the appointments list as Home opens it. The test books two appointments through the
 * service call used for scheduling: the dependent's in the first seeded slot, and the patient's
 * own in a copied slot set five minutes ahead in UTC. It checks that the list shows both, cancels
 * the dependent's through the confirmation dialog, and joins the patient's own. The video screen's
 * extras are then matched against the queue row the backend created. The test starts the backend
 * itself, and teardown stops it.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.loginSeedPatient;
import static com.beldero.beldero1.AppTestSupport.onWifi;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.ValidarCitaProgramadaRespuesta;
import com.galviren.library.service.classes.Cita_Agendada__c;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import backend.Backend;

/** MyAppointmentsActivity, opened as HomeActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MyAppointmentsActivityTest {

    @After
    public void stopBackend() {
        Backend.stop();
    }

    /** Schedules a slot at the stand-in as ProgramarCitaActivity sends it; the appointment's id. */
    private static String schedule(LoginInfo info, String patient, JsonObject slot) {
        // Books the slot for the given patient, who is both Paciente__c and idpaciente_cita, while
        // idpaciente_user and idservicio come from the logged-in account; returns IdCitaProgramada
        // from the response.
        ValidarCitaProgramada pc = new ValidarCitaProgramada();
        pc.nCitaA = new Cita_Agendada__c();
        pc.nCitaA.Especialidad__c = "Medicina General";
        pc.nCitaA.Paciente__c = pc.idpaciente_cita = patient;
        pc.idpaciente_user = info.idPaciente;
        pc.idservicio = info.idServicio;
        pc.idslot = slot.get("Id").getAsString();
        return ((ValidarCitaProgramadaRespuesta) VCHISuite.CitaSuite.programarCita(pc).getData()).IdCitaProgramada;
    }

    private static JsonObject cita(String id) {
        // Finds an appointment row by id; get() fails the test if there is none.
        return Backend.current.table("citas").stream().filter(c -> c.get("Id").getAsString().equals(id)).findFirst().get();
    }

    /** The list's row for this patient, as the adapter draws it. */
    private static View row(ListView list, String patient) {
        // Calls getView with no recycled view, so each row is drawn fresh, and returns the first
        // row whose patient text contains the name, or null.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.patient)).getText().toString().contains(patient)) return row;
        }
        return null;
    }

    @Test
    public void listsTheFamilysAppointmentsCancelsOneAndJoinsTheOneDueNow() throws Exception {
        Backend.start();
        LoginInfo ana = loginSeedPatient();
        // the dependent's appointment tomorrow, and the patient's own in a slot that starts in five minutes
        String tomas = schedule(ana, "a01000000000002AAA", Backend.current.table("slots").get(0));
        // A copy of the second seeded slot leaves the original unchanged. It gets a new id, and
        // its date and start time are set five minutes from now in UTC: at 10:57 UTC the start
        // becomes "11:02", and %02d pads 9:05 to "09:05".
        JsonObject soon = Backend.current.table("slots").get(1).deepCopy();
        ZonedDateTime at = ZonedDateTime.now(ZoneOffset.UTC).plusMinutes(5);
        soon.addProperty("Id", "a0Y000000000999AAA");
        soon.addProperty("Fecha__c", at.toLocalDate().toString());
        soon.addProperty("Hora_Inicio__c", String.format("%02d:%02d", at.getHour(), at.getMinute()));
        Backend.current.table("slots").add(soon);
        String own = schedule(ana, ana.idPaciente, soon);

        // Permissions and Wi-Fi are in place before the screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        onWifi();
        MyAppointmentsActivity screen = Robolectric.buildActivity(MyAppointmentsActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyAppointmentsActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listAppointments);
        // The list loads asynchronously, so the test waits for the adapter to be set.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // tomorrow's: no entry yet, cancelable
        View tomasRow = row(list, "Tomas Rojas");
        // An appointment that is not yet due shows no join button.
        assertEquals(View.GONE, tomasRow.findViewById(R.id.goToAppointment).getVisibility());
        tomasRow.findViewById(R.id.cancelarCita).performClick();
        assertEquals(screen.getString(R.string.cancelar_cita_pregunta), ((TextView) dialog().findViewById(R.id.content)).getText().toString());
        dialog().findViewById(R.id.btn_terminos_aceptar).performClick();
        // After confirming, the cancelled appointment leaves the list, and the backend marks its
        // row "Cancelada".
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Cancelada", cita(tomas).get("Status__c").getAsString());

        // the one due now: validated, queued, and the video screen opens with the queue's session
        View ownRow = row(list, "Ana Rojas");
        // The appointment due now cannot be cancelled.
        assertEquals(View.GONE, ownRow.findViewById(R.id.cancelarCita).getVisibility());
        ownRow.findViewById(R.id.goToAppointment).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoConferenciaActivity.class.getName(), video.getComponent().getClassName());
        // Joining creates the first row in the queue table; the video screen's extras must come
        // from that row.
        JsonObject fila = Backend.current.table("cola").get(0);
        assertEquals(cita(own).get("Identificador_Cita__c").getAsString(), fila.get("idcita_agendada").getAsString());
        assertEquals(fila.get("SessionId").getAsString(), video.getStringExtra("sessionId"));
        assertEquals(fila.get("Token").getAsString(), video.getStringExtra("tokenId"));
        assertEquals(fila.get("idFilaPacientes").getAsString(), video.getStringExtra("IdFilaPaciente"));
        assertEquals("Medicina General", video.getStringExtra("especialidad"));
        assertTrue(video.getBooleanExtra("esCitaProgramada", false));
        // Only the first 15 characters of the patient id are compared, and the "paciente" extra
        // must contain them.
        assertTrue(video.getStringExtra("paciente").contains(ana.idPaciente.substring(0, 15)));
        // Starting the call also finishes the list screen.
        assertTrue(screen.isFinishing());
    }
}
