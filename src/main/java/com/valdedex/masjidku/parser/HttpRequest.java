/*
 * Sends one HTTP request on an AsyncTask and hands the parsed JSON reply to a RequestListener on
 * the main thread. The caller builds it with a URL, a mode and a sample object whose runtime class
 * is the Gson target, may add parameters, a header value and a fallback type, then calls execute.
 * Parameters go into a multipart body for Post or into two parallel lists for Get. Each mode has
 * its own AsyncTask inner class that builds an Apache HttpClient, sends the request with an
 * Authentication header and returns the body text. onPostExecute parses that text into baseT's
 * class, then into additionalT's class, then from a rewritten empty-data body, and reports null
 * when these fail.
 */
package com.valdedex.masjidku.parser;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.valdedex.masjidku.database.TinyDB;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * T is only used through getClass() on the sample objects, so the instances passed in act as type
 * tokens and their field values are never read here.
 */
public class HttpRequest<T> {
    /**
     * Each task that reaches onPostExecute calls onFinish once, with either the parsed object or
     * null.
     */
    RequestListener requestListener;
    /**
     * The three tasks are created once in the constructor, and an AsyncTask can be executed only
     * once, so one HttpRequest instance sends at most one request.
     */
    HttpRequest<T>.SendPostRequest sendPostRequest;
    HttpRequest<T>.SendGetRequest sendGetRequest;
    HttpRequest<T>.SendDeleteRequest sendDeleteRequest;
    /**
     * Fallback Gson target, tried only when parsing into baseT's class throws; null means no
     * fallback type.
     */
    private T additionalT;
    private T baseT;
    RequesMode requesMode;
    /**
     * paramGet and valueGet are parallel lists: index i of each forms one name/value pair, so they
     * must only grow together through addParameter.
     */
    List<String> paramGet = new ArrayList();
    List<String> valueGet = new ArrayList();
    String baseurl;
    public Context context;
    TinyDB tinyDB;
    /**
     * Sent as the Authentication request header in every mode; it stays null if setHeader is never
     * called.
     */
    String header;
    /**
     * Request body for Post mode, built in the constructor so addParameter can add parts before
     * execute.
     */
    CustomMultiPartEntity multipartContent;
    ProgressListener progressListener = null;

