/*
 * Cancels a scheduled appointment by id through RestClientSalesForce, sending a Bearer token from
 * SalesForceService.Session and mapping the JSON status/message envelope into a
 * ResultData<Boolean>.
 */
package com.galviren.library.service.source;

import com.galviren.library.domain.ResultData;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.rest.RestClientBase;
import com.galviren.library.service.rest.RestClientSalesForce;

import org.json.JSONObject;

public class SalesForceServiceCitaProgramada {

    public static ResultData<Boolean> cancelarCitaProgramada(String idcitaProgramada){
        ResultData<Boolean> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getCancelarCitaP();
        restClient.methodCallType = RestClientBase.CallType.POST;
        restClient.data = DataJsonStructure.cancelarCitaProgramadaJsonStructure(idcitaProgramada);
        // CreateBearer runs outside the try, so anything it throws reaches the caller instead of
        // becoming an error result.
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());
        restClient.isJSONPush = true;
        try {
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());
            // On a non-success call nothing is set, and the returned ResultData keeps its
            // constructed values; network or parse failures instead set status "error" and message
            // "Perdida_Conexion".
            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");
                if(result.isOk()){
                    result.setData(true);
                }else{
                    result.setData(false);
                }
            }
        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceCitaProgramada.cancelarCitaProgramada", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }
}
