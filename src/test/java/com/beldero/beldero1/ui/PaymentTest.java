/*
 * Drives the payment prompt end to end against the in-process Backend, which is started fresh
 * before each test and stopped after it, with permissions granted and Wi-Fi reported. Each test
 * reaches the prompt through VideoConsultationTest.toPayment or a Home notification extra and
 * accepts it. It then reads the newest row of the backend's pagos table through lastPayment to see
 * which status the app recorded. payByCard plays the drop-in's part, and the static
 * DropInActivity.paidNonce with Backend.current.nonceAceptado decide whether the card answer comes
 * out cancelled, declined or accepted.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.started;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static com.beldero.beldero1.AppTestSupport.whenStarted;
import static com.beldero.beldero1.ui.VideoConsultationTest.app;
import static com.beldero.beldero1.ui.VideoConsultationTest.toPayment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.braintreepayments.api.dropin.DropInActivity;
import com.galviren.library.store.setting.SettingApp;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Backend;

/** Paying for a consultation: card drop-in, web payment page, CycleLogic (VEF). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        AppTestSupport.grantPermissions();
        AppTestSupport.onWifi();
    }

    @After
    public void tearDown() {
        // The nonce is static, so clearing it keeps a card entered in one test from carrying into
        // the next.
        DropInActivity.paidNonce = null;
        Backend.stop();
    }

    /**
     * Relies on payments being appended in order, so the last element is the latest; on an empty
     * table get(-1) throws IndexOutOfBoundsException.
     */
    static JsonObject lastPayment() {
        List<JsonObject> pagos = Backend.current.table("pagos");
        return pagos.get(pagos.size() - 1);
    }

    /** Accepts the payment prompt and hands the drop-in's answer back to the screen. */
    static void payByCard(Activity screen) {
        // Accepting the dialog is what makes the screen start the drop-in; started then returns
        // that same intent, and it is reused below as the request the result answers.
        click(dialog().getWindow().getDecorView(), app().getString(R.string.continuar));
        Intent intent = started(DropInActivity.class);
        DropInActivity dropIn = open(DropInActivity.class, intent);
        // Robolectric does not route results between activities, so the drop-in's result code and
        // data are handed to the paying screen by hand.
        shadowOf(screen).receiveResult(intent, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
    }

    @Test
    public void theCardDropInAnswersUnpaidAndOnlyAChargeTheTestAcceptsStartsTheCall() {
        AppTestSupport.loginSeedPatient();
        payByCard(toPayment("Psicología"));
        // With no nonce set, the drop-in answers without a card and the payment is recorded as
        // CANCELADO; the product is stored without the accent of the specialty name.
        waitFor(() -> lastPayment().get("status_pago").getAsString().equals("CANCELADO"));
        assertEquals("Consulta Psicologia", lastPayment().get("producto").getAsString());

        // A card entered (test code only), but the charge answers unpaid: the app says so.
        DropInActivity.paidNonce = "nonce-de-prueba";
        payByCard(toPayment("Psicología"));
        waitFor(() -> find(dialog().getWindow().getDecorView(), "No se pudo procesar el pago (estado: processor_declined).") != null);
        assertEquals("processor_declined", lastPayment().get("status_pago").getAsString());

        // Once the backend accepts this same nonce, the test expects the call screen to start, the
        // status to become submitted_for_settlement and the transaction id to be non-empty.
        Backend.current.nonceAceptado = "nonce-de-prueba";
        payByCard(toPayment("Psicología"));
        whenStarted(VideoConferenciaActivity.class);
        assertEquals("submitted_for_settlement", lastPayment().get("status_pago").getAsString());
        assertFalse(lastPayment().get("tranid").getAsString().isEmpty());
    }

    @Test
    public void theWebPaymentPageAnswersUnpaidAndThePaymentIsCancelled() throws Exception {
        // Changing the login's payment method name makes accepting the prompt open
        // WebViewPagoActivity instead of the drop-in.
        AppTestSupport.loginSeedPatient().nombreMetodoPago = "Browser App";
        SpecialtyActivity screen = toPayment("Psicología");
        click(dialog().getWindow().getDecorView(), app().getString(R.string.continuar));
        Intent intent = started(WebViewPagoActivity.class);
        WebViewPagoActivity page = open(WebViewPagoActivity.class, intent);
        WebView web = page.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL carries the Id of the payment row just created, which ties the page to that
        // record.
        assertTrue(url, url.contains("Idpago=" + lastPayment().get("Id").getAsString()));
        // The page's answer: its link back to the app.
        String html;
        // The page is fetched from its URL directly, because Robolectric's WebView shadow only
        // records the loaded URL and does not load content.
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("href=\"([^\"]*Pagado=[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // The client must intercept the link (returning true) and finish the page with result code
        // 0, Activity.RESULT_CANCELED, for an unpaid answer.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost:8443" + link.group(1)));
        assertTrue(page.isFinishing());
        assertEquals(0, shadowOf(page).getResultCode());
        shadowOf(screen).receiveResult(intent, 0, null);
        // After the cancelled result, the paying screen is expected to send the user to
        // HomeActivity.
        started(HomeActivity.class);
    }
    @Test
    public void inBolivaresTheCycleLogicCheckAnswersAndIsRecorded() {
        // This account's payments are in VEF, so the appointment request carried by the
        // notification extra creates a payment row in bolivares before the prompt appears.
        AppTestSupport.login("luis.mora@beldero.test", "Luis1234", false);
        open(HomeActivity.class, new Intent().putExtra("accionNotificacion", "solicitarCita"));
        waitFor(() -> dialog() != null && find(dialog().getWindow().getDecorView(), app().getString(R.string.continuar)) != null);
        assertEquals("VEF", lastPayment().get("moneda").getAsString());
        click(dialog().getWindow().getDecorView(), app().getString(R.string.continuar));
        // CycleLogic has the charge pending: it is recorded, and no call starts.
        waitFor(() -> lastPayment().get("status_pago").getAsString().equals("Pendiente"));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // From a specialty's row the payment is prompted too.
        new SettingApp().storeFirstTimeVC(true);
        SpecialtyActivity screen = open(SpecialtyActivity.class, new Intent(app(), SpecialtyActivity.class));
        AppTestSupport.row(screen.findViewById(R.id.specialities_list_view), "Psicología").findViewById(R.id.specialty_start_vc).performClick();
        // A second pagos row shows that the specialty row's tap created its own payment rather
        // than reusing the first one.
        waitFor(() -> Backend.current.table("pagos").size() == 2 && find(dialog().getWindow().getDecorView(), app().getString(R.string.continuar)) != null);
        assertEquals("Consulta Psicologia VEF", lastPayment().get("producto").getAsString() + " " + lastPayment().get("moneda").getAsString());
    }
}
