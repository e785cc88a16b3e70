/*
 * Stand-in for the Facebook SDK's Graph request; the Graph service is not rebuilt here. The
 * "me" request answers, on the main thread after executeAsync returns, with the fields asked
 * for ("fields" parameter, default "id,name") that the local account has. That account's name
 * and e-mail come from the system properties standin.account.name and standin.account.email;
 * an empty e-mail leaves the field out.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = execute();
        if (FacebookSdk.isLoggingBehaviorEnabled(LoggingBehavior.REQUESTS)) {
            Log.d("GraphRequest", "me " + parameters.getString("fields", "id,name") + " -> "
                    + response.getJSONObject());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookRequestError("An active access token must be used"));
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                String value = fieldValue(field.trim());
                if (value != null && !value.isEmpty()) me.put(field.trim(), value);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }

    private String fieldValue(String field) {
        switch (field) {
            case "id":
                return accessToken.getUserId();
            case "name":
                return System.getProperty("standin.account.name", "Test User");
            case "email":
                return System.getProperty("standin.account.email", "test.user@example.com");
            default:
                return null;
        }
    }
}
