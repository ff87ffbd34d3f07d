// Stand-in for the AMap map SDK's CameraUpdateFactory (com.amap.api.maps).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(Float.NaN, bounds, padding);
    }
}
