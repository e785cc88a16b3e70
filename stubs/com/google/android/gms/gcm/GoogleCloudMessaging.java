/*
 * Stand-in for Google Cloud Messaging (push); the push service is not rebuilt here. Registering
 * hands out a registration id made from the package name and a random part, kept until
 * unregister; the type of an incoming message is read from its "message_type" extra, a plain
 * message having none.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    private final String packageName;
    private String registrationId;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        if (registrationId == null) registrationId = packageName + ":" + UUID.randomUUID();
        Log.d("GCM", "registered for " + Arrays.toString(senderIds) + ": " + registrationId);
        return registrationId;
    }

    public synchronized void unregister() throws IOException {
        registrationId = null;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? MESSAGE_TYPE_MESSAGE : type;
    }
}
