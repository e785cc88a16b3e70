package com.valdedex.masjidku.helper;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Google sign-in for the login screens. While connected, the account signed in (on connect, or
 * after signInWithGplus) is reported to the listener with its name and e-mail.
 */
public class GoogleLogin implements GoogleSignInClient.Callback {

    public interface OnConnectListener {
        void onConnect(String nama, String email);
    }

    public static final int RC_SIGN_IN = 0;

    private final Activity activity;
    private final GoogleSignInClient client = new GoogleSignInClient();
    private OnConnectListener connectListener;
    private boolean connected = false;

    public GoogleLogin(Activity activity) {
        this.activity = activity;
    }

    public void setConnectListener(OnConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void connect() {
        connected = true;
        client.silentSignIn(this);
    }

    public void disconnect() {
        connected = false;
        client.cancel();
    }

    public void signInWithGplus() {
        client.signIn(this);
    }

    public void signOutFromGplus() {
        client.signOut();
    }

    public void revokeGplusAccess() {
        client.revokeAccess();
    }

    /** A finished sign-in screen connects again to pick up the chosen account. */
    public void setOnActivityResult(int requestCode, int resultCode) {
        if (requestCode == RC_SIGN_IN && resultCode == Activity.RESULT_OK) connect();
    }

    @Override
    public void onResult(GoogleSignInClient.Account account) {
        if (connected && account != null && connectListener != null && !activity.isFinishing()) {
            connectListener.onConnect(account.getDisplayName(), account.getEmail());
        }
    }
}
