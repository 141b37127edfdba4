/*
 * Runs the additional-data form for a dependent against a backend that each test starts fresh and
 * stops afterwards. The test logs in the seed patient and opens the form with the extras Home
 * attaches. It then checks that the phone is refused first when empty and then when malformed.
 * Only a valid number lets the form finish with result code 1 and write both the phone and the
 * birth date to the backend's patient table.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.open;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static com.beldero.beldero1.ui.DependentsTest.TOMAS;
import static com.beldero.beldero1.ui.VideoConsultationTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beldero.beldero1.AppTestSupport;
import com.beldero.beldero1.R;
import com.galviren.library.domain.PatientService;
import com.galviren.library.resource.ListData;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The additional data a consultation asks for, here for the dependent Tomas. */
@RunWith(RobolectricTestRunner.class)
public class DatosAdicionalesTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void theFormRefusesAMissingOrWrongPhoneAndSavesTheDataAtTheBackend() {
        AppTestSupport.loginSeedPatient();
        // The intent Home builds when the validation asks for Tomas's data.
        PatientService tomas = ListData.PatientData.getDependents().getData().stream().filter(p -> TOMAS.equals(p.Paciente_Id)).findFirst().get();
        // The serialized dependent comes from the dependents list the login loaded;
        // findFirst().get() fails the test at once if the TOMAS id is not in that list.
        DatosAdicionales form = open(DatosAdicionales.class, new Intent(app(), DatosAdicionales.class).putExtra("isDependent", true)
                .putExtra("idDependent", TOMAS).putExtra("dependent", tomas).putExtra("EvitarCambiosDatosAdicionales", false));
        TextView phone = form.findViewById(R.id.editTextTelefono);
        TextInputLayout phoneInput = form.findViewById(R.id.telefonoInput);
        // The form shows the birth date as day/month/year without zero padding, while the backend
        // stores it in ISO form, 2015-09-30, as the last assertion checks.
        assertEquals("30/9/2015", ((TextView) form.findViewById(R.id.fechaNacimiento)).getText().toString());
        assertEquals(app().getString(R.string.telefono), phoneInput.getHint().toString());

        form.findViewById(R.id.btnContinuar).performClick();
        // Each input gets its own message: an empty phone gets the incomplete-data error, and
        // "12ab" below gets the phone-format error.
        assertEquals(app().getString(R.string.datosIncompletos), phoneInput.getError().toString());
        phone.setText("12ab");
        form.findViewById(R.id.btnContinuar).performClick();
        assertEquals(app().getString(R.string.telefono_adicionales), phoneInput.getError().toString());
        // Neither refused attempt may close the form.
        assertFalse(form.isFinishing());

        phone.setText("+56922223333");
        form.findViewById(R.id.btnContinuar).performClick();
        // Saving is asynchronous, so the test polls until the activity finishes before it reads
        // the result code or the backend rows.
        waitFor(() -> form.isFinishing());
        assertEquals(1, shadowOf(form).getResultCode());
        JsonObject saved = Backend.current.table("pacientes").stream().filter(p -> p.get("Id").getAsString().equals(TOMAS)).findFirst().get();
        // The phone and the date are joined into one string so that a single assertion compares
        // both saved fields.
        assertEquals("+56922223333 2015-09-30", saved.get("Telefono__c").getAsString() + " " + saved.get("Fecha_de_Nacimiento__c").getAsString());
    }
}
