// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// Error code 0 is a usable fix; ERROR_CODE_NO_POSITION (12) means the device gave no position.
package com.amap.api.location;

public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_NO_POSITION = 12;

    private int errorCode;
    private String errorInfo = "success";
    private double latitude;
    private double longitude;
    private String address = "";
    private long time;

    public AMapLocation(double latitude, double longitude, String address, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address == null ? "" : address;
        this.time = time;
    }

    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.time = System.currentTimeMillis();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public long getTime() {
        return time;
    }
}
