/*
 * Drives the vitals flow end to end under Robolectric, against a local backend and a local licence
 * and measurement server whose URLs setUp writes into the SDK's preferences.
 * questionnaireToMeasurement walks from Home through the onboarding, the patient picker and the
 * questionnaire to the measurement screen's intent, and leaves the stored device token cleared.
 * measuring then stores whichever token a test wants, registers a front camera and starts the
 * countdown. feed builds camera frames whose green channel pulses at 72 beats a minute, waiting
 * for the SDK's worker thread after every tenth frame, and the frame counter keeps timestamps and
 * pulse phase rising across its calls within one test.
 */
package com.beldero.beldero1.vitals;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Range;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ai.dordevik.anurasdk.camera.CameraAdapterListener;
import ai.dordevik.anurasdk.core.Core;
import ai.dordevik.anurasdk.network.DeepFXClient;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.service.source.VitalsHistory;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import deepaffex.DeepAffexServer;

/** The vitals measurement, from Home's card to the licence gate, and behind it (a device token the test issues). */
@RunWith(RobolectricTestRunner.class)
public class VitalsMeasurementTest {
    /**
     * Patient id of the dependent picked in the flow; package-visible so VitalsResultsTest can
     * reuse it.
     */
    static final String TOMAS = "a01000000000002AAA";

