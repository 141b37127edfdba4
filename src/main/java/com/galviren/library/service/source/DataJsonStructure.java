/*
 * Turns request objects and loose parameters into JSON text. Most builders fill an org.json
 * JSONObject key by key, catch JSONException, log it through Logger.logError under a tag, and then
 * still serialize whatever keys were stored before the failure, so the caller gets a string even
 * after an error. Several builders also embed a description of the running device, made by
 * browserJsonStructure from the OS version, the app's own package version and the device maker and
 * model. The last group passes whole request objects to Gson instead of naming keys. Each builder
 * works only from its arguments, global configuration and device information, so the builders can
 * be called in any order.
 */
package com.galviren.library.service.source;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.CambioPaisRequest;
import com.galviren.library.domain.InsertLogRequest;
import com.galviren.library.domain.InsertPaymentRequest;
import com.galviren.library.domain.InsertQueueRequest;
import com.galviren.library.domain.UpdatePaymentRequest;
import com.galviren.library.log.LogManager.Logger;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.classes.ActivateMedipuntoStructure;
import com.galviren.library.service.classes.ChangePassword;
import com.galviren.library.service.classes.DatosLoginPacienteRequest;
import com.galviren.library.service.classes.InsertPatient;
import com.galviren.library.service.classes.LoginSSOStructure;
import com.galviren.library.service.classes.LoginStructure;
import com.galviren.library.service.classes.ProcessTerms;
import com.galviren.library.service.classes.ResetPassword;
import com.galviren.library.service.classes.SolicitudSoporteApp;
import com.galviren.library.service.classes.ValidacionesCitaPRequest;
import com.galviren.library.service.classes.ValidacionesCitaRequest;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.galviren.library.service.classes.ValidarCitaProgramadaCodProm;
import com.galviren.library.utilities.OSUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so no instance or setup call is needed before use.
 */
public class DataJsonStructure {

    /**
     * Copies the device activation fields one to one under fixed keys. With Android's org.json,
     * putting a null value removes the key, so a null getter result leaves that key out of the
     * output instead of writing JSON null. The same holds in every JSONObject builder below.
     */
    public static String activateMedipuntoJsonStructure(ActivateMedipuntoStructure activateMedipuntoStructure) {
        final JSONObject json = new JSONObject();
        try {
            json.put("dominio", activateMedipuntoStructure.getDominio());
            json.put("id_dispositivo", activateMedipuntoStructure.getIdDispositivo());
            json.put("activar", activateMedipuntoStructure.isActivar());
            json.put("modelo_dispositivo", activateMedipuntoStructure.getModeloDispositivo());
            json.put("sistema_operativo", activateMedipuntoStructure.getSistemaOperativo());
            json.put("version", activateMedipuntoStructure.getVersion());
            json.put("device_token", activateMedipuntoStructure.getDeviceToken());

        } catch (JSONException e) {

            // The handler logs and falls through rather than rethrowing, so the return below still
            // serializes the keys stored so far.
            Logger.logError("DataJsonStructure.activateMedipuntoJsonStructure", e);
        }
        return json.toString();
    }

