/*
 * Robolectric tests of the support paths of a logged-in seed patient against the local backend.
 * Home's support button loads the support web page with the patient's details as query parameters,
 * and a Helpshift push opens the chat under the patient's identity. The tech-support form's
 * requests land as rows in the backend's "casos" table. The form tests share two helpers: send
 * shows and submits the form, and shownDialog waits for the result dialog tagged "info" and reads
 * it.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.fcm.McFirebaseMessagingService;
import com.beldero.beldero1.ui.fragments.TechSupportFragment;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.helpshift.Core;
import com.helpshift.support.Support;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The support page, the chat through Helpshift and the tech-support request. */
@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    /**
     * The seed patient's login; tests change fields on it and compare against it.
     */
    LoginInfo login;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        login = AppTestSupport.loginSeedPatient();
        AppTestSupport.grantPermissions();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void homesSupportButtonLoadsTheSupportPageWithThePatientsData() {
        // An address with '+' checks that the email reaches the page's query unchanged.
        login.correo = "ana+rojas@beldero.test";
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_support).performClick();
        // The activity Home asked to start is handed to a SoporteActivity built with it.
        Intent next = shadowOf(home).getNextStartedActivity();
        SoporteActivity soporte = Robolectric.buildActivity(SoporteActivity.class, next).setup().get();
        Uri loaded = Uri.parse(shadowOf((WebView) soporte.findViewById(R.id.webView)).getLastLoadedUrl());
        // Without its query, the URL is the backend's support page.
        assertEquals("https://localhost:8443/soporte", loaded.buildUpon().clearQuery().build().toString());
        assertEquals(login.idPaciente, loaded.getQueryParameter("SopIdPaciente"));
        assertEquals("Ana Rojas", loaded.getQueryParameter("SopNombre"));
        assertEquals(login.correo, loaded.getQueryParameter("SopEmail"));
        assertEquals("+56911111111", loaded.getQueryParameter("SopTelefono"));
    }

    @Test
    public void aHelpshiftPushOpensTheChatWithThePatientsIdentity() {
        Bundle data = new Bundle();
        data.putString("origin", "helpshift");
        data.putString("alert", "Nuevo mensaje de soporte");
        McFirebaseMessagingService service = Robolectric.setupService(McFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(data));
        // The saved intent of the posted notification's content PendingIntent is what a tap would
        // start.
        Intent tap = shadowOf(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Emptied so the count below holds only the conversation this tap opens.
        Support.conversations.clear();
        Robolectric.buildActivity(HomeActivity.class, tap).setup();
        // The latest dialog is Home's tutorial, a pager whose pages each hold an entendido_btn_vc
        // button.
        Dialog tutorial = ShadowDialog.getLatestDialog();
        ViewPager pager = tutorial.findViewById(R.id.pager_video);
        pager.setCurrentItem(1);
        // Idling lets the pager lay out the pages around the new current item.
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps more than one page as children, so only the buttons that are shown are
        // clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View ok = pager.getChildAt(i).findViewById(R.id.entendido_btn_vc);
            if (ok.getVisibility() == View.VISIBLE) ok.performClick();
        }
        // Once the tutorial is done, exactly one conversation was opened, under the patient's id
        // and email.
        assertEquals(1, Support.conversations.size());
        assertEquals(login.idPaciente, Support.userIdentifier);
        assertEquals(login.correo, Core.email);
    }

    /** Shows the tech-support form over Home, types the case and sends it; the form's view. */
    static View send(HomeActivity home, String caso) {
        // The first argument is passed empty in every use here, and the given activity hosts the
        // form.
        TechSupportFragment form = TechSupportFragment.newInstance("", home);
        form.show(home.getSupportFragmentManager(), "soporte");
        // Idling runs the fragment transaction so that getView is not null.
        shadowOf(Looper.getMainLooper()).idle();
        View v = form.getView();
        ((EditText) v.findViewById(R.id.et_caso)).setText(caso);
        v.findViewById(R.id.btn_send).performClick();
        // The view is returned so callers can read its errors and send again.
        return v;
    }

    /** Waits for the dialog the request ends in: its title and text. */
    static List<String> shownDialog(HomeActivity home) {
        // The dialog sits in the framework fragment manager, not the support one the form was
        // shown in, and polling waits for the request to end.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("info") != null);
        // Idling lets the fragment create its dialog before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ((DialogFragment) home.getFragmentManager().findFragmentByTag("info")).getDialog();
        // Element 0 is the title and element 1 the text.
        return Arrays.asList(((TextView) info.findViewById(R.id.titulo)).getText().toString(), ((TextView) info.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void theTechSupportRequestReachesTheBackendAndAnEmptyOneIsRefused() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // An empty case is refused before anything is sent.
        View empty = send(home, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Backend.current.table("casos").size());
        // The phone field is filled from the login.
        assertEquals(login.telefono, ((EditText) empty.findViewById(R.id.et_phone)).getText().toString());
        // The refusal shows as an error on the case field.
        assertEquals(home.getString(R.string.datosIncompletos), ((EditText) empty.findViewById(R.id.et_caso)).getError().toString());
        ((EditText) empty.findViewById(R.id.et_caso)).setText("No escucho al medico");
        shadowOf(Looper.getMainLooper()).idle(); // the button takes a click again
        empty.findViewById(R.id.btn_send).performClick();
        // The first send only failed validation, so the second reaches the backend and ends in the
        // sent dialog.
        assertEquals(home.getString(R.string.medipunto_solicitud_enviada), shownDialog(home).get(0));
        assertEquals(1, Backend.current.table("casos").size());
        JsonObject caso = Backend.current.table("casos").get(0);
        // pantalla records the screen the form was shown over.
        assertEquals(Arrays.asList(login.idPaciente, login.telefono, "No escucho al medico", "Home"),
                Arrays.asList(caso.get("idpaciente").getAsString(), caso.get("telefono").getAsString(), caso.get("caso").getAsString(), caso.get("pantalla").getAsString()));
    }

    @Test
    public void withoutALoginTheRequestGoesOutAndClosingTheFormWhileItRunsIsHarmless() {
        // With no login there is nothing to fill the phone from, so it is typed below.
        LoginInfoApp.NulificarLoginInfo();
        LoginPacienteActivity login = Robolectric.buildActivity(LoginPacienteActivity.class).setup().get();
        TechSupportFragment form = TechSupportFragment.newInstance("", login);
        form.show(login.getSupportFragmentManager(), "soporte");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.getView().findViewById(R.id.et_phone)).setText("+56933333333");
        ((EditText) form.getView().findViewById(R.id.et_caso)).setText("No puedo entrar");
        form.getView().findViewById(R.id.btn_send).performClick();
        // Closed right after sending, while the request is still running.
        form.dismiss();
        // The request still reaches the backend.
        waitFor(() -> Backend.current.table("casos").size() == 1);
        long sent = System.nanoTime();
        waitFor(() -> System.nanoTime() - sent > 2_000_000_000L);   // the reply comes back to the closed form
        JsonObject caso = Backend.current.table("casos").get(0);
        // Sent from the login screen, the row records Login as its screen.
        assertEquals(Arrays.asList("No puedo entrar", "Login"), Arrays.asList(caso.get("caso").getAsString(), caso.get("pantalla").getAsString()));
    }

    @Test
    public void offlineTheRequestIsRefusedAndNotSent() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A null active network makes the app see no connection.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(home, "No escucho al medico");
        // The dialog's text, not its title, carries the no-internet message.
        assertEquals(home.getString(R.string.msgNoInternet), shownDialog(home).get(1));
        assertEquals(0, Backend.current.table("casos").size());
    }
}
