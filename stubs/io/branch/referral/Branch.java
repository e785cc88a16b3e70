/*
 * Stand-in for the Branch deep-link SDK, which is not rebuilt here. No service is asked: a
 * session answers with the query parameters of the link that opened the activity (so
 * ...?id=5 gives {"id":"5"}), or with an empty object when there is no link.
 */
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    private static final String TAG = "Branch";

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    private static Branch instance;

    private boolean sessionOpen;

    private Branch() {
    }

    public static synchronized Branch getInstance() {
        if (instance == null) instance = new Branch();
        return instance;
    }

    public static Branch getInstance(Context context) {
        return getInstance();
    }

    /** Opens a session and answers the listener on the calling thread. */
    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        sessionOpen = true;
        JSONObject params = new JSONObject();
        try {
            if (data != null && data.isHierarchical()) {
                for (String name : data.getQueryParameterNames()) {
                    params.put(name, data.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            if (callback != null) callback.onInitFinished(new JSONObject(), new BranchError(e.getMessage()));
            return false;
        }
        if (callback != null) callback.onInitFinished(params, null);
        return true;
    }

    public void closeSession() {
        sessionOpen = false;
    }

    public void logout() {
        Log.d(TAG, "logout" + (sessionOpen ? "" : " (no open session)"));
    }
}
