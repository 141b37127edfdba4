/*
 * Lets the user book an appointment with a specialty, either by choosing one of the server's time
 * slots or by entering a desired date, and then pay for it if required. onCreate reads preferences
 * and login info and starts GetSlotCitaProgramadaAsyncTask. When that task finishes it fills
 * listaSlotsCita, mapSlotCita and haySlotsCita, then calls InitControls, which wires every field.
 * The continue button validates the form with validarCampos, builds a ValidarCitaProgramada, and
 * submits it through ProgramarCitaAsyncTask. ProgramarCitaCases then either ends on a confirmation
 * dialog or starts the payment or promo-code flow, and onActivityResult handles what the payment
 * screens return. Shared fields such as validate, IdCitaP, language and
 * idSlotCitaProgramda_Seleccionado carry state between these steps.
 */
package com.beldero.beldero1.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationCustomPromo;
import com.galviren.controls.DialogPromotionalCode;
import com.galviren.controls.ListSelectorDialog;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.controls.date.DatePickerStandar;
import com.galviren.controls.date.TimePickerStandard;
import com.galviren.library.business.SlotManagerImpl;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.SlotCitaProgramada;
import com.galviren.library.domain.ValidarCitaProgramadaRespuesta;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.classes.Cita_Agendada__c;
import com.galviren.library.service.classes.PagoCitaProgramada;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.KeyTranslateManager;
import com.galviren.utilities.MediclicCruzBlancaValidator;
import com.galviren.utilities.validators.Texts;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity is its own OnDateSetListener: InitControls passes this as the listener of the
 * platform DatePickerDialog, so a picked date arrives in onDateSet below.
 */
public class ProgramarCitaActivity extends KioskModeBaseActivity implements DatePickerDialog.OnDateSetListener {


    /**
     * Fragment tag used when DatePickerStandar is shown on older API levels; isAdded is checked
     * first so the picker is not added twice.
     */
    public static final String DATEPICKER_TAG = "datepicker";
    /**
     * Bundle key under which InitControls passes a value from the date field to DatePickerStandar
     * through args.
     */
    private static final String FECHA_NACIMIENTO_TAG = "fecha_de_nacimiento";
        /**
         * Tag for the dialog raised by showErrorDialog, which only runs when the slot query fails.
         */
        private static final String FRAGMENT_DIALOG_TAG = "FRAGMENT_DIALOG_TAG";

    /**
     * Read-only date field: InitControls removes its key listener, so text only arrives from
     * onDateSet or a picker. validarCampos parses it, and the continue button parses it into
     * Fecha_Deseada__c.
     */
    @BindView(R.id.editTextFechaCita)
    AutoCompleteTextView editTextFecha;
    /**
     * Name of the private preferences file that onCreate reads for nombreMedipunto,
     * recordTypeMedipunto, esMedipunto and idioma.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    SharedPreferences sharedPref;
    /**
     * Read from preferences in onCreate and copied unchanged into validarCitaProgramada.recordtype
     * on submit.
     */
    private String recordtype;
    SettingApp settings;

    String[] estados;
    String[] idiomas;
    ImageView img;
    /**
     * Created anew by each programarCitaPromoCode call, so every entered code starts its own
     * request.
     */
    private ProgramarCitaPromoCodeAsyncTask ProgramarCitaPromoAsyncTask;
    private Date selectedDate;
    /**
     * Appointment id returned by the server, stored by ProgramarCitaCases. It is sent again with a
     * promo code so the second request refers to the same appointment.
     */
    private String IdCitaP;
    private String idDependiente;
    private String idioma;
    /**
     * Defaults to "Español" and is replaced by loginInfo.idioma in InitControls. It decides the
     * day/month order in onDateSet, validarCampos and the submit parser.
     */
    private String language = "Español";
    /**
     * Back, and the toolbar home button through onOptionsItemSelected, always open HomeActivity
     * and finish this screen, so the form is discarded rather than left on the stack.
     */
    @Override
    public void onBackPressed() {

        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }
    /**
     * Resubmits the appointment with a promo code. It shares the response handling of
     * ProgramarCitaAsyncTask through ProgramarCitaCases, but it can first show an intermediate
     * message and store refreshed login info.
     */
    public class ProgramarCitaPromoCodeAsyncTask extends AsyncTask<String, Void, Void> {

        ResultData<ValidarCitaProgramadaRespuesta> resultado;
        Context contexto;
        ProgressDialog progress;
        ValidarCitaProgramada pc;
        PatientService pacienteACita;

        /**
         * Writes the code and appointment id straight into the passed object. That object is the
         * activity's validarCitaProgramada, so both values stay set on it after the task ends.
         */
        public ProgramarCitaPromoCodeAsyncTask(ValidarCitaProgramada programarCita, String codigo,String idCitaP) {
            pc=programarCita;
            pc.codigo=codigo;
            pc.idcitap=idCitaP;
        }

        @Override
        protected void onPreExecute() {

            if (ProgramarCitaActivity.this!= null) {
                progress = new ProgressDialog(ProgramarCitaActivity.this);
                progress.setMessage(getString(R.string.espere));
                if (progress != null) {
                    progress.show();
                }
            }

        }

