// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// The position is the device's last known one from Android's LocationManager (gps, then network,
// then fused, then passive); the address comes from android.location.Geocoder. No position gives
// error code 12. A once option answers one time; otherwise the fix repeats every interval on the
// main thread until stopLocation. Every callback runs on the main thread.
// Test-visible: the position is what ShadowLocationManager.setLastKnownLocation serves; the address is
// what the Geocoder from getGeocoder(context) answers.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {"gps", "network", "fused", "passive"};

    private static Context geocoderContext;
    private static Geocoder geocoder;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = locate();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval() > 0 ? option.getInterval() : 2000);
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(tick);
        started = true;
        handler.post(tick);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location position = lastKnownPosition();
        if (position == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_NO_POSITION,
                    "定位失败：设备没有可用的位置 (no position available)");
        }
        return new AMapLocation(position.getLatitude(), position.getLongitude(),
                addressOf(position.getLatitude(), position.getLongitude()), position.getTime());
    }

    /**
     * The one Geocoder every client asks for addresses (per application context). Test-visible: under
     * Robolectric, shadowOf(AMapLocationClient.getGeocoder(context)).setFromLocation(addresses) gives
     * the address that the next fix carries.
     */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (geocoder == null || geocoderContext != app) {
            geocoderContext = app;
            geocoder = new Geocoder(app);
        }
        return geocoder;
    }

    private Location lastKnownPosition() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (RuntimeException e) {
                // No permission or no such provider: try the next one.
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private String addressOf(double latitude, double longitude) {
        try {
            List<Address> addresses = getGeocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                String line = address.getAddressLine(i);
                if (line != null && !line.isEmpty()) {
                    if (text.length() > 0) {
                        text.append(' ');
                    }
                    text.append(line);
                }
            }
            return text.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
