/*
 * Stand-in for the Facebook SDK's activity-result router. The stand-in sign-in (LoginManager)
 * answers its callback by itself, so no activity result is ever left for this to handle.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /** Returns whether the result belonged to a Facebook screen; none is ever shown here. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
