/*
 * Minimal HTTP client driven by public fields. A caller sets url, methodCallType, headers and
 * either data or valuePairs, then calls ExecuteCall. ExecuteCall adds optional Basic credentials
 * and JSON accept headers, sends through sendGet or sendPost, and stores the status in
 * responseCode and the outcome in isSuccessCall. It returns the body text or a fixed failure
 * string. The headers map lives on the instance, so headers added during one call are still sent
 * on the next.
 */
package com.galviren.library.service.rest;

import android.util.Base64;

import com.galviren.library.log.LogManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RestClientBase {
    public String url = "";
    public String userName = "";
    public String password = "";
    public CallType methodCallType = CallType.GET;
    /**
     * Request body. JSON posts send it as given, but for form posts sendPost overwrites it with
     * the encoded valuePairs.
     */
    public String data = "";
    /**
     * ExecuteCall resets this to false before each request, and it becomes true only after a
     * response body has been read in full.
     */
    public Boolean isSuccessCall = false;
    public Boolean isJSONPush = false;
    public Boolean isBasicAuth = false;
    public int responseCode = 0;
    public Map<String, String> valuePairs = new HashMap<String, String>();
    public Map<String, String> headers = new HashMap<String, String>();


    public enum CallType {
        POST,GET,DELETE,PUT,HEAD
    }

    public RestClientBase(){
        isSuccessCall = false;
        isJSONPush = false;
    }

    public String ExecuteCall(){
        String res = "";
        isSuccessCall = false;
        try {
            // isBasicAuth is a Boolean, so this comparison unboxes it. A null value throws inside
            // the try and ends as the failure string.
            if (isBasicAuth == true){
                String credentials = userName + ":" + password;
                String basicAuth = "Basic " + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                addHeader("Authorization", basicAuth);
            }

            System.out.println("\n***** REQUEST URL *****: " + url);
            // Printed before sendPost runs, so for a form post this shows the previous data value,
            // not the encoded pairs about to be sent.
            System.out.println("\n***** REQUEST DATA *****: " + data);

            addHeader("accept", "application/json");
            addHeader("accept-charset", "UTF-8");

            switch (methodCallType){
                case GET:{
                    res = sendGet();
                    break;
                }
                case POST:{
                    res = sendPost();
                    break;
                }
                // DELETE, PUT and HEAD fall here: nothing is sent, the result is an empty string
                // and isSuccessCall stays false.
                default:
                    break;
            }

            System.out.println("\n***** RESPONSE CODE *****: " + responseCode);
            System.out.println("\n***** RESPONSE DATA *****: " + res);
        } catch (Exception err) {
            // Catches any failure, including the IOException that getInputStream raises on a 4xx
            // or 5xx status. responseCode still holds the status if one was read.
            LogManager.Logger.logError("RestClientBase.ExecuteCall", err);
            res = "{ \"status\" = \"failed\"}";
        }

        return res;
    }

    public void addValuePair(String key, String data){
        valuePairs.put(key, data);
    }

    public void addHeader(String key, String data){
        headers.put(key, data);
    }

    public String sendGet() throws Exception  {

        URL obj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
        conn.setRequestMethod("GET");

        Set<Map.Entry<String, String>> set = headers.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> mentry = iterator.next();
            conn.setRequestProperty(mentry.getKey(), mentry.getValue());
        }

        try {
            responseCode = conn.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line terminators, so a body with the lines a and b comes back as ab.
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

    public String sendPost() throws Exception {

        URL obj = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
        conn.setRequestMethod("POST");

        if (isJSONPush == true) {
            addHeader("Content-Type", "application/json; charset=UTF-8");
        } else {
            data = getPostDataString(valuePairs);
        }

        Set<Map.Entry<String, String>> set = headers.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, String> mentry = iterator.next();
            conn.setRequestProperty(mentry.getKey(), mentry.getValue());
        }

        // Must precede getOutputStream, which otherwise throws ProtocolException.
        conn.setDoOutput(true);
        OutputStream os = conn.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os));
        writer.write(data);

        // Closing flushes the buffered writer; without it, part of the body may never be sent.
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
     * Joins URL-encoded key=value pairs with '&'. For example, key "a b" with value "x&y" gives
     * a+b=x%26y. Order follows HashMap iteration, an empty map gives an empty string, and a null
     * key or value makes URLEncoder throw NullPointerException.
     */
    public String getPostDataString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }
}
