/*
 * Opens ProgramarCitaActivity with the specialty extra that the Home and specialty screens put on
 * its intent, against a Backend started and logged in with the seed patient before each test. The
 * helpers drive the form as a user would: slotPicker opens the slot dialog, rows reads its
 * entries, acceptAndContinue fills the language, ticks the terms and presses schedule, and answer
 * waits for a dialog's message before pressing a button. Each test then checks the screen's field
 * errors or dialogs and what reached the backend's citas, slots and pagos tables.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.dialog;
import static com.beldero.beldero1.AppTestSupport.loginSeedPatient;
import static com.beldero.beldero1.AppTestSupport.pick;
import static com.beldero.beldero1.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.domain.LoginInfo;
import com.braintreepayments.api.dropin.DropInActivity;
import com.galviren.library.utilities.KeyTranslateManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** ProgramarCitaActivity, opened with the intents HomeActivity and SpecialtyActivity build. */
@RunWith(RobolectricTestRunner.class)
public class ProgramarCitaActivityTest {

    /**
     * Patient ids as they appear in citas: ANA is the logged-in patient's, used when no dependent
     * is passed, and TOMAS the dependent sent from Home.
     */
    private static final String ANA = "a01000000000001AAA", TOMAS = "a01000000000002AAA";

    @Before
    public void startAndLogIn() throws Exception {
        Backend.start();
        // Kept so that a test can change the logged-in account, such as clearing its language,
        // before opening the screen.
        login = loginSeedPatient();
    }

    private LoginInfo login;

    @After
    public void stopBackend() {
        Backend.stop();
    }

    private static Intent intent(String specialty) {
        return new Intent(RuntimeEnvironment.getApplication(), ProgramarCitaActivity.class).putExtra(SpecialtyActivity.SPECIALTY_EXTRA_TAG, specialty);
    }

    private static ProgramarCitaActivity open(Intent intent) {
        ProgramarCitaActivity screen = Robolectric.buildActivity(ProgramarCitaActivity.class, intent).setup().get();
        // The test waits until the schedule button has a click listener, which it takes as the
        // sign that the form is wired and usable.
        waitFor(() -> screen.findViewById(R.id.btn_programar).hasOnClickListeners());
        return screen;
    }

