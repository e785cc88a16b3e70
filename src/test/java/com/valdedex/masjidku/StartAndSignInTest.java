package com.valdedex.masjidku;

import org.junit.Test;

/** J1-J6: start and routing, main shell, sign-in, registration, sign-out. */
public class StartAndSignInTest extends AppTestBase {

    @Test
    public void launcherWithNothingStoredRoutesToSignIn() {
        launch(MainActivity.class);
        follow(LoginActivity.class);
    }

    @Test
    public void memberWithFollowedMosquesSignsInToTheMainShell() {
        signIn("admin@example.com", "rahasia123", MenuSampingActivity.class);
    }
}
