/*
 * Stand-in for Google's sign-in service, which is not rebuilt here. It signs in one local
 * account whose name and e-mail come from the system properties standin.account.name and
 * standin.account.email, remembers it for the life of the process, and answers on the main
 * thread as the service would.
 */
package com.google.android.gms.auth.api.signin;

import android.os.Handler;
import android.os.Looper;

public class GoogleSignInClient {

    /** Receives the signed-in account, or null when no account is signed in. */
    public interface Callback {
        void onResult(Account account);
    }

    public static final class Account {
        private final String displayName;
        private final String email;

        Account(String displayName, String email) {
            this.displayName = displayName;
            this.email = email;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getEmail() {
            return email;
        }
    }

    private static Account signedIn;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Answers with the account already signed in, without asking the user. */
    public void silentSignIn(Callback callback) {
        answer(callback, signedIn);
    }

    /** Signs the local account in and answers with it. */
    public void signIn(Callback callback) {
        signedIn = new Account(System.getProperty("standin.account.name", "Test User"),
                System.getProperty("standin.account.email", "test.user@example.com"));
        answer(callback, signedIn);
    }

    public void signOut() {
        signedIn = null;
    }

    public void revokeAccess() {
        signedIn = null;
    }

    /** Drops answers not yet delivered. */
    public void cancel() {
        handler.removeCallbacksAndMessages(null);
    }

    private void answer(final Callback callback, final Account account) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(account);
            }
        });
    }
}
