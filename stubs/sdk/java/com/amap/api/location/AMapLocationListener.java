// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
