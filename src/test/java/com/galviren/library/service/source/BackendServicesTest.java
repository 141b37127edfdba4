/*
 * Robolectric tests of the library's REST calls against a local test backend that is started once
 * for the class. They cover the session token and a re-login after a 401, login by password hash,
 * the dependents query, booking and cancelling a slot, and a payment that is recorded without a
 * charge. All tests share the backend and the stored session, and most log in first through the
 * login helper.
 */
package com.galviren.library.service.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.SlotCitaProgramada;
import com.galviren.library.domain.TransactionBrainTree;
import com.galviren.library.domain.ValidarCitaProgramadaRespuesta;
import com.galviren.library.resource.ListData;
import com.galviren.library.service.classes.Cita_Agendada__c;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.galviren.library.session.SalesForceData;
import com.galviren.library.store.setting.SettingApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.Backend;

/** The library's REST layer against the backend stand-in (stubs/backend), as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class BackendServicesTest {

    /**
     * One backend serves every test, so state such as a booked slot carries over between tests
     * unless a test undoes it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        Backend.stop();
    }

    private static ResultData<LoginInfo> login(String password) {
        // Sends the demo user's password hashed with VCHISuite.SHA.hash256 and record type
        // "Paciente"; the other arguments stay fixed.
        return VCHISuite.AutenticationSuite.login("demo@beldero.test", VCHISuite.SHA.hash256(password), false, "", "Paciente", "", false);
    }

    @Test
    public void sessionTokenIsFetchedStoredAndSentAsBearer() throws Exception {
        assertTrue(VCHISuite.AutenticationSuite.createSessionLogin());
        String token = SalesForceData.Session.getSessionAccessToken();
        assertFalse(token.isEmpty());
        // Creating the session also stores the server address in settings.
        assertEquals("https://localhost:8443", new SettingApp().getSFServerAddress());
        // the stand-in answers only with the Bearer token it issued
        assertTrue(VCHISuite.UserSuite.getTerminosUso("a0T000000000001AAA").startsWith("Terminos de uso"));

        // a restarted backend no longer knows the token: the 401 retry logs in again and re-sends
        Backend.stop();
        // A restarted backend has forgotten the issued token, so the next call gets a 401. The
        // library is expected to log in again and resend, which leaves a new token stored.
        Backend.start();
        assertTrue(VCHISuite.UserSuite.getTerminosUso("a0T000000000001AAA").startsWith("Terminos de uso"));
        assertNotEquals(token, SalesForceData.Session.getSessionAccessToken());
    }

    @Test
    public void loginAcceptsTheRightPasswordHashOnly() {
        ResultData<LoginInfo> ok = login("Demo1234");
        assertTrue(ok.message, ok.isOk());
        assertEquals("a01000000000001AAA", ok.getData().idPaciente);
        assertEquals("Medicina General", ok.getData().especialidades.get(0).nombre);

        // Only the capitalisation differs, so the hash differs and the login must fail with status
        // "error".
        ResultData<LoginInfo> wrong = login("demo1234");
        assertEquals("error", wrong.status);
        assertEquals("Usuario o clave incorrectos.", wrong.message);
    }

    @Test
    public void dependentsQueryListsTheSeededChild() {
        // The dependents query takes no arguments, so it depends on the state this login stores.
        assertTrue(login("Demo1234").isOk());
        List<String> ids = new ArrayList<>();
        for (PatientService p : ListData.PatientData.getDependents().getData()) ids.add(p.Paciente_Id + " " + p.Nombre_Completo);
        assertTrue(ids.toString(), ids.contains("a01000000000002AAA Tomas Rojas"));
    }

    @Test
    public void scheduledAppointmentIsListedAndGoneOnceCancelled() {
        LoginInfo info = login("Demo1234").getData();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Takes the first of today's slots, so the backend must offer at least one for today or
        // get(0) throws.
        SlotCitaProgramada slot = SalesForceService.Query.getSlotCitaProgramada(today, info.pais, "Medicina General", info.idServicio, true).getData().get(0);

        ValidarCitaProgramada pc = new ValidarCitaProgramada();
        pc.nCitaA = new Cita_Agendada__c();
        pc.nCitaA.Especialidad__c = "Medicina General";
        pc.nCitaA.Paciente__c = info.idPaciente;
        pc.idpaciente_user = pc.idpaciente_cita = info.idPaciente;
        pc.idservicio = info.idServicio;
        pc.idslot = slot.Id;
        pc.codigo = "";
        ResultData scheduled = VCHISuite.CitaSuite.programarCita(pc);
        assertTrue(scheduled.message, scheduled.isOk());
        String id = ((ValidarCitaProgramadaRespuesta) scheduled.getData()).IdCitaProgramada;
        assertEquals(1, countAppointment(info, id));
        // the slot is taken: scheduling it again is refused
        assertEquals("Slot_Ocupado", VCHISuite.CitaSuite.programarCita(pc).message);

        // After cancelling, the count shows the appointment is no longer listed; this also keeps
        // it out of later tests.
        assertTrue(VCHISuite.CitaSuite.cancelarCitaProgramada(id).getData());
        assertEquals(0, countAppointment(info, id));
    }

    private static int countAppointment(LoginInfo info, String id) {
        int n = 0;
        // The patient id is passed wrapped in single quotes; each listed appointment whose Id
        // matches is counted, so 1 means it is listed once.
        for (CitaProgramada c : SalesForceService.Query.getScheduledQuotes("'" + info.idPaciente + "'", info.idServicio).getData()) if (c.Id.equals(id)) n++;
        return n;
    }

    @Test
    public void cardPaymentIsRecordedButNotCharged() {
        LoginInfo info = login("Demo1234").getData();
        ResultData<String> pago = VCHISuite.Payment.insertPayment("20.0", "Consulta Psicologia", false, "USD", "USD", 1.0, "Psicologia");
        assertTrue(pago.message, pago.isOk());
        // The payment id returned by insertPayment is passed along with the logged-in patient's
        // name and email.
        TransactionBrainTree charge = BusinessServices.APIVCHI.procesarPagoBrainTree("nonce", info.idServicio, "USD", 20.0, pago.getData(), info.nombre, info.apellido, info.correo);
        // The backend accepts the payment record, but the charge reports PagoExitoso false.
        assertEquals(Boolean.FALSE, charge.PagoExitoso);
    }
}
