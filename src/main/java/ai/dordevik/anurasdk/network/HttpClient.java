/*
 * Sends HTTP requests with Bearer authorization and JSON bodies, and reports results to a listener
 * keyed by an int token. GET, POST, PATCH and DELETE each run on an AsyncTask; POST can also run
 * on the caller's thread through synPost. The POST and GET worker bodies are shared static
 * methods, while DELETE and PATCH do their work inside their task classes. On status 200 the body
 * text goes to Listener.onResult from onPostExecute on the main thread. Any other status or an I/O
 * failure calls Listener.onError from the worker thread and produces no onResult.
 */
package ai.dordevik.anurasdk.network;

import ai.dordevik.anurasdk.utils.AnuLogUtil;
import ai.dordevik.anurasdk.utils.Helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "anu_HttpClient";

    /**
     * Static, so every caller of getInstance shares one default listener. The overloads without a
     * listener argument read it when they are called, so a later setListener does not redirect
     * tasks already started.
     */
    private static Listener mListener;

    private static HttpClient instance = null;

    private HttpClient() {
    }

    /**
     * Get instance of the singleton.
     *
     * @return singleton instance
     */
    public static HttpClient getInstance() {

        // Created lazily on the first call; later calls return the same object.
        if (instance == null) {
            instance = new HttpClient();
        }

        return instance;
    }

    /**
     * Set the async task listener.
     *
     * @param listener listener
     */
    public void setListener(Listener listener) {
        // Replaces the shared default listener for every later call to the overloads that do not
        // take a listener.
        mListener = listener;
    }

    /**
     * Convenience overloads from here to synPost pass the current mListener to the full-signature
     * methods below.
     */
    public void delete(int token, String url, String authorization) {
        delete(token, url, authorization, mListener);
    }

    /**
     * Passes a null Context; the context is only used when saving the organization logo in
     * getDoInBackground.
     */
    public void get(int token, String url, String authorization) {
        get(null, token, url, authorization, mListener);
    }

    public void get(Context ctx, int token, String url, String authorization) {
        get(ctx, token, url, authorization, mListener);
    }

    public void patch(int token, String url, Map<String, String> params, String authorization) {
        patch(token, url, params, authorization, mListener);
    }

    public void post(int token, String url, Map<String, String> params, String authorization) {
        post(token, url, params, authorization, mListener);
    }

    /**
     * Runs on the calling thread and passes a null listener, so failures only show as a null
     * return value. It must not be called on the Android main thread, because the network call
     * blocks.
     */
    public String synPost(int token, String url, Map<String, String> params, String authorization) {
        return postDoInBackground(token, url, params, authorization, null);
    }

    /**
     * Sends a POST and returns the response body only for status 200, otherwise null. Errors are
     * reported through listener.onError when the listener is non-null, with 500 for a malformed
     * URL and 505 for other I/O failures.
     */
    private static String postDoInBackground(int token, String requestUrl, Map<String, String> params, String mAuthorization, Listener listener) {
        URL url;
        HttpURLConnection urlConnection = null;
        String response = null;
        try {

            AnuLogUtil.d(TAG, "    Performing POST: " + requestUrl);
            url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Connecting may take up to 10 s and each read up to 20 s before a
            // SocketTimeoutException lands in the IOException branch.
            urlConnection.setConnectTimeout(10000); // set the timeout 10 seconds
            urlConnection.setReadTimeout(20000); // set the timeout 20 seconds
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // A chunk length of 0 uses the default chunk size, so the body is streamed without a
            // Content-Length header.
            urlConnection.setChunkedStreamingMode(0);

            // A null or empty token sends no Authorization header at all, rather than a bare
            // "Bearer ".
            if (mAuthorization != null && !mAuthorization.isEmpty()) {
                AnuLogUtil.d(TAG, "    with authorization");
                urlConnection.setRequestProperty("Authorization", "Bearer " + mAuthorization);
            }

            // With null params no body is written, even though output is enabled. A map such as
            // {a=1} is serialised by Gson to {"a":"1"}.
            if (params != null) {
                String parameters = new Gson().toJson(params, HashMap.class);
                AnuLogUtil.d(TAG, "    with param: " + parameters);
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // The body is written as UTF-8 bytes.
                wr.write(parameters.getBytes("UTF-8"));
                // The stream is flushed and closed before getResponseCode, so the whole body is
                // sent before the response is awaited.
                wr.flush();
                wr.close();
            }

            // For error handling
            BufferedInputStream responseStream;
            int responseCode;

            AnuLogUtil.d(TAG, "    Before urlConnection.getResponseCode()");

            // Only 200 counts as success. Any other code, including other 2xx codes such as 201 or
            // 204, takes the error branch.
            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                AnuLogUtil.d(TAG, "    After urlConnection.getResponseCode(): " + responseCode);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                response = readStream(in);
            } else {
                String errorMessage = null;
                // For non-success codes, the server's body is read from the error stream, not the
                // input stream.
                responseStream = new BufferedInputStream(urlConnection.getErrorStream());

                try {
                    String string = readStream(responseStream);
                    JSONObject jsonResponse = new JSONObject(string);
                    // The server's error identifier is taken from the JSON field "Code". If the
                    // body is not JSON or lacks that field, errorMessage stays null and onError
                    // still fires.
                    errorMessage = jsonResponse.getString("Code");
                } catch (JSONException e) {
                    AnuLogUtil.e(e);
                }

                if (listener != null) {
                    // This runs on the worker thread when called from PostTask, unlike onResult,
                    // which runs on the main thread.
                    listener.onError(token, errorMessage, responseCode);
                }
                AnuLogUtil.d(TAG, "    Response code: " + responseCode + " Error: " + errorMessage);
            }
        } catch (MalformedURLException e) {
            AnuLogUtil.e(e);
            AnuLogUtil.d(TAG, "Malformed URL Exception: " + e);
            if (listener != null) {
                listener.onError(token, "IO_EXCEPTION", 500);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                AnuLogUtil.e(TAG, "IO Exception: " + e + "token " + token);
                listener.onError(token, "IO_EXCEPTION", 505);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Null unless the status was 200; the task's onPostExecute relies on this to skip
        // onResult.
        return response;
    }

    /**
     * Method to read a stream and return the string.
     *
     * @param is input stream
     * @return string read out of the input stream
     */
    private static String readStream(InputStream is) {
        // Uses the platform default charset and reads line by line until end of stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                // Every line, including the last, gets a trailing newline: "a\nb" becomes
                // "a\nb\n", and an empty stream gives "". If an IOException occurs partway, the
                // text read so far is returned.
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            AnuLogUtil.e(e);
        }
        return sb.toString();
    }

    public void patch(int token, String url, Map<String, String> params, String authorization, Listener listener) {
        // The listener is captured in the task at this point. execute runs the request off the
        // main thread.
        new PatchTask(token, params, authorization, listener).execute(url);
    }

    public void post(int token, String url, Map<String, String> params, String authorization, Listener listener) {
        new PostTask(token, params, authorization, listener).execute(url);
    }

    public void get(Context ctx, int token, String url, String authorization, Listener listener) {
        new GetTask(ctx, token, authorization, listener).execute(url);
    }

    public void delete(int token, String url, String authorization, Listener listener) {
        new DeleteTask(token, authorization, listener).execute(url);
    }


    /**
     * Callback contract keyed by the caller's token. onResult gets the 200 response body, and
     * onError gets the server "Code" value or a fixed message together with the HTTP status or a
     * local code (500, 501 or 505).
     */
    public interface Listener {
        void onResult(int token, String result);

        void onError(int token, String response, int errorCode);
    }

    /**
     * Holds the request parameters for one GET. Each AsyncTask instance can be executed only once,
     * so every call creates a new one.
     */
    private static class GetTask extends AsyncTask<String, Integer, String> {
        private String authorization;
        private int mToken;
        private Listener listener;

        private Context ctx;

        GetTask(int token, String authorization, Listener listener) {
            this(null, token, authorization, listener);
        }

        GetTask(Context ctx, int token, String authorization, Listener listener) {
            this.ctx = ctx;
            this.mToken = token;
            this.authorization = authorization;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... requestUrl) {
            // The task expects exactly one URL. Any other count yields null, so no callback fires
            // at all.
            if (requestUrl.length != 1) {
                return null;
            }
            return getDoInBackground(ctx, mToken, requestUrl[0], authorization, listener);
        }

        @Override
        protected void onPostExecute(String result) {
            // A null result means the error path already reported through onError. This guard
            // prevents a second, success callback.
            if (listener != null && result != null) {
                listener.onResult(mToken, result);
            }
        }
    }

    /**
     * Wraps postDoInBackground so that the blocking call runs on the worker thread and the result
     * is delivered on the main thread.
     */
    private static class PostTask extends AsyncTask<String, Integer, String> {
        private int mToken;
        private Map<String, String> params;
        private String authorization;
        private Listener listener;

        PostTask(int token, Map<String, String> params, String authorization, Listener listener) {
            this.authorization = authorization;
            this.mToken = token;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... requestUrl) {
            if (requestUrl.length != 1) {
                return null;
            }
            return postDoInBackground(mToken, requestUrl[0], params, authorization, listener);
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null && result != null) {
                listener.onResult(mToken, result);
            }
        }
    }

    /**
     * No request method is set, so HttpURLConnection uses its default, GET. Failures map to 500
     * for a malformed URL, 505 for FileNotFoundException and 501 for other I/O errors.
     */
    private static String getDoInBackground(Context ctx, int token, String url, String mAuthorization, Listener listener) {
        HttpURLConnection urlConnection = null;
        String response = null;
        try {
            AnuLogUtil.d(TAG, "    Performing GET: " + url);

            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(20000); // set the timeout 20 seconds
            urlConnection.setReadTimeout(20000); // set the timeout 20 seconds


            if (mAuthorization != null && !mAuthorization.isEmpty()) {
                AnuLogUtil.d(TAG, "    with authorization");
                urlConnection.setRequestProperty("Authorization", "Bearer " + mAuthorization);
            }

            // For error handling
            BufferedInputStream errorResponseStream;
            InputStream in;
            int code;
            String message;

            // Calling getResponseCode sends the request. The status message is read only for the
            // success log line.
            code = urlConnection.getResponseCode();
            message = urlConnection.getResponseMessage();

            if (code == HttpURLConnection.HTTP_OK) {
                AnuLogUtil.d(TAG, "    After urlConnection.getResponseCode(): " + message + code);

                in = new BufferedInputStream(urlConnection.getInputStream());
                response = readStream(in);
                // Image requests: the base64 payload after the marker is saved to a file
                if (token == RestClient.ACTION_GET_ORGANIZATION_LOGO) {
                    if (response.contains("base64,")) {
                        // The 7 added skips the marker itself: for "data:image/png;base64,AAAA",
                        // indexOf finds the marker and the substring is "AAAA". The file name
                        // becomes "image_" plus the token number plus ".png".
                        String resultDecodeStr = response.substring(response.indexOf("base64,") + 7);
                        response = Helpers.saveImageStream(ctx, "image_" + token + ".png", resultDecodeStr);
                    } else {
                        // An empty string is non-null, so onPostExecute still calls onResult, with
                        // "".
                        response = "";
                    }
                }
            } else {

                String errorMessage = null;
                errorResponseStream = new BufferedInputStream(urlConnection.getErrorStream());
                try {
                    String errorString = readStream(errorResponseStream);
                    JSONObject jsonErrorResponse = new JSONObject(errorString);
                    // If parsing fails, the log line is skipped and onError gets a null message.
                    errorMessage = jsonErrorResponse.getString("Code");
                    AnuLogUtil.d(TAG, "    Response code: " + code + " Error: " + errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onError(token, errorMessage, code);
                }
            }

        } catch (MalformedURLException e) {
            AnuLogUtil.e(e);
            if (listener != null) {
                listener.onError(token, "IO_EXCEPTION", 500);
            }
        } catch (FileNotFoundException e) {
            AnuLogUtil.e(e);
            if (listener != null) {
                listener.onError(token, "IO_EXCEPTION", 505);
            }
        } catch (IOException e) {
            AnuLogUtil.e(e);
            if (listener != null) {
                listener.onError(token, "IO_EXCEPTION", 501);
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Performs DELETE entirely inside the task. It reports failures with the HTTP status line or
     * the exception message instead of a server "Code" field.
     */
    private static class DeleteTask extends AsyncTask<String, Integer, String> {
        private String authorization;
        private int mToken;
        private Listener listener;

        DeleteTask(int token, String authorization, Listener listener) {
            this.mToken = token;
            this.authorization = authorization;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... requestUrl) {
            if (requestUrl.length != 1) {
                return null;
            }
            String result = null;
            HttpURLConnection urlConnection = null;
            try {
                AnuLogUtil.d(TAG, "Performing DELETE: " + requestUrl[0]);
                urlConnection = (HttpURLConnection) new URL(requestUrl[0]).openConnection();
                // Only a read timeout is set; connecting uses the connection's default timeout.
                urlConnection.setReadTimeout(30000); // set the timeout 30 seconds
                urlConnection.setRequestMethod("DELETE");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                if (authorization != null && !authorization.isEmpty()) {
                    urlConnection.setRequestProperty("Authorization", "Bearer " + authorization);
                }

                // Building this log text already sends the request. The next getResponseCode
                // returns the same stored code without sending it again.
                AnuLogUtil.d(TAG, "Before urlConnection.getResponseCode()" + urlConnection.getResponseCode());

                int responseCode = urlConnection.getResponseCode();
                AnuLogUtil.d(TAG, "After urlConnection.getResponseCode(): " + responseCode);
                // Only get the result back when the code is HTTP_OK
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    result = readStream(in);
                    in.close();
                } else {
                    if (listener != null) {
                        // The message combines code and reason, for example "404 Not Found", and
                        // is passed along with the numeric code.
                        listener.onError(mToken, responseCode + " " + urlConnection.getResponseMessage(), responseCode);
                    }
                }
            } catch (IOException e) {
                AnuLogUtil.e(e);
                if (listener != null) {
                    // Every I/O failure here, including a malformed URL, reports 500 with the
                    // exception text.
                    listener.onError(mToken, "IO Exception: " + e.getMessage(), 500);
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (listener != null && result != null) {
                listener.onResult(mToken, result);
            }
        }
    }

    /**
     * Performs PATCH inside the task, with a JSON body built like the POST one. Error reporting
     * mirrors postDoInBackground.
     */
    private static class PatchTask extends AsyncTask<String, Integer, String> {
        private int mToken;
        private Map<String, String> params;
        private String authorization;
        private Listener listener;


        PatchTask(int token, Map<String, String> params, String authorization, Listener listener) {
            this.authorization = authorization;
            this.mToken = token;
            this.params = params;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... requestUrl) {
            if (requestUrl.length != 1) {
                return null;
            }
            HttpURLConnection urlConnection = null;
            String response = null;
            try {
                AnuLogUtil.d(TAG, "    Performing PATCH: " + requestUrl[0]);
                urlConnection = (HttpURLConnection) new URL(requestUrl[0]).openConnection();
                // Only a connect timeout is set; reads use the connection's default timeout.
                urlConnection.setConnectTimeout(10000); // set the timeout 10 seconds
                urlConnection.setRequestMethod("PATCH");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setChunkedStreamingMode(0);

                if (authorization != null && !authorization.isEmpty()) {
                    AnuLogUtil.d(TAG, "    with authorization");
                    urlConnection.setRequestProperty("Authorization", "Bearer " + authorization);
                }
                if (params != null) {
                    String parameters = new Gson().toJson(params, HashMap.class);
                    AnuLogUtil.d(TAG, "    with params: " + parameters);
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());

                    BufferedWriter writer = null;
                    // The UTF-8 writer is created only on KITKAT and above. Below that level,
                    // writer stays null and nothing is written to the body.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        writer = new BufferedWriter(new OutputStreamWriter(wr, StandardCharsets.UTF_8));
                    }

                    if (writer != null) {
                        writer.write(parameters);
                        writer.flush();
                        writer.close();
                    }
                }
                AnuLogUtil.d(TAG, "    Before urlConnection.getResponseCode()");
                int responseCode = urlConnection.getResponseCode();

                // For error handling
                BufferedInputStream errorResponseStream;
                InputStream in;

                // As with POST, only 200 yields a body; every other status goes through onError
                // from the worker thread.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    in = new BufferedInputStream(urlConnection.getInputStream());
                    response = readStream(in);
                    AnuLogUtil.d(TAG, "    After urlConnection.getResponseCode(): " + responseCode);
                } else {
                    String errorMessage = null;
                    errorResponseStream = new BufferedInputStream(urlConnection.getErrorStream());
                    try {
                        String errorString = readStream(errorResponseStream);
                        JSONObject jsonErrorResponse = new JSONObject(errorString);
                        errorMessage = jsonErrorResponse.getString("Code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (listener != null) {
                        listener.onError(mToken, errorMessage, responseCode);
                    }
                    AnuLogUtil.d(TAG, "    Response code: " + responseCode + " Error: " + errorMessage);
                }
            } catch (MalformedURLException e) {
                AnuLogUtil.e(e);
                if (listener != null) {
                    listener.onError(mToken, "IO_EXCEPTION", 500);
                }
            } catch (IOException e) {
                AnuLogUtil.e(e);
                if (listener != null) {
                    listener.onError(mToken, "IO_EXCEPTION", 505);
                }
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Null on every error path, so onPostExecute delivers only successful bodies.
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread after doInBackground; a null result means onError, if any,
            // was already called.
            if (listener != null && result != null) {
                listener.onResult(mToken, result);
            }
        }
    }
}
