// Stand-in for the AMap track SDK's Point (com.amap.api.track.query.entity).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.track.query.entity;

public class Point {
    private final double lat;
    private final double lng;
    private final long time;

    public Point(double lat, double lng, long time) {
        this.lat = lat;
        this.lng = lng;
        this.time = time;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /** Epoch milliseconds. */
    public long getTime() {
        return time;
    }
}