    public HttpRequest(String url, RequesMode requesMode, RequestListener requestListener, T t) {
        this.requesMode = requesMode;
        this.multipartContent = new CustomMultiPartEntity(progressListener);
        this.requestListener = requestListener;
        this.baseurl = url;
        this.baseT = t;
        sendPostRequest = new SendPostRequest();
        sendGetRequest = new SendGetRequest();
        sendDeleteRequest = new SendDeleteRequest();
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setAdditionalT(T t) {
        this.additionalT = t;
    }

    public void addProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Post adds a UTF-8 text part to the multipart body and Get stores the pair for the query
     * string; in Delete and Put mode the parameter is dropped.
     */
    public void addParameter(String param, String value) {
        if (requesMode.equals(RequesMode.Post)){
            try {
                multipartContent.addPart(param, new StringBody(value, Charset.forName("UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else if (requesMode.equals(RequesMode.Get)){
            paramGet.add(param);
            valueGet.add(value);
        }

    }

    /**
     * When Network reports no connection nothing is sent and the listener is never called. The
     * context and TinyDB are set up here because SendPostRequest.onPostExecute reads and writes
     * TinyDB.
     */
    public void execute(Context context) {
        this.context = context;
        tinyDB = new TinyDB(context);
        if (Network.isConnectingToInternet(context)) {
            if (requesMode.equals(RequesMode.Post)) {
                sendPostRequest.execute();

            } else if (requesMode.equals(RequesMode.Get)) {
                sendGetRequest.execute();

            } else if (requesMode.equals(RequesMode.Delete)) {
                sendDeleteRequest.execute();
            }
        }
    }

    /**
     * cancel(true) may interrupt doInBackground; a cancelled AsyncTask runs onCancelled instead of
     * onPostExecute, so the listener receives no call.
     */
    public void cancelRequest() {
        if (requesMode.equals(RequesMode.Post)){
            sendPostRequest.cancel(true);
        } else if (requesMode.equals(RequesMode.Get)){
            sendGetRequest.cancel(true);
        } else if (requesMode.equals(RequesMode.Delete)){
            sendDeleteRequest.cancel(true);
        }
    }




    /**
     * Sends a DELETE to baseurl with JSON Accept and Content-type headers and no body, then parses
     * the reply the same way as the other tasks.
     */
    private class SendDeleteRequest extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String serverResponse = "";
            HttpClient httpClient;
            // Builds a client that uses HTTP/1.1 and UTF-8, with http on port 80 and https on port
            // 443; if any step throws, a plain DefaultHttpClient is used instead, so a client
            // always exists below.
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams param = new BasicHttpParams();
                HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(param, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager cm = new ThreadSafeClientConnManager(param, registry);

                httpClient = new DefaultHttpClient(cm, param);
            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }

            HttpContext httpContext = new BasicHttpContext();

            HttpDelete httpDelete = new HttpDelete(baseurl);

            httpDelete.setHeader("Accept", "application/json");
            httpDelete.setHeader("Content-type", "application/json");
            httpDelete.setHeader("Authentication", header);



            try {
                // An IOException is only printed, which leaves serverResponse as the empty string
                // for onPostExecute; an HTTP error status still returns its body text.
                HttpResponse response = httpClient.execute(httpDelete, httpContext);
                if (response.getEntity() != null) {
                    serverResponse = EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The connection manager is shut down in finally whether or not execute succeeded,
                // since each task builds its own client.
                httpClient.getConnectionManager().shutdown();
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("s",s);
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            try {
                // First attempt: parse into baseT's runtime class. A JSON syntax error or type
                // mismatch throws and moves on to the fallbacks below.
                requestListener.onFinish(gson.fromJson(s, baseT.getClass()));
            } catch (Exception e) {
                try {

                    // With a fallback type set, that type is tried and the empty-data rewrite is
                    // skipped; without one, the rewrite is tried.
                    if (additionalT != null) {
                        Log.d("message e",""+e.getMessage());
                        requestListener.onFinish(gson.fromJson(s, additionalT.getClass()));
                    } else {

                        // an empty "data" array is replaced by an object so it fits the expected model
                        if (s.contains("\"data\":[]")) {
                            // For example, {"status":1,"data":[]} becomes
                            // {"status":1,"data":{"message":""}} before it is parsed again into
                            // baseT's class.
                            String data = s.replaceAll("\"data\":\\[\\]", "\"data\":{\"message\":\"\"}");
                            Log.d("data",data);
                            Log.d("header ini", header != null ? "set" : "null");
                            requestListener.onFinish(gson.fromJson(data, baseT.getClass()));
                        } else {
                            Log.d("message","bukan");
                            requestListener.onFinish(null);
                        }
                    }

                } catch (Exception e1) {
                    // Any failure in the fallback parse ends with onFinish(null), so the listener
                    // still gets exactly one call.
                    Log.d("message e2",""+e1.getMessage());
                    requestListener.onFinish(null);
                }
            }
        }
    }

    /**
     * Sends a GET to baseurl plus the query string built from paramGet and valueGet.
     */
    private class SendGetRequest extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String serverResponse = "";
            HttpClient httpClient;
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams param = new BasicHttpParams();
                HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(param, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager cm = new ThreadSafeClientConnManager(param, registry);

                httpClient = new DefaultHttpClient(cm, param);
            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }

            HttpContext httpContext = new BasicHttpContext();

            // append the GET parameters as a query string
            for (int i=0; i<paramGet.size(); i++){
                if (i==0){
                    // The query string is appended to the baseurl field itself, and values are
                    // URL-encoded. The first pair always gets "?", so a=1 then b=2 gives
                    // url?a=1&b=2.
                    baseurl = baseurl+"?"+paramGet.get(i)+"="+Uri.encode(valueGet.get(i));
                }else {
                    baseurl = baseurl+"&"+paramGet.get(i)+"="+Uri.encode(valueGet.get(i));
                }
            }

            HttpGet httpGet = new HttpGet(baseurl);
            // The Authentication header is added even when header is null.
            httpGet.addHeader("Authentication", header);
            Log.d("header", header != null ? "set" : "null");

            try {
                HttpResponse response = httpClient.execute(httpGet, httpContext);
                if (response.getEntity() != null) {
                    serverResponse = EntityUtils.toString(response.getEntity());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.d("s",s);
            Log.d("header", header != null ? "set" : "null");
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            try {
                requestListener.onFinish(gson.fromJson(s, baseT.getClass()));
            } catch (Exception e) {
                try {

                    if (additionalT != null) {
                        Log.d("message e",""+e.getMessage());
                        requestListener.onFinish(gson.fromJson(s, additionalT.getClass()));
                    } else {

                        if (s.contains("\"data\":[]")) {
                            // Unlike the Delete and Post tasks, GET turns an empty data array into
                            // null, so {"data":[]} becomes {"data":null} and the model's data
                            // field stays unset.
                            String data = s.replaceAll("\"data\":\\[\\]", "\"data\":null");
                            Log.d("data",data);
                            Log.d("header ini", header != null ? "set" : "null");
                            requestListener.onFinish(gson.fromJson(data, baseT.getClass()));
                        } else {
                            Log.d("message disini","bukan"+e.getMessage());
                            requestListener.onFinish(null);
                        }
                    }

                } catch (Exception e1) {
                    Log.d("message e2",""+e1.getMessage());
                    requestListener.onFinish(null);
                }
            }
        }
    }

    /**
     * Sends the multipart body as a POST and may store an Authentication value returned by the
     * server.
     */
    private class SendPostRequest extends AsyncTask<Void, Void, String> {
        /**
         * Filled in doInBackground and read in onPostExecute; AsyncTask makes the background write
         * visible on the main thread.
         */
        String tempHeader = null;

        @Override
        protected String doInBackground(Void... params) {
            String serverResponse = "";
            HttpClient httpClient;
            try {
                SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

                HttpParams param = new BasicHttpParams();
                HttpProtocolParams.setVersion(param, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(param, "UTF-8");

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager cm = new ThreadSafeClientConnManager(param, registry);

                httpClient = new DefaultHttpClient(cm, param);
            } catch (Exception e) {
                httpClient = new DefaultHttpClient();
            }

            HttpContext httpContext = new BasicHttpContext();
            // The multipart entity filled by addParameter becomes the body, so every parameter has
            // to be added before execute.
            HttpPost httpPost = new HttpPost(baseurl);
            httpPost.setEntity(multipartContent);
            httpPost.addHeader("Authentication", header);


            try {
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                if (response.getEntity() != null) {
                    serverResponse = EntityUtils.toString(response.getEntity());
                }
                // Only the first Authentication header in the response is kept; with none,
                // tempHeader stays null and nothing is stored.
                if (response.getFirstHeader("Authentication") != null) {
                    tempHeader = response.getFirstHeader("Authentication").getValue();
                    Log.d("input header", tempHeader != null ? "received" : "null");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return serverResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("get header", tempHeader != null ? "received" : "null");
            } catch (Exception e) {
                Log.d("error",e.getMessage());
            }

            Log.d("s", s);
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            // keep the returned header as session token while not logged in
            if (!tinyDB.getBoolean("login") && tempHeader != null) {
                // The same value goes under both keys, and this happens before parsing, so it is
                // stored even when the body can't be parsed.
                tinyDB.putString("header", tempHeader);
                tinyDB.putString("token",tempHeader);
                Log.d("header","simpan header");
            }

            try {
                // The parse order is the same as in the Delete task: baseT, then additionalT, then
                // the empty-data rewrite, then null.
                requestListener.onFinish(gson.fromJson(s, baseT.getClass()));
            } catch (Exception e) {
                try {

                    if (additionalT != null) {
                        Log.d("message e",""+e.getMessage());
                        requestListener.onFinish(gson.fromJson(s, additionalT.getClass()));
                    } else {

                        if (s.contains("\"data\":[]")) {
                            String data = s.replaceAll("\"data\":\\[\\]", "\"data\":{\"message\":\"\"}");
                            Log.d("data",data);
                            requestListener.onFinish(gson.fromJson(data, baseT.getClass()));
                        } else {
                            Log.d("message","bukan"+e.getMessage());
                            requestListener.onFinish(null);
                        }
                    }

                } catch (Exception e1) {
                    Log.d("message e2",""+e1.getMessage());
                    requestListener.onFinish(null);
                }
            }
        }
    }
}
