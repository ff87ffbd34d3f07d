// Stand-in for the AMap track SDK's TrackPoint (com.amap.api.track.query.entity).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.track.query.entity;

public class TrackPoint {
    private final Point location;

    public TrackPoint(Point location) {
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }

    /** Epoch milliseconds of the fix. */
    public long getLocatetime() {
        return location == null ? 0 : location.getTime();
    }
}
