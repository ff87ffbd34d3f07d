// Stand-in for the AMap map SDK's BitmapDescriptorFactory (com.amap.api.maps.model).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
