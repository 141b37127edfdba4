/*
 * Resolves configuration values and service URLs from two raw JSON resources. Connection reads
 * keys from the resource named connection, choosing its Sandbox or Productivo section by the
 * top-level Servidor value. Address reads endpoint paths from the resource named address and
 * appends each to a base URL taken from Connection. Every lookup reopens and reparses its resource
 * through JSONReaderFile, so nothing is cached. A missing key or unparseable content is logged
 * through LogManager and becomes an empty string, or false for the boolean checks.
 */
package com.galviren.library.resource;

import com.BelderoApp;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.SalesForceConfigurationApp;
import com.galviren.library.log.LogManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class Configurations {

    /**
     * Values come from the connection resource, except getUrlServices, which builds on
     * SalesForceConfigurationApp. Each value is returned exactly as stored.
     */
    public static class Connection{

        /**
         * Base for most Address URLs: the server address from SalesForceConfigurationApp plus
         * "/services". It is not read from the connection resource.
         */
        public static String getUrlServices(){
            return SalesForceConfigurationApp.getServerAddress() + "/services";
        }

        public static String getLoginSalesForcesURL(){
            // Each of these getters returns readKeyValue for one key, so each call reparses the
            // resource.
            return readKeyValue("LoginSalesForcesURL");
        }

        public static String getRecordType(){
            return readKeyValue("RecordType");
        }

        public static String getTypeServidor(){
            return readKeyValue("Servidor");
        }

        public static String getUsernameSalesForce(){
            return readKeyValue("UsernameSalesForce");
        }

        public static String getPasswordSalesForce(){
            return readKeyValue("PasswordSalesForce");
        }

        public static String getConsumerKey(){
            return readKeyValue("ConsumerKey");
        }

        public static String getConsumerSecret(){
            return readKeyValue("ConsumerSecret");
        }

        public static String getCrittercismId(){
            return readKeyValue("CrittercismId");
        }

        public static String getClientIdPayPal(){
            return readKeyValue("ClientIdPayPal");
        }

        public static String getEndPointPayPal(){
            return readKeyValue("EndpointPayPal");
        }

        public static String getClientSecretPayPal(){
            return readKeyValue("SecretKeyPayPal");
        }

        public static String getHelpShift_API_KEY(){
            return readKeyValue("HelpShift_API_KEY");
        }

        public static String getHelpShift_APP_ID(){
            return readKeyValue("HelpShift_APP_ID");
        }

        public static String getGoogleAnalytics_APP_ID(){
            return readKeyValue("GoogleAnalytics_APP_ID");
        }

        public static String getGoogleCloudMessaging_SENDER_ID(){
            return readKeyValue("GoogleCloudMessaging_SENDER_ID");
        }

        public static String getTranslateKeyUrl(){
            return readKeyValue("TranslateKeyUrl");
        }

        public static String getAPIVCHIUser(){
            return readKeyValue("APIVCHIUser");
        }

        public static String getAPIVCHIPass(){
            return readKeyValue("APIVCHIPass");
        }

        public static String getPagoCycleLogicUrl(){
            return readKeyValue("PagoCycleLogicUrl");
        }

        public static String getPagoBrainTreeUrl(){
            return readKeyValue("PagoBrainTreeUrl");
        }

        public static String getSoporteUrl(){
            return readKeyValue("SoporteUrl");
        }

        public static String getHelpShift_API_DOMAIN(){
            return readKeyValue("HelpShift_API_DOMAIN");
        }

        public static String getEspecialista(){
            return readKeyValue("Especialidad");
        }

        /**
         * Boolean.parseBoolean is true only for "true" in any letter case, so a missing key (read
         * as "") or any other text gives false.
         */
        public static boolean getMedipuntoFire(){
            return Boolean.parseBoolean(readKeyValue("MedipuntoFire"));
        }

        public static String getURLPhotoSend(){
            return  readKeyValue("UrlPhotoSend");
        }

        public static String getAuthPhotoSend(){
            return  readKeyValue("AuthPhotoSend");
        }

        // "RecordType" and "Servidor" sit at the top level; other keys are read from the Sandbox or Productivo section
        private static String readKeyValue(String keyName){

            // Parsed anew on each call, using the BelderoApp instance for resources. If the text
            // cannot be read or parsed, the result is an empty JSONObject, so the lookups below
            // throw JSONException and the method returns "".
            JSONObject json = JSONReaderFile.convertInputStringToJson(BelderoApp.getInstance().getResources().openRawResource(
                    BelderoApp.getInstance().getResources().getIdentifier("raw/connection", "raw", BelderoApp.getInstance().getPackageName())));

            String keyValue = "";
            try {

                if(keyName == "RecordType" || keyName == "Servidor"){

                    keyValue = json.getString(keyName);

                }else {

                    // A Servidor value of 1 selects the Sandbox section and any other integer
                    // selects Productivo. For example, getConsumerKey with Servidor 2 reads
                    // ConsumerKey from Productivo.
                    if (json.getInt("Servidor") == 1) {
                        keyValue = json.getJSONObject("Sandbox").getString(keyName);
                    } else {
                        keyValue = json.getJSONObject("Productivo").getString(keyName);
                    }

                }

            } catch (JSONException e) {
                // A missing key, a missing section or a non-integer Servidor all end up here,
                // leaving keyValue as the empty string.
                LogManager.Logger.logError("Configurations.readKeyValue",e);
            }

            return keyValue;

        }

        public static String getDominio(){
            return readKeyValue("Dominio");
        }

        /**
         * Uses the same Servidor test as readKeyValue but with its own parse, through the
         * AppGlobal context. A missing or non-integer value is logged and the method returns
         * false.
         */
        public static boolean isSandBoxEnviroment(){

            JSONObject json = JSONReaderFile.convertInputStringToJson(AppGlobal.getAppContext().getResources().openRawResource(
                    AppGlobal.getAppContext().getResources().getIdentifier("raw/connection", "raw", AppGlobal.getAppContext().getPackageName())));

            int keyValue;
            try {
                keyValue = json.getInt("Servidor");
            } catch (JSONException e) {
                LogManager.Logger.logError("Configurations.readKeyValue",e);
                return false;
            }

            return keyValue == 1;

        }

        /**
         * Ambient is read from the selected Sandbox or Productivo section, like the other keys.
         */
        public static String getAmbient() {
            return readKeyValue("Ambient");
        }
    }

    /**
     * Each getter joins a base URL with a path read from the address resource. If the path key is
     * missing, the base comes back alone: getLogin then gives S + "/services", where S is the
     * server address.
     */
    public static class Address{

        public static String getActivarMedipunto() {

            // ActivarMedipunto is a top-level key in the address resource, not one inside
            // Paciente.
            return Connection.getUrlServices() + readKeyValue("ActivarMedipunto");

        }

        /**
         * The two-argument lookup reads keyName inside the named top-level object, here
         * DatosLoginPais inside Paciente.
         */
        public static String getDatosLoginPais() {

            return Connection.getUrlServices() + readKeyValue("Paciente","DatosLoginPais");

        }

        /**
         * Unlike most endpoints, the OAuth path is appended to the LoginSalesForcesURL value from
         * the connection resource, not to the services base.
         */
        public static String getOAuth(){

            return Connection.getLoginSalesForcesURL() + readKeyValue("OAuth");

        }

        /**
         * PayPal paths are appended to EndpointPayPal from the connection resource.
         * getVerificarPagoPaypal reads VerificarPago from the PayPal object.
         */
        public static String getOAtuhPayPal() {

            return Connection.getEndPointPayPal() + readKeyValue("OAuthPayPal");

        }

        public static String getVerificarPagoPaypal() { return Connection.getEndPointPayPal() + readKeyValue("PayPal","VerificarPago"); }

        public static String getLogin(){

            return Connection.getUrlServices() + readKeyValue("Login");

        }

        public static String getLoginSSO(){

            return Connection.getUrlServices() + readKeyValue("LoginSSO");

        }

        public static String getNotificacionLeida(){

            return Connection.getUrlServices() + readKeyValue("Paciente","MarcarNotificacionLeida");

        }

        public static String getRecuperarPassword(){

            return Connection.getUrlServices() + readKeyValue("Paciente","RecuperarPassword");

        }

        public static String getInsertarPaciente(){

            return Connection.getUrlServices() + readKeyValue("Paciente","InsertarPaciente");

        }

        public static String getQueries(){

            return Connection.getUrlServices() + readKeyValue("Queries");

        }

        public static String getCambioLogin(){

            return Connection.getUrlServices() + readKeyValue("Paciente","CambiarLogin");

        }

        public static String getValidacionesCita(){

            return Connection.getUrlServices() + readKeyValue("Paciente","ValidacionesCita");

        }

        public static String getValidacionesCitaP(){

            return Connection.getUrlServices() + readKeyValue("Paciente","ValidacionesCitaP");

        }

        public static String getValidacionesVitals(){
            return Connection.getUrlServices() + readKeyValue("Paciente","ValidacionesVitals");
        }

        public static String getGuardarCuestionarioPreVitals(){
            return Connection.getUrlServices() + readKeyValue("Paciente","GuardarCuestionarioPreVitals");
        }

        public static String getGuardarMedidasVitals(){
            return Connection.getUrlServices() + readKeyValue("Paciente","GuardarMedidasVitals");
        }

        public static String getAceptarTerminosCitaP(){

            return Connection.getUrlServices() + readKeyValue("Paciente","AceptarTerminosCitaP");

        }

        public static String getValidacionesCitaPromoCode(){

            return Connection.getUrlServices() + readKeyValue("Paciente","ValidacionesCitaPromoCode");

        }

        public static String getSacarDeCola(){

            return Connection.getUrlServices() + readKeyValue("Paciente","SacarDeCola");

        }

        public static String getIngresarCola(){

            return Connection.getUrlServices() + readKeyValue("Paciente","IngresarCola");

        }

        public static String getProgramarCita(){

            return Connection.getUrlServices() + readKeyValue("Paciente","ProgramarCita");

        }

        public static String getInsertaPago(){

            return Connection.getUrlServices() + readKeyValue("Paciente","InsertaPago");

        }

        public static String getActualizaPago(){

            return Connection.getUrlServices() + readKeyValue("Paciente","ActualizaPago");

        }

        public static String getInsertarLog(){

            return Connection.getUrlServices() + readKeyValue("Paciente","InsertarLog");

        }

        public static String getLogVideo() { return Connection.getUrlServices() + readKeyValue("Paciente","LogVideo"); }

        public static String getPacienteSolicitaSeguimiento() { return Connection.getUrlServices() + readKeyValue("Paciente","PacienteSolicitaSeguimiento"); }

        public static String getGuardaRespuestaEncuesta() { return Connection.getUrlServices() + readKeyValue("Paciente","GuardaRespuestaEncuesta"); }

        public static String getModificaPaciente() { return Connection.getUrlServices() + readKeyValue("Paciente","ModificaPaciente"); }

        public static String getCambioPais() { return Connection.getUrlServices() + readKeyValue("Paciente","CambioPais"); }

        public static String getValidaCodigoTelefono() { return Connection.getUrlServices() + readKeyValue("Paciente","ValidaCodigoTelefono"); }

        /**
         * Reads the Paciente key CancelarCita.
         */
        public static String getCancelarCitaP() {

            return Connection.getUrlServices() + readKeyValue("Paciente","CancelarCita");

        }

        public static String getEnviarCodigo2FA() { return Connection.getUrlServices() + readKeyValue("Paciente","EnviarCodigo2FA"); }

        public static String getEnviarSMS2FA() { return Connection.getUrlServices() + readKeyValue("Paciente","EnviarSMS2FA"); }

        /**
         * Reads a top-level key from the address resource, reparsing it on every call. A missing
         * key is logged and yields "".
         */
        private static  String readKeyValue(String keyName){

            JSONObject json = JSONReaderFile.convertInputStringToJson(AppGlobal.getAppContext().getResources().openRawResource(
                    AppGlobal.getAppContext().getResources().getIdentifier("raw/address", "raw", AppGlobal.getAppContext().getPackageName())));

            String keyValue = "";
            try {
                keyValue = json.getString(keyName);
            } catch (JSONException e) {
                LogManager.Logger.logError("Configurations.readKeyValue",e);
            }

            return keyValue;

        }

        /**
         * Looks up keyName inside the object named dictionary. A missing object and a missing key
         * both raise JSONException, which is logged under the tag "readKeyValue" and yields "".
         */
        private static String readKeyValue(String dictionary, String keyName){

            JSONObject json = JSONReaderFile.convertInputStringToJson(AppGlobal.getAppContext().getResources().openRawResource(
                    AppGlobal.getAppContext().getResources().getIdentifier("raw/address", "raw", AppGlobal.getAppContext().getPackageName())));

            String keyValue = "";
            try {
                keyValue = json.getJSONObject(dictionary).getString(keyName);
            } catch (JSONException e) {
                LogManager.Logger.logError("readKeyValue",e);
            }

            return keyValue;

        }

        public static String getProcesarTerminos() {

            return Connection.getUrlServices() + readKeyValue("Paciente","ProcesarTerminos");

        }

        public static String getSolicitudSoporteApp () {

            return Connection.getUrlServices() + readKeyValue("Paciente","SolicitudSoporteApp");

        }

        /**
         * Returns the raw LogEmail value with no base URL prepended.
         */
        public static String getEventNotificationPush() {

            return readKeyValue("LogEmail", "EventNotificationPush");

        }

    }

    /**
     * Shared parser for both resources. It is private, so only Connection and Address use it.
     */
    private static class JSONReaderFile{
        /**
         * Reads the whole stream as UTF-8 in 1024-character chunks into a string, then parses it
         * as one JSON object.
         */
        public static JSONObject convertInputStringToJson(InputStream inputStream){
            try {

                Writer writer = new StringWriter();
                char[] buffer = new char[1024];
                try {
                    Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // Closes the input stream whether or not reading succeeded. An IOException
                    // from reading or closing is still caught below.
                    inputStream.close();
                }
                // A body that is not a JSON object, including an empty resource, makes this throw
                // JSONException.
                return new JSONObject(writer.toString());
            } catch (IOException e) {
                LogManager.Logger.logError("JSONReaderFile",e);
            } catch (JSONException e) {
                LogManager.Logger.logError("JSONReaderFile",e);
            }
            // Reached after either error is logged, so callers get an empty object instead of null
            // and see every key as missing.
            return new JSONObject();
        }
    }

}