    /** Opens the slot picker; its rows after the "choose a time" header. */
    private static ListView slotPicker(ProgramarCitaActivity screen) {
        screen.findViewById(R.id.editTextSlotCitaProgramada).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.list_item_dialog);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the header, so a picker holding a header and three slots yields
        // three strings.
        for (int i = 1; i < list.getAdapter().getCount(); i++) rows.add(list.getAdapter().getItem(i).toString());
        return rows;
    }

    private static long free(String specialty) {
        // Counts the specialty's slots whose Ocupado__c is false; this is compared with what the
        // picker offers.
        return Backend.current.table("slots").stream().filter(s -> s.get("Especialidad__c").getAsString().equals(specialty) && !s.get("Ocupado__c").getAsBoolean()).count();
    }

    private static JsonObject appointment(String patient) {
        // Returns the first citas row for the patient, or null while none exists, so waitFor can
        // poll on it.
        return Backend.current.table("citas").stream().filter(c -> c.get("Paciente__c").getAsString().equals(patient)).findFirst().orElse(null);
    }

    /** Picks the language when the account's one is not in the list, accepts the terms (the checkbox has no id) and continues. */
    private static void acceptAndContinue(Activity screen) {
        if (((TextView) screen.findViewById(R.id.editTextIdioma)).length() == 0) {
            screen.findViewById(R.id.editTextIdioma).performClick();
            pick(dialog().getWindow().getDecorView(), "Español");
        }
        // Clicking only when unchecked keeps a second call from unticking the terms.
        if (!find(screen.getWindow().getDecorView(), CheckBox.class).isChecked()) find(screen.getWindow().getDecorView(), CheckBox.class).performClick();
        screen.findViewById(R.id.btn_programar).performClick();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null. For a view that is not a group, the instanceof test ends the loop at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the dialog whose message is the given text and presses the button. */
    private static void answer(String message, int button) {
        // Matching the exact message, rather than any dialog, keeps an earlier dialog still on top
        // from being answered by mistake.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.content) != null
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString()));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // Idling runs the work the button posted before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fromHomeADependentGetsTheChosenFreeSlotWhichIsThenTaken() {
        // HomeActivity's dependent row: the left specialty and the dependent's id
        Intent fromHome = intent("Medicina General").putExtra("idDependiente", TOMAS);
        ProgramarCitaActivity screen = open(fromHome);
        ListView picker = slotPicker(screen);
        List<String> offered = rows(picker);
        // The picker is expected to offer exactly the free slots of the specialty.
        assertEquals(free("Medicina General"), offered.size());
        // Closed without choosing, so the next attempt runs with the slot field empty.
        ShadowDialog.getLatestDialog().dismiss();

        // no slot chosen: the field's own message, nothing sent
        acceptAndContinue(screen);
        TextInputLayout slotField = screen.findViewById(R.id.textInputSlotCitaProgramada);
        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals(screen.getString(R.string.datosIncompletos), String.valueOf(slotField.getError()));
        assertTrue(Backend.current.table("citas").isEmpty());

        picker = slotPicker(screen);
        // Position 0 is the header, so position 2 is the second slot, which is why it matches
        // offered.get(1).
        picker.performItemClick(picker.getChildAt(2), 2, 2); // offered.get(1)
        acceptAndContinue(screen);
        answer(KeyTranslateManager.getMessageWithTermino("texto_mensaje_cita_validad_sin_pago_con_slotcita"), R.id.btn_terminos_aceptar);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        JsonObject cita = appointment(TOMAS);
        assertEquals("Confirmada", cita.get("Status__c").getAsString());
        // The slot's Id and the appointment's idslot are compared as JsonElements to find the slot
        // that was booked.
        JsonObject slot = Backend.current.table("slots").stream().filter(s -> s.get("Id").equals(cita.get("idslot"))).findFirst().get();
        assertTrue(slot.get("Ocupado__c").getAsBoolean());
        // A freshly opened screen re-reads the slots: one fewer is offered, and the booked one is
        // gone.
        List<String> now = rows(slotPicker(open(fromHome)));
        assertEquals(offered.size() - 1, now.size());
        assertFalse(now.contains(offered.get(1)));
    }

    private static void pickDate(ProgramarCitaActivity screen, LocalDate day) {
        screen.findViewById(R.id.editTextFechaCita).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based while LocalDate months are one-based, hence the
        // minus one.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutSlotsTheDesiredDateIsShownDayFirstAPastOneRefusedAndTheDayPickedSent() {
        // Nutricion takes a desired date and has no slots at the stand-in; the account is in Spanish
        ProgramarCitaActivity screen = open(intent("Nutricion"));
        // The title joins the resource text with the accented display name, even though the intent
        // carried Nutricion.
        assertEquals(screen.getString(R.string.title_programar_cita) + "Nutrición", ((TextView) screen.findViewById(R.id.titulo_programar_cita)).getText().toString());
        ((TextView) screen.findViewById(R.id.editTextTelefono)).setText("+56922222222");
        // Yesterday must be refused with fechaErronea on the date field, and nothing may be sent.
        pickDate(screen, LocalDate.now().minusDays(1));
        acceptAndContinue(screen);
        assertEquals(screen.getString(R.string.fechaErronea), String.valueOf(((TextInputLayout) screen.findViewById(R.id.textInputFecha)).getError()));
        assertTrue(Backend.current.table("citas").isEmpty());

        // Every month has at least 28 days, so the 25th of next month is always a valid future
        // date.
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(25);
        pickDate(screen, day);
        // Shown day first with no zero padding, for example month 7 reads 25/7/ followed by the
        // year.
        assertEquals("25/" + day.getMonthValue() + "/" + day.getYear(), ((TextView) screen.findViewById(R.id.editTextFechaCita)).getText().toString());
        acceptAndContinue(screen);
        waitFor(() -> appointment(ANA) != null);
        // Only the first ten characters of the stored value are compared, and they must equal
        // LocalDate.toString, which is yyyy-MM-dd.
        assertEquals(day.toString(), appointment(ANA).get("Fecha_Deseada__c").getAsString().substring(0, 10));
    }

    @Test
    public void aLoginWithoutALanguageTakesTheDateDayFirst() {
        // With the language cleared, the picked date must still be shown day first.
        login.idioma = null;
        ProgramarCitaActivity screen = open(intent("Nutricion"));
        LocalDate day = LocalDate.now().plusMonths(1).withDayOfMonth(25);
        pickDate(screen, day);
        assertEquals("25/" + day.getMonthValue() + "/" + day.getYear(), ((TextView) screen.findViewById(R.id.editTextFechaCita)).getText().toString());
    }

    /** Psicologia costs and the patient has no credit for it: the stand-in asks for payment. */
    private static ProgramarCitaActivity askedToPay() {
        ProgramarCitaActivity screen = open(intent("Psicologia"));
        ListView picker = slotPicker(screen);
        // Position 1 is the first slot after the header.
        picker.performItemClick(picker.getChildAt(1), 1, 1);
        acceptAndContinue(screen);
        // The payment dialog is recognised by its wait button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_wait) != null);
        return screen;
    }

    @Test
    public void fromASpecialtyAnUnpaidAppointmentIsNotConfirmed() {
        ProgramarCitaActivity screen = askedToPay();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        // The screen starts the drop-in for a result; waitFor polls until that request is queued.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(screen).getNextStartedActivityForResult();
        DropInActivity dropIn = Robolectric.buildActivity(DropInActivity.class, pay.intent).setup().get();
        // The drop-in's own result is relayed to the screen. The payment then carries the
        // paymentUpdateCanceled text as its status, and the appointment stays Esperando Pago.
        shadowOf(screen).receiveResult(pay.intent, shadowOf(dropIn).getResultCode(), shadowOf(dropIn).getResultIntent());
        JsonObject pago = Backend.current.table("pagos").get(0);
        waitFor(() -> pago.has("status_pago") && screen.getString(R.string.paymentUpdateCanceled).equals(pago.get("status_pago").getAsString()));
        assertEquals("Esperando Pago", appointment(ANA).get("Status__c").getAsString());
    }

    @Test
    public void fromASpecialtyAPromoCodeConfirmsTheAppointment() {
        askedToPay();
        // Choosing to wait opens a promo dialog whose content id is an input field.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_wait).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog promo = ShadowDialog.getLatestDialog();
        ((EditText) promo.findViewById(R.id.content)).setText("BIENVENIDA");
        promo.findViewById(R.id.btn_terminos_aceptar).performClick();
        // The BIENVENIDA code is expected to pay the appointment, leaving it Confirmada with
        // Pagada__c true.
        answer(KeyTranslateManager.getMessageWithTermino("texto_mensaje_cita_validad_sin_pago_con_slotcita"), R.id.btn_terminos_aceptar);
        JsonObject cita = appointment(ANA);
        assertEquals("Confirmada", cita.get("Status__c").getAsString());
        assertTrue(cita.get("Pagada__c").getAsBoolean());
    }
}
