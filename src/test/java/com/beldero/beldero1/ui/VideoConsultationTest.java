/*
 * Robolectric tests of a video consultation against the local backend, on Wi-Fi with permissions
 * granted. The first test runs a free consultation from a Home notification action: the patient
 * picker, the backend's queue in table "cola", the call screen with a second OpenTok session
 * playing the doctor, hanging up, and the survey. The second reaches the payment prompt through
 * toPayment and tries a bad and a good promo code with promoCode. It then leaves the queue before
 * a doctor joins.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.leaveAndReturn;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.row;
import static com.beldero.beldero1.AppTestSupport.started;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static com.beldero.beldero1.AppTestSupport.whenStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.store.setting.SettingApp;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** A video consultation now, from validation through the call to the survey. */
@RunWith(RobolectricTestRunner.class)
public class VideoConsultationTest {

    /**
     * The application context the OpenTok objects and string lookups use.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppTestSupport.grantPermissions();
        AppTestSupport.onWifi();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * Number of queue rows for this patient: 1 while waiting, 0 once the queue was left.
     */
    static long enQueue(String idPaciente) {
        return Backend.current.table("cola").stream().filter(f -> f.get("idpaciente").getAsString().equals(idPaciente)).count();
    }

    @Test
    public void aFreeConsultationFromHomeGoesThroughTheCallToTheSurvey() {
        LoginInfo ana = AppTestSupport.loginSeedPatient();
        // The solicitarCita action makes Home start a consultation, which first asks which
        // patient.
        open(HomeActivity.class, new Intent().putExtra("accionNotificacion", "solicitarCita"));
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "Ana Rojas") != null);
        pick(dialog().getWindow().getDecorView(), "Ana Rojas");
        // Picking the patient queues them and starts the call screen.
        Intent call = whenStarted(VideoConferenciaActivity.class);
        assertEquals(1, enQueue(ana.idPaciente));

        VideoConferenciaActivity screen = open(VideoConferenciaActivity.class, call);
        ViewGroup patient = screen.findViewById(R.id.layoutPaciente), doctor = screen.findViewById(R.id.layoutDoctor);
        // The patient's own camera view is the one child of its layout, and the doctor's layout
        // stays empty until a doctor publishes.
        waitFor(() -> patient.getChildCount() == 1);
        assertEquals(0, doctor.getChildCount());
        assertEquals("Tiempo de espera estimado: 5 minutos", ((TextView) screen.findViewById(R.id.labelTiempoEspera)).getText().toString());

        // The doctor joins the same session, as the doctor's console does.
        List<Stream> seenByDoctor = new ArrayList<>();
        // The session id comes from the call intent, so the console joins the patient's session.
        Session console = new Session(app(), "key", call.getStringExtra("sessionId"));
        console.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session session) { }
            public void onDisconnected(Session session) { }
            public void onStreamReceived(Session session, Stream stream) { seenByDoctor.add(stream); }
            public void onStreamDropped(Session session, Stream stream) { }
            public void onError(Session session, OpentokError error) { }
        });
        console.connect("doctor-token");
        // Idling delivers the connection and the patient's stream to the console's listener.
        shadowOf(Looper.getMainLooper()).idle();
        // dataDoctor carries the doctor's name and specialty joined by ';', plus the appointment
        // id, while connect names the doctor.
        console.sendSignal("dataDoctor", "{\"nombreDoctor\":\"Dr. Carlos Perez;Medicina General\",\"citaId\":\"a0C000000000099AAA\"}");
        console.sendSignal("connect", "{\"name\":\"Dr. Carlos Perez\",\"cid\":\"c1\"}");
        Publisher camera = new Publisher(app(), "Dr. Carlos Perez");
        console.publish(camera);
        // Publishing adds the doctor's view to the patient's screen.
        waitFor(() -> doctor.getChildCount() == 1);
        // The console saw one stream, the patient's.
        assertEquals(1, seenByDoctor.size());
        // The label shows the name alone, not the name;specialty pair.
        assertEquals("Dr. Carlos Perez", ((TextView) screen.findViewById(R.id.labelDoctor)).getText().toString());
        // the doctor's stream drops for a moment and comes back on the same session
        camera.destroy();
        // The doctor's view goes when the stream ends and comes back when a new publisher joins,
        // with no new session.
        waitFor(() -> doctor.getChildCount() == 0);
        console.publish(new Publisher(app(), "Dr. Carlos Perez"));
        waitFor(() -> doctor.getChildCount() == 1);

        screen.findViewById(R.id.botonColgar).performClick();
        // Confirming with the end-consultation choice closes the call.
        click(dialog().getWindow().getDecorView(), app().getString(R.string.terminar_consulta));
        waitFor(() -> screen.isFinishing());
        // Ending the call takes the patient out of the queue.
        assertEquals(0, enQueue(ana.idPaciente));

        // The survey starts after the call.
        InquiryActivity survey = open(InquiryActivity.class, started(InquiryActivity.class));
        View answers = survey.findViewById(R.id.listAnswers);
        // Each pick answers one question, chosen by its shown text.
        pick(answers, "Buena");
        pick(answers, "Si");
        whenStarted(InquiryThankActivity.class); // once the last answer is saved
        // Two answers are saved, in the order given.
        waitFor(() -> Backend.current.table("GuardaRespuestaEncuesta").size() == 2);
        assertEquals("Buena", Backend.current.table("GuardaRespuestaEncuesta").get(0).get("textorespuesta").getAsString());
    }

    /** Starts a consultation of this specialty from its row, for the patient, up to the payment prompt. */
    static SpecialtyActivity toPayment(String specialty) {
        new SettingApp().storeFirstTimeVC(true); // its tutorial was seen before
        SpecialtyActivity screen = open(SpecialtyActivity.class, new Intent(app(), SpecialtyActivity.class));
        row(screen.findViewById(R.id.specialities_list_view), specialty).findViewById(R.id.specialty_start_vc).performClick();
        // The patient picker comes first.
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), "Ana Rojas") != null);
        pick(dialog().getWindow().getDecorView(), "Ana Rojas");
        // The payment prompt is the dialog that offers continuar.
        waitFor(() -> find(dialog().getWindow().getDecorView(), app().getString(R.string.continuar)) != null);
        return screen;
    }

    /**
     * Opens the promo-code form from the payment prompt, types the code into its content field and
     * accepts it.
     */
    static void promoCode(String code) {
        click(dialog().getWindow().getDecorView(), "Código promocional");
        View form = dialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.content)).setText(code);
        click(form, app().getString(R.string.aceptar));
    }

    @Test
    public void aPromoCodeMakesThePaidConsultationFreeAndLeavingWhileWaitingLeavesTheQueue() {
        LoginInfo ana = AppTestSupport.loginSeedPatient();
        // Every specialty gets a wait video, so the waiting screen has one to start.
        for (Especialidad e : ana.especialidades) e.videoEspera = "https://www.youtube.com/embed/espera";
        // no cédula, which this plan doesn't ask for: the queue comes without the additional-data form
        Backend.current.table("pacientes").get(0).addProperty("Cedula__c", "");
        toPayment("Psicología");
        // A code the backend doesn't know is refused with a message, and nothing is queued.
        promoCode("NOEXISTE");
        waitFor(() -> find(dialog().getWindow().getDecorView(), "El código promocional no es válido o ya fue usado.") != null);
        assertEquals(0, enQueue(ana.idPaciente));

        // A fresh attempt from the row; the screen is kept for leaveAndReturn.
        SpecialtyActivity specialty = toPayment("Psicología");
        click(dialog().getWindow().getDecorView(), "Código promocional");
        leaveAndReturn(specialty); // to look the code up
        ((TextView) dialog().findViewById(R.id.content)).setText("BIENVENIDA");
        click(dialog().getWindow().getDecorView(), app().getString(R.string.aceptar));
        // The accepted code shows the applied-credit message.
        waitFor(() -> find(dialog().getWindow().getDecorView(), app().getString(R.string.CodPromAplicado_Credito_Citas)) != null);
        click(dialog().getWindow().getDecorView(), app().getString(R.string.continuar));
        // Kept as a controller so its lifecycle can be driven to the end below.
        ActivityController<VideoConferenciaActivity> call = Robolectric.buildActivity(VideoConferenciaActivity.class, whenStarted(VideoConferenciaActivity.class)).setup();
        VideoConferenciaActivity screen = call.get();
        assertEquals(1, enQueue(ana.idPaciente));

        // Hanging up before a doctor comes, and before the wait video starts: leave the appointment.
        long left = System.nanoTime();
        screen.findViewById(R.id.botonColgar).performClick();
        // Before a doctor joins, hanging up is confirmed with the leave-appointment choice.
        click(dialog().getWindow().getDecorView(), app().getString(R.string.abandonar_cita));
        waitFor(() -> screen.isFinishing());
        assertEquals(0, enQueue(ana.idPaciente));
        // Measured from before the click, leaving took under five seconds.
        assertTrue(System.nanoTime() - left < 5_000_000_000L);
        // Leaving goes back to Home.
        started(HomeActivity.class);
        // Destroys the call screen, so the wait video's timer later fires with no screen.
        call.pause().stop().destroy();
        waitFor(() -> System.nanoTime() - left > 12_000_000_000L);   // the wait video's timer ends on a screen that is gone
    }
}
