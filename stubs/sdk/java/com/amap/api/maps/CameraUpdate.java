// Stand-in for the AMap map SDK's CameraUpdate (com.amap.api.maps).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
// A zoom level, or bounds with padding, as CameraUpdateFactory made it.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(float zoom, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The zoom level, or NaN for a bounds update. */
    public float getZoom() {
        return zoom;
    }

    /** The bounds, or null for a zoom update. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public int getPadding() {
        return padding;
    }
}
