/*
 * Stand-in for the Branch deep-link SDK's Application class, which is not rebuilt here. It only
 * creates the Branch instance when the app starts.
 */
package io.branch.referral;

import android.app.Application;

public class BranchApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Branch.getInstance(this);
    }
}
