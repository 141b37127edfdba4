/*
 * Checks what follows a measurement: the history reached from Home's drawer, the results screen
 * with its values and its graphics page, and the call-to-action sheet that leads to a doctor. The
 * first test saves a measurement through the backend library and then opens it from the history,
 * following the graphics button into the web view. The second builds exam results directly and
 * hands them to the results screen in the intent. history, measure and callToAction are the shared
 * steps, and the dependent's id and dialogText come from VitalsMeasurementTest.
 */
package com.beldero.beldero1.vitals;

import static com.beldero.beldero1.AppTestSupport.waitFor;
import static com.beldero.beldero1.vitals.VitalsMeasurementTest.TOMAS;
import static com.beldero.beldero1.vitals.VitalsMeasurementTest.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.beldero.beldero1.drawer.DrawerItem;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.SpecialtyActivity;
import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsQualityMeasure;
import com.galviren.library.service.classes.CuestionarioVitalsRequest;
import com.galviren.library.service.classes.VitalsGuardarMedidasRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The vitals history, the results screen and its graphs, the graphics page, the call to action. */
@RunWith(RobolectricTestRunner.class)
public class VitalsResultsTest {
    /**
     * The seeded patient's session; its patient id, payment domain and token build the requests
     * and the expected graphics URL.
     */
    private LoginInfo login;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login = AppTestSupport.loginSeedPatient();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /**
     * A measurement saved for the logged-in patient opens in the results screen from the history,
     * while the dependent, who has none, gets the empty-history notice.
     */
    @Test
    public void theHistoryShowsTheSavedMeasurementAndItsGraphicsPageOrSaysThereIsNone() throws Exception {
        CuestionarioVitalsRequest answers = new CuestionarioVitalsRequest();
        answers.idpaciente = login.idPaciente;
        answers.altura = 165;
        answers.peso = 62;
        VitalsGuardarMedidasRequest measures = new VitalsGuardarMedidasRequest();
        measures.idpaciente = login.idPaciente;
        // Saving the questionnaire answers first yields the measurement id, and the measures
        // request reuses it to fill in that same record.
        measures.nMedida.Id = VCHISuite.CitaSuite.guardarCuestionarioVitals(answers).getData().medidaId;
        measures.nMedida.Presion_Sistolica__c = 118.0;
        measures.nMedida.Frecuencia_Cardiaca__c = 72.0;
        measures.nMedida.Calidad_Medida__c = "OPTIMA";
        assertTrue(VCHISuite.CitaSuite.guardarMedidasVitals(measures).isOk());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The logged-in patient is picked by name in the patient list.
        history(home, "Ana Rojas");
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        VitalsResultadosActivity results = Robolectric.buildActivity(VitalsResultadosActivity.class, next[0]).setup().get();
        // Saved as 118.0, the value is shown without decimals.
        assertEquals("118", measure(results, R.id.measureSistolica));
        assertEquals("72", measure(results, R.id.measureFrecuencia));
        Button graphics = results.findViewById(R.id.btnCallToAction);
        assertEquals(results.getString(R.string.vitals_history_show_graphics), graphics.getText().toString());
        graphics.performClick();
        Intent graphicsPage = shadowOf(results).getNextStartedActivity();
        while (!VitalsWebViewGraphics.class.getName().equals(graphicsPage.getComponent().getClassName())) graphicsPage = shadowOf(results).getNextStartedActivity();
        VitalsWebViewGraphics page = Robolectric.buildActivity(VitalsWebViewGraphics.class, graphicsPage).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The URL is built from the session's payment domain and its token.
        assertEquals("https://" + login.dominioPago + "/GraficosVitals?token=" + login.Token, url);
        try (InputStream in = new URL(url).openStream()) {   // what the web view shows: the stand-in's page for this session
            String shown = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The page's table row lists the pulse first and the systolic pressure after it.
            assertTrue(shown, shown.contains("<td>72.0</td><td>118.0/"));
        }
        page.findViewById(R.id.img_back).performClick();
        // The back arrow returns to the results marked as history.
        assertTrue(shadowOf(page).getNextStartedActivity().getBooleanExtra("isHistory", false));

        // The same Home picks again, now the dependent, who has no saved measurements in this
        // test.
        history(home, "Tomas Rojas");
        waitFor(() -> home.getFragmentManager().findFragmentByTag("AVISO") != null);
        assertEquals(home.getString(R.string.vitals_history_empty), dialogText(home.getFragmentManager(), "AVISO"));
    }

