/*
 * Records the outcome of an appointment payment with the backend and shows the result to the user.
 * An owning activity builds CycleLogicPaymentMC and stores the amount, currency and product with
 * setArticuloACobrar. It later hands the payment screen's result to validarPago, which starts an
 * ACTUALIZAR background task matched to the activity's type. Each nested AsyncTask either inserts
 * a payment (INSERTAR) or updates one (ACTUALIZAR) through VCHISuite.Payment in doInBackground,
 * then shows a dialog or calls back into the activity in onPostExecute. Statics carry shared
 * state: the login info, whose idPagoServicio an insert writes and an update reads, so an insert
 * must succeed before its update, and the patient handed to the video conference screen.
 */
package com.galviren.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.ProgramarCitaActivity;
import com.beldero.beldero1.ui.SpecialtyActivity;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.classes.PagoCitaProgramada;
import com.galviren.library.utilities.KeyTranslateManager;

public class CycleLogicPaymentMC {
    /*************************Paypal**************************************** */
    private static final String CONFIG_CLIENT_ID = Configurations.Connection.getClientIdPayPal();
    /**
     * Request code the payment result must carry for validarPago to act on it; a result with any
     * other code is ignored.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    /**
     * Amount, currency and product are set by setArticuloACobrar; validarPago forwards amount and
     * currency to the update, so if they were never set they arrive as null.
     */
    private String monto;
    private String moneda;
    private String producto;
    /**
     * Static, so one patient is shared by every instance and read by the nested tasks' dialog
     * callbacks through getPacienteACita.
     */
    static PatientService pacienteACita;
    /**
     * Static user info reloaded by each constructor; the tasks' insert branches write the new
     * payment id into it and store it back in LoginInfoApp.
     */
    public static LoginInfo userInfo;

    /**
     * Owning screen; its runtime type picks which task validarPago starts.
     */
    Activity activity;