    /**
     * Produces a two-key body holding the domain and the country, taken straight from the request.
     */
    public static String datosLoginPaisJsonStructure(DatosLoginPacienteRequest datosLoginPaisStructure) {

        final JSONObject json = new JSONObject();

        try {
            json.put("dominio", datosLoginPaisStructure.getDominio());
            json.put("pais", datosLoginPaisStructure.getPais());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.datosLoginPaisJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Builds the login body. The "Browser" value is not read from the request but computed again
     * on each call, so it always describes the device and app build that are running now. cookies
     * and movil are boxed as Boolean, which JSONObject writes as JSON true or false.
     */
    public static String loginJsonStructure(LoginStructure loginStructure) {

        final JSONObject json = new JSONObject();

        try {

            json.put("user", loginStructure.getUser());

            json.put("password", loginStructure.getPassword());

            json.put("dominio", loginStructure.getDominio());

            json.put("user_agent", loginStructure.getUserAgent());

            // browserJsonStructure can throw a RuntimeException when the package lookup fails.
            // That is not a JSONException, so it passes this handler and reaches the caller.
            json.put("Browser", browserJsonStructure());

            json.put("cookies", new Boolean(loginStructure.getCookies()));

            json.put("ip", loginStructure.getIp());

            json.put("url", loginStructure.getUrl());

            json.put("local", loginStructure.getLocal());

            json.put("recordtype", loginStructure.getRecordType());

            json.put("movil", new Boolean(loginStructure.getMovil()));

            json.put("device_token", loginStructure.getDeviceToken());

            json.put("proveedor_especificado", loginStructure.getProveedor_especificado());
            json.put("cookie_2fa", loginStructure.getCookie_2fa());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.loginJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Reads the SSO request's fields directly instead of through getters, and adds the same
     * computed "Browser" text as the plain login body.
     */
    public static String loginSSOJsonStructure(LoginSSOStructure loginStructure) {

        final JSONObject json = new JSONObject();

        try {

            json.put("cadena", loginStructure.cadena);
            json.put("partner", loginStructure.partner);
            json.put("dominio", loginStructure.dominio);
            json.put("user_agent", loginStructure.userAgent);
            json.put("Browser", browserJsonStructure());
            json.put("ip", loginStructure.ip);
            json.put("url", loginStructure.url);
            json.put("movil", new Boolean(loginStructure.movil));
            json.put("device_token", loginStructure.deviceToken);

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.loginJsonStructure", e);
        }

        // Strips every backslash from the finished text, including the ones org.json inserts as
        // escapes. For example, a value a/b that org.json serializes as a\/b comes back as a/b.
        return json.toString().replace("\\", "");
    }

    /**
     * Has the login body's context keys (user agent, Browser, cookies, ip, url, local, recordtype,
     * movil), but no password or device token. It adds EmailLocal, email, segunda_llamada and
     * proveedor_especificado from the request.
     */
    public static String resetPasswordJsonStructure(ResetPassword resetPassword) {

        final JSONObject json = new JSONObject();

        try {

            json.put("user", resetPassword.getUser());

            json.put("dominio", resetPassword.getDominio());

            json.put("user_agent", resetPassword.getUserAgent());

            json.put("Browser", browserJsonStructure());

            json.put("cookies", new Boolean(resetPassword.isCookies()));

            json.put("ip", resetPassword.getIp());

            json.put("url", resetPassword.getUrl());

            json.put("local", resetPassword.getLocal());

            json.put("recordtype", resetPassword.getRecordType());

            json.put("movil", new Boolean(resetPassword.isMovil()));

            json.put("EmailLocal", new Boolean(resetPassword.isLocalEmail()));

            json.put("email", resetPassword.getEmail());

            json.put("segunda_llamada", new Boolean(resetPassword.isSecondCall()));

            json.put("proveedor_especificado", resetPassword.getProveedorEspecificado());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.resetPasswordJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * The notification id comes first in the signature and the patient id second. Both are plain
     * strings, so swapping them at a call site would silently swap the two values.
     */
    public static String notificacionLeidaJsonStructure(String idNotificacion, String idPaciente) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente", idPaciente);
            json.put("idnotificacion", idNotificacion);

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.notificacionLeidaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Keys are written with the exact capitalisation shown (ExternalID, IDServicio, IDMetodoPago,
     * Moneda), and the receiver sees them as written.
     */
    public static String cycleLogicJsonStructure(
            String externalID,
            String idServicio,
            String idMetodoPago,
            String moneda) {

        final JSONObject json = new JSONObject();

        try {

            json.put("ExternalID", externalID);
            json.put("IDServicio", idServicio);
            json.put("IDMetodoPago", idMetodoPago);
            json.put("Moneda", moneda);
        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.cycleLogicJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Sends the login context together with the current password, the new password, the new
     * username, the username flag and copia_password. All of these come from the request except
     * "Browser", which is computed here.
     */
    public static String changePasswordJsonStructure(ChangePassword changePassword) {

        final JSONObject json = new JSONObject();

        try {

            json.put("user", changePassword.getUser());

            json.put("dominio", changePassword.getDominio());

            json.put("user_agent", changePassword.getUserAgent());

            json.put("Browser", browserJsonStructure());

            json.put("cookies", new Boolean(changePassword.isCookies()));

            json.put("ip", changePassword.getIp());

            json.put("url", changePassword.getUrl());

            json.put("local", changePassword.getLocal());

            json.put("recordtype", changePassword.getRecordType());

            json.put("movil", new Boolean(changePassword.isMovil()));

            json.put("device_token", changePassword.getDeviceToken());

            json.put("password", changePassword.getPassword());

            json.put("nuevo_password", changePassword.getNewPassword());

            json.put("nuevo_username", changePassword.getNewUsername());

            json.put("flag_username", changePassword.getFlagUserName());

            json.put("copia_password", changePassword.getCopiaPassword());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.changePasswordJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Builds an outer object with a nested patient object stored under "elPaciente". The patient
     * keys are set first and then some are overwritten by the branches below, because a later put
     * on the same key replaces the earlier value. loginEspecial decides which values fill the
     * e-mail and username keys. The dependent flag decides whether the representative, relation
     * and birth date are sent, or only the device token.
     */
    public static String insertPatientJsonStructure(InsertPatient insertPatient, boolean loginEspecial, String deviceToken, String copiaPassword) {

        final JSONObject json = new JSONObject();

        final JSONObject patient = new JSONObject();

        try {

            json.put("dominio", insertPatient.getDominio());

            patient.put("Nombre__c", insertPatient.getPatient().Nombre);

            patient.put("Apellido__c", insertPatient.getPatient().Apellido);

            patient.put("Cedula__c", insertPatient.getPatient().Cedula);

            patient.put("Correo_Electronico__c", insertPatient.getPatient().Correo_Electronico);

            patient.put("Pais_Residencia__c", insertPatient.getPatient().Pais_Residencia);

            patient.put("Name", insertPatient.getPatient().Nombre_Completo);

            patient.put("Sexo__c", insertPatient.getPatient().Sexo);

            // Pais__c takes the residence country too, so Pais__c and Pais_Residencia__c always
            // carry the same value.
            patient.put("Pais__c", insertPatient.getPatient().Pais_Residencia);

            // The same Clave value is sent twice: inside the patient as Password__c, and at the
            // top level as "password" further down.
            patient.put("Password__c", insertPatient.getPatient().Clave);

            patient.put("Activo__c", insertPatient.getPatient().Activo);

            patient.put("Idioma__c", insertPatient.getPatient().Idioma);

            patient.put("Telefono__c", insertPatient.getPatient().Telefono);

            json.put("user_agent", insertPatient.getUserAgent());

            json.put("Browser", browserJsonStructure());

            json.put("cookies", new Boolean(insertPatient.isCookies()));

            json.put("ip", insertPatient.getIp());

            json.put("url", insertPatient.getUrl());

            json.put("movil", new Boolean(insertPatient.isMovil()));

            json.put("idplan", insertPatient.getIdPlan());

            // codigo_prereg is always an empty string, whatever the request holds.
            json.put("codigo_prereg", "");

            json.put("password", insertPatient.getPatient().Clave);

            json.put("dependiente", insertPatient.getDependiente());

            // copia_password comes from the method parameter, not from the InsertPatient object.
            json.put("copia_password", copiaPassword);

            // special login: the username is the entered value, the e-mail is the optional one
            if (loginEspecial) {

                // Overwrites the e-mail stored above with the optional e-mail and puts the entered
                // value in the username key. Re-putting Cedula__c writes the same value again. For
                // example, with an entered value U and an optional e-mail E, the result has
                // Nombre_Usuario__c = U and Correo_Electronico__c = E.
                patient.put("Correo_Electronico__c", insertPatient.getPatient().CorreoOpcional);
                patient.put("Nombre_Usuario__c", insertPatient.getPatient().Correo_Electronico);
                patient.put("Cedula__c", insertPatient.getPatient().Cedula);
            }

            else {

                // Without the special login, the e-mail and the username both end up holding the
                // entered e-mail.
                patient.put("Correo_Electronico__c", insertPatient.getPatient().Correo_Electronico);
                patient.put("Nombre_Usuario__c", insertPatient.getPatient().Correo_Electronico);
            }

            // dependiente
            if (insertPatient.getDependiente()) {

                // Only dependent records carry idrepresentante, relacion and the birth date.
                // Non-dependent records get none of these keys.
                json.put("idrepresentante", insertPatient.getIdRepresentante());
                json.put("relacion", insertPatient.getRelacion());

                // The birth date is formatted as yyyy-MM-dd'T'HH:mm:ss in the device's default
                // time zone, with no zone suffix. A null birth date makes format throw a
                // NullPointerException, which this method's JSONException handler does not catch.
                final SimpleDateFormat sdPaciente = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                patient.put("Fecha_de_Nacimiento__c", sdPaciente.format(insertPatient.getPatient().Fecha_de_Nacimiento));
                // Re-puts the phone number that was already stored above, so the value does not
                // change.
                patient.put("Telefono__c", insertPatient.getPatient().Telefono);
            }

            // no dependiente
            else {
                // Only non-dependent records receive Device_Token__c, taken from the deviceToken
                // parameter.
                patient.put("Device_Token__c", deviceToken);
            }

            json.put("idInvitacion", "");
            // This flag is always sent as true, whether or not the record is a dependent.
            json.put("evitar_validaciones_dependientes", true);
            json.put("registro_libre_sinplan", insertPatient.getRegistroLibreSinPlan());
            // The nested patient object is attached only after all of its keys have been set by
            // the branches above.
            json.put("elPaciente", patient);
            json.put("local", insertPatient.getLocal());
            json.put("recordtype", insertPatient.getRecordType());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.insertPatientJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Builds a flat body from loose parameters; no nested patient object is placed in the output.
     * Boolean parameters are boxed, so a null flag_dependiente or delete_email_secundario removes
     * that key.
     */
    public static String updatePatientJsonStructure(
            String idpaciente,
            String nombre,
            String apellido,
            String cedula,
            Date fecha_nacimiento,
            String sexo,
            String telefono,
            String telefono_hab,
            String pais,
            String pais_residencia,
            String direccion,
            String codigo_postal,
            String ciudad,
            String email,
            String email_secundario,
            String comuna,
            String region,
            Boolean flag_dependiente,
            Boolean delete_email_secundario,
            String aseguradora,
            String optional_email) {

        final JSONObject json = new JSONObject();

        final JSONObject patient = new JSONObject();

        try {

            json.put("idpaciente", idpaciente);

            json.put("nombre", nombre);

            json.put("apellido", apellido);

            json.put("cedula", cedula);

            // The birth date is sent as dd/MM/yyyy in the default time zone. A null date throws
            // NullPointerException from format, and that leaves the method uncaught.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String fecha = sdf.format(fecha_nacimiento);
            json.put("fecha_nacimiento", fecha);

            json.put("sexo", sexo);

            json.put("telefono", telefono);

            json.put("telefono_hab", telefono_hab);

            json.put("pais", pais);

            json.put("pais_residencia", pais_residencia);

            json.put("direccion", direccion);

            json.put("codigo_postal", codigo_postal);

            json.put("ciudad", ciudad);

            // An empty email falls back to optional_email; a non-empty email is sent unchanged.
            // For example, email "" with an optional e-mail E sends E, while email M sends M
            // whatever optional_email holds. A null email throws at isEmpty.
            if (email.isEmpty()) {
                json.put("email", optional_email);
            } else {
                json.put("email", email);
            }

            json.put("email_secundario", email_secundario);

            json.put("comuna", comuna);

            json.put("region", region);

            json.put("flag_dependiente", flag_dependiente);

            json.put("delete_email_secundario", delete_email_secundario);

            json.put("aseguradora", aseguradora);

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.updatePatientJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * The "browser" key here is lowercase and comes from the request, unlike the computed
     * "Browser" key in the login-style builders.
     */
    public static String validacionesCitaJsonStructure(ValidacionesCitaRequest validacionesCitaRequest) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente_user", validacionesCitaRequest.getIdPacienteUser());

            json.put("idpaciente_cita", validacionesCitaRequest.getIdPacienteCita());

            json.put("idservicio", validacionesCitaRequest.getIdServicio());

            json.put("pais", validacionesCitaRequest.getPais());

            json.put("ip", validacionesCitaRequest.getIp());

            json.put("local", validacionesCitaRequest.getLocal());

            json.put("recordtype", validacionesCitaRequest.getRecordType());

            json.put("movil", new Boolean(validacionesCitaRequest.isMovil()));

            json.put("orden_servicio", validacionesCitaRequest.getOrdenServicio());

            json.put("browser", validacionesCitaRequest.getBrowser());

            json.put("especialidad", validacionesCitaRequest.especialidad);

            json.put("nocobrar_forzado", validacionesCitaRequest.nocobrar_forzado);

            // codigo must not be null. An empty string leaves the key out entirely, so the
            // receiver sees no codigo rather than an empty one.
            if (!validacionesCitaRequest.codigo.isEmpty()){
                json.put("codigo", validacionesCitaRequest.codigo);
            }

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.validacionesCitaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Unlike validacionesCitaJsonStructure, this body always includes codigo, even when it is
     * empty. It also fills several keys with fixed placeholder values.
     */
    public static String aplicaCodPromPagoCitaJsonStructure(ValidacionesCitaRequest validacionesCitaRequest) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente_user", validacionesCitaRequest.getIdPacienteUser());
            json.put("idpaciente_cita", validacionesCitaRequest.getIdPacienteCita());
            json.put("idservicio", validacionesCitaRequest.getIdServicio());
            json.put("codigo", validacionesCitaRequest.codigo);
            json.put("pais", validacionesCitaRequest.getPais());
            json.put("especialidad", validacionesCitaRequest.especialidad);
            json.put("ip", validacionesCitaRequest.getIp());
            json.put("local", validacionesCitaRequest.getLocal());
            json.put("recordtype", validacionesCitaRequest.getRecordType());
            json.put("movil", new Boolean(validacionesCitaRequest.isMovil()));
            json.put("orden_servicio", validacionesCitaRequest.getOrdenServicio());
            // Putting null removes the key, so fecha_orden never appears in the output.
            json.put("fecha_orden", null);
            json.put("browser", validacionesCitaRequest.getBrowser());
            // user_agent, otra_videoconferencia, tipo_atencion and idcitap are always sent as
            // empty strings.
            json.put("user_agent", "");
            json.put("otra_videoconferencia", "");
            json.put("tipo_atencion", "");
            json.put("idcitap", "");

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.validacionesCitaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Uses the same request type as validacionesCitaJsonStructure but sends fewer keys: no
     * orden_servicio, especialidad, nocobrar_forzado or codigo.
     */
    public static String validacionesVitalsJsonStructure(ValidacionesCitaRequest validacionesCitaRequest) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente_user", validacionesCitaRequest.getIdPacienteUser());

            json.put("idpaciente_cita", validacionesCitaRequest.getIdPacienteCita());

            json.put("idservicio", validacionesCitaRequest.getIdServicio());

            json.put("pais", validacionesCitaRequest.getPais());

            json.put("ip", validacionesCitaRequest.getIp());

            json.put("local", validacionesCitaRequest.getLocal());

            json.put("recordtype", validacionesCitaRequest.getRecordType());

            json.put("movil", new Boolean(validacionesCitaRequest.isMovil()));

            json.put("browser", validacionesCitaRequest.getBrowser());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.validacionesVitalsJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Sends only the patient id and the code as strings, without any device or context keys.
     */
    public static String validarCodigoTelefonoJsonStructure(String idPaciente, String code) {

        final JSONObject json = new JSONObject();

        try {
            json.put("idpaciente", idPaciente);
            json.put("codigo", code);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.validacionesVitalsJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * reprogramar is always false; callers cannot choose another value.
     */
    public static String cancelarCitaProgramadaJsonStructure(String idcitap) {

        final JSONObject json = new JSONObject();

        try {
            json.put("idcitap", idcitap);
            json.put("reprogramar", false);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.cancelarCitaProgramadaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * The patient id goes under idpaciente_user and the appointment id under identificador_citap.
     */
    public static String validacionesCitaPJsonStructure(ValidacionesCitaPRequest validacionesCitaPRequest) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente_user", validacionesCitaPRequest.getIdPaciente());

            json.put("identificador_citap", validacionesCitaPRequest.getIdCita());

            json.put("movil", new Boolean(validacionesCitaPRequest.isMovil()));

            json.put("local", validacionesCitaPRequest.getLocal());

            json.put("recordtype", validacionesCitaPRequest.getRecordtype());

            json.put("browser", validacionesCitaPRequest.getBrowser());

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.validacionesCitaPJsonStructure", e);
        }

        return json.toString();
    }

    public static String validateQuotePromoCodeJsonStructure(ValidacionesCitaRequest validacionesCitaRequest) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente_user", validacionesCitaRequest.getIdPacienteUser());
            json.put("idpaciente_cita", validacionesCitaRequest.getIdPacienteCita());
            json.put("idservicio", validacionesCitaRequest.getIdServicio());
            json.put("codigo", validacionesCitaRequest.getCodigo());
            // especialidad comes from the global Configurations.Connection value, not from the
            // request. Any especialidad stored on the request is ignored here.
            json.put("especialidad", Configurations.Connection.getEspecialista());
            json.put("pais", validacionesCitaRequest.getPais());
            json.put("ip", validacionesCitaRequest.getIp());
            json.put("local", validacionesCitaRequest.getLocal());
            // recordtype and orden_servicio are always sent as empty strings, whatever the request
            // holds.
            json.put("recordtype", "");
            json.put("movil", new Boolean(validacionesCitaRequest.isMovil()));
            json.put("orden_servicio", "");

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.validateQuotePromoCodeJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Produces a two-key body of translation key name and language code.
     */
    public static String translateKeyJsonStructure(String keyName, String language) {

        final JSONObject json = new JSONObject();

        try {

            json.put("key", keyName);

            json.put("lang", language);

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.translateKeyJsonStructure", e);
        }

        return json.toString();
    }

    public static String logPushJsonStructure(String externalid,
                                              long timestamp,
                                              String pacienteid,
                                              String mensaje,
                                              String notificacionid,
                                              String devicetoken,
                                              String plataforma,
                                              String campana,
                                              String calltoaction,
                                              String accion) {

        final JSONObject json = new JSONObject();

        try {

            json.put("externalid", externalid);

            // The long timestamp is stored as a JSON number, not a string, with no unit
            // conversion.
            json.put("timestamp", timestamp);

            json.put("pacienteid", pacienteid);

            json.put("mensaje", mensaje);

            json.put("notificacionid", notificacionid);

            json.put("devicetoken", devicetoken);

            json.put("plataforma", plataforma);

            json.put("campana", campana);

            json.put("calltoaction", calltoaction);

            json.put("accion", accion);

        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.logPushJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Monto is a Double. A null Monto removes the key. A NaN or infinite Monto makes put throw
     * JSONException, and the returned text then holds only PaymentNonce, ServicioId and Moneda,
     * because the keys after Monto are never reached.
     */
    public static String pagoBrainTreeStructure(String PaymentNonce,
                                                String ServicioId,
                                                String Moneda,
                                                Double Monto,
                                                String PagoId,
                                                String Nombre,
                                                String Apellido,
                                                String Correo) {

        final JSONObject json = new JSONObject();

        try {
            json.put("PaymentNonce", PaymentNonce);

            json.put("ServicioId", ServicioId);

            json.put("Moneda", Moneda);

            json.put("Monto", Monto);

            json.put("PagoId", PagoId);

            json.put("Nombre", Nombre);

            json.put("Apellido", Apellido);

            json.put("Correo", Correo);
        } catch (JSONException e) {

            Logger.logError("DataJsonStructure.pagoBrainTreeStructure", e);
        }

        return json.toString();
    }

    /**
     * Builds a pipe-separated description of the running device and app as "Android:
     * <os>|<versionName>  <versionCode>|<device>". For example, OS text X, version name 2.1,
     * version code 35 and device Maker M1 give "Android: X|2.1  35|Maker M1". It queries the
     * package manager twice, once for the name and once for the code.
     */
    public static String browserJsonStructure() {

        final StringBuilder text = new StringBuilder();

        // platform and OS version
        {
            text.append(String.format("%1$s: %2$s", "Android", OSUtils.getVersionInfo()));
        }

        // app version name and code
        {
            text.append("|");
            text.append(getAppVersion());
            // Two spaces separate the version name from the version code, and a single pipe
            // separates the three parts.
            text.append("  ");
            text.append(getAppCode());
        }

        // device name
        {
            text.append("|");
            text.append(getDeviceName());
        }

        return text.toString();
    }

    /**
     * Looks up this app's own package with flags 0 through the global application context. A
     * NameNotFoundException is wrapped in an unchecked RuntimeException, so it passes the
     * JSONException handlers of the builders that call browserJsonStructure.
     */
    private static String getAppVersion() {

        try {

            PackageManager manager = AppGlobal.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    AppGlobal.getAppContext().getPackageName(), 0);
            return info.versionName;

        } catch (NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same lookup as getAppVersion, but returns the integer version code as a decimal string.
     */
    private static String getAppCode() {

        try {

            PackageManager manager = AppGlobal.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    AppGlobal.getAppContext().getPackageName(), 0);
            return Integer.toString(info.versionCode);

        } catch (NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * When the model already begins with the manufacturer, only the model is returned, so the
     * maker's name is not repeated. For example, maker "acme" with model "acme X1" gives "Acme
     * X1", and with model "X1" gives "Acme X1". The check is case-sensitive, so model "Acme X1"
     * from maker "acme" gives "Acme Acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            // Only the manufacturer is capitalised in this branch; the model is appended exactly
            // as reported.
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input and changes only the first character. For example,
     * "phone" becomes "Phone", while "PHONE" and "Phone" come back unchanged.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The body is encoded with the platform default charset and then decoded as UTF-8. Android's
     * default charset is UTF-8, so the text comes back unchanged there. The declared
     * UnsupportedEncodingException comes from the charset-name String constructor.
     */
    public static String procesarTerminosJsonStructure(ProcessTerms processTerms) throws UnsupportedEncodingException {

        final JSONObject json = new JSONObject();

        try {

            json.put("idPaciente", processTerms.getIdPaciente());

            json.put("idTerminos", processTerms.getIdTerminos());

            json.put("aceptados", processTerms.isAceptados());

            json.put("nombre", processTerms.getNombre());

            json.put("cedula", processTerms.getCedula());

        } catch (JSONException e) {
            Logger.logError("DataJsonStructure. procesarTerminosJsonStructure", e);
        }

        byte[] bytes = json.toString().getBytes();

        String body = new String(bytes, "UTF-8");

        return body;
    }

    /**
     * aceptados is a Boolean, so null removes the key instead of sending false.
     */
    public static String procesarTerminosCitaPJsonStructure(String idCitaP, String idTerminos, Boolean aceptados) throws UnsupportedEncodingException {

        final JSONObject json = new JSONObject();

        try {

            json.put("idCitaP", idCitaP);

            json.put("idTerminos", idTerminos);

            json.put("aceptados", aceptados);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure. procesarTerminosCitaPJsonStructure", e);
        }

        byte[] bytes = json.toString().getBytes();

        String body = new String(bytes, "UTF-8");

        return body;
    }

    /**
     * Uses the same encode-and-decode step as procesarTerminosJsonStructure, so it also declares
     * UnsupportedEncodingException.
     */
    public static String solicitudSoporteAppJsonStructure(SolicitudSoporteApp solicitudSoporteApp) throws UnsupportedEncodingException {

        final JSONObject json = new JSONObject();

        try {

            json.put("dominio", solicitudSoporteApp.getDominio());
            json.put("idpaciente", solicitudSoporteApp.getIdPaciente());
            json.put("telefono", solicitudSoporteApp.getTelefono());
            json.put("caso", solicitudSoporteApp.getCaso());
            json.put("local", solicitudSoporteApp.getLocal());
            json.put("recordtype", solicitudSoporteApp.getRecordtype());
            json.put("plataforma", solicitudSoporteApp.getPlataforma());
            json.put("pantalla", solicitudSoporteApp.getPantalla());
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure. procesarTerminosJsonStructure", e);
        }

        byte[] bytes = json.toString().getBytes();

        String body = new String(bytes, "UTF-8");

        return body;
    }

    /**
     * abandono_inmediato is a Boolean; a null argument leaves the key out of the body.
     */
    public static String sacardeColaJsonStructure(String idPaciente, Boolean abandonment) {

        final JSONObject json = new JSONObject();

        try {
            json.put("idpaciente", idPaciente);
            json.put("abandono_inmediato", abandonment);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.sacardeColaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Builds a new Gson for each call and serializes the object's fields reflectively. Gson leaves
     * out null fields by default, and the key names follow the field names or their serialization
     * annotations. The same applies to each Gson builder below.
     */
    public static String insertQueueJsonStructure(InsertQueueRequest insertQueueRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(insertQueueRequest);
    }

    public static String cambioPaisJsonStructure(CambioPaisRequest cambioPaisRequestRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(cambioPaisRequestRequest);
    }

    /**
     * Two overloads share this name. Java picks one by the argument's static type, so the output
     * keys depend on which request class the caller holds.
     */
    public static String programarCitaJsonStructure(ValidarCitaProgramada validarCitaProgramada) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(validarCitaProgramada);
    }

    public static String programarCitaJsonStructure(ValidarCitaProgramadaCodProm validarCitaProgramada) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(validarCitaProgramada);
    }

    public static String insertPaymentJsonStructure(InsertPaymentRequest insertPaymentRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(insertPaymentRequest);
    }

    public static String updatePaymentJsonStructure(UpdatePaymentRequest updatePaymentRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(updatePaymentRequest);
    }

    public static String insertLogJsonStructure(InsertLogRequest insertLogRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(insertLogRequest);
    }

    /**
     * Sends fixed context values (empty user_agent, ip and url, and cookies false) together with
     * the computed "Browser" text and the three ids.
     */
    public static String pacienteSolicitaSeguimientoJsonStructure(String idPaciente, String idServicio, String idRepresentante) {

        final JSONObject json = new JSONObject();

        try {
            json.put("user_agent", "");

            json.put("Browser", browserJsonStructure());

            json.put("cookies", false);

            json.put("ip", "");

            json.put("url", "");

            json.put("idpaciente", idPaciente);
            json.put("idservicio", idServicio);
            json.put("idrepresentante", idRepresentante);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.pacienteSolicitaSeguimientoJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * numerorespuesta is an Integer. It is written as a JSON number, and null removes the key.
     */
    public static String guardarRespuestaEncuestaJsonStructure(String idpaciente, String idpregunta, String idcita, String textorespuesta, Integer numerorespuesta, String respuesta_abierta) {

        final JSONObject json = new JSONObject();

        try {

            json.put("idpaciente", idpaciente);
            json.put("idpregunta", idpregunta);
            json.put("idcita", idcita);
            json.put("textorespuesta", textorespuesta);
            json.put("numerorespuesta", numerorespuesta);
            json.put("respuesta_abierta", respuesta_abierta);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.guardarRespuestaEncuestaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * The log text is stored as one JSON string; org.json escapes any quotes or control characters
     * in it.
     */
    public static String logVideoConferenciaJsonStructure(String idFilaPacientes, String log) {

        final JSONObject json = new JSONObject();

        try {
            json.put("idfilapacientes", idFilaPacientes);
            json.put("log", log);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.logVideoConferenciaJsonStructure", e);
        }

        return json.toString();
    }

    /**
     * Produces a single-key body holding only the patient id.
     */
    public static String resendTwoFactorCode(String idPaciente) {

        final JSONObject json = new JSONObject();

        try {
            json.put("idpaciente", idPaciente);
        } catch (JSONException e) {
            Logger.logError("DataJsonStructure.resendTwoFactorCode", e);
        }

        return json.toString();
    }

}
