/*
 * HTTPS variant of the REST client that renews the session and retries once. ExecuteCall adds the
 * JSON accept headers and sends through callByMethodType. On a 401 status it logs in again,
 * replaces the Authorization header with a fresh bearer and sends the same request once more.
 * sendGet and sendPost mirror the base versions but open an HttpsURLConnection with a new
 * TLSSocketFactory each time. Unlike the base version, this ExecuteCall neither clears
 * isSuccessCall first nor adds Basic credentials.
 */
package com.galviren.library.service.rest;

import android.util.Log;

import com.galviren.library.business.VCHISuite;
import com.galviren.library.log.LogManager;
import com.galviren.library.service.source.SalesForceService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class RestClientSalesForce extends RestClientBase {

    @Override
    public String ExecuteCall(){
        String res = "";
        try {

            System.out.println("\n***** REQUEST URL *****: " + url);
            System.out.println("\n***** REQUEST DATA *****: " + data);

            addHeader("accept", "application/json");
            addHeader("accept-charset", "UTF-8");
            res = callByMethodType();

            // The 401 branch works because sendGet and sendPost store responseCode before
            // getInputStream throws on an error status. callByMethodType swallows that exception,
            // so res is empty and responseCode is 401 here.
            if (responseCode == HttpURLConnection.HTTP_OK)
                isSuccessCall = true;
            else if(responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // Session expired: log in again and retry once
                VCHISuite.AutenticationSuite.createSessionLogin();
                // Uses the same header key, so the expired token is overwritten rather than sent
                // alongside the new one.
                addHeader("Authorization", SalesForceService.Session.CreateBearer());
                res = callByMethodType();
                // There is only one retry: a second 401 leaves res empty, and this method does not
                // set isSuccessCall.
                if (responseCode == HttpURLConnection.HTTP_OK)
                    isSuccessCall = true;
            }

            System.out.println("\n***** RESPONSE CODE *****: " + responseCode);
            System.out.println("\n***** RESPONSE DATA SALES FORCE *****: " + res);
        } catch (Exception err) {
            LogManager.Logger.logError("RestClientSalesForce.ExecuteCall", err);
            res = "{ \"status\" = \"failed\"}";
        }

        return res;
    }

    @Override
    public String sendGet() throws Exception  {

        URL url2 = new URL(url);
        // The cast requires an https url. An http url throws ClassCastException, which
        // callByMethodType catches, leaving an empty result and responseCode -1.
        HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();
        conn.setSSLSocketFactory(new TLSSocketFactory());
        conn.setRequestMethod("GET");

        Set<Map.Entry<String, String>> setHeader = headers.entrySet();
        Iterator<Map.Entry<String, String>> iteratorHeader = setHeader.iterator();
        while(iteratorHeader.hasNext()) {
            Map.Entry<String, String> mentry = iteratorHeader.next();
            conn.setRequestProperty(mentry.getKey(), mentry.getValue());
        }

        try {
            responseCode = conn.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            // Set for any status whose body can be read, such as 201, even though ExecuteCall
            // itself sets it only for 200.
            isSuccessCall = true;
            return response.toString();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    public String sendPost() throws Exception {

        URL url2 = new URL(url);
        HttpsURLConnection conn = (HttpsURLConnection) url2.openConnection();
        conn.setSSLSocketFactory(new TLSSocketFactory());
        conn.setRequestMethod("POST");

        // For form posts, data is replaced by the encoded pairs, so a retry after a 401 re-encodes
        // the same pairs into the same body.
        if (isJSONPush) {
            addHeader("Content-Type", "application/json; charset=UTF-8");
        } else
            data = getPostDataString(valuePairs);

        Set<Map.Entry<String, String>> setHeader = headers.entrySet();
        Iterator<Map.Entry<String, String>> iteratorHeader = setHeader.iterator();
        while(iteratorHeader.hasNext()) {
            Map.Entry<String, String> mentry = iteratorHeader.next();
            conn.setRequestProperty(mentry.getKey(), mentry.getValue());
        }

        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
        writer.write(data);

        writer.close();

        try {
            responseCode = conn.getResponseCode();

            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            in.close();
            isSuccessCall = true;
            return response.toString();
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Dispatches by methodCallType and does not throw for request failures: errors are logged and
     * turned into an empty string.
     */
    private String callByMethodType() throws IOException{
        String res = "";
        // Reset to -1 so that a failure before any status is read is not mistaken for the previous
        // call's code; ExecuteCall then matches neither branch.
        responseCode = -1;
        try {
            switch(methodCallType){
                case GET:
                    res = sendGet();
                    break;
                case POST:
                    res = sendPost();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            Log.e("*** ERROR ***", ex.getMessage());
        }
        return res;
    }
}