    /**
     * Local licence and measurement server, started fresh in each setUp and stopped in tearDown.
     */
    private DeepAffexServer nura;
    /**
     * The SDK's own preferences, holding the server URLs and the device token the screens read.
     */
    private SharedPreferences prefs;
    /**
     * Frames fed so far in this test. feed never resets it, so a second call continues the pulse
     * and timestamps where the first stopped: measuring feeds frames 0 to 29, and the next feed
     * starts at 30.
     */
    private long frame;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        nura = DeepAffexServer.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("nura_sample_config", Context.MODE_PRIVATE);
        // Points the SDK at the local server before any screen is built, so the screens built
        // afterwards reach it.
        prefs.edit().putString("rest_server_key", nura.restUrl()).putString("ws_server_key", nura.wsUrl())
                .putString("device_token", "old-token").commit();   // a token from an earlier licence: Home has it checked
        // Granting camera, audio and storage up front keeps permission prompts out of the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Home and the backend calls below run as this logged-in patient.
        AppTestSupport.loginSeedPatient();
    }

    @After
    public void tearDown() throws Exception {
        // The network client is one shared instance that outlives each test, so it is disconnected
        // before the servers go.
        DeepFXClient client = DeepFXClient.getInstance();
        client.disconnect();
        // Polls at most 100 times 50 ms, about 5 s, for the connection to close, so the next test
        // does not start while it is still connected.
        for (int i = 0; i < 100 && client.isConnected(); i++) {
            Thread.sleep(50);
        }
        Backend.stop();
        nura.stop();
    }

    /**
     * With the stored token cleared by the licence server's refusal, the measurement screen shows
     * the server-connection toast and sends the user back to Home.
     */
    @Test
    public void theLicenceServerRefusesTheDeviceSoTheMeasurementScreenSaysSoAndReturns() {
        Intent measurement = questionnaireToMeasurement();
        // The measurement id comes from saving the questionnaire answers; only its prefix is
        // checked here.
        assertTrue(measurement.getStringExtra("medidaId").startsWith("a0V"));   // the stand-in's record of the answers

        VitalsMeasurementActivity screen = Robolectric.buildActivity(VitalsMeasurementActivity.class, measurement).setup().get();
        assertEquals(screen.getString(R.string.Error_Server_Connection), ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", ((TextView) screen.findViewById(R.id.dfxsdkversion_tv)).getText().toString());   // no pipeline
    }

    /**
     * Deleting the study file from the app's files directory makes the screen show the generic
     * error toast, finish and start Home.
     */
    @Test
    public void withoutTheStudyFileTheMeasurementScreenSaysSoAndReturns() {
        Intent measurement = questionnaireToMeasurement();
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "mobile20200625.dat").delete();
        // Restores a token, which the questionnaire flow left cleared, so the missing file is the
        // only thing wrong, unlike the test above.
        prefs.edit().putString("device_token", "old-token").commit();
        // create() alone is enough to see the toast, so the study-file check runs during onCreate.
        VitalsMeasurementActivity screen = Robolectric.buildActivity(VitalsMeasurementActivity.class, measurement).create().get();
        assertEquals(screen.getString(R.string.Disculpe_Error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A token the server issued, a seen face, a finished countdown and 31 s of pulse frames lead
     * to the results screen and one saved history record.
     */
    @Test
    public void behindTheGateFramesOfAPulseAreMeasuredSavedAndShown() throws Exception {
        Intent measurement = questionnaireToMeasurement();
        // issueToken yields a token the local server knows, which lets the measurement pass its
        // licence check.
        VitalsMeasurementActivity screen = measuring(measurement, nura.issueToken());
        waitFor(() -> screen.findViewById(R.id.countdown).getVisibility() == View.GONE);   // the countdown ended: measuring
        feed(screen, 930);   // 31 s at 30 frames a second

        Intent[] next = new Intent[1];
        // Polls until the screen starts its next activity; the one-element array lets the lambda
        // hand the intent out.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(VitalsResultadosActivity.class.getName(), next[0].getComponent().getClassName());
        VitalsResultadosActivity results = Robolectric.buildActivity(VitalsResultadosActivity.class, next[0]).setup().get();
        // The pulse feed encodes is 1.2 cycles a second, times 60 gives 72.
        assertEquals("72", ((TextView) results.findViewById(R.id.measureFrecuencia).findViewById(R.id.textData)).getText().toString());
        List<VitalsHistory> saved = VCHISuite.CitaSuite.buscarHistoricoVitals(TOMAS).getData();
        assertEquals(1, saved.size());
        // The saved record is the one created for the questionnaire answers, so its id matches the
        // intent's and it keeps the typed height of 140.
        assertEquals(measurement.getStringExtra("medidaId"), saved.get(0).Id);
        assertEquals(72f, saved.get(0).Frecuencia_Cardiaca__c, 0);
        assertEquals(140f, saved.get(0).Altura__c, 0);
    }

    /**
     * A token the server never issued still gets the screen as far as measuring, but then the info
     * dialog reads LICENSE_EXPIRED and the dependent's history stays empty.
     */
    @Test
    public void aTokenTheLicenceServerNeverIssuedIsStoppedAtTheCloudAndNothingIsSaved() throws Exception {
        VitalsMeasurementActivity screen = measuring(questionnaireToMeasurement(), "old-token");
        // The refusal arrives asynchronously, and dialogText would throw on a missing fragment, so
        // the test waits for it first.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("info") != null);
        assertEquals("LICENSE_EXPIRED", dialogText(screen.getFragmentManager(), "info"));
        assertTrue(VCHISuite.CitaSuite.buscarHistoricoVitals(TOMAS).getData().isEmpty());
    }

    @Test
    public void theQuestionnaireRefusesAnEmptyWeightAndAChildUnderThirteen() {
        // The questionnaire is built straight from the backend's validation result, without going
        // through Home.
        ValidacionesVitalsResult validation = VCHISuite.CitaSuite.validacionesVitals(TOMAS, "", "").getData();
        validation.FechaNacimiento = null;   // no birth date on record: the screen asks for it
        VitalsCuestionarioActivity questionnaire = Robolectric.buildActivity(VitalsCuestionarioActivity.class,
                new Intent().putExtra("validacionesVitals", validation).putExtra("idPaciente", TOMAS)).setup().get();
        // The birth date must be typed because the validation result now has none; height is
        // filled and weight left empty.
        questionnaire.textFechaNacimiento.setText("30/9/2015");
        questionnaire.textAltura.setText("140");
        questionnaire.btnContinuar.performClick();
        // The first click is stopped by the empty weight, shown as an error on the weight field.
        assertEquals(questionnaire.getString(R.string.datosIncompletos), questionnaire.pesoInput.getError().toString());

        // With the weight filled, the typed birth date is what remains wrong: the age is under the
        // minimum of 13, the info dialog says so and no next screen starts.
        questionnaire.textPeso.setText("35");
        questionnaire.btnContinuar.performClick();
        waitFor(() -> questionnaire.getFragmentManager().findFragmentByTag("info") != null);
        assertEquals(String.format(questionnaire.getString(R.string.Vitals_EdadMinima), "13"), dialogText(questionnaire.getFragmentManager(), "info"));
        assertNull(shadowOf(questionnaire).getNextStartedActivity());
    }

    /** Home's vitals card, the onboarding, the dependent Tomas, the validation and the questionnaire: the intent of the measurement screen. */
    private Intent questionnaireToMeasurement() {
        // Each step builds the next activity from the intent the previous one started, since
        // Robolectric does not launch started activities by itself.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.relativeVitalsLayout).performClick();
        Intent firstTime = shadowOf(home).getNextStartedActivity();
        VitalsFirstTimeActivity onboarding = Robolectric.buildActivity(VitalsFirstTimeActivity.class, firstTime).setup().get();
        onboarding.findViewById(R.id.btnContinuar).performClick();
        // Hands the onboarding's result code back to Home as if the onboarding had finished, which
        // lets Home go on to the patient picker.
        shadowOf(home).receiveResult(firstTime, shadowOf(onboarding).getResultCode(), null);
        // The picker is a dialog fragment tagged dependientes that appears asynchronously.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("dependientes") != null);
        ListView list = ((DialogFragment) home.getFragmentManager().findFragmentByTag("dependientes")).getDialog().findViewById(R.id.list_item_dialog);
        // Rows are matched by their label, not by position, so the list's order does not matter.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals("Tomas Rojas")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(VitalsCuestionarioActivity.class.getName(), next[0].getComponent().getClassName());
        VitalsCuestionarioActivity questionnaire = Robolectric.buildActivity(VitalsCuestionarioActivity.class, next[0]).setup().get();
        // Only height and weight are typed; the birth date comes from the validation result Home
        // passed along.
        questionnaire.textAltura.setText("140");
        questionnaire.textPeso.setText("35");
        questionnaire.btnContinuar.performClick();
        waitFor(() -> (next[0] = shadowOf(questionnaire).getNextStartedActivity()) != null);
        // After this the stored token is gone, so each caller that needs one writes it back.
        waitFor(() -> prefs.getString("device_token", null) == null);   // the licence server's refusal, heard by Home
        return next[0];
    }

    /** The measurement screen with the given device token and a front camera, its face seen and its countdown started. */
    private VitalsMeasurementActivity measuring(Intent measurement, String token) throws Exception {
        // Overrides the token questionnaireToMeasurement left cleared, before the screen is built.
        prefs.edit().putString("device_token", token).commit();
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // Full hardware level and a fixed 30 to 30 fps range match the 30 frames a second that
        // feed's timestamps assume.
        shadowOf(front).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL);
        shadowOf(front).set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, new Range[]{new Range<>(30, 30)});
        // Registered as camera 1 in Robolectric's camera service, which has no camera otherwise.
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        VitalsMeasurementActivity screen = Robolectric.buildActivity(VitalsMeasurementActivity.class, measurement).setup().get();
        // One second of frames lets the screen see the face before continue is pressed to start
        // the countdown.
        feed(screen, 30);
        screen.findViewById(R.id.btnContinuar).performClick();
        return screen;
    }

    /** Frames of a skin-coloured face whose green beats 72 times a minute, handed on as the camera hands them. */
    private void feed(VitalsMeasurementActivity screen, int frames) throws Exception {
        // Reads the screen's private camera listener and SDK core, so frames go in where the real
        // camera would deliver them.
        CameraAdapterListener camera = (CameraAdapterListener) field(screen, "cameraSource");
        Core core = (Core) field(screen, "core");
        // Frame size comes from the screen's own constants, so the buffer matches what the
        // pipeline expects.
        int w = (int) VitalsMeasurementActivity.Companion.getIMAGE_WIDTH(), h = (int) VitalsMeasurementActivity.Companion.getIMAGE_HEIGHT();
        // One buffer of 4 bytes per pixel, in blue, green, red, alpha order, is refilled and
        // passed on for every frame.
        byte[] bgra = new byte[w * h * 4];
        for (int i = 0; i < frames; i++, frame++) {
            // Green swings between 117 and 123 around 120 with a period of 30 / 1.2 = 25 frames:
            // frame 0 gives 120, frame 6 gives 120 + round(2.99) = 123. At 30 frames a second that
            // is 1.2 beats a second, or 72 a minute.
            byte green = (byte) (120 + Math.round(3 * Math.sin(2 * Math.PI * 1.2 * frame / 30)));
            for (int p = 0; p < bgra.length; p += 4) {
                // Blue 60, red 180 and opaque alpha keep a constant skin-like colour; only green
                // carries the pulse.
                bgra[p] = 60;
                bgra[p + 1] = green;
                bgra[p + 2] = (byte) 180;
                bgra[p + 3] = (byte) 255;
            }
            // Nanosecond timestamps start at one second and step by 33,333,333 ns, one thirtieth
            // of a second, so frame 30 lands at about 2 s.
            camera.onVideoFrameCaptured(bgra, w, h, 1_000_000_000L + frame * 33_333_333L);
            // After every tenth frame, at i = 9, 19, 29 and so on, the test waits for the SDK to
            // catch up.
            if (i % 10 == 9) {
                CountDownLatch done = new CountDownLatch(1);
                // The posted countDown runs only after everything queued on the worker thread
                // before it, so a released latch shows those frames were handled; the 10 s limit
                // fails the test instead of hanging it.
                core.getWorkerHandler().post(done::countDown);
                assertTrue(done.await(10, TimeUnit.SECONDS));
                // Draining the main looper then applies UI work posted from the worker, such as
                // the countdown or the start of the next activity.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private static Object field(Object screen, String name) throws Exception {
        // getDeclaredField looks only at fields declared on VitalsMeasurementActivity itself, so a
        // renamed or inherited field throws NoSuchFieldException.
        Field field = VitalsMeasurementActivity.class.getDeclaredField(name);
        // The fields are private, so reading them needs setAccessible.
        field.setAccessible(true);
        return field.get(screen);
    }

    /**
     * Package-visible so VitalsResultsTest uses it too. Callers wait for the tag first, because a
     * missing fragment throws a NullPointerException when its dialog is read.
     */
    static String dialogText(FragmentManager fragments, String tag) {
        return ((TextView) ((DialogFragment) fragments.findFragmentByTag(tag)).getDialog().findViewById(R.id.content)).getText().toString();
    }
}
