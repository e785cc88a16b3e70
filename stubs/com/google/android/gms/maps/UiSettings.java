/*
 * Stand-in for the Google Maps UI settings (the map renderer is not rebuilt here); a setting
 * has nothing to act on.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
