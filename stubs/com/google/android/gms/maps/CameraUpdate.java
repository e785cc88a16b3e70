/*
 * Stand-in for a Google Maps camera move (the map renderer is not rebuilt here): the camera
 * position it leads to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
