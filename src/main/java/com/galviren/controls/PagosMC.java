/*
 * Runs a card payment through the Braintree Drop-in UI and records each step on the backend
 * payment record. A caller sets the amount, currency and product, calls Cobrar to open the Drop-in
 * screen, and then passes the host activity's onActivityResult arguments to the validar method
 * that matches its screen. That method starts one of the AsyncTask subclasses with five strings:
 * status, amount, currency, nonce and a note. The task updates the payment record, and in the
 * double-update mode also charges the nonce and writes the gateway's answer, before showing a
 * dialog or moving to another screen. State is shared through the static userInfo and
 * pacienteACita fields and through the idPagoServicio held in LoginInfoApp, which INSERTAR writes
 * and every update reads.
 */
package com.galviren.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.braintreepayments.api.dropin.DropInRequest;
import com.braintreepayments.api.dropin.DropInResult;
import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.MyAppointmentsActivity;
import com.beldero.beldero1.ui.ProgramarCitaActivity;
import com.beldero.beldero1.ui.SpecialtyActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.TransactionBrainTree;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.classes.PagoCitaProgramada;
import com.galviren.library.service.source.BusinessServices;
import com.galviren.library.utilities.KeyTranslateManager;

/**
 * Holds the host activity and the pending charge for one Drop-in round trip. The validar methods
 * cast the stored activity to a concrete screen type, so each instance should be paired with the
 * validar method for the screen it was built with.
 */
public class PagosMC {

    /**
     * Request code given to startActivityForResult in Cobrar. Each validar method ignores any
     * other code, so the host can route every activity result through it without filtering first.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Package-private host screen. validarPagoEspecialidad casts it to SpecialtyActivity,
     * validarPago to HomeActivity and validarPagoCitaP to ProgramarCitaActivity, so the instance
     * must have been built with that screen.
     */
    Activity activity;
    /**
     * Amount as text, sent as params[1]. In the double-update mode the task parses it with
     * Double.valueOf, so it must be a plain decimal such as "150.00" for the charge to go through.
     */
    private String monto;
    /**
     * Currency code sent as params[2] on every update and passed to the charge call.
     */
    private String moneda;
    private String producto;

    /**
     * Static, so it is shared by every PagosMC instance and read by the tasks for idServicio. Each
     * constructor replaces it with the login snapshot that LoginInfoApp currently holds, and a
     * successful INSERTAR writes the new idPagoServicio back into it.
     */
    public static LoginInfo userInfo;

    /**
     * Static patient that the Home and Specialty tasks pass to showVideoConference once a charge
     * completes. Because it is static, the last value set through any instance is the one used.
     */
    static PatientService pacienteACita;

    /**
     * All four constructors do the same work. The overload chosen only fixes which concrete screen
     * is stored, and each one refreshes userInfo from LoginInfoApp.
     */
    public PagosMC(SpecialtyActivity actv) {
        activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }


    public PagosMC(ProgramarCitaActivity actv) {
        activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    public PagosMC(HomeActivity actv) {
        activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    public PagosMC(MyAppointmentsActivity actv) {
        activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    /**
     * Static so the static task classes can read the patient without holding a PagosMC reference.
     */
    public static PatientService getPacienteACita() {
        return pacienteACita;
    }

    /**
     * Instance method that writes a static field, so setting it on one instance changes it for all
     * of them.
     */
    public void setPacienteACita(PatientService paciente) {
        pacienteACita = paciente;
    }

    /**
     * Must be called before the validar methods run, because they forward these fields to the
     * task. If they are still null, null amount and currency values reach the update and charge
     * calls.
     */
    public void setArticuloACobrar(String total, String tipoMoneda, String articulo) {
        monto = total;
        moneda = tipoMoneda;
        producto = articulo;
    }

    /**
     * Uses the logged-in user's credencial5 as the Drop-in client token. The nonce, cancel or
     * error comes back later through the host's onActivityResult with REQUEST_CODE_PAYMENT, not
     * from this call.
     */
    public void Cobrar() {
        DropInRequest dropInRequest = new DropInRequest()
                .clientToken(userInfo.credencial5);
        activity.startActivityForResult(dropInRequest.getIntent(activity), REQUEST_CODE_PAYMENT);
    }

    /**
     * Handles the Drop-in outcome for the specialty screen in three ways. OK starts a double
     * update with the nonce. Cancel starts a single update with the canceled status text. Any
     * other result code starts a single update whose status is the error message. An OK result
     * with no DropInResult extra does nothing at all.
     */
    public void validarPagoEspecialidad(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // The DropInResult carries the payment method nonce that the backend charges in
                // the double-update mode.
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                if (result != null) {
                    // The double-update mode first marks the record "EN PROCESO" with the nonce,
                    // then charges it, then records the outcome. A null payload is fine because
                    // update modes never read datosPago.
                    InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(activity.getApplicationContext(), PagoServicio.ACTUALIZAR_DOBLE, null);
                    task.activity = (SpecialtyActivity) activity;
                    // When this flag is set, onPreExecute replaces the application-context
                    // progress dialog with one built on the activity, so the dialog can attach to
                    // this screen's window.
                    task.showWithActivity = true;
                    // Parameter order is fixed by doInBackground: status, amount, currency, nonce,
                    // note. The note is empty because the charge result replaces it later.
                    task.execute(
                            "EN PROCESO",
                            monto,
                            moneda,
                            result.getPaymentMethodNonce().getNonce(),
                            ""
                    );
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Log.i("PagoMC", "The user canceled.");
                // Cancel path makes one update and no charge, with an empty nonce. Whether a
                // dialog follows depends on whether the canceled text equals one of the statuses
                // that onPostExecute skips.
                InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (SpecialtyActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        activity.getString(R.string.paymentUpdateCanceled),
                        monto,
                        moneda,
                        "",
                        "Se cancelo la compra del servicio"
                );
                // Sent right after execute returns. The task runs asynchronously, so this event is
                // logged before the backend update finishes.
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "PagoCancelado");
            } else {
                // an exception may be available in the error extra
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Log.i("PagoMC", error.getMessage());
                // Error path: a single update, with no nonce and a note saying nonce generation
                // failed.
                InsertaActualizaPagoEspecialidad task = new PagosMC.InsertaActualizaPagoEspecialidad(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (SpecialtyActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        error.getMessage(),
                        monto,
                        moneda,
                        "",
                        "Error en la generación de NONCE"
                );
                // Analytics event for a failed Drop-in attempt. Like the cancel event, it fires
                // before the update finishes.
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Error_en_Pago");
            }
        }
    }

    /**
     * Same three-way handling as validarPagoEspecialidad, but it runs InsertaActualizaPago on the
     * home screen. On success that task opens the video conference for pacienteACita.
     */
    public void validarPago(int requestCode, int resultCode, Intent data, PagoCitaProgramada pago) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                if (result != null) {
                    // OK result with a nonce: mark the record in process, charge, then record the
                    // gateway result.
                    InsertaActualizaPago task = new PagosMC.InsertaActualizaPago(activity.getApplicationContext(), PagoServicio.ACTUALIZAR_DOBLE, null);
                    task.activity = (HomeActivity) activity;
                    task.showWithActivity = true;
                    task.execute(
                            "EN PROCESO",
                            monto,
                            moneda,
                            result.getPaymentMethodNonce().getNonce(),
                            ""
                    );
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Log.i("PagoMC", "The user canceled.");
                // Cancel: one status update with an empty nonce; no charge is attempted.
                InsertaActualizaPago task = new PagosMC.InsertaActualizaPago(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (HomeActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        activity.getString(R.string.paymentUpdateCanceled),
                        monto,
                        moneda,
                        "",
                        "Se cancelo la compra del servicio"
                );
                // The cancel event uses the same names as the specialty flow, so analytics does
                // not tell the two screens apart.
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "PagoCancelado");
            } else {
                // an exception may be available in the error extra
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Log.i("PagoMC", error.getMessage());
                // Error: the exception message becomes the stored status and the note records the
                // nonce failure.
                InsertaActualizaPago task = new PagosMC.InsertaActualizaPago(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (HomeActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        error.getMessage(),
                        monto,
                        moneda,
                        "",
                        "Error en la generación de NONCE"
                );
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Error_en_Pago");
            }
        }
    }

    /**
     * Scheduled-appointment version. Only the OK path hands the PagoCitaProgramada to the task.
     * The cancel and error paths pass null, so the slot-specific success text in onPostExecute can
     * only come from the OK path.
     */
    public void validarPagoCitaP(int requestCode, int resultCode, Intent data, PagoCitaProgramada pago) {
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                DropInResult result = data.getParcelableExtra(DropInResult.EXTRA_DROP_IN_RESULT);
                if (result != null) {
                    // Passing the pago here lets onPostExecute pick the slot success message when
                    // pago has a non-empty idSlot.
                    InsertaActualizaPagoCitaProgramada task = new PagosMC.InsertaActualizaPagoCitaProgramada(activity.getApplicationContext(), PagoServicio.ACTUALIZAR_DOBLE, pago);
                    task.activity = (ProgramarCitaActivity) activity;
                    task.showWithActivity = true;
                    task.execute(
                            "EN PROCESO",
                            monto,
                            moneda,
                            result.getPaymentMethodNonce().getNonce(),
                            ""
                    );
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // the user canceled
                Log.i("PagoMC", "The user canceled.");
                // Cancel: single update with no appointment data.
                InsertaActualizaPagoCitaProgramada task = new PagosMC.InsertaActualizaPagoCitaProgramada(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (ProgramarCitaActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        activity.getString(R.string.paymentUpdateCanceled),
                        monto,
                        moneda,
                        "",
                        "Se cancelo la compra del servicio"
                );
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "PagoCancelado");
            } else {
                // an exception may be available in the error extra
                Exception error = (Exception) data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                Log.i("PagoMC", error.getMessage());
                // Error: single update using the exception message as status.
                InsertaActualizaPagoCitaProgramada task = new PagosMC.InsertaActualizaPagoCitaProgramada(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                task.activity = (ProgramarCitaActivity) activity;
                task.showWithActivity = true;
                task.execute(
                        error.getMessage(),
                        monto,
                        moneda,
                        "",
                        "Error en la generación de NONCE"
                );
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Error_en_Pago");
            }
        }
    }


    /**
     * Background task for the scheduled-appointment screen. Its mode is fixed at construction.
     * INSERTAR creates the payment record from pagoC, while the update modes write status changes
     * and may charge the nonce. The public activity and showWithActivity fields must be set before
     * execute, because both UI callbacks read them.
     */
    public static class InsertaActualizaPagoCitaProgramada extends AsyncTask<String, Void, Void> {

        /**
         * Built from the constructor's context and replaced in onPreExecute when showWithActivity
         * is true.
         */
        ProgressDialog progressDialog;
        /**
         * Dialog prepared in advance so that an INSERTAR failure can show the server message right
         * away.
         */
        DialogInformation msjInfo;
        PagoServicio tipoServicio;
        /**
         * Must be set before execute. onPostExecute calls getString and getFragmentManager on it
         * in every update mode.
         */
        public ProgramarCitaActivity activity;
        public boolean showWithActivity = false;
        /**
         * On success, holds the id of the payment record that was just created.
         */
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        /**
         * Raw type, because three different update calls assign it. After a double update, it
         * holds the second update's result whenever a transaction came back.
         */
        ResultData resultActualiza;
        /**
         * Last known status, shown inside the error_pago_param message. It starts as the first
         * parameter and is replaced by the gateway status after a charge.
         */
        String status = "";
        /**
         * Becomes true only when the gateway returns PagoExitoso true. Single updates leave it
         * false.
         */
        Boolean PagoCompletado = false;
        PagoCitaProgramada pagoC;

        /**
         * The context is used only for the first progress dialog and the notice title. pagoC may
         * be null in update modes, which never read it during the background work.
         */
        public InsertaActualizaPagoCitaProgramada(Context context, PagoServicio tipo, PagoCitaProgramada pago) {
            progressDialog = new ProgressDialog(context);
            tipoServicio = tipo;
            msjInfo = new DialogInformation().newInstance();
            msjInfo.setTitulo(context.getString(R.string.labelaviso));
            pagoC = pago;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Always non-null at this point, because the constructor creates it. The inner check
            // decides only which context backs the dialog that gets shown.
            if (progressDialog != null) {
                if (showWithActivity)
                    progressDialog = new ProgressDialog(activity);
                // show can throw if the window is not available. The exception is swallowed so the
                // background work still starts.
                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs on a worker thread with no UI calls. The results are left in fields for
            // onPostExecute to read on the main thread.
            switch (tipoServicio) {
                case INSERTAR:
                    // Needs a non-null pagoC whose tasa parses as a double. A value like "abc"
                    // throws NumberFormatException on the worker thread.
                    resultInserta = VCHISuite.Payment.insertPayment(
                            pagoC.getMonto(),
                            pagoC.getProducto(),
                            false,
                            pagoC.getMoneda(),
                            pagoC.getMonedaOriginal(),
                            Double.valueOf(pagoC.getTasa()),
                            pagoC.getIdCita(),
                            pagoC.getEspecialidad());
                    break;
                case ACTUALIZAR:
                    // Calls the seven-argument overload of updatePayment with a trailing empty
                    // string, while the double mode calls the six-argument one.
                    status = params[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4],
                            "");
                    break;
                case ACTUALIZAR_DOBLE:
                    // Status starts as the pre-charge value ("EN PROCESO" from the validar
                    // methods) so that a failure before the charge still has text to report.
                    status = params[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    // The charge runs only when the first update succeeded. Otherwise the failed
                    // result goes straight to onPostExecute and no money is requested.
                    if (resultActualiza.isOk() == true) {
                        TransactionBrainTree transaction;
                        // params[3] is the nonce and params[1] the amount string. An amount that
                        // does not parse throws NumberFormatException.
                        transaction = BusinessServices.APIVCHI.procesarPagoBrainTree(
                                params[3],
                                PagosMC.userInfo.idServicio,
                                params[2],
                                Double.valueOf(params[1]),
                                LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                LoginInfoApp.getInstance().getLoginInfo().nombre,
                                LoginInfoApp.getInstance().getLoginInfo().apellido,
                                LoginInfoApp.getInstance().getLoginInfo().correo);
                        // A missing transaction, or one with no PagoExitoso value, marks the first
                        // update's result failed with the message key error_pago. PagoCompletado
                        // stays false in that case.
                        if (transaction != null && transaction.PagoExitoso != null) {
                            PagoCompletado = transaction.PagoExitoso;
                            status = transaction.Status;
                            // Writes the gateway's status, transaction id and status message to
                            // the same record. This result replaces the first one, so
                            // onPostExecute judges success by this write, while PagoCompletado
                            // still reflects the gateway answer.
                            resultActualiza = VCHISuite.Payment.updatePayment(
                                    LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                    transaction.Status,
                                    params[1],
                                    params[2],
                                    transaction.TranId,
                                    transaction.StatusMessage);
                        } else {
                            this.resultActualiza.status = "failed";
                            this.resultActualiza.message = "error_pago";
                        }
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both calls assume the dialog was created; here they run before any result dialog is
            // shown.
            progressDialog.hide();
            progressDialog.dismiss();
            String message = "";
            switch (tipoServicio) {
                case INSERTAR:
                    // Storing the new id in both userInfo and LoginInfoApp is what lets later
                    // updates, which read idPagoServicio from LoginInfoApp, target this record.
                    if (resultInserta.isOk()) {
                        PagosMC.userInfo.idPagoServicio = resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(PagosMC.userInfo);
                        // The field is already typed ProgramarCitaActivity, so this check only
                        // rules out a null activity.
                        if (activity instanceof ProgramarCitaActivity) {
                            String msg = pagoC.getMensaje();
                            activity.showMessagePayment(msg, pagoC.getMonto(), pagoC.getMoneda(), pagoC.getProducto());
                        }
                    } else {
                        msjInfo.setContent(resultInserta.getMessage());
                        msjInfo.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case ACTUALIZAR:
                case ACTUALIZAR_DOBLE:
                    DialogInformation info = new DialogInformation().newInstance();
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    // A null result is treated as failure and handled in the else branch below.
                    if (resultActualiza != null && resultActualiza.isOk()) {
                        // The message is chosen in order. Start with the default success text. If
                        // pagoC has a non-empty idSlot, switch to the slot text. If the server
                        // message is Slot_Inexistente or Slot_Ocupado, switch to the slot-conflict
                        // text and set the flag. For example, idSlot "7" with message Slot_Ocupado
                        // ends on the conflict text, and tapping the dialog leaves the user on
                        // this screen.
                        if (PagoCompletado) {
                            String mensaje = KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada");
                            Boolean esPagoProcesadoSlot_Inexistente_OCupado = false;
                            if (pagoC != null && (pagoC.getIdSlot()!=null && !"".equals(pagoC.getIdSlot())))
                            {
                                mensaje = KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada_con_slot");
                            }
                            if(resultActualiza.message.equals("Slot_Inexistente") || resultActualiza.message.equals("Slot_Ocupado"))
                            {
                                mensaje = KeyTranslateManager.getMessageWithTermino("pagoprocesadocitaagendadaxslotdisponible");
                                esPagoProcesadoSlot_Inexistente_OCupado = true;
                            }
                            info.setContent(mensaje);
                            // The anonymous listener can only capture effectively final locals,
                            // and the flag above is reassigned, so a final copy is taken.
                            Boolean finalEsPagoProcesadoSlot_Inexistente_OCupado = esPagoProcesadoSlot_Inexistente_OCupado;
                            info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                @Override
                                public void setDialogOnClickListener(boolean type) {
                                    // info is always non-null here; dismissing first closes the
                                    // dialog before any navigation.
                                    if(info != null)
                                        info.dismiss();
                                    if (!finalEsPagoProcesadoSlot_Inexistente_OCupado) {
                                        // Go home only after a plain success. With a slot
                                        // conflict, the user stays so they can pick another slot.
                                        activity.showHome();
                                    }
                                }
                            });
                            info.show(activity.getFragmentManager(), "info");
                        } else {
                            // With no completed charge, an error appears only for a non-empty
                            // status other than EN PROCESO, PREVIO A PAGO or CANCELADO. For
                            // example, a gateway that returns PagoExitoso false with its own
                            // Status text gets that text inserted into error_pago_param.
                            if (status != null && !status.isEmpty() && !status.equals("EN PROCESO") && !status.equals("PREVIO A PAGO") && !status.equals("CANCELADO")) {
                                info.setContent(resultActualiza.getMessageWithParameters("error_pago_param", new String[]{status}));
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // When resultActualiza is null, a fresh ResultData marked failed supplies
                        // a message from getMessage. If that message is empty, no dialog is shown.
                        if (resultActualiza != null) {
                            message = resultActualiza.getMessage();
                        } else {
                            this.resultActualiza = new ResultData();
                            this.resultActualiza.status = "failed";
                            message = this.resultActualiza.getMessage();
                        }
                        if (!message.isEmpty()) {
                            info.setContent(message);
                            info.show(activity.getFragmentManager(), "info");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Background task for the home screen. INSERTAR builds the payment record from a
     * ValidacionesCitaResult, and a completed charge opens the video conference instead of showing
     * a dialog. Unlike the other tasks, it checks that the activity is still alive before several
     * UI calls.
     */
    public static class InsertaActualizaPago extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        DialogInformation msjInfo;
        PagoServicio tipoServicio;
        public HomeActivity activity;
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ResultData resultActualiza;
        String status = "";
        Boolean PagoCompletado = false;

        /**
         * The payload is read only by INSERTAR. Update modes receive null from validarPago.
         */
        public InsertaActualizaPago(Context context, PagoServicio tipo, ResultData<ValidacionesCitaResult> pago) {
            progressDialog = new ProgressDialog(context);
            tipoServicio = tipo;
            msjInfo = new DialogInformation().newInstance();
            msjInfo.setTitulo(context.getString(R.string.labelaviso));
            datosPago = pago;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (showWithActivity)
                    progressDialog = new ProgressDialog(activity);
                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            // Defaults so that null payload fields reach insertPayment as empty strings instead of
            // null.
            String monto = "";
            String producto = "";
            String moneda = "";
            switch (tipoServicio) {
                case INSERTAR:
                    // When datosPago or its data is null, these stay empty. The insert call below
                    // still dereferences getData and throws, and the catch turns that into an
                    // empty ResultData.
                    if (datosPago != null && datosPago.getData() != null) {
                        monto = datosPago.getData().Monto != null ? datosPago.getData().Monto : "";
                        producto = datosPago.getData().Producto != null ? datosPago.getData().Producto : "";
                        // The local moneda holds MonedaOriginal. Moneda is passed directly, so the
                        // call gets the currency first and the original currency second.
                        moneda = datosPago.getData().MonedaOriginal != null ? datosPago.getData().MonedaOriginal : "";
                    }
                    try {
                        resultInserta = VCHISuite.Payment.insertPayment(
                                monto,
                                producto,
                                false,
                                datosPago.getData().Moneda,
                                moneda,
                                Double.valueOf(datosPago.getData().Tasa),
                                datosPago.getData().Especialidad);
                    } catch (Exception exc) {
                        // Any failure, including a Tasa that does not parse as a double, leaves an
                        // empty ResultData. onPostExecute then decides by its isOk.
                        this.resultInserta = new ResultData<>();
                    }
                    break;
                case ACTUALIZAR:
                    status = params[0];
                    // Uses the six-argument overload here, unlike the scheduled-appointment task's
                    // single update.
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    break;
                case ACTUALIZAR_DOBLE:
                    status = params[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    // Charge only after the record is marked in process. A failed first update
                    // skips the charge.
                    if (resultActualiza.isOk() == true) {
                        TransactionBrainTree transaction;
                        transaction = BusinessServices.APIVCHI.procesarPagoBrainTree(
                                params[3],
                                PagosMC.userInfo.idServicio,
                                params[2],
                                Double.valueOf(params[1]),
                                LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                LoginInfoApp.getInstance().getLoginInfo().nombre,
                                LoginInfoApp.getInstance().getLoginInfo().apellido,
                                LoginInfoApp.getInstance().getLoginInfo().correo);
                        // A missing transaction or PagoExitoso value marks the first result failed
                        // with key error_pago.
                        if (transaction != null && transaction.PagoExitoso != null) {
                            PagoCompletado = transaction.PagoExitoso;
                            status = transaction.Status;
                            // Records the gateway outcome. Its result replaces the first update's
                            // result for the check in onPostExecute.
                            resultActualiza = VCHISuite.Payment.updatePayment(
                                    LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                    transaction.Status,
                                    params[1],
                                    params[2],
                                    transaction.TranId,
                                    transaction.StatusMessage);
                        } else {
                            this.resultActualiza.status = "failed";
                            this.resultActualiza.message = "error_pago";
                        }
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is dismissed only while the screen is alive. If the screen is
            // gone, it is left alone.
            if(activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                progressDialog.hide();
                progressDialog.dismiss();
            }
            DialogInformation info = null;
            String message = "";
            switch (tipoServicio) {
                case INSERTAR:
                    // resultInserta is always set in INSERTAR, at worst to the empty ResultData
                    // from the catch.
                    if (resultInserta.isOk()) {
                        // Later updates read this id from LoginInfoApp, so both copies are
                        // refreshed.
                        PagosMC.userInfo.idPagoServicio = resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(PagosMC.userInfo);
                        // Fills the server-provided message template with its parameters before
                        // the confirmation screen shows it.
                        String msg = datosPago.getMessageWithParameters(datosPago.getData().Mensaje, datosPago.getData().getParametros());
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                            activity.showMessagePayment(msg, datosPago.getData().Monto, datosPago.getData().Moneda, datosPago.getData().Producto);
                    } else {
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
                            msjInfo.setContent(resultInserta.getMessage());
                            msjInfo.show(activity.getFragmentManager(), "info");
                        }
                    }
                    break;
                case ACTUALIZAR:
                case ACTUALIZAR_DOBLE:
                    info = new DialogInformation().newInstance();
                    // Unlike the INSERTAR branch, this line has no liveness guard, so activity
                    // must be set for update modes.
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    if (resultActualiza != null && resultActualiza.isOk()) {
                        if (PagoCompletado) {
                            // A completed charge goes straight to the video conference with the
                            // patient set through setPacienteACita. No success dialog is shown.
                            activity.showVideoConference(PagosMC.getPacienteACita());
                        } else {

                            // Same filter as the other tasks: in-progress, pre-payment and
                            // canceled statuses produce no dialog.
                            if (status != null && !status.isEmpty() && !status.equals("EN PROCESO") && !status.equals("PREVIO A PAGO") && !status.equals("CANCELADO")) {
                                info.setContent(resultActualiza.getMessageWithParameters("error_pago_param", new String[]{status}));
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // A null result is replaced by a failed ResultData. Its message, if
                        // non-empty, is shown only while the screen is alive.
                        if (resultActualiza != null) {
                            message = resultActualiza.getMessage();
                        } else {
                            this.resultActualiza = new ResultData();
                            this.resultActualiza.status = "failed";
                            message = this.resultActualiza.getMessage();
                        }
                        if (!message.isEmpty()) {
                            info.setContent(message);
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                                info.show(activity.getFragmentManager(), "info");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Appointments-list version of the scheduled-appointment task. The work is the same, but
     * closing the success dialog only dismisses it, so the user stays on the appointments screen.
     */
    public static class InsertaActualizaPagoMisCitas extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        DialogInformation msjInfo;
        PagoServicio tipoServicio;
        public MyAppointmentsActivity activity;
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ResultData resultActualiza;
        String status = "";
        Boolean PagoCompletado = false;
        PagoCitaProgramada pagoC;

        /**
         * pagoC is needed for INSERTAR and for the slot message. It may be null in update modes.
         */
        public InsertaActualizaPagoMisCitas(Context context, PagoServicio tipo, PagoCitaProgramada pago) {
            progressDialog = new ProgressDialog(context);
            tipoServicio = tipo;
            msjInfo = new DialogInformation().newInstance();
            msjInfo.setTitulo(context.getString(R.string.labelaviso));
            pagoC = pago;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (showWithActivity)
                    progressDialog = new ProgressDialog(activity);
                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            switch (tipoServicio) {
                case INSERTAR:
                    // Needs a non-null pagoC whose tasa parses as a double.
                    resultInserta = VCHISuite.Payment.insertPayment(
                            pagoC.getMonto(),
                            pagoC.getProducto(),
                            false,
                            pagoC.getMoneda(),
                            pagoC.getMonedaOriginal(),
                            Double.valueOf(pagoC.getTasa()),
                            pagoC.getIdCita(),
                            pagoC.getEspecialidad());
                    break;
                case ACTUALIZAR:
                    status = params[0];
                    // Seven-argument overload with a trailing empty string, as in the
                    // scheduled-appointment task.
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4],
                            "");
                    break;
                case ACTUALIZAR_DOBLE:
                    status = params[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    // The charge runs only after a successful first update.
                    if (resultActualiza.isOk() == true) {
                        TransactionBrainTree transaction;
                        transaction = BusinessServices.APIVCHI.procesarPagoBrainTree(
                                params[3],
                                PagosMC.userInfo.idServicio,
                                params[2],
                                Double.valueOf(params[1]),
                                LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                LoginInfoApp.getInstance().getLoginInfo().nombre,
                                LoginInfoApp.getInstance().getLoginInfo().apellido,
                                LoginInfoApp.getInstance().getLoginInfo().correo);
                        // A missing transaction or PagoExitoso value marks the first result failed
                        // with key error_pago.
                        if (transaction != null && transaction.PagoExitoso != null) {
                            PagoCompletado = transaction.PagoExitoso;
                            status = transaction.Status;
                            // The second write stores the gateway status, transaction id and
                            // message, and its result replaces the first.
                            resultActualiza = VCHISuite.Payment.updatePayment(
                                    LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                    transaction.Status,
                                    params[1],
                                    params[2],
                                    transaction.TranId,
                                    transaction.StatusMessage);
                        } else {
                            this.resultActualiza.status = "failed";
                            this.resultActualiza.message = "error_pago";
                        }
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.hide();
            progressDialog.dismiss();
            String message = "";
            switch (tipoServicio) {
                case INSERTAR:
                    // A successful insert stores the new record id for later updates.
                    if (resultInserta.isOk()) {
                        PagosMC.userInfo.idPagoServicio = resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(PagosMC.userInfo);
                        // The field is already typed MyAppointmentsActivity, so this only excludes
                        // null.
                        if (activity instanceof MyAppointmentsActivity) {
                            String msg = pagoC.getMensaje();
                            activity.showMessagePayment(msg, pagoC.getMonto(), pagoC.getMoneda(), pagoC.getProducto());
                        }
                    } else {
                        msjInfo.setContent(resultInserta.getMessage());
                        msjInfo.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case ACTUALIZAR:
                case ACTUALIZAR_DOBLE:
                    DialogInformation info = new DialogInformation().newInstance();
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    if (resultActualiza != null && resultActualiza.isOk()) {
                        if (PagoCompletado) {
                            // The success text is chosen the same way as in the
                            // scheduled-appointment task: default, then slot, then slot conflict.
                            String mensaje = KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada");
                            Boolean esPagoProcesadoSlot_Inexistente_OCupado = false;
                            if (pagoC != null && (pagoC.getIdSlot()!=null && !"".equals(pagoC.getIdSlot())))
                            {
                                mensaje = KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada_con_slot");
                            }
                            if(resultActualiza.message.equals("Slot_Inexistente") || resultActualiza.message.equals("Slot_Ocupado"))
                            {
                                mensaje = KeyTranslateManager.getMessageWithTermino("pagoprocesadocitaagendadaxslotdisponible");
                                esPagoProcesadoSlot_Inexistente_OCupado = true;
                            }
                            info.setContent(mensaje);
                            // This listener only dismisses the dialog. Whichever message was
                            // chosen, the user remains on the appointments screen.
                            info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                @Override
                                public void setDialogOnClickListener(boolean type) {
                                    if(info != null)
                                        info.dismiss();
                                }
                            });
                            info.show(activity.getFragmentManager(), "info");
                        } else {
                            // The error dialog is shown only for a non-empty status outside the
                            // three skipped values.
                            if (status != null && !status.isEmpty() && !status.equals("EN PROCESO") && !status.equals("PREVIO A PAGO") && !status.equals("CANCELADO")) {
                                info.setContent(resultActualiza.getMessageWithParameters("error_pago_param", new String[]{status}));
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // A null result becomes a failed ResultData, and only a non-empty message
                        // is shown.
                        if (resultActualiza != null) {
                            message = resultActualiza.getMessage();
                        } else {
                            this.resultActualiza = new ResultData();
                            this.resultActualiza.status = "failed";
                            message = this.resultActualiza.getMessage();
                        }
                        if (!message.isEmpty()) {
                            info.setContent(message);
                            info.show(activity.getFragmentManager(), "info");
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Specialty-screen task. The activity field is a plain Activity that onPostExecute casts to
     * SpecialtyActivity. Unlike the other tasks, the progress dialog is closed after the result
     * dialogs, and only if it was showing and the screen is alive.
     */
    public static class InsertaActualizaPagoEspecialidad extends AsyncTask<String, Void, Void> {

        ProgressDialog progressDialog;
        DialogInformation msjInfo;
        PagoServicio tipoServicio;
        /**
         * Set by validarPagoEspecialidad; the INSERTAR and success paths need it to be a
         * SpecialtyActivity.
         */
        public Activity activity;
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ResultData resultActualiza;
        String status = "";
        Boolean PagoCompletado = false;
        PagoCitaProgramada pagoC;

        /**
         * The payload is used only by INSERTAR. Update modes receive null.
         */
        public InsertaActualizaPagoEspecialidad(Context context, PagoServicio tipo, ResultData<ValidacionesCitaResult> pago) {
            progressDialog = new ProgressDialog(context);
            tipoServicio = tipo;
            msjInfo = new DialogInformation().newInstance();
            msjInfo.setTitulo(context.getString(R.string.labelaviso));
            datosPago = pago;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progressDialog != null) {
                if (showWithActivity)
                    progressDialog = new ProgressDialog(activity);
                try {
                    progressDialog.show();
                } catch (Exception ignore) {
                }
            }
        }

        @Override
        protected Void doInBackground(String... params) {
            switch (tipoServicio) {
                case INSERTAR:
                    // Unlike the home task, there are no defaults or catch here. datosPago and its
                    // data must be non-null, and Tasa must parse as a double.
                    resultInserta = VCHISuite.Payment.insertPayment(
                            datosPago.getData().Monto,
                            datosPago.getData().Producto,
                            false,
                            datosPago.getData().Moneda,
                            datosPago.getData().MonedaOriginal,
                            Double.valueOf(datosPago.getData().Tasa),
                            datosPago.getData().Especialidad);
                    break;
                case ACTUALIZAR:
                    status = params[0];
                    // Single update through the six-argument overload.
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    break;
                case ACTUALIZAR_DOBLE:
                    status = params[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(
                            LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            params[0],
                            params[1],
                            params[2],
                            params[3],
                            params[4]);
                    // The charge runs only when the record accepted the in-process status.
                    if (resultActualiza.isOk() == true) {
                        TransactionBrainTree transaction;
                        transaction = BusinessServices.APIVCHI.procesarPagoBrainTree(
                                params[3],
                                PagosMC.userInfo.idServicio,
                                params[2],
                                Double.valueOf(params[1]),
                                LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                LoginInfoApp.getInstance().getLoginInfo().nombre,
                                LoginInfoApp.getInstance().getLoginInfo().apellido,
                                LoginInfoApp.getInstance().getLoginInfo().correo);
                        // A missing transaction or PagoExitoso value marks the first result failed
                        // with key error_pago.
                        if (transaction != null && transaction.PagoExitoso != null) {
                            PagoCompletado = transaction.PagoExitoso;
                            status = transaction.Status;
                            // The gateway result is written to the record, and this write decides
                            // success in onPostExecute.
                            resultActualiza = VCHISuite.Payment.updatePayment(
                                    LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                                    transaction.Status,
                                    params[1],
                                    params[2],
                                    transaction.TranId,
                                    transaction.StatusMessage);
                        } else {
                            this.resultActualiza.status = "failed";
                            this.resultActualiza.message = "error_pago";
                        }
                    }
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogInformation info = null;
            String message = "";
            switch (tipoServicio) {
                case INSERTAR:
                    // On a successful insert, the id goes to userInfo and LoginInfoApp, then the
                    // confirmation shows the filled message template.
                    if (resultInserta.isOk()) {
                        PagosMC.userInfo.idPagoServicio = resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(PagosMC.userInfo);
                        String msg = datosPago.getMessageWithParameters(datosPago.getData().Mensaje, datosPago.getData().getParametros());
                        ((SpecialtyActivity) activity).showMessagePayment(msg, datosPago.getData().Monto, datosPago.getData().Moneda, datosPago.getData().Producto);
                    } else {
                        msjInfo.setContent(resultInserta.getMessage());
                        msjInfo.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case ACTUALIZAR:
                case ACTUALIZAR_DOBLE:
                    info = new DialogInformation().newInstance();
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    // A null result falls to the failure branch below.
                    if (resultActualiza != null && resultActualiza.isOk()) {
                        // A completed charge opens the video conference for the shared patient.
                        if (PagoCompletado) {
                            ((SpecialtyActivity) activity).showVideoConference(PagosMC.getPacienteACita());
                        } else {

                            // Same status filter as the other tasks.
                            if (status != null && !status.isEmpty() && !status.equals("EN PROCESO") && !status.equals("PREVIO A PAGO") && !status.equals("CANCELADO")) {
                                info.setContent(resultActualiza.getMessageWithParameters("error_pago_param", new String[]{status}));
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // A null result is replaced by a failed ResultData, and a non-empty
                        // message is shown.
                        if (resultActualiza != null) {
                            message = resultActualiza.getMessage();
                        } else {
                            this.resultActualiza = new ResultData();
                            this.resultActualiza.status = "failed";
                            message = this.resultActualiza.getMessage();
                        }
                        if (!message.isEmpty()) {
                            info.setContent(message);
                            info.show(activity.getFragmentManager(), "info");
                        }
                    }
                    break;
            }
            // The showing state is read before hide, because after hide isShowing no longer
            // reports whether the dialog was actually up.
            boolean progressShowing = progressDialog.isShowing();
            progressDialog.hide();
            // dismiss runs only if the dialog had been shown and the screen is still alive. Its
            // exception is ignored.
            if (progressDialog != null && !activity.isDestroyed() && !activity.isFinishing() && progressShowing) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // ignore
                } finally {
                    // The reference is cleared even when dismiss throws, so this task never reuses
                    // the dialog.
                    progressDialog = null;
                }
            }
        }

    }


    /**
     * Task modes. INSERTAR creates the payment record and stores its id. ACTUALIZAR writes one
     * status update. ACTUALIZAR_DOBLE writes the in-process status, charges the nonce, then writes
     * the gateway result.
     */
    public enum PagoServicio {
        INSERTAR,
        ACTUALIZAR,
        ACTUALIZAR_DOBLE
    }
}
