package com.valdedex.masjidku.pushnotification;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdedex.masjidku.database.TinyDB;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps the push server told which user is signed in on this device. The device's GCM
 * registration id is kept in TinyDB under ApplicationConstants.REG_ID. All network work runs off
 * the main thread.
 */
public class PushHandler {

    private static final String TAG = "PushHandler";

    private final Context context;
    private final TinyDB tinyDB;

    public PushHandler(Context context) {
        this.context = context.getApplicationContext();
        this.tinyDB = new TinyDB(this.context);
    }

    /** Registers with GCM when no id is stored yet, then signs email in on the push server. */
    public void login(final String email) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String regId = tinyDB.getString(ApplicationConstants.REG_ID);
                    if (regId.equals("0")) {
                        regId = GoogleCloudMessaging.getInstance(context)
                                .register(ApplicationConstants.GOOGLE_PROJ_ID);
                        tinyDB.putString(ApplicationConstants.REG_ID, regId);
                    }
                    post(ApplicationConstants.APP_SERVER_URL_LOGIN, regId, email);
                } catch (IOException e) {
                    Log.e(TAG, "login: " + e.getMessage());
                }
            }
        }).start();
    }

    /** Signs the stored user out on the push server and drops this device's GCM id. */
    public void logout() {
        final String regId = tinyDB.getString(ApplicationConstants.REG_ID);
        final String email = tinyDB.getString(ApplicationConstants.EMAIL_USER);
        if (regId.equals("0")) return;
        tinyDB.remove(ApplicationConstants.REG_ID);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    post(ApplicationConstants.APP_SERVER_URL_LOGOUT, regId, email);
                    GoogleCloudMessaging.getInstance(context).unregister();
                } catch (IOException e) {
                    Log.e(TAG, "logout: " + e.getMessage());
                }
            }
        }).start();
    }

    private void post(String url, String regId, String email) throws IOException {
        byte[] body = (ApplicationConstants.REG_ID + "=" + URLEncoder.encode(regId, "UTF-8") + "&"
                + ApplicationConstants.EMAIL_USER + "=" + URLEncoder.encode(email, "UTF-8"))
                .getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                while (in.read() != -1) {
                    // drain the answer so the connection can be reused
                }
                in.close();
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("push server answered " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
