/*
 * Runs the two-factor steps for a patient: validating a code and asking the server to send one.
 * Each method uses a fresh RestClientSalesForce with a Bearer header from
 * SalesForceService.Session. All three follow the same flow: POST a JSON body, parse the reply,
 * copy status and message, then fill data. Exceptions from the call or the parsing are logged and
 * become status "error" with message "Perdida_Conexion"; a call that completes without
 * isSuccessCall leaves the result untouched.
 */
package com.galviren.library.service.source;

import com.google.gson.GsonBuilder;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.twoFactor.ValidarPhoneCodeResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.rest.RestClientBase;
import com.galviren.library.service.rest.RestClientSalesForce;

import org.json.JSONObject;

public class SalesForceServiceTwoFactorAuthentication {

    /**
     * Returns the ValidarPhoneCodeResult when isOk() holds and data is present. A rejected code
     * keeps the server's status and message but sets no data.
     */
    public static ResultData<ValidarPhoneCodeResult> validateCode(String idPatient, String code){

        ResultData<ValidarPhoneCodeResult> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getValidaCodigoTelefono();
        restClient.methodCallType = RestClientBase.CallType.POST;
        restClient.data = DataJsonStructure.validarCodigoTelefonoJsonStructure(idPatient, code);
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {
            // Parsing happens before isSuccessCall is checked, so a non-JSON error body lands in
            // the catch and reports "Perdida_Conexion".
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");

                if(result.isOk() && !lpJSON.isNull("data")){
                    // The data field is read as text and Gson maps it by field name onto
                    // ValidarPhoneCodeResult.
                    ValidarPhoneCodeResult validarPhoneCodeResult = new GsonBuilder().create().fromJson(lpJSON.getString("data"), ValidarPhoneCodeResult.class);
                    result.setData(validarPhoneCodeResult);
                }
            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceTwoFactorAuthentication.validateCode", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }

    /**
     * Requests an SMS code. The Boolean data simply mirrors isOk(), so a reply that isOk() rejects
     * still returns a result, with data false.
     */
    public static ResultData<Boolean> EnviarSMS2FA(String idPatient){

        ResultData<Boolean> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getEnviarSMS2FA();
        restClient.methodCallType = RestClientBase.CallType.POST;
        // This body builder is shared with EnviarCodigo2FA, so the two methods differ only in the
        // target address.
        restClient.data = DataJsonStructure.resendTwoFactorCode(idPatient);
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");
                result.setData(result.isOk());
            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceTwoFactorAuthentication.EnviarSMS2FA", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }

    /**
     * Uses the same request and result handling as EnviarSMS2FA; only the URL differs, taken from
     * getEnviarCodigo2FA.
     */
    public static ResultData<Boolean> EnviarCodigo2FA(String idPatient){

        ResultData<Boolean> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getEnviarCodigo2FA();
        restClient.methodCallType = RestClientBase.CallType.POST;
        restClient.data = DataJsonStructure.resendTwoFactorCode(idPatient);
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");
                result.setData(result.isOk());
            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceTwoFactorAuthentication.EnviarCodigo2FA", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }
}