    /**
     * Each constructor keeps the screen and reloads the shared userInfo, replacing whatever an
     * earlier instance held.
     */
    public CycleLogicPaymentMC(SpecialtyActivity actv) {
        this.activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    public CycleLogicPaymentMC(ProgramarCitaActivity actv) {
        this.activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    public CycleLogicPaymentMC(HomeActivity actv) {
        this.activity = actv;
        userInfo = LoginInfoApp.getInstance().getLoginInfo();
    }

    public static PatientService getPacienteACita() {
        return pacienteACita;
    }

    /**
     * Writes the static field through the instance, so the last call from any instance wins.
     */
    public void setPacienteACita(PatientService pacienteACita) {
        this.pacienteACita = pacienteACita;
    }

    public void setArticuloACobrar(String _monto, String _moneda, String producto) {
        this.monto = _monto;
        this.moneda = _moneda;
        this.producto = producto;
    }

    public void Cobrar() {
    }

    /**
     * Acts only when requestCode is REQUEST_CODE_PAYMENT and resultCode is RESULT_OK or
     * RESULT_CANCELED; any other result code does nothing. HomeActivity gets InsertaActualizaPago
     * and ProgramarCitaActivity gets InsertaActualizaPagoCitaProgramada, each in ACTUALIZAR mode
     * with no payment data, since an update needs only the stored payment id and the five strings.
     */
    public void validarPago(int requestCode, int resultCode, Intent data, PagoCitaProgramada pagoCitaProgramada) {

        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                if (activity instanceof HomeActivity) {
                    // Built with the application context, so the task's activity is set and
                    // showWithActivity turned on before execute to get a progress dialog tied to
                    // the screen.
                    InsertaActualizaPago insertaActualizaPago = new InsertaActualizaPago(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                    insertaActualizaPago.activity = (HomeActivity) activity;
                    insertaActualizaPago.showWithActivity  = true;
                    // The five strings become status, amount, currency and two further update
                    // fields; here the last two are empty.
                    insertaActualizaPago.execute("completed", monto, moneda, "", "");
                }
                if (activity instanceof ProgramarCitaActivity) {
                    InsertaActualizaPagoCitaProgramada insertaActualizaPagoCitaProgramada = new InsertaActualizaPagoCitaProgramada(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                    insertaActualizaPagoCitaProgramada.activity = (ProgramarCitaActivity) activity;
                    insertaActualizaPagoCitaProgramada.showWithActivity  = true;
                    insertaActualizaPagoCitaProgramada.execute("completed", monto, moneda, "", "");
                }
                // Logged once for either screen, whereas the cancel branch logs inside each
                // screen's block.
                LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Pagado");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("PayPal", "The user canceled.");
                if (activity instanceof HomeActivity) {
                    InsertaActualizaPago insertaActualizaPago = new InsertaActualizaPago(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                    insertaActualizaPago.activity = (HomeActivity) activity;
                    insertaActualizaPago.showWithActivity  = true;
                    // Sends the localized cancel text as the status and a fixed cancel note as the
                    // fifth field.
                    insertaActualizaPago.execute(activity.getString(R.string.paymentUpdateCanceled), monto, moneda, "", "Se cancelo la compra del servicio");
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "PagoCancelado");
                }
                if (activity instanceof ProgramarCitaActivity) {
                    InsertaActualizaPagoCitaProgramada insertaActualizaPagoCitaProgramada = new InsertaActualizaPagoCitaProgramada(activity.getApplicationContext(), PagoServicio.ACTUALIZAR, null);
                    insertaActualizaPagoCitaProgramada.activity = (ProgramarCitaActivity) activity;
                    insertaActualizaPagoCitaProgramada.showWithActivity  = true;
                    insertaActualizaPagoCitaProgramada.execute(activity.getString(R.string.paymentUpdateCanceled), monto, moneda, "", "Se cancelo la compra del servicio");
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "PagoCancelado");
                }
            }
        }
    }

    /**
     * Payment task for HomeActivity. tipoServicio chooses the branch in both doInBackground and
     * onPostExecute. INSERTAR reads datosPago, so it must be non-null, while ACTUALIZAR ignores
     * it. The activity field is dereferenced in onPostExecute whatever showWithActivity is, so it
     * must be set before execute.
     */
    public static class InsertaActualizaPago extends AsyncTask<String, Void, Void> {
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ProgressDialog progressDialog;
        DialogInformation info, info2;
        ResultData resultActualiza;
        PagoServicio tipoServicio;
        /**
         * Status sent by the update, kept so onPostExecute can choose which dialog to show.
         */
        String status = "";
        public HomeActivity activity;

        public InsertaActualizaPago(Context context, PagoServicio tipoServ, ResultData<ValidacionesCitaResult> datosPago) {
            // Progress dialog made from the given context; onPreExecute may replace it.
            this.progressDialog = new ProgressDialog(context);
            tipoServicio = tipoServ;
            // Dialog kept ready for insert failures, titled at construction time from the passed
            // context.
            info2 = new DialogInformation().newInstance();
            info2.setTitulo(context.getString(R.string.labelaviso));
            this.datosPago = datosPago;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With showWithActivity the dialog is rebuilt on the activity, because this.activity
            // is only assigned after construction.
            if (this.progressDialog != null) {
                if (showWithActivity)
                    this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            switch (tipoServicio) {
                case ACTUALIZAR:
                    // strings[0] is the status; ACTUALIZAR needs at least five strings or indexing
                    // throws.
                    status = strings[0];
                    // Updates the payment whose id is held in the current login info, which the
                    // insert branch sets.
                    resultActualiza = VCHISuite.Payment.updatePayment(LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            strings[0], strings[1], strings[2], strings[3], strings[4]);
                    break;
                case INSERTAR:
                    // All fields come from the validation result held in datosPago; the literal
                    // false is passed through as is.
                    resultInserta = VCHISuite.Payment.insertPayment
                            (datosPago.getData().Monto, datosPago.getData().Producto, false, datosPago.getData().Moneda, datosPago.getData().MonedaOriginal, datosPago.getData().Tasa, datosPago.getData().Especialidad);
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog is closed before any result dialog is shown.
            this.progressDialog.hide();
            this.progressDialog.dismiss();
            switch (tipoServicio) {
                case ACTUALIZAR:
                    info = new DialogInformation().newInstance();
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    // A successful call still splits on the sent status: "0" shows the success
                    // dialog, "103" the error dialog, and any other status shows no dialog.
                    if (this.resultActualiza != null && this.resultActualiza.isOk()) {
                        // "0": pago exitoso, "103": error en el pago
                        if (status.equals("0")) {
                            if (activity instanceof HomeActivity) {
                                info.setContent(activity.getApplicationContext().getString(R.string.exito_pago));
                            }
                            info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                @Override
                                public void setDialogOnClickListener(boolean click) {
                                    // Clicking the success dialog opens the video conference for
                                    // the patient held in the static field, then dismisses the
                                    // dialog.
                                    activity.showVideoConference(getPacienteACita());
                                    if (info != null) {
                                        info.dismiss();
                                    }
                                }
                            });
                            info.show(activity.getFragmentManager(), "info");

                        } else {
                            if (status.equals("103")) {
                                info.setContent(activity.getApplicationContext().getString(R.string.error_pago));
                                // Listener with an empty body, so clicking the error dialog
                                // triggers no screen change.
                                info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                    @Override
                                    public void setDialogOnClickListener(boolean click) {
                                    }
                                });
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // With a result, its message is shown. Without one, a new ResultData with
                        // status "failed" is made and kept; the assignment yields that same
                        // literal, so the comparison holds and the new object's message is shown.
                        info.setContent(this.resultActualiza != null ? resultActualiza.getMessage() : ((resultActualiza = new ResultData<String>()).status = "failed") == "failed" ? resultActualiza.getMessage() : "");
                        info.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case INSERTAR:
                    // resultInserta is set only by the INSERTAR branch of doInBackground.
                    if (this.resultInserta.isOk()) {
                        // Stores the new payment id so that a later ACTUALIZAR updates this
                        // payment.
                        userInfo.idPagoServicio = this.resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(userInfo);
                        // Fills the message template with its parameters; the activity then shows
                        // it together with the amount, currency and product.
                        String mensaje = this.datosPago.getMessageWithParameters(this.datosPago.getData().Mensaje, this.datosPago.getData().getParametros());
                        activity.showMessageCycleLogicPayment(mensaje, this.datosPago.getData().Monto, this.datosPago.getData().Moneda, this.datosPago.getData().Producto);
                    } else {
                        // An insert failure is shown in the dialog prepared in the constructor.
                        info2.setContent(this.resultInserta.getMessage());
                        info2.show(activity.getFragmentManager(), "info");
                    }
                    break;
            }
        }
    }

    /**
     * Same flow for ProgramarCitaActivity, with activity typed as Activity so that each branch
     * checks the runtime type. INSERTAR draws its fields, including the appointment id, from the
     * PagoCitaProgramada given at construction, which validarPago leaves null because it only
     * updates.
     */
    public static class InsertaActualizaPagoCitaProgramada extends AsyncTask<String, Void, Void> {
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ProgressDialog progressDialog;
        DialogInformation info, info2;
        ResultData resultActualiza;
        PagoServicio tipoServicio;
        String status = "";
        public Activity activity;
        PagoCitaProgramada pagoC;

        public InsertaActualizaPagoCitaProgramada(Context context, PagoServicio tipoServ, PagoCitaProgramada pagoCitaProgramada) {
            this.progressDialog = new ProgressDialog(context);
            tipoServicio = tipoServ;
            info2 = new DialogInformation().newInstance();
            info2.setTitulo(context.getString(R.string.labelaviso));
            pagoC = pagoCitaProgramada;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.progressDialog != null) {
                if (showWithActivity)
                    this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            switch (tipoServicio) {
                case ACTUALIZAR:
                    status = strings[0];
                    // Same update as in the HomeActivity task, with one extra argument passed
                    // empty.
                    resultActualiza = VCHISuite.Payment.updatePayment(LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            strings[0], strings[1], strings[2], strings[3], strings[4], "");
                    break;
                case INSERTAR:
                    resultInserta = VCHISuite.Payment.insertPayment
                            (pagoC.getMonto(), pagoC.getProducto(), false, pagoC.getMoneda(), pagoC.getMonedaOriginal(), pagoC.getTasa(), pagoC.getIdCita(), pagoC.getEspecialidad());
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.progressDialog.hide();
            this.progressDialog.dismiss();
            switch (tipoServicio) {
                case ACTUALIZAR:
                    info = new DialogInformation().newInstance();
                    // info is rebuilt for each update, with its title read from the activity, so
                    // activity must already be set.
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    if (this.resultActualiza != null && this.resultActualiza.isOk()) {
                        // "0": pago exitoso, "103": error en el pago
                        if (status.equals("0")) {
                            if (activity instanceof HomeActivity) {
                                info.setContent(activity.getApplicationContext().getString(R.string.exito_pago));
                            }
                            // For scheduled-appointment screens the success text is looked up by
                            // translation key instead of a string resource.
                            if (activity instanceof ProgramarCitaActivity)
                                info.setContent(KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada"));
                            info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                @Override
                                public void setDialogOnClickListener(boolean click) {
                                    if (activity instanceof HomeActivity) {
                                        ((HomeActivity) activity).showVideoConference(getPacienteACita());
                                    }
                                    // After a scheduled-appointment payment the click returns to
                                    // home instead of opening the video conference.
                                    if (activity instanceof ProgramarCitaActivity) {
                                        ((ProgramarCitaActivity) activity).showHome();
                                    }
                                    if (info != null) {
                                        info.dismiss();
                                    }
                                }
                            });
                            info.show(activity.getFragmentManager(), "info");

                        } else {
                            if (status.equals("103")) {
                                info.setContent(activity.getApplicationContext().getString(R.string.error_pago));
                                info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                    @Override
                                    public void setDialogOnClickListener(boolean click) {
                                    }
                                });
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        info.setContent(this.resultActualiza != null ? resultActualiza.getMessage() : ((resultActualiza = new ResultData<String>()).status = "failed") == "failed" ? resultActualiza.getMessage() : "");
                        info.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case INSERTAR:
                    if (this.resultInserta.isOk()) {
                        userInfo.idPagoServicio = this.resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(userInfo);
                        // Only ProgramarCitaActivity is told of the insert; any other activity
                        // keeps the saved id and gets no message.
                        if (activity instanceof ProgramarCitaActivity) {
                            String mensaje = pagoC.getMensaje();
                            ((ProgramarCitaActivity) activity).showMessagePayment(mensaje, pagoC.getMonto(), pagoC.getMoneda(), pagoC.getProducto());
                        }
                    } else {
                        info2.setContent(this.resultInserta.getMessage());
                        info2.show(activity.getFragmentManager(), "info");
                    }
                    break;
            }
        }
    }

    ///Especialidad
    public static class InsertaActualizaPagoSpecialty extends AsyncTask<String, Void, Void> {
        /**
         * When true, onPreExecute rebuilds the progress dialog on activity. This task mirrors the
         * scheduled-appointment one, but it also sets success text for SpecialtyActivity and only
         * SpecialtyActivity is notified after an insert.
         */
        public boolean showWithActivity = false;
        ResultData<String> resultInserta;
        ResultData<ValidacionesCitaResult> datosPago;
        ProgressDialog progressDialog;
        DialogInformation info, info2;
        ResultData resultActualiza;
        PagoServicio tipoServicio;
        String status = "";
        public Activity activity;
        PagoCitaProgramada pagoC;

        public InsertaActualizaPagoSpecialty (Context context, PagoServicio tipoServ, PagoCitaProgramada pagoCitaProgramada) {
            this.progressDialog = new ProgressDialog(context);
            tipoServicio = tipoServ;
            info2 = new DialogInformation().newInstance();
            info2.setTitulo(context.getString(R.string.labelaviso));
            pagoC = pagoCitaProgramada;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.progressDialog != null) {
                if (showWithActivity)
                    this.progressDialog = new ProgressDialog(this.activity);
                this.progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            switch (tipoServicio) {
                case ACTUALIZAR:
                    status = strings[0];
                    resultActualiza = VCHISuite.Payment.updatePayment(LoginInfoApp.getInstance().getLoginInfo().idPagoServicio,
                            strings[0], strings[1], strings[2], strings[3], strings[4], "");
                    break;
                case INSERTAR:
                    resultInserta = VCHISuite.Payment.insertPayment
                            (pagoC.getMonto(), pagoC.getProducto(), false, pagoC.getMoneda(), pagoC.getMonedaOriginal(), pagoC.getTasa(), pagoC.getIdCita(), pagoC.getEspecialidad());
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            this.progressDialog.hide();
            this.progressDialog.dismiss();
            switch (tipoServicio) {
                case ACTUALIZAR:
                    info = new DialogInformation().newInstance();
                    info.setTitulo(activity.getString(R.string.labelaviso));
                    if (this.resultActualiza != null && this.resultActualiza.isOk()) {
                        // "0": pago exitoso, "103": error en el pago
                        if (status.equals("0")) {
                            if (activity instanceof HomeActivity) {
                                info.setContent(activity.getApplicationContext().getString(R.string.exito_pago));
                            }
                            if (activity instanceof ProgramarCitaActivity)
                                info.setContent(KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada"));
                            // SpecialtyActivity gets the same scheduled-appointment success text.
                            if (activity instanceof SpecialtyActivity)
                                info.setContent(KeyTranslateManager.getMessageWithTermino("texto_exito_pago_cita_programada"));
                            info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                @Override
                                public void setDialogOnClickListener(boolean click) {
                                    // The listener has no SpecialtyActivity branch, so on that
                                    // screen the click only dismisses the dialog.
                                    if (activity instanceof HomeActivity) {
                                        ((HomeActivity) activity).showVideoConference(getPacienteACita());
                                    }
                                    if (activity instanceof ProgramarCitaActivity) {
                                        ((ProgramarCitaActivity) activity).showHome();
                                    }
                                    if (info != null) {
                                        info.dismiss();
                                    }
                                }
                            });
                            info.show(activity.getFragmentManager(), "info");

                        } else {
                            if (status.equals("103")) {
                                info.setContent(activity.getApplicationContext().getString(R.string.error_pago));
                                info.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                                    @Override
                                    public void setDialogOnClickListener(boolean click) {
                                    }
                                });
                                info.show(activity.getFragmentManager(), "info");
                            }
                        }
                    } else {
                        // Same fallback as in the HomeActivity task: a missing result shows the
                        // message of a fresh result marked "failed".
                        info.setContent(this.resultActualiza != null ? resultActualiza.getMessage() : ((resultActualiza = new ResultData<String>()).status = "failed") == "failed" ? resultActualiza.getMessage() : "");
                        info.show(activity.getFragmentManager(), "info");
                    }
                    break;
                case INSERTAR:
                    if (this.resultInserta.isOk()) {
                        userInfo.idPagoServicio = this.resultInserta.getData();
                        LoginInfoApp.getInstance().setLoginInfo(userInfo);
                        // After an insert, only SpecialtyActivity is shown the payment message.
                        if (activity instanceof SpecialtyActivity) {
                            String mensaje = pagoC.getMensaje();
                            ((SpecialtyActivity) activity).showMessagePayment(mensaje, pagoC.getMonto(), pagoC.getMoneda(), pagoC.getProducto());
                        }
                    } else {
                        info2.setContent(this.resultInserta.getMessage());
                        info2.show(activity.getFragmentManager(), "info");
                    }
                    break;
            }
        }
    }

    /**
     * Selects the task mode: INSERTAR creates a payment record and stores its id, and ACTUALIZAR
     * sends a status and related fields for the stored id.
     */
    public enum PagoServicio {
        INSERTAR,
        ACTUALIZAR
    }
}
