package com.beldero.beldero1.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.material.navigation.NavigationView;
import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.controls.CycleLogicPaymentMC;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.DialogInformationCustomPromo;
import com.galviren.controls.DialogPromotionalCode;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.CycleLogic;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.BusinessServices;
import com.galviren.utilities.MediclicCruzBlancaValidator;
import java.util.ArrayList;
import java.util.Objects;

public class HomeActivity extends KioskModeBaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    //******************Servicios y citas*************************
    public static PagosMC pagoMC;
    public static CycleLogicPaymentMC cycleLogicPago;
    private LoginInfo loginInfo;
    //************************Dependientes************************
    ArrayList<PatientService> listaDependientesFull;
    GetScheduledQuotesAsyncTask getScheduledQuotesAsyncTask;
    public ArrayList<CitaProgramada> listCitasProgramadas;
    ValidacionesCitasAsyncTask validacionesCitasAsyncTask;
    ValidacionesCitasPAsyncTask validacionesCitasPAsyncTask;
    ValidacionesCitasPromoCodeAsyncTask validacionesCitasPromoAsyncTask;
    HomeActivity homeActivity;
    private String idPaciente;
    private Intent intent;
    private MediclicCruzBlancaValidator cruzBlancaValidator;
    private DialogInformationCustomPromo msjInfoPayment;
    private DialogPromotionalCode msjInfoPromo;
    private boolean isActivityActive;
    private Boolean datosAdicionalesCorrectos;
    private PatientService patientServicePending;
    private int ASK_MULTIPLE_PERMISSION_REQUEST_CODE;
    private TipoCita tipocitaDepte;
    private PatientService pacienteACitaDep;
    private boolean esCitaProgramada;
    private ResultData<ValidacionesCitaResult> validateQuotePending;
    private ShowVideoConferenceAsyncTask showVideoConferenceAsyncTask;


    public class CycleLogicAsyncTask extends AsyncTask<Void, Void, CycleLogic> {
        CycleLogic cycleLogic;
        Exception exception;

        public CycleLogicAsyncTask() {
            cycleLogic = new CycleLogic();
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected CycleLogic doInBackground(Void... voids) {
            try {
                cycleLogic = BusinessServices.APIVCHI.cycleLogic(loginInfo.ExternalID, loginInfo.idServicio, loginInfo.IdMetodoPago, loginInfo.moneda);
            } catch (Exception e) {
                exception = e;
                LogManager.Logger.logError("CycleLogicAsyncTask", e);
                cycleLogic.Success = false;
            }
            return cycleLogic;
        }
    }

    private void showMessagePromoCode() {
        msjInfoPromo = new DialogPromotionalCode().newInstance(this, cruzBlancaValidator.getProperPromCodeTitle());
        msjInfoPromo.setCancelOkButtons();
        msjInfoPromo.setDialogInformationListener(new DialogPromotionalCode.DialogPromotionalCodeListener() {
            @Override
            public void setDialogOnClickListener(boolean result, String code) {
                if (result) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                    if (!code.isEmpty()) {
                        msjInfoPromo.dismiss();
                        validarCitaUserPromoCode(new PatientService().getMainPatient(), code);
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

    public void showMessagePayment(String mensaje, final String monto, final String moneda, final String producto) {
        msjInfoPayment = new DialogInformationCustomPromo().newInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("payment", true);
        msjInfoPayment.setArguments(bundle);
        msjInfoPayment.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
        msjInfoPayment.setCancelOkButtons();
        msjInfoPayment.setTextOkButton(getString(R.string.continuar));
        msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
        msjInfoPayment.setTextWaitButton(cruzBlancaValidator.getProperButtonText());
        msjInfoPayment.setWithWaitButton(true);
        msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener() {
            @Override
            public void setDialogOnClickListener(int opcion) {
                ProgressDialog esperaPago = new ProgressDialog(HomeActivity.this);
                switch (opcion) {
                    case 1: {
                        msjInfoPayment.dismiss();
                        esperaPago.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                esperaPago.dismiss();
                            }
                        }, 1500);
                        String metodoPago = loginInfo.nombreMetodoPago != null ? loginInfo.nombreMetodoPago : "";
                        if (!metodoPago.equals("Browser App")) {
                            PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(homeActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                            insertarActualizar.activity = HomeActivity.this;
                            insertarActualizar.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
                            pagoMC.setArticuloACobrar(monto, moneda, producto);
                            pagoMC.Cobrar();
                            LogManager.Logger.sendLogScreen("PayPal");
                            LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                        } else {
                            String host = "https://" + loginInfo.dominioPago;
                            String idservicio = loginInfo.idServicio;
                            String url = host + "/Modulos/Pagos/PrePago?Idpago=" + loginInfo.idPagoServicio + "&Idsrv=" + idservicio + "&FromApp=TRUE";
                            Intent intent = new Intent(getApplicationContext(), WebViewPagoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("URLPago", url);
                            bundle.putString("Origen", "HomeActivity");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 2);
                        }
                        break;
                    }
                    case 2: {
                        PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(homeActivity, PagosMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateCanceled), monto, moneda, "", "");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                        LogManager.Logger.sendLogScreen("NoPayPal");
                        break;
                    }
                    case 3:
                        showMessagePromoCode();
                        break;
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");
        msjInfoPayment.show(getFragmentManager(), "info");
    }

    public void showMessageCycleLogicPayment(String mensaje, final String monto, final String moneda, final String producto) {
        msjInfoPayment = new DialogInformationCustomPromo().newInstance(this);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("payment", true);
        msjInfoPayment.setArguments(bundle);
        msjInfoPayment.setContent(cruzBlancaValidator.getProperMessageText(mensaje));
        msjInfoPayment.setCancelOkButtons();
        msjInfoPayment.setTextOkButton(getString(R.string.continuar));
        msjInfoPayment.setTextCancelButton(getString(R.string.cancelar));
        msjInfoPayment.setTextWaitButton(cruzBlancaValidator.getProperButtonText());
        msjInfoPayment.setWithWaitButton(true);
        msjInfoPayment.setDialogInformationCustomListener(new DialogInformationCustomPromo.DialogInformationCustomPromoListener() {
            @Override
            public void setDialogOnClickListener(int opcion) {
                ProgressDialog esperaPago = new ProgressDialog(HomeActivity.this);
                msjInfoPayment.dismiss();
                switch (opcion) {
                    case 1: {
                        esperaPago.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                esperaPago.dismiss();
                            }
                        }, 1500);
                        CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateProcess), monto, moneda, "", "", "", "");
                        LogManager.Logger.sendLogScreen("CycleLogic");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                        break;
                    }
                    case 2: {
                        CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                        insertarActualizar.activity = HomeActivity.this;
                        insertarActualizar.execute(getString(R.string.paymentUpdateCanceled), monto, moneda, "", "");
                        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                        LogManager.Logger.sendLogScreen("NoCycleLogic");
                        break;
                    }
                    case 3:
                        showMessagePromoCode();
                        break;
                }
            }
        });
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajeCycleLogic");
        msjInfoPayment.show(getFragmentManager(), "info");
    }

    public void validarCitaUser(PatientService dependent) {
        PatientService paciente_consulta;
        if (pacienteACitaDep != null && tipocitaDepte != null) {
            paciente_consulta = pacienteACitaDep;
        } else {
            paciente_consulta = dependent;
        }
        validacionesCitasAsyncTask = new ValidacionesCitasAsyncTask(paciente_consulta, this);
        validacionesCitasAsyncTask.execute();
    }

    public void validarCitaP(CitaProgramada citaProgramada) {
        EspecialidadApp.getInstance().setEspecialidad(loginInfo.getCurrentSpecialty(citaProgramada.Especialidad));
        validacionesCitasPAsyncTask = new ValidacionesCitasPAsyncTask(citaProgramada, this);
        validacionesCitasPAsyncTask.execute();
    }

    public void validarCitaUserPromoCode(PatientService patientService, String promoCode) {
        validacionesCitasPromoAsyncTask = new ValidacionesCitasPromoCodeAsyncTask(patientService, this, promoCode);
        validacionesCitasPromoAsyncTask.execute();
    }

    public void showVideoConference(final PatientService pacienteACita) {
        if (showVideoConferenceAsyncTask != null && showVideoConferenceAsyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            showVideoConferenceAsyncTask.cancel(true);
        }
        showVideoConferenceAsyncTask = new ShowVideoConferenceAsyncTask(pacienteACita);
        showVideoConferenceAsyncTask.execute();
    }

    private PatientService getDependentItem(String idPaciente) {
        if (listaDependientesFull != null) {
            for (PatientService item : listaDependientesFull) {
                if (item.Paciente_Id != null && item.Paciente_Id.equals(idPaciente)) {
                    return item;
                }
            }
        }
        PatientService dependientenuevo = (PatientService) getIntent().getSerializableExtra("dependienteNuevo");
        if (dependientenuevo != null) {
            return dependientenuevo;
        }
        return new PatientService();
    }

    private void VideoconferenceCases(final ResultData<ValidacionesCitaResult> resultado, final PatientService pacienteACita, Context contexto) {
        boolean cobrar = resultado.getData().Cobrar;
        String moneda = resultado.getData().Moneda;
        boolean irACita = resultado.getData().IrACita;
        String mensaje = resultado.getMessageWithParameters(resultado.getData().Mensaje, resultado.getData().getParametros());
        boolean isDependent = !pacienteACita.Paciente_Id.equals(loginInfo.idPaciente);
        if (!irACita && cobrar && moneda.equals("VEF")) {
            if (resultado.getData().CompletarDatosCita) {
                Intent datosAdicionalesIntent;
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(datosAdicionalesIntent, 3);
            } else {
                datosAdicionalesCorrectos = true;
            }

            if (datosAdicionalesCorrectos) {
                cycleLogicPago.setPacienteACita(pacienteACita);
                CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(contexto, CycleLogicPaymentMC.PagoServicio.INSERTAR, resultado);
                insertarActualizar.activity = HomeActivity.this;
                insertarActualizar.execute("");
            }
        } else if (irACita && !cobrar && mensaje.isEmpty()) {
            Intent datosAdicionalesIntent;
            if (resultado.getData().CompletarDatosCita) {
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                esCitaProgramada = false;
                startActivityForResult(datosAdicionalesIntent, 2);
            } else {
                datosAdicionalesCorrectos = true;
            }
            if (datosAdicionalesCorrectos) {
                showVideoConference(pacienteACita);
            }
        } else if (!irACita && !cobrar) {
            if (isActivityActive) {
                DialogInformation infoDialog = new DialogInformation().newInstance();
                infoDialog.setTitulo(getString(R.string.labelaviso));
                infoDialog.setContent(mensaje);
                infoDialog.show(getFragmentManager(), "info");
            }
        } else if (!irACita && cobrar) {
            Intent datosAdicionalesIntent;
            if (resultado.getData().CompletarDatosCita) {
                datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                datosAdicionalesIntent.putExtra("isDependent", isDependent);
                datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                patientServicePending = pacienteACita;
                validateQuotePending = resultado;
                startActivityForResult(datosAdicionalesIntent, 3);
            } else {
                datosAdicionalesCorrectos = true;
            }
            if (datosAdicionalesCorrectos) {
                patientServicePending = pacienteACita;
                pagoMC.setPacienteACita(pacienteACita);
                PagosMC.InsertaActualizaPago insertarActualizar = new PagosMC.InsertaActualizaPago(contexto, PagosMC.PagoServicio.INSERTAR, resultado);
                insertarActualizar.activity = HomeActivity.this;
                insertarActualizar.execute("");
            }
        } else if (irACita && !cobrar && !mensaje.isEmpty()) {
            if (isActivityActive) {
                DialogInformation infoDialog = new DialogInformation().newInstance();
                infoDialog.setTitulo(getString(R.string.labelaviso));
                infoDialog.setContent(mensaje);
                infoDialog.show(getFragmentManager(), "info");
                infoDialog.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
                    @Override
                    public void setDialogOnClickListener(boolean opcion) {
                        Intent datosAdicionalesIntent;
                        if (resultado.getData().CompletarDatosCita) {
                            boolean isDependent = false;
                            if (Objects.equals(pacienteACita.Paciente_Id, loginInfo.idPaciente)) {
                                isDependent = false;
                            } else {
                                isDependent = true;
                            }
                            datosAdicionalesIntent = new Intent(homeActivity, DatosAdicionales.class);
                            datosAdicionalesIntent.putExtra("isDependent", isDependent);
                            datosAdicionalesIntent.putExtra("idDependent", pacienteACita.Paciente_Id);
                            datosAdicionalesIntent.putExtra("dependent", getDependentItem(pacienteACita.Paciente_Id));
                            datosAdicionalesIntent.putExtra("EvitarCambiosDatosAdicionales", resultado.getData().EvitarCambiosDatosAdicionales);
                            esCitaProgramada = false;
                            patientServicePending = pacienteACita;
                            startActivityForResult(datosAdicionalesIntent, 2);
                        } else {
                            datosAdicionalesCorrectos = true;
                        }
                        if (datosAdicionalesCorrectos) {
                            showVideoConference(pacienteACita);
                        }
                    }
                });
            }
        }

    }

    // Waits for the CycleLogic status and reports it as a payment update; always returns true.
    public Boolean cobrarCycleLogic(String monto, final String moneda) {
        Boolean pagado = false;
        try {
            CycleLogic cycleLogic = new CycleLogicAsyncTask().execute().get();
            if (cycleLogic.Success) {
                if (cycleLogic.Completado) {
                    CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                    insertarActualizar.activity = HomeActivity.this;
                    insertarActualizar.execute(cycleLogic.Status, monto, moneda, "", "", "", "");
                } else {
                    CycleLogicPaymentMC.InsertaActualizaPago insertarActualizar = new CycleLogicPaymentMC.InsertaActualizaPago(homeActivity, CycleLogicPaymentMC.PagoServicio.ACTUALIZAR, null);
                    insertarActualizar.activity = HomeActivity.this;
                    insertarActualizar.execute(cycleLogic.Status, monto, moneda, "", "", "", "");
                }
            }
        } catch (Exception e) {
            pagado = false;
        }
        return true;
    }

    private boolean checkPermission(String permission) {
        int result = ContextCompat.checkSelfPermission(HomeActivity.this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void checkPermissions() {
        boolean isReadWritePermitted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isCameraPermitted = checkPermission(Manifest.permission.CAMERA);
        boolean isRecordingPermitted = checkPermission(Manifest.permission.RECORD_AUDIO);
        if (!isReadWritePermitted || !isCameraPermitted || !isRecordingPermitted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.RECORD_AUDIO},
                        ASK_MULTIPLE_PERMISSION_REQUEST_CODE
                );
            }
        }
    }

    private void requestPermission(String permissionName, int permissionRequestCode) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(HomeActivity.this, permissionName)) {
            Toast.makeText(this, getString(R.string.permission_gps_notice), Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{permissionName}, permissionRequestCode);
        }
    }

    private void restartActivity() {
        finish();
        startActivity(intent);
    }

    public void setCitasProgramadas() {
        getScheduledQuotesAsyncTask = new GetScheduledQuotesAsyncTask();
        getScheduledQuotesAsyncTask.execute();
    }

    public CitaProgramada getScheduledQuoteFromList(ArrayList<CitaProgramada> citasProgramadas) {
        CitaProgramada citaProgramada = null;
        for (int i = 0; i < citasProgramadas.size(); i++) {
            if (citasProgramadas.get(i).statusC.equals("Confirmada")) {
                citaProgramada = citasProgramadas.get(i);
                break;
            }
        }

        if (citaProgramada == null) {
            citaProgramada = citasProgramadas.get(0);
        }
        return citaProgramada;
    }
}
