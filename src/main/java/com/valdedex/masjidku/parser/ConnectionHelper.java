/*
 * Sends one HTTP request at a time through a shared AsyncHttpClient and turns the JSON body into
 * an instance of the runtime class of the sample object t with Gson. A successful result is passed
 * to RequestListener.onFinish. Failures call OnFailedListener.onFailed with the status code and
 * usually show a toast picked by that code. The isFinish flag blocks execute while a request is in
 * flight. setHeader, addParams and setFailedListener must be called before execute, because the
 * send methods and failure paths read those fields when they run. POST responses that carry the
 * Authentication header save its value into TinyDB.
 */
package com.valdedex.masjidku.parser;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.valdedex.masjidku.database.TinyDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class ConnectionHelper<T> {

    /**
     * Read only in the constructor, so changing this field later has no effect; setProgressMessage
     * updates the dialog directly.
     */
    String progressMessage = "Please Wait";

    Context context;
    AsyncHttpClient client;

    RequestParams params;
    TinyDB tinyDB;

    String url;

    ProgressDialog progressDialog;

    RequestListener requestListener;
    RequesMode requesMode;

    /**
     * True while no request is pending: execute clears it, and every onSuccess, every onFailure
     * and cancelRequest set it back.
     */
    boolean isFinish = true;

    /**
     * The same name is used to send the token and to read it back from POST responses.
     */
    private String auth = "Authentication";
    private String header;
    private String tempHeader;
    /**
     * Only t.getClass() is used, which gives Gson a concrete target class that the erased type T
     * cannot supply at runtime.
     */
    T t;

    /**
     * Toasted for any status other than 404 or 500, for example when no response arrives at all.
     */
    private String connectionErrorMessage = "Terjadi kesalahan tak terduga! [Kesalahan paling umum: Perangkat tidak terhubung ke Internet atau remote server tidak berjalan]";
    private String requestedResourceErrorMessage = "Permintaan data tidak ditemukan!";
    private String serverErrorMessage = "Terjadi kesalahan pada server!";

    OnFailedListener failedListener;

    /**
     * The dialog cannot be dismissed by the user. The client uses port 80 for HTTP and 443 for
     * HTTPS, with a 15000 ms timeout.
     */
    public ConnectionHelper(Context context, String url, RequesMode requesMode,
                            RequestListener requestListener, T t) {
        isFinish = true;
        this.context = context;
        this.url = url;
        this.requesMode = requesMode;
        this.requestListener = requestListener;
        this.t = t;

        params = new RequestParams();
        tinyDB = new TinyDB(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(progressMessage);

        client = new AsyncHttpClient(80, 443);
        client.setTimeout(15000); // 15 seconds
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setConnectionErrorMessage(String connectionErrorMessage) {
        this.connectionErrorMessage = connectionErrorMessage;
    }

    public void setServerErrorMessage(String serverErrorMessage) {
        this.serverErrorMessage = serverErrorMessage;
    }

    public void setFailedListener(OnFailedListener failedListener){
        this.failedListener = failedListener;
    }

    public void setRequestedResourceErrorMessage(
            String requestedResourceErrorMessage) {
        this.requestedResourceErrorMessage = requestedResourceErrorMessage;
    }

    public void setProgressMessage(String message) {
        progressDialog.setMessage(message);
    }

    /**
     * Replaces the whole RequestParams object instead of merging into it, so any values added
     * earlier are dropped.
     */
    public void addParams(RequestParams params) {
        this.params = params;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * A call made while isFinish is false does nothing: the request is neither queued nor
     * reported.
     */
    public void execute() {
        if (isFinish) {
            isFinish = false;

            if (requesMode.equals(RequesMode.Post)) {
                Log.e("masuk sini","masuk sini");
                sendPostRequest();
            } else if (requesMode.equals(RequesMode.Get)) {
                sendGetRequest();
            } else if (requesMode.equals(RequesMode.Delete)) {
                sendDeleteRequest();
            } else if (requesMode.equals(RequesMode.Put)) {

                sendPutRequest();
            }
        }
    }

    /**
     * Resets the flag before cancelling so execute can run again. Passing true lets requests tied
     * to this context be interrupted.
     */
    public void cancelRequest(){
        isFinish = true;
        client.cancelRequests(context, true);
    }

    /**
     * Builds a fresh default Gson for each response. An exception thrown by onFinish is caught
     * here too, along with parse errors.
     */
    private void parsing(String rawJsonResponse, int statusCode){

        Gson gson;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        try{
            requestListener.onFinish((T) gson.fromJson(rawJsonResponse, t.getClass()));
        }catch (Exception e){

            try {

                // an empty "data" array is replaced by an object so it fits the model
                if (rawJsonResponse.contains("\"data\":" + "[]")){
                    // Only the exact text "data":[] with no space matches. For example
                    // {"ok":1,"data":[]} becomes {"ok":1,"data":{"message":""}}, and replaceAll
                    // rewrites every such occurrence in the body.
                    String data = rawJsonResponse.replaceAll("\"data\":" + "\\[\\]", "\"data\":{\"message\":\"\"}");

                    Log.d("data", data);
                    requestListener.onFinish((T) gson.fromJson(data, t.getClass()));
                }else{
                    Log.d("message", "bukan" + e.getMessage());
                    // Any other parse failure is reported with the HTTP status of the response,
                    // even though that status was a success.
                    failedListener.onFailed(statusCode);
                }

            }catch (Exception e2 ){

                Log.d("message e2", "" + e2.getMessage());
                failedListener.onFailed(statusCode);

            }

        }
    }

    private void sendPostRequest() {

        // Basic auth credentials are built with the header name as the user and the token as the
        // password. The header added here stays on the shared client for later requests.
        if (header != null) {
            client.addHeader(auth, header);
            client.setBasicAuth(auth, header);
        }

        client.post(context, url, params, new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onFailure(int statusCode, Header[] arg1,
                                  Throwable throwable, String rawJsonData, T errorResponse) {
                // The listener is notified before the flag is reset and before the toast is
                // picked: 404 shows the not-found message, 500 the server message, and every other
                // code the connection message.
                failedListener.onFailed(statusCode);
                isFinish = true;
                if (statusCode == 404) {
                    Toast.makeText(context, requestedResourceErrorMessage,
                            Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(context, serverErrorMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, connectionErrorMessage,
                            Toast.LENGTH_LONG).show();

                }
            }


            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, T response) {
                isFinish = true;
                Log.d("response", "" + rawJsonResponse);
                // Logs "***" in place of the token so it never appears in the log.
                Log.d("headerConHelper", (header != null ? "***" : "null") + "\n" + headers[0]);
                parsing(rawJsonResponse, statusCode);
            }

            // Returning null means the typed response argument is null in both callbacks; the raw
            // string is parsed later in parsing instead.
            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return null;
            }

            @Override
            public void sendResponseMessage(HttpResponse response)
                    throws IOException {
                // The token is checked only after the default handling has dispatched the
                // response.
                super.sendResponseMessage(response);
                // keep the auth token the server sends back, unless already logged in
                if (response.getFirstHeader(auth) != null) {
                    tempHeader = response.getFirstHeader(auth).getValue();
                    Log.d("input header", "received");
                    // The token is saved under "header" only while the "login" flag in TinyDB is
                    // false, so an existing login keeps its stored value.
                    if (!tinyDB.getBoolean("login")) {
                        tinyDB.putString("header", tempHeader);
                        Log.d("header", "simpan header");
                    }
                }
            }
        });
    }

    private void sendGetRequest() {

        if (header != null) {
            client.addHeader(auth, header);
            client.setBasicAuth(auth, header);
        }

        client.get(context, url, params, new BaseJsonHttpResponseHandler<T>() {

            // Unlike POST and DELETE, a 404 that has a body goes through parsing, so a JSON error
            // payload can still reach onFinish. Only a 404 without a body is reported as failed.
            @Override
            public void onFailure(int statusCode, Header[] arg1,
                                  Throwable throwable, String errorResponse, T t) {
                isFinish = true;
                Log.d("errorResponse", "" + errorResponse);
                if (statusCode == 404) {

                    if (errorResponse != null){
                        parsing(errorResponse, statusCode);
                    }else {
                        failedListener.onFailed(statusCode);
                        Toast.makeText(context, requestedResourceErrorMessage,
                                Toast.LENGTH_LONG).show();
                    }
                } else if (statusCode == 500) {
                    failedListener.onFailed(statusCode);
                    Toast.makeText(context, serverErrorMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    failedListener.onFailed(statusCode);
                    Toast.makeText(context, connectionErrorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, T response) {
                isFinish = true;
                Log.d("response", "" + rawJsonResponse);
                Log.d("headerConHelper", header != null ? "***" : "null");
                parsing(rawJsonResponse, statusCode);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return null;
            }

        });
    }

    private void sendDeleteRequest() {

        if (header != null) {
            client.addHeader(auth, header);
            client.setBasicAuth(auth, header);
        }

        // The null argument means no extra per-request headers are sent; the client-wide headers
        // and params still apply.
        client.delete(context, url, null, params, new BaseJsonHttpResponseHandler<T>() {

            @Override
            public void onFailure(int statusCode, Header[] arg1,
                                  Throwable throwable, String rawJsonData, T errorResponse) {
                // Same status-to-message mapping as POST, with the listener called first.
                failedListener.onFailed(statusCode);
                isFinish = true;
                if (statusCode == 404) {
                    Toast.makeText(context, requestedResourceErrorMessage,
                            Toast.LENGTH_LONG).show();
                } else if (statusCode == 500) {
                    Toast.makeText(context, serverErrorMessage,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, connectionErrorMessage,
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String rawJsonResponse, T response) {
                // DELETE does not read any response header, so no token is stored from this path.
                isFinish = true;
                Log.d("response", "" + rawJsonResponse);
                Log.d("headerConHelper", header != null ? "***" : "null");
                parsing(rawJsonResponse, statusCode);
            }

            @Override
            protected T parseResponse(String rawJsonData, boolean isFailure)
                    throws Throwable {
                return null;
            }
        });
    }

    private void sendPutRequest() {
    }
}
