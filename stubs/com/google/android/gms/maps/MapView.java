/*
 * Stand-in for the Google Maps view; the map renderer is not rebuilt here. It is a plain View
 * that draws nothing and hands out one GoogleMap that keeps markers and camera moves. A click on
 * the view is a map click at the camera's target.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        map.click(map.getCameraPosition().target);
        return handled;
    }
}