        @Override
        protected Void doInBackground(String... params) {

            // The request runs off the main thread. Any exception becomes a ResultData with status
            // "failed", so onPostExecute always has a result to inspect and takes the failure
            // branch.
            try {
                resultado = VCHISuite.CitaSuite.programarCita(pc);
            }
            catch (Exception e) {
                LogManager.Logger.logError("ProgramarCita", e);
                if(resultado  == null){
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {


            // Dismissed only when still showing, since the user or the system may already have
            // closed it.
            if (progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }
            if (resultado.isOk()) {

                // A successful response can carry new login data. It is serialized with Gson to
                // JSON, rebuilt through SalesForceService.Login.manipulacionLoginInfo and stored
                // in the LoginInfoApp singleton. A failure here is only logged, and the scheduling
                // flow continues.
                if (resultado.getData().nuevoLoginInfo!=null && resultado.getData().nuevoLoginInfo.data!=null){
                    try {
                        LoginInfo data = resultado.getData().nuevoLoginInfo.data;

                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        final Gson gson = gsonBuilder.create();

                        LoginInfo loginInfo = SalesForceService.Login.manipulacionLoginInfo(new JSONObject(gson.toJson(data, LoginInfo.class)));
                        LoginInfoApp.getInstance().setLoginInfo(loginInfo);
                    }
                    catch (Exception e){
                        LogManager.Logger.logError("onPostExecute ProgramarCitaPromoCodeAsyncTask", e);

                    }


                }

                // A non-empty intermediate message is shown first, with its parameters filled in.
                // ProgramarCitaCases runs only from that dialog's callback, whatever the user
                // chose, so the payment or confirmation step waits for the notice to be closed.
                if (!resultado.getData().MensajeIntermedio.isEmpty()) {

                    DialogInformation alerta = new DialogInformation().newInstance();
                    alerta.setTitulo(getString(R.string.labelaviso));
                    alerta.setTextOkButton(getResources().getString(R.string.continuar));

                    // The intermediate text is copied into resultado.message before
                    // getMessageWithParameters fills its placeholders from
                    // getParametrosIntermedios.
                    resultado.message = resultado.getData().MensajeIntermedio;
                    String message = resultado.getMessageWithParameters(resultado.message, resultado.getData().getParametrosIntermedios());
                    message = cruzBlancaValidator.getProperMessageText(message);

                    alerta.setContent(message);
                    alerta.show(getFragmentManager(), "info");

                    alerta.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean opcion) {
                            ProgramarCitaCases(resultado);
                        }
                    });
                }
                else{
                    ProgramarCitaCases(resultado);
                }


            } else {

                // A failed promo request shows the server message without a listener, so the user
                // stays on the form and can try again.
                DialogInformation msjInfo = new DialogInformation().newInstance();
                msjInfo.setTitulo(getString(R.string.labelaviso));
                String message = cruzBlancaValidator.getProperMessageText(resultado.getMessage());
                msjInfo.setContent(message);
                msjInfo.show(getFragmentManager(), "info");
            }
        }
    }
    /**
     * Shared outcome handler for a successful first submit and a successful promo resubmit. When
     * the response has Cobrar set, it opens a payment dialog with continue, cancel and promo-code
     * choices. Otherwise it shows a confirmation dialog whose OK returns home. It also records
     * IdCitaP for a later promo resubmit.
     */
    private void ProgramarCitaCases(final ResultData<ValidarCitaProgramadaRespuesta> resultado){

        final ValidarCitaProgramadaRespuesta validarCitaProgramadaRespuesta = resultado.getData();
        IdCitaP = validarCitaProgramadaRespuesta.IdCitaProgramada;

        if (validarCitaProgramadaRespuesta.Cobrar) {
            // Kept in a field so the button callback below and later code can dismiss the same
            // dialog instance.
            msjInfoPayment = new DialogInformationCustomPromo().newInstance(ProgramarCitaActivity.this);

            Bundle args = new Bundle();
            // The "payment" argument is set to true before the content and buttons are configured.
            args.putBoolean("payment", true);
            msjInfoPayment.setArguments(args);

            String message = resultado.getMessageWithParameters(validarCitaProgramadaRespuesta.Mensaje, validarCitaProgramadaRespuesta.getParametros());
            message = cruzBlancaValidator.getProperMessageText(message);

            msjInfoPayment.setContent(message);

            msjInfoPayment.setCancelOkButtons();
            msjInfoPayment.setTextOkButton(getString(R.string.continuar));
            msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
            // The third button opens the promo-code dialog; its text comes from
            // cruzBlancaValidator, the same helper that adjusts every message shown here.
            msjInfoPayment.setTextWaitButton(cruzBlancaValidator.getProperButtonText());
            msjInfoPayment.setWithWaitButton(true);
            msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener() {
                @Override
                public void setDialogOnClickListener(int which) {

                    // A new progress dialog is built on each click but is shown only for the
                    // continue choice.
                    final ProgressDialog esperaPago = new ProgressDialog(ProgramarCitaActivity.this);
                    switch (which) {
                        case 1: //Boton Aceptar
                            // The wait indicator is shown for a fixed 1500 ms and is not tied to
                            // when the payment task below finishes.
                            esperaPago.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    esperaPago.dismiss();
                                }
                            }, 1500);

                            // Amount, currency and product are kept in fields. validate is also
                            // kept, because onActivityResult and showMessagePayment pass it to
                            // later payment steps.
                            monto = String.valueOf(validarCitaProgramadaRespuesta.Monto);
                            moneda = validarCitaProgramadaRespuesta.Moneda;
                            producto = validarCitaProgramadaRespuesta.Producto;
                            validate = new PagoCitaProgramada();
                            validate.setMoneda(validarCitaProgramadaRespuesta.Moneda);
                            validate.setMonedaOriginal(validarCitaProgramadaRespuesta.MonedaOriginal);
                            validate.setMontoOriginal(validarCitaProgramadaRespuesta.MontoOriginal);
                            validate.setMonto(String.valueOf(validarCitaProgramadaRespuesta.Monto));
                            validate.setTasa(validarCitaProgramadaRespuesta.Tasa);
                            validate.setProducto(producto);
                            validate.setIdCita(validarCitaProgramadaRespuesta.IdCitaProgramada);
                            // Empty when the user booked by date instead of a slot, because the
                            // field then keeps its initial "" value.
                            validate.setIdSlot(idSlotCitaProgramda_Seleccionado);
                            validate.setEspecialidad(especialidad);


                            // Records the payment with INSERTAR, passing the process string,
                            // amount, currency and four empty arguments. pagoMC is then given the
                            // item and the main patient from PatientService.
                            PagosMC.InsertaActualizaPagoCitaProgramada task = new PagosMC.InsertaActualizaPagoCitaProgramada(ProgramarCitaActivity.this, PagosMC.PagoServicio.INSERTAR, validate);
                            task.activity = ProgramarCitaActivity.this;
                            task.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
                            pagoMC.setArticuloACobrar(monto, moneda, producto);
                            pagoMC.setPacienteACita(new PatientService().getMainPatient());
                            LogManager.Logger.sendLogScreen("PayPal");
                            LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");

                            msjInfoPayment.dismiss();
                            break;
                        // Cancel only closes the dialog; the appointment form stays open.
                        case 2: //Boton Cancelar
                            msjInfoPayment.dismiss();
                            break;
                        // Switching to a promo code closes the payment dialog before the code
                        // dialog opens, so only one dialog is on screen.
                        case 3: //Boton codigo promocional
                            msjInfoPayment.dismiss();
                            showMessagePromoCode();
                            break;

                        default:
                            break;
                    }
                }
            });
            msjInfoPayment.show(getFragmentManager(), "info");

        } else {
            // The slot variant of the message key is used only when haySlotsCita is true and the
            // selected id is not the same "" literal the field starts with; otherwise the plain
            // variant is used.
            String messageWithTermino = KeyTranslateManager.getMessageWithTermino((haySlotsCita.booleanValue())
                                                                                      && (idSlotCitaProgramda_Seleccionado != "")
                                                                                  ? "texto_mensaje_cita_validad_sin_pago_con_slotcita"
                                                                                  : "texto_mensaje_cita_validad_sin_pago");

            String e_Mensaje;
            // The server message, with its parameters filled in, takes precedence; the local
            // translated text is used only when Mensaje is empty.
            if (!validarCitaProgramadaRespuesta.Mensaje.isEmpty()) {
                e_Mensaje = resultado.getMessageWithParameters(validarCitaProgramadaRespuesta.Mensaje, validarCitaProgramadaRespuesta.getParametros());
            } else {
                e_Mensaje = messageWithTermino;
            }
            DialogInformation msjInfo = showMessage(getString(R.string.labelaviso), getString(R.string.ok_button), e_Mensaje);

            // Only a positive choice dismisses the dialog and returns home; any other callback
            // leaves the dialog showing.
            msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                @Override
                public void setDialogOnClickListener(boolean opcion) {
                    if (opcion) {
                        msjInfo.dismiss();
                        showHome();
                    }
                }
            });
            msjInfo.show(getFragmentManager(), "info");
        }
    }

    /**
     * Minimal notice dialog with a title and content but no listener;
     * GetSlotCitaProgramadaAsyncTask uses it when the slot query fails.
     */
    private void showErrorDialog(String message) {
        DialogInformation alert = new DialogInformation().newInstance();
        alert.setTitulo(getString(R.string.labelaviso));
        alert.setContent(message);
        alert.show(getFragmentManager(), FRAGMENT_DIALOG_TAG);
    }

    /**
     * Request codes that onActivityResult routes on. showMessagePayment starts the browser flow
     * with PAYPAL_BROWSER_PAGO_CITA_PROGRAMADA.
     */
    private static final int PAYPAL_REQUEST_CODE = 1;
    private static final int PAGO_CITA_PROGRAMADA = 2;
    private static final int PAYPAL_BROWSER_REQUEST_CODE = 3;
    private static final int PAYPAL_BROWSER_PAGO_CITA_PROGRAMADA = 4;

    /**
     * Result code 1 is treated as success in every branch that checks it. For the browser payment,
     * 0 means the user left without paying. Any other code in that branch does nothing, and the
     * user stays on this screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PAYPAL_REQUEST_CODE) {
            // Checking the in-app payment result is delegated to pagoMC, together with the payment
            // record built in ProgramarCitaCases.
            pagoMC.validarPagoCitaP(requestCode, resultCode, data, validate);
        }else  if (requestCode == PAGO_CITA_PROGRAMADA) {
            if (resultCode == 1) {
                showHome();
            }
        }
        else  if (requestCode == PAYPAL_BROWSER_REQUEST_CODE) {
            if (resultCode == 1) {
                // patientServicePending is the PatientService created with the field; the task
                // then records the payment with INSERTAR using the application context and this
                // activity for its UI.
                pagoMC.setPacienteACita(patientServicePending);

                PagosMC.InsertaActualizaPagoCitaProgramada task3 = new PagosMC.InsertaActualizaPagoCitaProgramada(getApplicationContext(), PagosMC.PagoServicio.INSERTAR, validate);
                task3.showWithActivity = true;
                task3.activity = ProgramarCitaActivity.this;
                task3.execute("");
            }
        }else  if (requestCode == PAYPAL_BROWSER_PAGO_CITA_PROGRAMADA) {
            if (resultCode != 0) {
                if (resultCode == 1) {

                    DialogInformation info = new DialogInformation().newInstance();
                    info.setTitulo(getString(R.string.labelaviso));
                    // Picks the slot or date wording with the same test as ProgramarCitaCases, so
                    // both confirmations match the way the appointment was booked.
                    String MessageKey = (haySlotsCita.booleanValue() && (idSlotCitaProgramda_Seleccionado != ""))
                                        ? "texto_exito_pago_cita_programada_con_slot"
                                        : "texto_exito_pago_cita_programada";
                    String mensaje = KeyTranslateManager.getMessageWithTermino(MessageKey);
                    info.setContent(mensaje);
                    info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean opcion) {
                            // The dialog is closed first, then showHome runs whether or not the
                            // dialog was closed.
                            if (info != null) {
                                info.dismiss();
                            }

                            showHome();
                        }
                    });
                    info.show(getFragmentManager(), "info");
                }
            } else {//El usuario cancelo el pago
                showHome();
            }
        }
    }
    /**
     * Opens HomeActivity and finishes this screen, so back from home does not return to the
     * submitted form.
     */
    public void showHome()
    {
        Intent intent = new Intent(ProgramarCitaActivity.this, HomeActivity.class);
        startActivity(intent);
        finish();
    }
    /**
     * Starts the charge in one of two ways, chosen by loginInfo.nombreMetodoPago. "Browser App"
     * opens WebViewPagoActivity with a prepayment URL and waits for
     * PAYPAL_BROWSER_PAGO_CITA_PROGRAMADA. Any other value updates the stored payment with
     * ACTUALIZAR and charges through pagoMC.Cobrar.
     */
    public void showMessagePayment(final String mensaje, final String monto, final String moneda, final String producto) {

        if (!loginInfo.nombreMetodoPago.equals("Browser App")) {
            PagosMC.InsertaActualizaPagoCitaProgramada task = new PagosMC.InsertaActualizaPagoCitaProgramada(ProgramarCitaActivity.this, PagosMC.PagoServicio.ACTUALIZAR, validate);
            task.activity = ProgramarCitaActivity.this;

            task.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
            pagoMC.setArticuloACobrar(monto, moneda, producto);
            pagoMC.Cobrar();

            LogManager.Logger.sendLogScreen("PayPal");
            LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");

        } else {
            String host = "https://" + loginInfo.dominioPago;
            String idServicio = loginInfo.idServicio;
            String URLPago = host + "/Modulos/Pagos/PrePago?Idpago=" + loginInfo.idPagoServicio + "&Idsrv=" + idServicio + "&FromApp=TRUE";
            Intent intent = new Intent(getApplicationContext(), WebViewPagoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("URLPago", URLPago);
            intent.putExtras(bundle);
            startActivityForResult(intent, PAYPAL_BROWSER_PAGO_CITA_PROGRAMADA);
        }
    }

    /**
     * Called by the platform date dialog. month is zero-based, hence the +1, and no zero padding
     * is added. Day 5 of month index 2 becomes "5/3/yyyy" in Spanish and "3/5/yyyy" for any other
     * language.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        String fecha = "";
        if (language.equals("Español")) {
            fecha = String.format("%d/%d/%d", dayOfMonth, (month + 1), year);
        } else {
            fecha = String.format("%d/%d/%d", (month + 1), dayOfMonth, year);
        }
        // Clears an earlier "incomplete" or "wrong date" error before writing the new value.
        fechaInput.setError(null);
        fechaInput.getEditText().setText(fecha);
        editTextHoraCita.requestFocus();
    }

    /**
     * Not bound by ButterKnife; InitControls assigns it through findViewById, so it is null until
     * the slot query has finished.
     */
    AutoCompleteTextView editTextTelefono;
    @BindView(R.id.editTextEstado)
    AutoCompleteTextView editTextEstado;
    @BindView(R.id.editTextIdioma)
    AutoCompleteTextView editTextIdioma;
    /**
     * Also assigned in InitControls and then hidden; onDateSet only moves focus to it.
     */
    AutoCompleteTextView editTextHoraCita;
    @BindView(R.id.textInputFecha)
    TextInputLayout fechaInput;
    @BindView(R.id.textInputEstado)
    TextInputLayout estadoInput;
    @BindView(R.id.textInputIdioma)
    TextInputLayout idiomaInput;
    @BindView(R.id.editTextSlotCitaProgramada)
    AutoCompleteTextView editTextSlotCitaProgramada;
    @BindView(R.id.editTextHoraCitaContainer)
    TextInputLayout editTextHoraCitaContainer;

    @BindView(R.id.inputTelefono)
    TextInputLayout telefonoInput;

    /**
     * Terms link, assigned in InitControls and given a click handler that opens TerminosActivity.
     */
    TextView textoTerminos;

    /**
     * Returns true when the form is NOT valid. Every check runs and sets its own field error, so
     * all problems are marked at once rather than stopping at the first. Leaving the terms box
     * unchecked forces true, whatever the fields hold.
     */
    private boolean validarCampos() {
        boolean error = false;

        if (idiomaInput.getEditText().length() == 0) {
            idiomaInput.setError(getText(R.string.datosIncompletos));
            error = true;
        }

        // The state field is required only when the login country is "Estados Unidos", matching
        // InitControls, which hides it elsewhere.
        if (loginInfo.pais.equals("Estados Unidos")) {
            if (estadoInput.getEditText().length() == 0) {
                estadoInput.setError(getText(R.string.datosIncompletos));
                error = true;
            }
        }
        // Without slots the date field is validated; with slots only the slot field is, because
        // InitControls hides whichever one does not apply.
        if (!haySlotsCita.booleanValue()) {
            if (fechaInput.getEditText().length() == 0) {
                fechaInput.setError(getText(R.string.datosIncompletos));
                error = true;
            } else {
                // Today is formatted and parsed back with the same pattern, which drops the time
                // of day. Today's date therefore compares equal and passes, while yesterday's
                // compares greater than zero and is flagged as wrong.
                Calendar c = Calendar.getInstance();
                try {
                    SimpleDateFormat dateFormat;
                    // Only "Inglés" reads month first here; every other language is read day
                    // first.
                    if (language.equals("Inglés")) {
                        dateFormat = new SimpleDateFormat("MM/dd/yyyy");

                    } else {
                        dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                    }
                    String fechaDeHoy = dateFormat.format(c.getTime());
                    String fechaInicial = editTextFecha.getText().toString();

                    Date d1 = dateFormat.parse(fechaDeHoy);
                    Date d2 = dateFormat.parse(fechaInicial);
                    if (d1.compareTo(d2) > 0) {
                        fechaInput.setError(getText(R.string.fechaErronea));
                        error = true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
        else {
            // A slot is required; choosing the prompt row clears the field, so it still counts as
            // empty here.
            if (slotCitaProgramdaInput.getEditText().length() == 0) {
                slotCitaProgramdaInput.setError(getText(R.string.datosIncompletos));
                error = true;
            }
        }



        // Both phone checks write to the same layout. On an empty field the second check runs
        // last, so its "incomplete" text replaces the format message.
        if (!Texts.Phone.isValidSimple(editTextTelefono.getText().toString())) {
            editTextTelefono.requestFocus();
            telefonoInput.setError(getText(R.string.telefono_adicionales));
            error = true;
        }

        if (editTextTelefono.getText().length() == 0) {
            editTextTelefono.requestFocus();
            telefonoInput.setError(getText(R.string.datosIncompletos));
            error = true;
        }

        // Sin aceptar los terminos el formulario nunca es valido
        if (!checked) {
            return true;
        } else {
            return error;
        }
    }
    /**
     * Reference to this activity, set in onCreate and passed to the dialog factories inside
     * listeners, where this would mean the listener.
     */
    ProgramarCitaActivity programar;

    /**
     * The home arrow goes through onBackPressed, so it also lands on HomeActivity; every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                return true;
        }
        return true;
    }

    @BindView(R.id.titulo_programar_cita)
    TextView tituloProgramarCita;
    @BindView(R.id.textInputSlotCitaProgramada)
    TextInputLayout slotCitaProgramdaInput;

    @BindView(R.id.btn_programar)
    Button buttonContinue;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * False until the user ticks the terms box, and validarCampos reports the form invalid while
     * it stays false.
     */
    boolean checked;

    private Context context = this;
    /**
     * Stores the box's state on each click; this is the only place checked changes.
     */
    public void onCheckboxClicked(View view) {

        checked = ((CheckBox) view).isChecked();

    }
    /**
     * Obtained in onCreate; the activity finishes before loading its layout if it is null, so
     * later code assumes it is set.
     */
    private LoginInfo loginInfo;
    private Bundle extras;
    Boolean isMedipunto = false;
    private String local;
    private Especialidad currentSpecialty;
    private String especialidad;
    private ValidarCitaProgramada validarCitaProgramada;
    /**
     * Static and replaced on every onCreate with a PagosMC built for the newest instance; request
     * codes and results are routed through it.
     */
    public static PagosMC pagoMC;
    PagoCitaProgramada validate;
    String moneda;
    String producto ;
    String monto ;
    private ProgramarCitaActivity.GetSlotCitaProgramadaAsyncTask getSlotCitaProgramadaAsyncTask;
    /**
     * Set by the slot task when the specialty has no slots and does not allow booking without one.
     * The date and slot fields then show a notice instead of a picker.
     */
    boolean showNoSlotsAvailable = false;
    private PatientService patientServicePending = new PatientService();

    /**
     * False until the slot task finishes. It decides which field is shown and validated, whether a
     * desired date is sent, and which message keys are used.
     */
    private Boolean haySlotsCita = false;
    /**
     * Holds one blank entry until the slot query succeeds. After that, index 0 is the "choose a
     * time" prompt, followed by the slots and an optional "other time" row.
     */
    private String[] listaSlotsCita = {" "};
    /**
     * Maps each slot's display text to its slot Id. Two slots with identical text keep only the
     * later Id.
     */
    private HashMap<String, String> mapSlotCita = new HashMap<>();
    /**
     * Sent as validarCitaProgramada.idslot and used in the payment record. The initial "" stands
     * for no slot chosen.
     */
    private String idSlotCitaProgramda_Seleccionado = "";
    private Boolean mostrarNombreDoctor = false;
    /**
     * Order matters. The slot task is started before setContentView, but its onPostExecute is
     * posted to the main thread and runs only after onCreate returns. By then ButterKnife has
     * bound the views and pagoMC exists for InitControls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingApp();

        // Tags crash reports with the last user stored in SettingApp.
        FirebaseCrashlytics.getInstance().setUserId(settings.getLastUser());

        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        local = sharedPref.getString("nombreMedipunto", "");
        recordtype = sharedPref.getString("recordTypeMedipunto","");
        isMedipunto = sharedPref.getBoolean("esMedipunto", false);
        idioma = sharedPref.getString("idioma", "");

        // An empty specialty makes the submit fall back to the default specialist from
        // Configurations and the price for additional appointments.
        if (getIntent().hasExtra("specialty")) {
            especialidad = getIntent().getStringExtra("specialty");
        } else {
            especialidad="";
        }
        programar=this;
        loginInfo = validarLoginInfo();
        if (loginInfo == null) {
            finish();
            return;
        }
        extras = getIntent().getExtras();
        // The task's constructor runs here on the main thread and shows the progress dialog at
        // once.
        getSlotCitaProgramadaAsyncTask = new ProgramarCitaActivity.GetSlotCitaProgramadaAsyncTask();
        getSlotCitaProgramadaAsyncTask.execute();


        setContentView(R.layout.programar_cita_activity);
        ButterKnife.bind(this);

        pagoMC= new PagosMC(this);

        if (toolbar != null)
            setSupportActionBar(toolbar);
        // An empty title hides the title text while the up arrow stays enabled.
        setActionBar("", true);
    }
    private DialogInformationCustomPromo msjInfoPayment;
    private DialogPromotionalCode msjInfoPromo;
    /**
     * Initialized with the activity while it is being constructed; it adjusts message, button and
     * promo-title text throughout the payment flow.
     */
    private MediclicCruzBlancaValidator cruzBlancaValidator = MediclicCruzBlancaValidator.getInstance(this);
    /**
     * Asks for a promo code. OK with a non-empty code closes the dialog and resubmits with the
     * main patient. OK with an empty code leaves the dialog open. Either choice hides the soft
     * keyboard.
     */
    private void showMessagePromoCode() {

        String messageTitle = cruzBlancaValidator.getProperPromCodeTitle();
        msjInfoPromo = new DialogPromotionalCode().newInstance(ProgramarCitaActivity.this, messageTitle);

        msjInfoPromo.setCancelOkButtons();
        msjInfoPromo.setDialogInformationListener(new DialogPromotionalCode.DialogPromotionalCodeListener() {
            @Override
            public void setDialogOnClickListener(boolean opcion, String codigo) {
                if (opcion) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (!codigo.isEmpty()) {
                        msjInfoPromo.dismiss();
                        PatientService patientDependiente = new PatientService();
                        PatientService paciente = patientDependiente.getMainPatient();
                        programarCitaPromoCode(paciente, codigo);
                    }

                } else {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");

        msjInfoPromo.show(getFragmentManager(), "info");
    }
    /**
     * Reuses the validarCitaProgramada and IdCitaP from the last submit, so it can only run after
     * a first submission has reached ProgramarCitaCases.
     */
    public void programarCitaPromoCode(PatientService paciente, String codigo) {

        ProgramarCitaPromoAsyncTask = new ProgramarCitaPromoCodeAsyncTask(validarCitaProgramada, codigo,IdCitaP);
        ProgramarCitaPromoAsyncTask.execute();

    }
    /**
     * Performs the first submission of the form. On success it hands over to ProgramarCitaCases.
     * On failure it shows a message whose OK button closes this activity.
     */
    public class ProgramarCitaAsyncTask extends AsyncTask<String, Void, Void> {

        ProgressDialog progress;
        ResultData resultado;
        Context contexto;
        ValidarCitaProgramada pc;

        public ProgramarCitaAsyncTask(ValidarCitaProgramada programarCita) {
            pc=programarCita;
        }

        @Override
        protected void onPreExecute() {

            if (ProgramarCitaActivity.this!= null) {
                progress = new ProgressDialog(ProgramarCitaActivity.this);
                progress.setMessage(getString(R.string.espere));
                if (progress != null) {
                    progress.show();
                }
            }

        }

        /**
         * Same error handling as the promo task: an exception becomes a "failed" result, so
         * onPostExecute never sees a null result.
         */
        @Override
        protected Void doInBackground(String... params) {

            try {
                resultado = VCHISuite.CitaSuite.programarCita(pc);
            }
            catch (Exception e) {
                LogManager.Logger.logError("Registro", e);
                if(resultado  == null){
                    resultado = new ResultData<>();
                }
                resultado.status = "failed";
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (progress.isShowing()) {
                progress.dismiss();
                progress.hide();
            }

            // The raw ResultData is passed on unchecked; ProgramarCitaCases reads its data as
            // ValidarCitaProgramadaRespuesta.
            if (resultado.isOk()) {
                ProgramarCitaCases(resultado);
            } else {

                String mensaje;

                // Parameters are filled into the result message only when the message is
                // non-empty, the data exists, its own Mensaje is empty and Parametros is
                // non-empty. Every other case shows getMessage as it is. A missing string resource
                // falls back to the generic error.
                try {
                    ValidarCitaProgramadaRespuesta validarCitaProgramadaRespuesta = (ValidarCitaProgramadaRespuesta) resultado.getData();
                    if (!resultado.message.isEmpty() && validarCitaProgramadaRespuesta!=null && validarCitaProgramadaRespuesta.Mensaje.isEmpty()) {

                        if (!validarCitaProgramadaRespuesta.Parametros.isEmpty()) {
                            mensaje = resultado.getMessageWithParameters(resultado.message, validarCitaProgramadaRespuesta.getParametros());
                        } else {

                            mensaje = resultado.getMessage();
                        }

                    }
                    else
                    {

                        mensaje = resultado.getMessage();
                    }
                }
                catch (Resources.NotFoundException re) {
                    mensaje = getString(R.string.error_generic);
                }

                // Unlike a failed promo attempt, confirming this message finishes the activity.
                DialogInformation msjInfo = showMessage(getString(R.string.labelaviso), getString(R.string.ok_button), mensaje);

                msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean opcion) {
                        if (opcion) {
                            msjInfo.dismiss();
                            finish();
                        }
                    }
                });
                msjInfo.show(getFragmentManager(), "info");
            }
        }
    }
    /**
     * Loads the bookable slots for today onward. It turns them into the display list and the
     * text-to-Id map, then initializes the form. Its constructor shows a progress dialog, so it
     * must be created on the main thread.
     */
    public class GetSlotCitaProgramadaAsyncTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        ResultData<ArrayList<SlotCitaProgramada>> resultData_SlotsCitaP;

        public GetSlotCitaProgramadaAsyncTask() {
            if (ProgramarCitaActivity.this!= null) {
                progressDialog = new ProgressDialog(ProgramarCitaActivity.this);
                progressDialog.setMessage(getString(R.string.espere));
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The query starts at today in yyyy-MM-dd form. It is filtered by country, specialty
            // code and service, plus the specialty's flag for showing only slots of the user's own
            // service.
            String fechaServiciosMedicosAHoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

            String codigoEspecialidad = especialidad;
            String pais=LoginInfoApp.getInstance().getLoginInfo().pais;
            resultData_SlotsCitaP = SalesForceService.Query.getSlotCitaProgramada(fechaServiciosMedicosAHoy, pais,codigoEspecialidad,LoginInfoApp.getInstance().getLoginInfo().idServicio,LoginInfoApp.getInstance().getLoginInfo().getCurrentSpecialty(especialidad).getMostrarSlotsSoloMiServicio());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            ArrayList<SlotCitaProgramada> listaSlotCitaSF = new ArrayList<>();
            boolean mostrarHoraMilitar = LoginInfoApp.getInstance().getLoginInfo().MostrarHoraMilitar;
            Especialidad especialidadTmp = LoginInfoApp.getInstance().getLoginInfo().getCurrentSpecialty(especialidad);
            // When the specialty already had appointments, or it asks for doctor names, each slot
            // line gets the doctor's full name on a second line.
            Boolean tuvoCitas= especialidadTmp.getTuvoCitas() ;
            mostrarNombreDoctor = LoginInfoApp.getInstance().getLoginInfo().getCurrentSpecialty(especialidad).getMostrarNombreDoctorSlots();

            // When the query fails, the lists keep their single blank entry and haySlotsCita stays
            // false. The form still opens in date mode and an error dialog follows.
            if (resultData_SlotsCitaP.isOk()) {

                if (resultData_SlotsCitaP.getData() == null) {
                    listaSlotCitaSF = new ArrayList<SlotCitaProgramada>();
                } else {
                    listaSlotCitaSF = resultData_SlotsCitaP.getData();
                }

                // Computed from the list as received, before unavailable slots are removed. An
                // empty list with PermitirAgendamientoSinSlot false turns the notice on.
                if (showNoTimeSlotsAvailable(especialidadTmp, listaSlotCitaSF)){
                    showNoSlotsAvailable = true;
                }
                listaSlotCitaSF = SlotManagerImpl.getInstance().removeNotAvailableSlots(especialidadTmp, listaSlotCitaSF);

                    // haySlotsCita counts only the slots left after filtering, so a list whose
                    // slots were all removed falls back to the date field.
                    haySlotsCita = listaSlotCitaSF.size() > 0;

                    // Example: 3 slots with PermitirAgendamientoSinSlot true give 3 + 1 + 1 = 5
                    // entries. Index 0 is the prompt, 1 to 3 are the slots, and 4 is "other time".
                    // The same slots without the flag give 4, and no slots give 1.
                    listaSlotsCita = new String[calculateSlotsDimension(especialidadTmp, listaSlotCitaSF)];
                    listaSlotsCita[0] = getResources().getString(R.string.escogerHorario);
                    // The pre-increment below places the slots at 1..n, leaving i equal to n after
                    // the loop.
                    int i=0;
                    for (SlotCitaProgramada slot : listaSlotCitaSF) {
                        //Texto con formato para SlotCitaProgramada para que se muestre en dialogo List Selector
                        String horainicioSlotCitaSF = slot.HoraInicio;
                        // Times are shown in 12-hour form unless the login asks for a 24-hour
                        // clock.
                        if(!mostrarHoraMilitar) {
                            horainicioSlotCitaSF = Texts.Utilities.Convert24to12(horainicioSlotCitaSF);
                        }
                        String horaFinSlotCitaSF = slot.HoraFin;
                        if(!mostrarHoraMilitar) {
                            horaFinSlotCitaSF = Texts.Utilities.Convert24to12(horaFinSlotCitaSF);
                        }
                        // The yyyy-MM-dd date becomes a short weekday, day and month text; a date
                        // that fails to parse becomes an empty string.
                        String fechaSlotCitaSFConformato = convertStringDateToAnotherStringDate(slot.Fecha,"yyyy-MM-dd","EEE d MMM");
                        // Each line reads as date, start, " - " and end. The slot click handler
                        // counts these dashes when it trims the chosen text.
                        String slotcitaConferato = fechaSlotCitaSFConformato+" "+horainicioSlotCitaSF+" - " + horaFinSlotCitaSF;
                        if (tuvoCitas||mostrarNombreDoctor){
                            slotcitaConferato=slotcitaConferato+"\n"+slot.NombreCompletoDoctor;
                        }
                        listaSlotsCita[++i] = slotcitaConferato;
                        //Relacion el texto con formato para SlotCitaProgramada con el ID del Slot para recuperar este cuando se seleccionado uno en la lista SlotCitaProgramada
                        mapSlotCita.put(slotcitaConferato,slot.Id);
                    }
                    // The "other time" row goes right after the last slot, at index n + 1, which
                    // calculateSlotsDimension has reserved.
                    if (addOthersSlot(especialidadTmp, listaSlotCitaSF)) {
                        listaSlotsCita[i + 1] = getResources().getString(R.string.otroHorario);
                    }
            }

            // Runs after both success and failure, so the form is always wired, in slot mode or
            // date mode.
            InitControls();

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.hide();
            }
            if (!resultData_SlotsCitaP.isOk()) {
                showErrorDialog(getString(R.string.mensaje_error));

            }
        }
    }
    /**
     * List length is the slot count, plus one for the prompt, plus one more when an "other time"
     * row is added.
     */
    private int calculateSlotsDimension(Especialidad especialidad, ArrayList<SlotCitaProgramada> listaSlotCitaSF) {
        int returnValue = listaSlotCitaSF.size();
        returnValue += 1;
        if (addOthersSlot(especialidad, listaSlotCitaSF)) {
            returnValue += 1;
        }
        return returnValue;
    }

    /**
     * The "other time" row exists only when there are slots and the specialty allows booking
     * without one.
     */
    private boolean addOthersSlot(Especialidad especialidad, ArrayList<SlotCitaProgramada> listaSlotCitaSF) {
        return listaSlotCitaSF.size() > 0 && especialidad.PermitirAgendamientoSinSlot;
    }

    /**
     * True only for an empty list when the specialty does not allow booking without a slot.
     */
    private boolean showNoTimeSlotsAvailable(Especialidad especialidad, ArrayList<SlotCitaProgramada> listaSlotCitaSF) {
        return listaSlotCitaSF.size() == 0 && especialidad.PermitirAgendamientoSinSlot == false ;
    }

    /**
     * Runs once, after the slot query. It sets the title and the language and locale, makes the
     * pickers the only way to fill the read-only fields, and attaches every listener. It also
     * decides whether the slot field or the date field is visible.
     */
    private void InitControls()
    {


        Calendar newNow = Calendar.getInstance();
        String titulo = getResources().getString(R.string.title_programar_cita);
        // Title is the fixed heading followed by the display name looked up for the specialty
        // code.
        tituloProgramarCita.setText(titulo+Especialidad.getKeyValue(this,Especialidad.getKeyNombre(especialidad)));

        // Removing the key listeners stops typing, so these fields change only through their
        // dialogs.
        this.editTextEstado.setKeyListener(null);
        editTextFecha.setKeyListener(null);
        editTextIdioma.setKeyListener(null);
        editTextSlotCitaProgramada.setKeyListener(null);

        String localiza = null;
        // language is assigned only here, and onDateSet and validarCampos read it; a login without
        // one keeps "Español", the app's default. Only "Inglés" and "Español" set a locale and a
        // language label; any other value leaves the language field empty.
        if (loginInfo.idioma != null) {
            String lang = loginInfo.idioma;
            language = lang;
            String idioma = null;
            switch (language) {
                case "Inglés": {
                    localiza = "en";
                    idioma = "English";
                    break;
                }
                case "Español": {
                    localiza = "es";
                    idioma = "Español";
                    break;
                }

            }

            idiomaInput.getEditText().setText(idioma);
        }
        // Changes the default locale and the base context's configuration. Resources looked up
        // after this point use it; text already on screen does not change.
        if (localiza != null) {
            Locale myLocale = new Locale(localiza);

            Locale.setDefault(myLocale);
            Configuration config = getBaseContext().getResources().getConfiguration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config,
                                                                getBaseContext().getResources().getDisplayMetrics());
        }
        // Platform date dialog opened on today; it reports to this activity's onDateSet.
        DatePickerDialog dpd = new DatePickerDialog(this, this, newNow.get(Calendar.YEAR), newNow.get(Calendar.MONTH), newNow.get(Calendar.DAY_OF_MONTH));
        com.galviren.controls.date.DatePickerDialog datePickerDialogNueva = com.galviren.controls.date.DatePickerDialog.newInstance(new com.galviren.controls.date.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(com.galviren.controls.date.DatePickerDialog view, int year, int month, int dayOfMonth) {
                String fecha = "";
                if (language.equals("Español")) {
                    fecha = String.format("%d/%d/%d", dayOfMonth, (month + 1), year);
                } else {
                    fecha = String.format("%d/%d/%d", (month + 1), dayOfMonth, year);
                }
                fechaInput.setError(null);
                fechaInput.getEditText().setText(fecha);
                editTextHoraCita.requestFocus();
            }
        }, newNow.get(Calendar.YEAR), newNow.get(Calendar.MONTH), newNow.get(Calendar.DAY_OF_MONTH), false);

        // Views not bound by ButterKnife are looked up here, so they only exist once the slot
        // query has finished.
        editTextTelefono = (AutoCompleteTextView) findViewById(R.id.editTextTelefono);
        editTextHoraCita = (AutoCompleteTextView) findViewById(R.id.editTextHoraCita);
        // The separate hour field and its container stay hidden; a time is chosen through the slot
        // list or not at all.
        editTextHoraCita.setVisibility(View.GONE);
        editTextHoraCitaContainer.setVisibility(View.GONE);
        estados = getResources().getStringArray(R.array.estados);
        idiomas = getResources().getStringArray(R.array.idiomas);
        textoTerminos = (TextView) findViewById(R.id.text_id);

        // With slots, the slot field replaces the date field.
        if(haySlotsCita) {
            slotCitaProgramdaInput.setVisibility(View.VISIBLE);
            editTextFecha.setVisibility(View.GONE);
            fechaInput.setVisibility(View.GONE);
        }
        // Picker for API levels up to KitKat, flagged as being for a scheduled appointment.
        final DatePickerStandar datePicker = DatePickerStandar.newInstance(programar, fechaInput.getEditText().toString());
        datePicker.esCitaProgramada=true;

        TimePickerStandard timePicker = new TimePickerStandard();
        timePicker = timePicker.newInstance(programar, fechaInput.getEditText().toString());

        final Bundle args = new Bundle();
        // Opens the terms screen without its buttons and marks it as opened from booking;
        // CLEAR_TOP reuses an existing terms activity on the stack.
        textoTerminos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProgramarCitaActivity.this, TerminosActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ocultarBotones", true);
                intent.putExtra("isFromMakeAppointment",true);
                startActivity(intent);
            }
        });

        // Shows the no-slots notice when it applies. Otherwise newer API levels hide the keyboard
        // and open the platform dialog. Older ones use DatePickerStandar, writing its result into
        // the date field and moving focus to the phone.
        editTextFecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(showNoSlotsAvailable){
                    DialogInformation msj = showMessage(getString(R.string.labelaviso), getString(R.string.aceptar), getString(R.string.no_hay_slots_disponibles));
                    msj.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean opcion) {
                            msj.dismiss();
                        }
                    });
                    msj.show(getFragmentManager(), "info");
                }
                else {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT) {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);
                        dpd.show();
                    } else {
                        String FechaNacimiento = fechaInput.getEditText().toString();
                        args.putString(FECHA_NACIMIENTO_TAG, FechaNacimiento);
                        datePicker.setArguments(args);
                        datePicker.setDatePickerDialogListener(new DatePickerStandar.DatePickerListener() {
                            @Override
                            public void dateDialogPickerDateSet(String stringDate) {
                                fechaInput.getEditText().setText(stringDate);
                                editTextTelefono.requestFocus();
                            }
                        });
                        if (!datePicker.isAdded()) {
                            datePicker.show(getFragmentManager(), DATEPICKER_TAG);
                        }
                    }
                }

            }
        });

        // Clicking opens the language list; the selected text goes into the field as it is.
        editTextIdioma.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ListSelectorDialog listaIdiomas = ListSelectorDialog.newInstance(programar, getString(R.string.idioma), idiomas);
                listaIdiomas.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String strItemSeleccionado) {
                        idiomaInput.getEditText().setText(strItemSeleccionado);
                    }
                });

                listaIdiomas.show(getFragmentManager(), "idioma");
            }
        });

        // Focus opens the same list too, and a choice then moves focus on to the state field.
        editTextIdioma.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ListSelectorDialog listaIdiomas = ListSelectorDialog.newInstance(programar, getString(R.string.idioma), idiomas);
                    listaIdiomas.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String strItemSeleccionado) {
                            idiomaInput.getEditText().setText(strItemSeleccionado);
                            editTextEstado.requestFocus();
                        }
                    });

                    listaIdiomas.show(getFragmentManager(), "idioma");
                }
            }
        });

        // Looks up the slot Id by the full text before trimming it. Text not in the map, such as
        // the prompt or "other time", sets the id to "".
        editTextSlotCitaProgramada.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(showNoSlotsAvailable){
                    DialogInformation msj = showMessage(getString(R.string.labelaviso), getString(R.string.aceptar), getString(R.string.no_hay_slots_disponibles));
                    msj.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean opcion) {
                            msj.dismiss();
                        }
                    });
                    msj.show(getFragmentManager(), "info");
                }
                else {
                    ListSelectorDialog listaSlotsCitasProgramadas = ListSelectorDialog.newInstance(programar, getString(R.string.horariosDisponibles), listaSlotsCita);
                    listaSlotsCitasProgramadas.withSpacing = mostrarNombreDoctor;
                    listaSlotsCitasProgramadas.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String strItemSeleccionado) {

                            String idSlot = mapSlotCita.get(strItemSeleccionado);
                            idSlotCitaProgramda_Seleccionado = idSlot!=null ? idSlot : "";

                            // Con dos guiones en el texto, se quita el ultimo guion y lo que le sigue
                            String[] split = strItemSeleccionado.split("\\-", -1);
                            // Example: "a - b - c" has two dashes. The text is cut one character
                            // before the last dash, which also drops the space before it, leaving
                            // "a - b". A line with a single dash is kept whole.
                            if ((split.length - 1) == 2) {
                                int lastIndex = strItemSeleccionado.lastIndexOf('-');
                                strItemSeleccionado = strItemSeleccionado.substring(0, lastIndex - 1);
                            }

                            slotCitaProgramdaInput.getEditText().setText(strItemSeleccionado);
                            // Choosing the prompt clears the field, so validarCampos reports it as
                            // incomplete.
                            if ( strItemSeleccionado.equals(getResources().getString(R.string.escogerHorario))) {
                                slotCitaProgramdaInput.getEditText().setText("");
                            }
                        }
                    });
                    listaSlotsCitasProgramadas.show(getFragmentManager(), "slotcita");
                }
            }
        });
        // On focus the same list opens, with its own handling. "Other time" and the prompt both
        // clear the id and the text; any other row takes its Id from the map. The dialog is added
        // only while the activity is alive, allowing state loss.
        editTextSlotCitaProgramada.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ListSelectorDialog listaSlotsCitasProgramadas = ListSelectorDialog.newInstance(programar, getString(R.string.horariosDisponibles), listaSlotsCita);
                    listaSlotsCitasProgramadas.withSpacing = mostrarNombreDoctor;
                    listaSlotsCitasProgramadas.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String strItemSeleccionado) {
                            slotCitaProgramdaInput.getEditText().setText(strItemSeleccionado);
                            if ( strItemSeleccionado.equals(getResources().getString(R.string.otroHorario))) {
                                idSlotCitaProgramda_Seleccionado = "";
                                slotCitaProgramdaInput.getEditText().setText("");
                            }
                            else {
                                String idSlot =mapSlotCita.get(strItemSeleccionado);
                                idSlotCitaProgramda_Seleccionado = idSlot;
                            }
                            if ( strItemSeleccionado.equals(getResources().getString(R.string.escogerHorario))) {
                                idSlotCitaProgramda_Seleccionado = "";
                                slotCitaProgramdaInput.getEditText().setText("");
                            }
                        }
                    });
                    if(!isDestroyed()&&!isFinishing()) {
                        getFragmentManager().beginTransaction().add(listaSlotsCitasProgramadas, "slotcita").commitAllowingStateLoss();
                    }
                }
            }
        });

        // State list, filled from the estados array loaded in InitControls; click and focus both
        // open it.
        this.editTextEstado.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ListSelectorDialog listaEstados = ListSelectorDialog.newInstance(programar, getString(R.string.estado), estados);
                listaEstados.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                    @Override
                    public void setItemSelected(String strItemSeleccionado) {
                        estadoInput.getEditText().setText(strItemSeleccionado);
                    }
                });

                listaEstados.show(getFragmentManager(), "estado");
            }
        });

        this.editTextEstado.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ListSelectorDialog listaEstados = ListSelectorDialog.newInstance(programar, getString(R.string.estado), estados);
                    listaEstados.setListDialogListener(new ListSelectorDialog.ListSelectorDialogListener() {
                        @Override
                        public void setItemSelected(String strItemSeleccionado) {
                            estadoInput.getEditText().setText(strItemSeleccionado);
                        }
                    });

                    listaEstados.show(getFragmentManager(), "estado");
                }
            }
        });

        //DESABILITAR PRA QUE SOLO SE MUESTRE EL ESTADO USA
        if (!loginInfo.pais.equals("Estados Unidos")) {
            this.editTextEstado.setVisibility(View.GONE);
        }

        // Prefills the phone from the login when one is known; the user can still edit it.
        if(loginInfo.telefono != null) {
            editTextTelefono.setText(loginInfo.telefono);
        }

        // On a valid form, builds the appointment record and the request wrapper from the fields
        // and login info, then submits them. On an invalid form, the field errors stay as they
        // are, and a terms notice is added if the box is unticked.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validarCampos()) {

                validarCitaProgramada = new ValidarCitaProgramada();

                Cita_Agendada__c nCitaA = new Cita_Agendada__c();


                // An idDependiente extra books the appointment for that dependent; without it, the
                // logged-in patient is used.
                if (extras != null) {
                    if (extras.containsKey("idDependiente")) {
                        idDependiente = extras.getString("idDependiente");
                        nCitaA.Paciente__c = idDependiente;
                    } else {
                        nCitaA.Paciente__c = loginInfo.idPaciente;
                    }
                } else {
                    nCitaA.Paciente__c = loginInfo.idPaciente;
                }
                nCitaA.Servicio__c = loginInfo.idServicio;
                nCitaA.Pais__c = loginInfo.pais;
                // The region is sent only for the United States, the same rule validarCampos
                // applies.
                if(loginInfo.pais.equals("Estados Unidos")) {
                    nCitaA.Region__c = estadoInput.getEditText().getText().toString();
                }
                nCitaA.Correo_Inicial_After_Update__c = true;
                Calendar c = Calendar.getInstance();
                // Terms acceptance is stamped with the current time and its zone offset;
                // formatDate returns its input unchanged.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                String formattedDate = df.format(c.getTime());
                String fechaFormateada = "";
                fechaFormateada = formatDate(formattedDate);
                nCitaA.Fecha_Aceptacion_Terminos__c = fechaFormateada;
                nCitaA.Terminos_Servicio__c = loginInfo.idTerminos;
                nCitaA.Preferencia_de_Idioma__c = idiomaInput.getEditText().getText().toString();
                nCitaA.Telefono__c = editTextTelefono.getText().toString();
                // Starts as null; only date-mode bookings set a desired date.
                nCitaA.Fecha_Deseada__c = null;

                if (haySlotsCita==false) {
                    // Read in the order onDateSet wrote it (day first in Spanish).
                    String formattedDateDeseada = df.format(new SimpleDateFormat(language.equals("Español") ? "d/M/yyyy" : "M/d/yyyy").parse(editTextFecha.getText().toString(), new java.text.ParsePosition(0)));
                    // The desired date reuses the same timestamp pattern, so the server receives
                    // both dates in one format.
                    formattedDateDeseada = formatDate(formattedDateDeseada);
                    nCitaA.Fecha_Deseada__c = formattedDateDeseada;
                }

                SettingApp settings = new SettingApp();
                String regId = settings.getRegistrationId();
                nCitaA.Device_Token__c = regId;
                nCitaA.Moneda__c = loginInfo.moneda;

                // With no specialty the default specialist name and the additional-appointment
                // price are used. Otherwise the current specialty gives the price and is published
                // to the EspecialidadApp singleton.
                if (especialidad.equals("")) {
                    String Nombre_Especialidad = Configurations.Connection.getEspecialista();
                    nCitaA.Especialidad__c = Nombre_Especialidad;
                    nCitaA.Precio_Cita__c = loginInfo.precioCitasAdicionales;
                } else {
                    currentSpecialty = loginInfo.getCurrentSpecialty(especialidad);

                    EspecialidadApp.getInstance().setEspecialidad(currentSpecialty);
                    nCitaA.Especialidad__c = especialidad;
                    nCitaA.Precio_Cita__c = currentSpecialty.getPrecioCita();
                    nCitaA.Moneda__c = loginInfo.moneda;
                }
                // idpaciente_cita is the patient being seen and idpaciente_user the logged-in
                // account; they differ only when a dependent is booked.
                if (extras != null) {
                    if (extras.containsKey("idDependiente")) {
                        idDependiente = extras.getString("idDependiente");
                        validarCitaProgramada.idpaciente_cita = idDependiente;
                        validarCitaProgramada.idpaciente_user = loginInfo.idPaciente;
                    } else {
                        validarCitaProgramada.idpaciente_cita = loginInfo.idPaciente;
                        validarCitaProgramada.idpaciente_user = loginInfo.idPaciente;
                    }
                } else {
                    validarCitaProgramada.idpaciente_cita = loginInfo.idPaciente;
                    validarCitaProgramada.idpaciente_user = loginInfo.idPaciente;
                }
                validarCitaProgramada.nCitaA=nCitaA;
                validarCitaProgramada.idservicio=loginInfo.idServicio;
                validarCitaProgramada.movil=true;
                validarCitaProgramada.pais=nCitaA.Pais__c;
                validarCitaProgramada.local = local;
                validarCitaProgramada.recordtype = recordtype;
                // A date-mode booking sends "" as the slot id.
                validarCitaProgramada.idslot = idSlotCitaProgramda_Seleccionado;

                new ProgramarCitaAsyncTask(validarCitaProgramada).execute();
                } else {
                    final DialogInformation msjInfo = new DialogInformation().newInstance();
                    msjInfo.setTitulo(getString(R.string.labelaviso));
                    msjInfo.setTextOkButton(getString(R.string.aceptar));
                    String mensaje = getString(R.string.aceptar_terminos_evisit);
                    msjInfo.setContent(mensaje);
                    msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                        @Override
                        public void setDialogOnClickListener(boolean opcion) {
                            msjInfo.dismiss();
                        }
                    });
                    if (!checked) {
                        msjInfo.show(getFragmentManager(), "info");
                    }
                }
            }
        });
        // Gives the date field touch focus once setup ends.
        editTextFecha.requestFocusFromTouch();

    }

    /**
     * Does nothing if no action bar is installed. An empty title hides the title text, and
     * mostrarHome controls the up arrow with its custom icon.
     */
    public void setActionBar(String titulo, Boolean mostrarHome) {

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back_secondary);
            actionBar.setDisplayHomeAsUpEnabled(mostrarHome);
            actionBar.setHomeButtonEnabled(mostrarHome);
            boolean display = titulo.length() > 0;
            actionBar.setDisplayShowTitleEnabled(display);

            if (display) {
                actionBar.setTitle((titulo));
            }
        }
    }

    /**
     * Adds no items but returns true, so the options menu is still reported as created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    /**
     * Builds a configured dialog without showing it, so callers can attach a listener before
     * calling show.
     */
    public DialogInformation showMessage(String titulo, String btn_text,String mensaje) {

        final DialogInformation msjInfo = new DialogInformation().newInstance();
        msjInfo.setTitulo(titulo);
        msjInfo.setTextOkButton(btn_text);

        msjInfo.setContent(mensaje);

        return msjInfo;
    }
    /**
     * On API 17 and later returns a new context with the locale applied. Earlier versions update
     * the given context's resources in place and return it. The default locale changes in both
     * cases.
     */
    private static Context updateResources(Context context, String language)
    {
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);

        final Resources res = context.getResources();
        // A copy is changed, so the resources' own configuration object is not edited on newer API
        // levels.
        final Configuration config = new Configuration(res.getConfiguration());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) //API >= 17
        {
            config.setLocale(locale);
            context = context.createConfigurationContext(config);
        }
        else
        {
            config.locale = locale;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }

        return context;
    }

    /**
     * Reformats a date string between two patterns; unparsable input is logged and yields "".
     */
    private String convertStringDateToAnotherStringDate (String stringdate, String stringdateformat, String returndateformat){

        Date date = null;
        String returndate;
        try {
            date = new SimpleDateFormat(stringdateformat).parse(stringdate);
            returndate = new SimpleDateFormat(returndateformat).format(date);
        } catch (ParseException e1) {
            e1.printStackTrace();
            returndate = "";
        }

        return returndate;
    }

    /**
     * Returns its input unchanged, so the timestamps built in the submit handler are sent exactly
     * as SimpleDateFormat wrote them.
     */
    private String formatDate(String dateOld) {
        return dateOld;
    }


}
