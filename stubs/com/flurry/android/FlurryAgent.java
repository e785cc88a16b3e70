/*
 * Stand-in for the Flurry analytics SDK, which is not rebuilt here. Every call only writes a
 * line to the Android log (when logging is enabled); nothing is sent and nothing the app reads
 * is changed.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private static boolean logEnabled = true;
    private static boolean logEvents = true;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
        log("init " + apiKey);
    }

    public static void onStartSession(Context context, String apiKey) {
        log("session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void onPageView() {
        log("page view");
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null, false);
    }

    public static void logEvent(String eventId, boolean timed) {
        logEvent(eventId, null, timed);
    }

    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        if (logEvents) log("event " + eventId + (parameters == null ? "" : " " + parameters)
                + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventId) {
        if (logEvents) log("end timed event " + eventId);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setLogEvents(boolean enabled) {
        logEvents = enabled;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(String message) {
        if (logEnabled) Log.println(logLevel, TAG, message);
    }
}
