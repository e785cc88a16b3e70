/*
 * Application entry point; onCreate adds nothing beyond BranchApp's own startup.
 */
package com.valdedex.masjidku.application;

import io.branch.referral.BranchApp;

public class BranchApplication extends BranchApp {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
