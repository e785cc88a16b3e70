/*
 * Stand-in for Facebook sign-in; the sign-in service and its screens are not rebuilt here.
 * Logging in signs in the one local account (name and e-mail from the system properties
 * standin.account.name and standin.account.email, read by GraphRequest): it makes a token for
 * it, sets it as the current token and, on the main thread after the call returns, answers the
 * registered callback with it. Logging out clears the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String email = System.getProperty("standin.account.email", "test.user@example.com");
        String userId = Long.toString(email.hashCode() & 0xffffffffL);
        final AccessToken token = new AccessToken(userId,
                new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
        final FacebookCallback<LoginResult> answer = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken.setCurrentAccessToken(token);
                if (answer != null) answer.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
