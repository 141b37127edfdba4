/*
 * Wraps four POST calls made with RestClientBase, each method setting up a fresh client, running
 * it synchronously and turning the reply into a domain object. translateKey, procesarPagoBrainTree
 * and cycleLogic send Basic-auth credentials from Configurations.Connection and read a
 * Success/Message/Data envelope. logPush sends a one-element event array and ignores the reply. No
 * state is shared between calls; each failure is logged through LogManager, and the returning
 * methods then give back a newly constructed empty object, so callers cannot tell a failed status
 * from an exception or a malformed body.
 */
package com.galviren.library.service.source;

import com.google.gson.GsonBuilder;
import com.galviren.library.domain.CycleLogic;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.TransactionBrainTree;
import com.galviren.library.domain.TranslateKey;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.rest.RestClientBase;
import com.galviren.library.store.setting.SettingApp;

import org.json.JSONObject;

public class BusinessServices {
    public static class APIVCHI {
        /**
         * Returns the server's Success, Message and Data for the key, with Data read as a string.
         * A body that is not JSON, or that lacks any of the three keys, throws inside the try and
         * yields an empty TranslateKey.
         */
        public static TranslateKey translateKey(String key, String language) {
            RestClientBase restClient = new RestClientBase();
            restClient.url = Configurations.Connection.getTranslateKeyUrl();
            restClient.methodCallType = RestClientBase.CallType.POST;
            restClient.data = DataJsonStructure.translateKeyJsonStructure(key, language);
            restClient.userName = Configurations.Connection.getAPIVCHIUser();
            restClient.password = Configurations.Connection.getAPIVCHIPass();
            restClient.isJSONPush = true;
            restClient.isBasicAuth = true;

            try {
                // The body is parsed before isSuccessCall is checked, so a non-JSON reply throws
                // here whatever the call's status.
                JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());
                if (restClient.isSuccessCall) {
                    TranslateKey response = new TranslateKey();
                    response.Success = lpJSON.getBoolean("Success");
                    response.Message = lpJSON.getString("Message");
                    response.Data = lpJSON.getString("Data");
                    return response;
                }
            } catch (Exception ex) {
                LogManager.Logger.logError("BusinessServices.APIVCHI.translateKey", ex);
            }
            return new TranslateKey();
        }

        /**
         * Sends the payment nonce, service, currency, amount and patient details, and returns the
         * transaction parsed from Data. The parsed object is returned only when Success reads
         * "true" in any letter case and Data is not null: Success "TRUE" with Data present yields
         * it, while Success "false" falls through to an empty instance.
         */
        public static TransactionBrainTree procesarPagoBrainTree(String nonce,String idServicio,String moneda,Double monto,String idPaciente,String nombre,String apellido,String correo)
        {
            RestClientBase restClient = new RestClientBase();
            restClient.url = Configurations.Connection.getPagoBrainTreeUrl();
            restClient.methodCallType = RestClientBase.CallType.POST;
            restClient.data = DataJsonStructure.pagoBrainTreeStructure(nonce,idServicio,moneda,monto,idPaciente,nombre,apellido,correo);
            restClient.userName = Configurations.Connection.getAPIVCHIUser();
            restClient.password = Configurations.Connection.getAPIVCHIPass();
            restClient.isJSONPush = true;
            restClient.isBasicAuth = true;

            try {
                JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());
                ResultData result = new ResultData();
                if (restClient.isSuccessCall) {
                    result.status = lpJSON.getString("Success");
                    result.message = lpJSON.getString("Message");
                    if(result.status.toLowerCase().equals("true") && !lpJSON.isNull("Data")){
                        // Data arrives as text and Gson maps it by field name onto
                        // TransactionBrainTree, so renaming a field there changes what gets
                        // filled.
                        TransactionBrainTree data = new GsonBuilder().create().fromJson(lpJSON.getString("Data"), TransactionBrainTree.class);
                    return data;
                    }
                }
            } catch (Exception ex) {
                LogManager.Logger.logError("BusinessServices.APIVCHI.procesarPagoBrainTree", ex);
            }

            return new TransactionBrainTree();
        }

        /**
         * Returns Success and Message from the envelope, and Completado and Status from the nested
         * Data object. Data must be a JSON object holding both keys; otherwise the JSONException
         * is caught and an empty CycleLogic comes back.
         */
        public static CycleLogic cycleLogic(String numeroCuenta,String idServicio,String idMetodoPago,String metodo)
        {
            RestClientBase restClient = new RestClientBase();
            restClient.url = Configurations.Connection.getPagoCycleLogicUrl();
            restClient.methodCallType = RestClientBase.CallType.POST;
            restClient.data = DataJsonStructure.cycleLogicJsonStructure(numeroCuenta,idServicio,idMetodoPago,metodo);
            restClient.userName = Configurations.Connection.getAPIVCHIUser();
            restClient.password = Configurations.Connection.getAPIVCHIPass();
            restClient.isJSONPush = true;
            restClient.isBasicAuth = true;

            try {
                JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());
                JSONObject data = new JSONObject();
                if (restClient.isSuccessCall) {
                    CycleLogic response = new CycleLogic();
                    response.Success = lpJSON.getBoolean("Success");
                    response.Message = lpJSON.getString("Message");
                    data = lpJSON.getJSONObject("Data");
                    response.Completado = data.getBoolean("Completado");
                    response.Status = data.getString("Status");
                    return response;
                }
            } catch (Exception ex) {
                LogManager.Logger.logError("BusinessServices.APIVCHI.cycleLogic", ex);
            }
            return new CycleLogic();
        }

        /**
         * Sends an event notification and discards the response. It sets no user name or password,
         * and errors are only logged, so callers get no signal of failure.
         */
        public static void logPush(String eventName,String patientId,String eventDetail,String eventTypeId,String campaign,String callToAction,String actionName){
            RestClientBase restClient = new RestClientBase();
            restClient.url = Configurations.Address.getEventNotificationPush();
            restClient.methodCallType = RestClientBase.CallType.POST;
            SettingApp setting = new SettingApp();
            // The device token sent is "Android:" followed by the stored registration id.
            String deviceToken = "Android:"+ setting.getRegistrationId();
            // The timestamp is Unix seconds, so 12345678 ms divides to 12345; the square brackets
            // wrap the single event object into a one-element JSON array.
            restClient.data = "["+DataJsonStructure.logPushJsonStructure(eventName,System.currentTimeMillis()/1000L,patientId,eventDetail,eventTypeId,deviceToken, "Android", campaign, callToAction, actionName)+"]";
            restClient.isJSONPush = true;
          try {
              restClient.ExecuteCall();
          } catch (Exception ex) {
              LogManager.Logger.logError("BusinessServices.APIVCHI.logPush", ex);
          }
        }
    }
}
