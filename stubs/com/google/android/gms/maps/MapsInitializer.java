/*
 * Stand-in for the Google Maps initializer (the map renderer is not rebuilt here); there is
 * nothing to set up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
