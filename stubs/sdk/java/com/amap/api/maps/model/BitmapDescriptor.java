// Stand-in for the AMap map SDK's BitmapDescriptor (com.amap.api.maps.model).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
// It only remembers the resource it names.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