    @Test
    public void theCallToActionOffersTheGeneralPractitionerNowOrAnAppointmentAndPricesItForHighPressure() {
        ValidacionesVitalsResult validation = VCHISuite.CitaSuite.validacionesVitals(TOMAS, "", "").getData();
        // The result goes straight into the intent, so nothing is saved to the backend.
        VitalsExamResult normal = new VitalsExamResult(TOMAS, validation, VitalsQualityMeasure.OPTIMA);
        normal.setMeasures(VitalsMeasuresUtil.createBasicMeasures(118, 76, 72, 14, -1, -1, 2, -1));
        VitalsResultadosActivity results = Robolectric.buildActivity(VitalsResultadosActivity.class,
                new Intent().putExtra("resultExam", normal)).setup().get();
        // a new measurement, not the history: no arrows to move through it
        assertEquals(View.GONE, results.findViewById(R.id.imgLeft).getVisibility());
        assertEquals(View.GONE, results.findViewById(R.id.imgRight).getVisibility());
        BottomSheetDialogFragment sheet = callToAction(results);
        assertEquals(results.getString(R.string.home_start_vc_button), ((Button) sheet.getDialog().findViewById(R.id.btnNext)).getText().toString());
        // Both buttons are clicked on the same sheet: the appointment one first, then the one for
        // a doctor now.
        sheet.getDialog().findViewById(R.id.btnNextSchedule).performClick();
        assertEquals(SpecialtyActivity.class.getName(), shadowOf(results).getNextStartedActivity().getComponent().getClassName());
        sheet.getDialog().findViewById(R.id.btnNext).performClick();
        Intent now = shadowOf(results).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), now.getComponent().getClassName());
        assertTrue(now.getBooleanExtra("fromVitals", false));
        // Going on now hands Home the specialty by name and a flag saying it came from vitals.
        assertEquals("Medicina General", now.getStringExtra("paraEspecialidad"));

        VitalsExamResult high = new VitalsExamResult(TOMAS, validation, VitalsQualityMeasure.OPTIMA);
        // Only the first two values change, from 118 and 76 to 150 and 95, and the sheet then
        // shows the price text formatted with 15.
        high.setMeasures(VitalsMeasuresUtil.createBasicMeasures(150, 95, 72, 14, -1, -1, 2, -1));
        results = Robolectric.buildActivity(VitalsResultadosActivity.class, new Intent().putExtra("resultExam", high)).setup().get();
        TextView price = callToAction(results).getDialog().findViewById(R.id.textCitaSinCosto);
        assertEquals(String.format(results.getString(R.string.vitals_call_to_action_costo), "15"), price.getText().toString());
    }

    /** The drawer's vitals history, then the patient picked in the list of the patient and dependents. */
    private static void history(HomeActivity home, String patient) {
        // Drains the main looper so the drawer's list is filled before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // The history entry is found by its text, so the drawer's order may change.
            if (((DrawerItem) drawer.getItemAtPosition(i)).getText().equals(home.getString(R.string.drawer_history_vitals))) {
                drawer.performItemClick(null, i, i);
            }
        }
        // The patient list is the same dependientes dialog that the measurement flow uses.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("dependientes") != null);
        ListView list = ((DialogFragment) home.getFragmentManager().findFragmentByTag("dependientes")).getDialog().findViewById(R.id.list_item_dialog);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(patient)) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }

    private static String measure(VitalsResultadosActivity results, int fragment) {
        // Each measure is an included layout whose textData view holds the shown number.
        return ((TextView) results.findViewById(fragment).findViewById(R.id.textData)).getText().toString();
    }

    private static BottomSheetDialogFragment callToAction(VitalsResultadosActivity results) {
        results.findViewById(R.id.btnCallToAction).performClick();
        // Idling commits the fragment transaction, so the sheet can then be found by its tag in
        // the support fragment manager.
        shadowOf(Looper.getMainLooper()).idle();
        return (BottomSheetDialogFragment) results.getSupportFragmentManager().findFragmentByTag("exampleBottomSheet");
    }
}
