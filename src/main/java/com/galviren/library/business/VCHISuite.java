/*
 * Wraps the app's remote service calls in static helpers grouped by area: password hashing, user
 * and dependent records, authentication and remembered credentials, payments, appointments and
 * queues, vitals, logging and device activation. Almost every helper does the same three steps:
 * fail at once with msgNoInternet when offline, call AutenticationSuite.validateSession to reuse
 * or renew the access token, then hand back the service layer's ResultData unchanged, or
 * msgNoCreated when no session could be had. The logged-in patient lives in the LoginInfoApp
 * singleton, filled by saveLoginInfoData after login, and many helpers read the patient id,
 * country, service or payment method from it, so they expect a login to have happened first.
 * Remembered credentials are stored as key/value rows through HelperConfigurationSession and read
 * back by validateAutologin.
 */
package com.galviren.library.business;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.beldero.beldero1.R;
import com.galviren.library.domain.ActivateMedipuntoResponse;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.DatosLoginPaisResponse;
import com.galviren.library.domain.DependentRegister;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.LoginResponse;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.domain.store.ConfigurationSession;
import com.galviren.library.domain.twoFactor.ValidarPhoneCodeResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.classes.CuestionarioVitalsRequest;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.galviren.library.service.classes.VitalsGuardarMedidasRequest;
import com.galviren.library.service.source.GuardarCuestionarioVitalsResult;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.service.source.SalesForceServiceCitaProgramada;
import com.galviren.library.service.source.SalesForceServiceTwoFactorAuthentication;
import com.galviren.library.service.source.SalesForceServiceVitals;
import com.galviren.library.service.source.VitalsHistory;
import com.galviren.library.session.SalesForceData;
import com.galviren.library.store.HelperConfigurationSession;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.Connection;
import com.galviren.utilities.MediclicCruzBlancaValidator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class VCHISuite {

    private static final String SUCCESS = "success";
    /**
     * Status string that every local failure path in this class writes into ResultData.status; on
     * the success path the status comes from the service layer instead.
     */
    private static final String FAILED = "failed";

    /**
     * Holds only a hashing helper; nothing in the class keeps state.
     */
    public static class SHA {

        /**
         * Hashes the text with SHA-256 and returns the 32-byte digest as Base64, for example
         * always 44 characters ending in one '=' because 32 bytes fill ten 3-byte groups plus one
         * 2-byte remainder. The bytes come from String.getBytes() with no charset, so the platform
         * default charset decides the input bytes. A null password throws NullPointerException
         * before the try body can catch anything.
         */
        public static String hash256(String password) {
            // Stays as the return value when the algorithm lookup fails, so callers get an empty
            // string instead of an exception.
            String base64 = "";
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(password.getBytes());
                // NO_WRAP keeps the output on one line with no trailing newline, so it can be
                // compared or sent as a single token.
                base64 = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                // The failure is only logged; the method still returns normally with the empty
                // fallback.
                LogManager.Logger.logError("hash256", e);
            }

            return base64;
        }
    }

    /**
     * Patient-side operations that need an active remote session: adding dependents, support
     * requests and terms-of-use handling.
     */
    public static class UserSuite {

        /**
         * Builds a dependent record linked to the logged-in patient and sends it for insertion. On
         * success the returned DependentRegister carries whatever the service sends back; nothing
         * is cached locally here.
         */
        public static ResultData<DependentRegister> addDependent(String nombres, String apellidos, Date fecha_nac, String relacion, String sexo, String local, String recordtype, String dominioMedipunto) {
            ResultData<DependentRegister> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                // The offline check comes before validateSession so that no session request is
                // made when there is no network; the caller gets msgNoInternet and the service is
                // never reached.
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            // validateSession may itself call the server to renew the access token, so it can be
            // false even when the device is online.
            if (AutenticationSuite.validateSession()) {
                PatientService patientService = new PatientService();
                // A dependent gets no email and no password of its own; both are sent as empty
                // strings rather than left unset.
                patientService.Correo_Electronico = "";
                patientService.Nombre = nombres;
                patientService.Apellido = apellidos;
                // Country of residence is copied from the logged-in holder, so LoginInfoApp must
                // already hold a login or this reads whatever blank LoginInfo is set.
                patientService.Pais_Residencia = LoginInfoApp.getInstance().getLoginInfo().pais;
                patientService.Fecha_de_Nacimiento = fecha_nac;
                patientService.EsDependiente = true;
                patientService.Tipo_Relacion = relacion;
                patientService.Sexo = sexo;
                // The patient id field holds the holder's id, which is what ties the new dependent
                // to the current account.
                patientService.Paciente_Id = LoginInfoApp.getInstance().getLoginInfo().idPaciente;

                patientService.Clave = "";
                // Full name is first and last name joined by one space, e.g. "Ana" and "Ruiz" give
                // "Ana Ruiz"; a null part becomes the text "null".
                patientService.Nombre_Completo = patientService.Nombre + " " + patientService.Apellido;
                patientService.Dominio = dominioMedipunto;

                // The local result object is replaced wholesale, so status, message and data all
                // come from the service call.
                result = SalesForceService.User.insertDependent(patientService, local, recordtype, dominioMedipunto);
            } else {
                // msgNoCreated is the shared message for "no session could be obtained", reused by
                // every helper in the class.
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Forwards a support request with every field supplied by the caller; unlike addDependent
         * it reads nothing from LoginInfoApp.
         */
        public static ResultData<String> solicitudSoporteApp(String idPaciente, String telefono, String caso, String local, String recordtype, String pantalla) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.User.solicitudSoporteApp(idPaciente, telefono, caso, local, recordtype, pantalla);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Returns only the data string of the terms lookup, so callers lose the status and message
         * and cannot tell a failure from an empty answer.
         */
        public static String getTerminosUso(String idTerminos) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                // On the offline path this returns the data of a freshly built ResultData,
                // whatever its default is, not an error text.
                return result.getData();
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Query.getTerminosUso(idTerminos);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result.getData();
        }


        /**
         * Sends the user's accept or reject decision for the general terms; the service identifies
         * the patient itself, since no id is passed here.
         */
        public static ResultData<String> processTerminos(Boolean accepted) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.User.procesarTerminos(accepted);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Same as processTerminos but tied to one scheduled appointment and one terms record, both
         * passed through unchanged.
         */
        public static ResultData<String> processTerminosCitaP(String idCitaP, String idTerminos, Boolean accepted) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.User.procesarTerminosCitaP(idCitaP, idTerminos, accepted);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }
    }

    /**
     * Owns the remote access token lifecycle and the persisted remember-me settings, and performs
     * registration, login and password flows that feed LoginInfoApp. The remembered values are
     * four rows keyed "LoginInfoUserName", "LoginInfoPassword", "LoginInfoProveedor" and
     * "RememberUser"; the setters write them and the getters plus validateAutologin read them.
     */
    public static class AutenticationSuite {

        /**
         * Registers a new patient and, if the server answers with a patient id, logs them in
         * locally and turns on remember-me with the given password. The caller's plain password
         * goes into the record; nothing here hashes it.
         */
        public static ResultData<LoginInfo> insertPatient(String nombres, String apellidos, String login, String password, String sexo, String country, String local, String recordtype, String dominioMedipunto, String idplan, String copiaPassword) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            // The record is built only after the offline check but before the session check, so it
            // is discarded if no session can be created.
            PatientService patientService = new PatientService();
            patientService.Nombre = nombres;
            patientService.Apellido = apellidos;
            patientService.Correo_Electronico = login;
            // The login value doubles as email and user name, so registration here always uses an
            // email as the user name.
            patientService.Usuario = login;

            patientService.Sexo = sexo;
            patientService.Pais_Nacimiento = country;
            patientService.Pais_Residencia = country;

            // New patients are sent as active from the start.
            patientService.Activo = true;
            patientService.Clave = password;
            patientService.Nombre_Completo = patientService.Nombre + " " + patientService.Apellido;

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.insertPatient(patientService, local, recordtype, dominioMedipunto, idplan, copiaPassword);
                if (result.isOk()) {
                    // A success without a patient id is returned as is but leaves the in-memory
                    // login and stored credentials untouched.
                    if (!TextUtils.isEmpty(result.getData().idPaciente)) {
                        AutenticationSuite.saveLoginInfoData(result.getData());
                        // Remember-me is forced to true, storing the user name from the response,
                        // the password typed here and the response's dominioPago as the provider
                        // filter.
                        AutenticationSuite.setLoginInfoRemember(result.getData(), password, result.getData().dominioPago, true);
                    }
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Registration variant where one identity field is filled from documentoIdentidad and an
         * optional second email is kept. It calls a different insertPatient overload that takes a
         * Context and a flag set to true.
         */
        public static ResultData<LoginInfo> insertPatientLoginEspecial(String nombres, String apellidos, String login, String correoOpcional, String password, String sexo, String country, Boolean tipoDocumentoIdentidad, String documentoIdentidad, String copiaPassword, Context context) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            PatientService patientService = new PatientService();
            patientService.Nombre = nombres;
            patientService.Apellido = apellidos;
            patientService.Correo_Electronico = login;
            patientService.Usuario = login;
            patientService.CorreoOpcional = correoOpcional;
            // True routes the value to Cedula, false to Telefono; a null Boolean throws
            // NullPointerException on unboxing.
            if (tipoDocumentoIdentidad) {
                patientService.Cedula = documentoIdentidad;
            } else {
                patientService.Telefono = documentoIdentidad;
            }

            patientService.Sexo = sexo;
            patientService.Pais_Nacimiento = country;
            patientService.Pais_Residencia = country;

            patientService.Activo = true;
            patientService.Clave = password;
            patientService.Nombre_Completo = patientService.Nombre + " " + patientService.Apellido;
            // Language is sent as an empty string rather than left unset.
            patientService.Idioma = "";

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.insertPatient(patientService, context, true, copiaPassword);
                if (result.isOk()) {
                    if (!TextUtils.isEmpty(result.getData().idPaciente)) {
                        AutenticationSuite.saveLoginInfoData(result.getData());
                        // The provider filter is stored as empty, so a later autologin from these
                        // credentials passes isSpecified false.
                        AutenticationSuite.setLoginInfoRemember(result.getData(), password, "", true);
                    }
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Updates profile fields of the logged-in patient; the id comes from LoginInfoApp and the
         * boolean passed to the service is false. Compare modificaDependiente, which takes the id
         * from the caller and passes true.
         */
        public static ResultData modificaPaciente(String cedula, Date nacimiento, String telefono, String aseguradora, String correoOpcional) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.modificaPaciente(LoginInfoApp.getInstance().getLoginInfo().idPaciente, cedula, nacimiento, telefono, aseguradora, false, correoOpcional);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Same service call as modificaPaciente but for any patient id the caller passes, with the
         * boolean set to true.
         */
        public static ResultData modificaDependiente(String idPaciente, String cedula, Date nacimiento, String telefono, String aseguradora, String correoOpcional) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.modificaPaciente(idPaciente, cedula, nacimiento, telefono, aseguradora, true, correoOpcional);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Changes the password of the user currently in LoginInfoApp, looked up by nombreUsuario,
         * and refreshes local state from the returned LoginInfo when it carries a patient id.
         */
        public static ResultData<LoginInfo> changePassword(String oldPassword, String newPassword, String copiaPassword, String dominio, String local, String recordtype) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.changePassword(LoginInfoApp.getInstance().getLoginInfo().nombreUsuario, oldPassword, newPassword, copiaPassword, dominio, local, recordtype);
                if (result.isOk()) {
                    if (!TextUtils.isEmpty(result.getData().idPaciente)) {
                        // The returned LoginInfo replaces the in-memory one and resets the session
                        // timeout from its TimeoutSalesforce.
                        AutenticationSuite.saveLoginInfoData(result.getData());
                        // Verifica si el paciente solicito la opcion de recordar credenciales
                        if (AutenticationSuite.isLoginRemember()) {
                            // Stored credentials are rewritten only when remember-me was already
                            // on, so autologin keeps working with the new password; the last
                            // argument is always true on this path.
                            AutenticationSuite.setLoginInfoRemember(result.getData(), newPassword, result.getData().dominioPago, AutenticationSuite.isLoginRemember());
                        }
                    }
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * The service takes the notification id first and the patient id second, the reverse of
         * this method's parameter order.
         */
        public static ResultData marcarNotificacionLeida(String idPaciente, String idNotificacion) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.marcarNotificacionLeida(idNotificacion, idPaciente);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Delegates straight to the payment service; apart from the usual connectivity and session
         * gate it adds nothing.
         */
        public static ResultData cycleLogic(String externalID, String idServicio, String idMetodoPago, String moneda) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Payment.cycleLogic(externalID, idServicio, idMetodoPago, moneda);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Returns a raw ResultData; all eight arguments are forwarded in the same order, including
         * segunda_llamada, which this method does not inspect.
         */
        public static ResultData resetUserPassword(String userName, String local, String recordtype, String dominio_proveedor, Boolean proveedor_especificado, boolean EmailLocal, String email, boolean segunda_llamada) {
            ResultData result = new ResultData();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.resetPassword(userName, local, recordtype, dominio_proveedor, proveedor_especificado, EmailLocal, email, segunda_llamada);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Authenticates with the server, installs the returned LoginInfo and records the login
         * time; when isRememberData is true it also stores the credentials for autologin. A null
         * isRememberData throws on unboxing after a successful login.
         */
        public static ResultData<LoginInfo> login(String userName, String password, Boolean isRememberData, String local, String recordtype, String proveedor, Boolean isSpecified) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.loginUser(userName, password, local, recordtype, proveedor, isSpecified);
                if (result.isOk()) {
                    // Must run before anything reads LoginInfoApp, because other helpers in this
                    // class take the patient id and country from there.
                    AutenticationSuite.saveLoginInfoData(result.getData());
                    // Epoch milliseconds from the device clock, kept through SettingApp as the
                    // last login time.
                    long now = System.currentTimeMillis();
                    SettingApp settingApp = new SettingApp();
                    settingApp.storeLastTimeLogin(now);
                    // Verifica si el paciente solicito la opcion de recordar credenciales
                    if (isRememberData) {
                        // When remember is false nothing is written, so any credentials saved
                        // earlier stay as they were.
                        AutenticationSuite.setLoginInfoRemember(result.getData(), password, result.getData().dominioPago, isRememberData);
                    }
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Single sign-on login: the service gets lid first and partner second, the reverse of this
         * method's parameters. Credentials are never remembered here, since there is no password
         * to store.
         */
        public static ResultData<LoginInfo> loginWithSSO(String partner, String lid) {
            ResultData<LoginInfo> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Login.loginUserWithSSO(lid, partner);
                if (result.isOk()) {
                    AutenticationSuite.saveLoginInfoData(result.getData());
                    long now = System.currentTimeMillis();
                    SettingApp settingApp = new SettingApp();
                    settingApp.storeLastTimeLogin(now);
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Checks a two-factor code for the given patient; the result type comes straight from the
         * two-factor service.
         */
        public static ResultData<ValidarPhoneCodeResult> validatePhoneCode(String idPatient, String code) {
            ResultData<ValidarPhoneCodeResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceTwoFactorAuthentication.validateCode(idPatient, code);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Asks the two-factor service to send a code for the patient; compare EnviarSMS2FA, which
         * calls the SMS variant.
         */
        public static ResultData<Boolean> EnviarCodigo2FA(String idPatient) {
            ResultData<Boolean> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceTwoFactorAuthentication.EnviarCodigo2FA(idPatient);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * SMS variant of the two-factor send; the Boolean result is whatever the service returns.
         */
        public static ResultData<Boolean> EnviarSMS2FA(String idPatient) {
            ResultData<Boolean> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceTwoFactorAuthentication.EnviarSMS2FA(idPatient);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Clears the in-memory login and overwrites all four remembered rows with empty values and
         * remember=false. The remote access token kept by SalesForceData is not touched, so the
         * next call can reuse it until it expires.
         */
        public static void closeLoginSession() {
            LoginInfoApp.getInstance().setLoginInfo(new LoginInfo());
            AutenticationSuite.setLoginInfoRemember(new LoginInfo(), "", "", false);
        }

        /**
         * Logs in again from stored credentials when remember-me is on. The result starts as
         * FAILED so that the no-remember and exception paths report failure without setting status
         * again.
         */
        public static ResultData<LoginInfo> validateAutologin(String local, String recordtype) {
            ResultData<LoginInfo> result = new ResultData<>();
            result.status = VCHISuite.FAILED;

            try {
                // Verifica si el paciente solicito la opcion de recordar credenciales
                if (isLoginRemember()) {
                    String userName = getUserLoginRemember();
                    String userPassword = getUserPasswordRemember();
                    String loginProviderFilter = getUserLoginProveedor();
                    // An empty stored provider means no filter, e.g. "" gives false; any other
                    // value is passed as the provider with isSpecified true.
                    boolean providerFilterIsSpecified = !loginProviderFilter.isEmpty();

                    // Goes through login with remember true, so a successful autologin writes back
                    // the same user name and password and replaces the stored provider with the
                    // response's dominioPago.
                    result = login(userName, userPassword, true, local, recordtype, loginProviderFilter, providerFilterIsSpecified);
                } else {
                    result.message = AppGlobal.getAppContext().getString(R.string.msgNoRemember);
                    // An empty LoginInfo rather than null, so callers can read fields without a
                    // null check.
                    result.setData(new LoginInfo());
                }

            } catch (Exception ex) {
                // Any exception, including reading a missing row, turns into msgError with FAILED
                // status and is logged.
                result.message = AppGlobal.getAppContext().getString(R.string.msgError);
                LogManager.Logger.logError("VCHISuite.AutenticationSuite.validateAutologin", ex);
            }

            return result;
        }

        /**
         * Fetches country-specific login data before any user is logged in. It always creates a
         * fresh session instead of checking the current one, ignores whether that worked and
         * returns the service result directly.
         */
        public static ResultData<DatosLoginPaisResponse> datosLoginPais(String dominio, String pais){
            ResultData<DatosLoginPaisResponse> result = new ResultData<DatosLoginPaisResponse>();
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }
            // Se crea la sesión
            AutenticationSuite.createSessionLogin();

            return SalesForceService.Login.datosLoginPais(dominio, pais);
        }

        /**
         * Reads the remembered user name row as stored; unlike the password getter it does not
         * turn an empty value into "".
         */
        public static String getUserLoginRemember() {
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = dbHelper.get("LoginInfoUserName");
            return configurationSession.getDataValue();
        }

        /**
         * Returns the stored password or "" when the row value is empty or null.
         */
        public static String getUserPasswordRemember() {
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = dbHelper.get("LoginInfoPassword");
            if (!TextUtils.isEmpty(configurationSession.getDataValue())) {
                return configurationSession.getDataValue();
            } else {
                return "";
            }
        }

        /**
         * Reads the remembered provider filter; validateAutologin calls isEmpty on it, so a null
         * value there throws and is caught as msgError.
         */
        public static String getUserLoginProveedor() {
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = dbHelper.get("LoginInfoProveedor");
            return configurationSession.getDataValue();
        }

        /**
         * Single place that installs a LoginInfo; the timeout is copied so that validateSession
         * measures expiry against the value the server sent with this login.
         */
        private static void saveLoginInfoData(LoginInfo loginInfo) {
            LoginInfoApp.getInstance().setLoginInfo(loginInfo);
            // Guarda el timeout de salesforce
            SalesForceData.Session.setTimeoutSalesforce(loginInfo.TimeoutSalesforce);
        }

        /**
         * Reuses the stored access token while it is younger than the timeout in minutes,
         * otherwise requests a new one. For example a 30-minute timeout gives 30*60*1000 =
         * 1,800,000 ms; a token taken at 10:00 is reused until 10:30 and a call at 10:31 triggers
         * createSessionLogin.
         */
        public static Boolean validateSession() {
            if (!TextUtils.isEmpty(SalesForceData.Session.getSessionAccessToken())) {
                long lastLogin = SalesForceData.Session.getSessionAccessTokenLastLogin().getTime();
                long timeOutMs = SalesForceData.Session.getTimeoutSalesForce() * 60 * 1000;

                Date dateTimeOutSes = new Date(lastLogin + timeOutMs);
                Date now = new Date();
                // after() is strict, so a call at exactly the expiry instant still reuses the
                // token.
                if (now.after(dateTimeOutSes)) {
                    // Se crea la sesión
                    return AutenticationSuite.createSessionLogin();
                } else {
                    return true;
                }

            } else {
                // With no token stored yet, the first call of any helper creates the session.
                return AutenticationSuite.createSessionLogin();
            }
        }

        /**
         * Requests a new access token and stores it together with the current time as its start.
         * An empty token leaves the previously stored token and time in place and returns false,
         * which makes callers report msgNoCreated.
         */
        public static Boolean createSessionLogin() {
            Boolean creadaSes = true;
            LoginResponse loginResponse = SalesForceService.Session.CreateSession();
            if (!TextUtils.isEmpty(loginResponse.accessToken)) {
                // Guarda el access token en las preferencias
                SalesForceData.Session.setSessionAccessToken(loginResponse.accessToken);
                // Guarda la fecha de subida
                SalesForceData.Session.setSessionAccessTokenLastLogin();
            } else {
                creadaSes = false;
            }
            return creadaSes;
        }

        /**
         * Writes all four remembered rows, updating each row that exists and inserting it
         * otherwise. One ConfigurationSession object is reused and re-keyed for each row, so each
         * key and value must be set before its save or update.
         */
        public static void setLoginInfoRemember(LoginInfo loginInfo, String userPassword, String proveedor, boolean isLoginRemember) {
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = new ConfigurationSession();

            // Se almacena el usuario
            configurationSession.setKeyName("LoginInfoUserName");
            // A null LoginInfo or an empty user name both store "", which is how closeLoginSession
            // wipes the row; a LoginInfo with a null nombreUsuario would throw here instead.
            if (loginInfo == null || loginInfo.nombreUsuario.isEmpty()) {
                configurationSession.setDataValue("");
            } else {
                configurationSession.setDataValue(loginInfo.nombreUsuario);
            }

            // An existing row is recognised by the fetched record carrying the same key name;
            // anything else is treated as missing and inserted, which keeps one row per key.
            if (dbHelper.get("LoginInfoUserName").getKeyName().equals("LoginInfoUserName")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }

            // Se almacena el password
            configurationSession.setKeyName("LoginInfoPassword");
            // The password is stored exactly as passed, including "" on logout.
            configurationSession.setDataValue(userPassword);
            if (dbHelper.get("LoginInfoPassword").getKeyName().equals("LoginInfoPassword")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }

            // Se almacena el proveedor
            configurationSession.setKeyName("LoginInfoProveedor");
            configurationSession.setDataValue(proveedor);
            if (dbHelper.get("LoginInfoProveedor").getKeyName().equals("LoginInfoProveedor")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }


            // Se almacena el indicador de recordar password
            configurationSession.setKeyName("RememberUser");
            // Stored as the text "true" or "false", which isLoginRemember parses back.
            configurationSession.setDataValue(Boolean.toString(isLoginRemember));
            if (dbHelper.get("RememberUser").getKeyName().equals("RememberUser")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }

        }

        /**
         * Same upsert as setLoginInfoRemember but for user name and password only; the provider
         * and remember flag rows keep their earlier values.
         */
        public static void setLoginInfoRememberBasic(LoginInfo loginInfo, String userPassword) {
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = new ConfigurationSession();

            // Se almacena el usuario
            configurationSession.setKeyName("LoginInfoUserName");
            if (loginInfo == null || loginInfo.nombreUsuario.isEmpty()) {
                configurationSession.setDataValue("");
            } else {
                configurationSession.setDataValue(loginInfo.nombreUsuario);
            }

            if (dbHelper.get("LoginInfoUserName").getKeyName().equals("LoginInfoUserName")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }

            // Se almacena el password
            configurationSession.setKeyName("LoginInfoPassword");
            configurationSession.setDataValue(userPassword);
            if (dbHelper.get("LoginInfoPassword").getKeyName().equals("LoginInfoPassword")) {
                dbHelper.update(configurationSession);
            } else {
                dbHelper.save(configurationSession);
            }
        }

        /**
         * Only a stored value that Boolean.parseBoolean accepts as "true", in any letter case,
         * gives true; a missing, empty or any other value gives false.
         */
        public static boolean isLoginRemember() {
            // Obtiene el indicador de recordar password
            HelperConfigurationSession dbHelper = new HelperConfigurationSession(AppGlobal.getAppContext());
            ConfigurationSession configurationSession = dbHelper.get("RememberUser");
            if (!TextUtils.isEmpty(configurationSession.getDataValue())) {
                return Boolean.parseBoolean(configurationSession.getDataValue());
            } else {
                return false;
            }
        }
    }

    /**
     * Payment records for the logged-in patient; the patient id, country, payment method and plan
     * come from LoginInfoApp rather than from the caller.
     */
    public static class Payment {

        /**
         * Creates a payment record for the logged-in patient; the second argument is the text of
         * the paymentInsertPayment string resource. tasa is unboxed with doubleValue, so a null
         * rate throws NullPointerException once the session check has passed.
         */
        public static ResultData<String> insertPayment(String monto, String producto, Boolean actualizarTasa, String moneda, String segundaMoneda, Double tasa, String especialidad) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {

                LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();

                result = SalesForceService.Payment.insertPayment(loginInfo.idPaciente, AppGlobal.getAppContext().getString(R.string.paymentInsertPayment), monto, producto, moneda, segundaMoneda, actualizarTasa, loginInfo.pais, loginInfo.IdMetodoPago, tasa.doubleValue(), loginInfo.plan, especialidad);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Same as the other insertPayment but also passes idCita to the service's matching
         * overload, placed before especialidad.
         */
        public static ResultData<String> insertPayment(String monto, String producto, Boolean actualizarTasa, String moneda, String segundaMoneda, Double tasa, String idCita, String especialidad) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {

                LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();

                result = SalesForceService.Payment.insertPayment(loginInfo.idPaciente, AppGlobal.getAppContext().getString(R.string.paymentInsertPayment), monto, producto, moneda, segundaMoneda, actualizarTasa, loginInfo.pais, loginInfo.IdMetodoPago, tasa.doubleValue(), loginInfo.plan, idCita, especialidad);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Updates a payment's status and amount; the payment method is always the logged-in user's
         * IdMetodoPago, not a caller value.
         */
        public static ResultData updatePayment(String idPago, String statusPago, String monto, String moneda, String transactionId, String razon) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Payment.updatePayment(idPago, statusPago, monto, moneda, LoginInfoApp.getInstance().getLoginInfo().IdMetodoPago, transactionId, razon);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Overload that adds idCita as the last service argument; everything else matches the
         * six-argument version.
         */
        public static ResultData updatePayment(String idPago, String statusPago, String monto, String moneda, String transactionId, String razon, String idCita) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Payment.updatePayment(idPago, statusPago, monto, moneda, LoginInfoApp.getInstance().getLoginInfo().IdMetodoPago, transactionId, razon, idCita);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

    }

    /**
     * Appointment, queue and vitals operations. Several results have their message texts rewritten
     * through the validator singleton before being returned.
     */
    public static class CitaSuite {

        /**
         * Edits the result in place, and only when the validator's check is true: the top-level
         * message whenever it is not null, and Mensaje and MensajeIntermedio only when they are
         * neither null nor empty.
         */
        private static void modifyMessagesForMediclicCruzBlanca(ResultData<ValidacionesCitaResult> result) {
            MediclicCruzBlancaValidator validator = MediclicCruzBlancaValidator.getInstance(AppGlobal.getAppContext());
            if (validator.isMediclicCruzBlanca()) {
                //VERIFICA MENSAJES
                if (result.message != null) {
                    result.message = validator.getProperMessageText(result.message);
                }
                if (result.getData() != null && result.getData().Mensaje != null && result.getData().Mensaje.isEmpty() == false) {
                    result.getData().Mensaje = validator.getProperMessageText(result.getData().Mensaje);
                }
                if (result.getData() != null && result.getData().MensajeIntermedio != null && result.getData().MensajeIntermedio.isEmpty() == false) {
                    result.getData().MensajeIntermedio = validator.getProperMessageText(result.getData().MensajeIntermedio);
                }
            }
        }



        /**
         * Schedules an appointment from the prepared parameters; the raw ResultData from the
         * service is returned unchanged.
         */
        public static ResultData programarCita(ValidarCitaProgramada parametros) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Cita.programarCita(parametros);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Runs the server checks for a scheduled appointment of the logged-in patient; the boolean
         * passed is always true. Messages are rewritten before the result leaves.
         */
        public static ResultData<ValidacionesCitaResult> validacionesCitaP(String identificadorCita, String local, String recordtype) {
            ResultData<ValidacionesCitaResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Cita.validacionesCitaP(LoginInfoApp.getInstance().getLoginInfo().idPaciente, identificadorCita, true, local, recordtype);
                modifyMessagesForMediclicCruzBlanca(result);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Runs the server checks before an appointment, using the logged-in patient id, service id
         * and country. A promotional code and the nocobrar_forzado flag are passed through as
         * given.
         */
        public static ResultData<ValidacionesCitaResult> validacionesCita(String cita, String especialidad, String local, String recordtype, String codigoPromocional, Boolean nocobrar_forzado ) {
            ResultData<ValidacionesCitaResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();
                result = SalesForceService.Cita.validacionesCita(loginInfo.idPaciente, cita, loginInfo.idServicio, loginInfo.pais, especialidad, local, recordtype, codigoPromocional, nocobrar_forzado );
                modifyMessagesForMediclicCruzBlanca(result);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Minutes since local midnight in the patient's time zone, taken from the part of
         * LoginInfo.timezone before the first ';'. For example 14:35 there gives 14*60+35 = 875.
         * An empty timezone gives 0, and an id Java does not recognise falls back to GMT.
         */
        private static int generateMinutesPatient() {
            // Minutos transcurridos del día en la zona horaria del paciente
            int minutos = 0;
            if (!TextUtils.isEmpty(LoginInfoApp.getInstance().getLoginInfo().timezone)) {
                TimeZone tz = TimeZone.getTimeZone(LoginInfoApp.getInstance().getLoginInfo().timezone.split(";")[0]);
                Calendar calendar = Calendar.getInstance(tz);
                minutos = calendar.get(Calendar.HOUR_OF_DAY) * 60;
                minutos += calendar.get(Calendar.MINUTE);
            }

            return minutos;
        }

        public static ResultData<ingresaraColaResult> ingresaraCola(String idPatient, Boolean medipunto, String especialidad, String idCita, String local, String recordType) {
            ResultData<ingresaraColaResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                // The minute count is taken at the moment of the call, so it reflects the time the
                // patient joins the queue.
                result = SalesForceService.Cita.ingresaraCola(idPatient, medipunto, CitaSuite.generateMinutesPatient(), especialidad, idCita, local, recordType);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Removes the patient from the queue; abandono is forwarded as given, and the service
         * decides what it means.
         */
        public static ResultData sacardeCola(String idPatient, Boolean abandono) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Cita.sacardeCola(idPatient, abandono);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Forwards a follow-up request for the given patient, service and representative ids.
         */
        public static ResultData pacienteSolicitaSeguimiento(String idPaciente, String idServicio, String idRepresentante) {
            ResultData<String> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.Cita.pacienteSolicitaSeguimiento(idPaciente, idServicio, idRepresentante);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Server checks before a vitals session, using the logged-in patient, service and country.
         * Unlike the appointment checks, Mensaje is rewritten even when it is empty.
         */
        public static ResultData<ValidacionesVitalsResult> validacionesVitals(String idFila, String localidad, String recordType) {
            ResultData<ValidacionesVitalsResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                LoginInfo infoProveedor = LoginInfoApp.getInstance().getLoginInfo();
                result = SalesForceServiceVitals.validacionesVitals(infoProveedor.idPaciente, idFila, infoProveedor.idServicio, infoProveedor.pais, localidad, recordType);
                MediclicCruzBlancaValidator validator = MediclicCruzBlancaValidator.getInstance(AppGlobal.getAppContext());
                if (validator.isMediclicCruzBlanca() && result.message != null) {
                    result.message = validator.getProperMessageText(result.message);
                }
                if (validator.isMediclicCruzBlanca() && result.getData() != null && result.getData().Mensaje != null) {
                    result.getData().Mensaje = validator.getProperMessageText(result.getData().Mensaje);
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;

        }


        /**
         * Saves the pre-vitals questionnaire as built by the caller; only the top-level message is
         * rewritten afterwards.
         */
        public static ResultData<GuardarCuestionarioVitalsResult> guardarCuestionarioVitals(CuestionarioVitalsRequest cuestionario) {

            ResultData<GuardarCuestionarioVitalsResult> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                LoginInfo infoProveedor = LoginInfoApp.getInstance().getLoginInfo();
                result = SalesForceServiceVitals.guardarCuestionarioPreVitals(cuestionario);
                MediclicCruzBlancaValidator validator = MediclicCruzBlancaValidator.getInstance(AppGlobal.getAppContext());
                if (validator.isMediclicCruzBlanca() && result.message != null) {
                    result.message = validator.getProperMessageText(result.message);
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Saves a set of vital measurements; as with the questionnaire, only the top-level message
         * is rewritten.
         */
        public static ResultData<Boolean> guardarMedidasVitals(VitalsGuardarMedidasRequest medida) {
            ResultData<Boolean> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceVitals.guardarMedidasVitals(medida);
                MediclicCruzBlancaValidator validator = MediclicCruzBlancaValidator.getInstance(AppGlobal.getAppContext());
                if (validator.isMediclicCruzBlanca() && result.message != null) {
                    result.message = validator.getProperMessageText(result.message);
                }
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Returns the vitals history list for the given patient id as the service supplies it.
         */
        public static ResultData<List<VitalsHistory>> buscarHistoricoVitals(String idPaciente) {
            ResultData<List<VitalsHistory>> result = new ResultData<List<VitalsHistory>>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceVitals.findVitalsHistory(idPaciente);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }


        /**
         * Cancels a scheduled appointment by id; the Boolean data is whatever the service reports.
         */
        public static ResultData<Boolean> cancelarCitaProgramada(String idCitaProgramada) {
            ResultData<Boolean> result = new ResultData<>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceServiceCitaProgramada.cancelarCitaProgramada(idCitaProgramada);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }
    }

    /**
     * Remote logging helpers that share the same connectivity and session gate as the rest of the
     * class.
     */
    public static class LogCore {

        /**
         * Writes an event record; the user name and national id sent come from LoginInfoApp, and
         * only idPaciente is taken from the caller. fechaNacimiento is not passed to the service.
         */
        public static ResultData<String> insertLog(String interfaz, String evento, Date fechaNacimiento, String idPaciente) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {
                result = SalesForceService.LogSalesForce.insertLog(interfaz, evento, LoginInfoApp.getInstance().getLoginInfo().nombreUsuario, LoginInfoApp.getInstance().getLoginInfo().cedula, idPaciente);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

        /**
         * Sends a video-call log value for one appointment.
         */
        public static ResultData<String> logVideoConferencia(String cita, String valor) {
            ResultData<String> result = new ResultData<>();

            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return result;
            }

            if (AutenticationSuite.validateSession()) {

                result = SalesForceService.LogSalesForce.logVideoConferencia(cita, valor);
            } else {
                result.status = VCHISuite.FAILED;
                result.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
            }

            return result;
        }

    }

    /**
     * Device activation, usable before any user login.
     */
    public static class ActivationSuite {

        /**
         * Like datosLoginPais, this always creates a new session without validateSession and
         * ignores whether that worked, so a failed session shows up only through the service's own
         * result.
         */
        public static ResultData<ActivateMedipuntoResponse> activarMedipunto(String dominio, String idDevice, boolean activo, String model, String os, String osversion) {

            ResultData<ActivateMedipuntoResponse> response = new ResultData<ActivateMedipuntoResponse>();
            // Valida conexión a internet
            if (!Connection.ConnectionState.isOnline()) {
                response.status = VCHISuite.FAILED;
                response.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return response;
            }

            // Se crea la sesión
            AutenticationSuite.createSessionLogin();

            return SalesForceService.ActivateMedipunto.activateMedipunto(dominio,idDevice,activo, model, os, osversion);
        }
    }


}
