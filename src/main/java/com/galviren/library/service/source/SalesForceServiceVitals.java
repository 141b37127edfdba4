/*
 * Sends vitals requests: pre-appointment validations, saving a pre-vitals questionnaire, saving
 * measures and querying the measure history. Each method builds a new RestClientSalesForce,
 * attaches a Bearer token from SalesForceService.Session, runs the call synchronously and maps the
 * reply into a ResultData. The three POST methods read one envelope (status, message, data) and
 * turn any exception into status "error" with message "Perdida_Conexion". findVitalsHistory
 * instead sends a GET query and reads the records list straight into VitalsHistory objects.
 */
package com.galviren.library.service.source;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.classes.CuestionarioVitalsRequest;
import com.galviren.library.service.classes.ValidacionesCitaRequest;
import com.galviren.library.service.classes.VitalsGuardarMedidasRequest;
import com.galviren.library.service.rest.RestClientBase;
import com.galviren.library.service.rest.RestClientSalesForce;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class SalesForceServiceVitals {

    /**
     * Posts the ids of the user and of the appointment's patient along with the service name,
     * country, city and type. Returns the ValidacionesVitalsResult parsed from data when isOk()
     * holds and data is present.
     */
    public static ResultData<ValidacionesVitalsResult> validacionesVitals(String idPacienteUser, String idPacienteCita, String serviceName, String serviceCountry,
                                                                          String serviceCity, String serviceType) {

        ResultData<ValidacionesVitalsResult> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getValidacionesVitals();
        restClient.methodCallType = RestClientBase.CallType.POST;

        // The remaining constructor arguments are fixed: empty strings, a true flag, a false flag
        // last, and the browser description from DataJsonStructure. Their meaning is set by
        // ValidacionesCitaRequest.
        ValidacionesCitaRequest validacionesCitaRequest = new ValidacionesCitaRequest(
                idPacienteUser,
                idPacienteCita,
                serviceName,
                serviceCountry,
                "",
                serviceCity,
                serviceType,
                true,
                "",
                "",
                DataJsonStructure.browserJsonStructure(),
                "",
                false
        );
        restClient.data = DataJsonStructure.validacionesVitalsJsonStructure(validacionesCitaRequest);
        // In every method here CreateBearer is called before the try, so an exception it throws
        // reaches the caller rather than becoming an error ResultData.
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");

                if (result.isOk() && !lpJSON.isNull("data")) {
                    ValidacionesVitalsResult validacionesVitalsResult = new GsonBuilder().create().fromJson(lpJSON.getString("data"), ValidacionesVitalsResult.class);
                    result.setData(validacionesVitalsResult);
                }

            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceVitals.validatacionesVitals", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }

    /**
     * Gson serializes the request object whole, so its field names become the JSON keys the server
     * receives. The same Gson instance then maps data onto GuardarCuestionarioVitalsResult.
     */
    public static ResultData<GuardarCuestionarioVitalsResult> guardarCuestionarioPreVitals(CuestionarioVitalsRequest cuestionarioVitalsRequest){

        ResultData<GuardarCuestionarioVitalsResult> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getGuardarCuestionarioPreVitals();
        restClient.methodCallType = RestClientBase.CallType.POST;

        Gson gson = new GsonBuilder().create();
        restClient.data = gson.toJson(cuestionarioVitalsRequest);


        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {
            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");

                if (result.isOk() && !lpJSON.isNull("data")) {
                    GuardarCuestionarioVitalsResult cuestionarioVitalsResult = gson.fromJson(lpJSON.getString("data"), GuardarCuestionarioVitalsResult.class);
                    result.setData(cuestionarioVitalsResult);
                }

            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceVitals.guardarCuestionarioPreVitals", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }

    /**
     * data is set to true only when isOk() holds and the reply carries non-null data. Otherwise it
     * is never assigned, so status, not data, is what marks a failed save.
     */
    public static ResultData<Boolean> guardarMedidasVitals(VitalsGuardarMedidasRequest vitalsGuardarMedidasRequest){

        ResultData<Boolean> result = new ResultData<>();
        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.url = Configurations.Address.getGuardarMedidasVitals();
        restClient.methodCallType = RestClientBase.CallType.POST;
        Gson gson = new GsonBuilder().create();
        restClient.data = gson.toJson(vitalsGuardarMedidasRequest);
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());

        restClient.isJSONPush = true;
        try {

            JSONObject lpJSON = new JSONObject(restClient.ExecuteCall());

            if (restClient.isSuccessCall) {
                result.status = lpJSON.getString("status");
                result.message = lpJSON.getString("message");

                if (result.isOk() && !lpJSON.isNull("data")) {
                    result.setData(true);
                }

            }

        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceVitals.guardarMedidasVitals", ex);
            result.status = "error";
            result.message = "Perdida_Conexion";
        }

        return result;
    }

    /**
     * Returns the patient's measures that have Hay_Medidas__c true, newest Fecha__c first. Status
     * is "success" with the list when the query reports done, and "error" with "Disculpe_Error" on
     * any exception. When the call fails or done is false, a brand-new ResultData comes back.
     */
    public static ResultData<List<VitalsHistory>> findVitalsHistory(String patientId) {

        RestClientSalesForce restClient = new RestClientSalesForce();
        restClient.methodCallType = RestClientBase.CallType.GET;
        restClient.addHeader("Authorization", SalesForceService.Session.CreateBearer());
        // A GET carries the query in the URL, so no JSON body is pushed.
        restClient.isJSONPush = false;

        ResultData<List<VitalsHistory>> result = new ResultData<>();

        try {
            // The selected column names match VitalsHistory fields one for one, which is how Gson
            // fills them later; a new column needs a field of the same name.
            String query = "SELECT Id, " +
                    "Altura__c, " +
                    "Carga_de_Trabajo_Cardiaco__c, " +
                    "Diabetico__c, " +
                    "Edad__c, " +
                    "Fecha__c, " +
                    "Frecuencia_Cardiaca__c, " +
                    "Fuma__c, " +
                    "Hipertenso__c, " +
                    "IMC__c, " +
                    "Name, " +
                    "Paciente__c, " +
                    "Peso__c, " +
                    "Presion_Diastolica__c, " +
                    "Presion_Sistolica__c, " +
                    "Respiracion__c, " +
                    "Tipo__c, " +
                    "Tomando_Medicamentos_Presion__c, " +
                    "Variabilidad_de_la_Frecuencia_Cardiaca__c, " +
                    "Calidad_Medida__c, " +
                    "Indice_de_Stress_Mental__c, " +
                    "Edad_de_la_Piel__c " +
                    "FROM Medida_Signos_Vitales__c " +
                    "WHERE Paciente__c = '%1$s' and Hay_Medidas__c=TRUE ORDER BY Fecha__c DESC";
            // Escape the id so it stays inside the quoted SOQL literal
            String safePatientId = patientId == null ? null : patientId.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the backslash added for a
            // quote is not doubled again: a'b becomes a\'b, whereas the reverse order would give
            // a\\'b and end the literal. A null id is formatted as the text null. The whole query
            // is then URL-encoded because it is appended to the query address.
            String encodedQuery = URLEncoder.encode(String.format(query, safePatientId));

            restClient.url = Configurations.Address.getQueries() + encodedQuery;

            JSONObject jsonObject = new JSONObject(restClient.ExecuteCall());
            if (restClient.isSuccessCall) {
                if (jsonObject.getBoolean("done")) {
                    result.status = "success";
                    // TypeToken keeps the List<VitalsHistory> element type, so Gson builds
                    // VitalsHistory objects rather than generic maps.
                    Type groupListType = new TypeToken<List<VitalsHistory>>() {
                    }.getType();

                    // records is read as text and handed to Gson; a value that does not convert to
                    // VitalsHistory fields throws into the catch.
                    List<VitalsHistory> vitalsHistoryList = new GsonBuilder().create().fromJson(jsonObject.getString("records"), groupListType);
                    result.setData(vitalsHistoryList);
                    return result;
                }
            }
        } catch (Exception ex) {
            LogManager.Logger.logError("SalesForceServiceVitals.findVitalsHistory", ex);
            result.status = "error";
            result.message = "Disculpe_Error";
            return result;
        }

        // Reached when isSuccessCall or done is false. The ResultData returned here is new, so its
        // status keeps its constructed value rather than "error".
        return new ResultData<>();
    }

}
