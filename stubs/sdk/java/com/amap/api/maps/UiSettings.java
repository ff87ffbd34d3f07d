// Stand-in for the AMap map SDK's UiSettings (com.amap.api.maps).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }
}
