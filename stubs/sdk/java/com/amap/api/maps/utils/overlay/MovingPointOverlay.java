// Stand-in for the AMap map SDK's MovingPointOverlay (com.amap.api.maps.utils.overlay).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// It keeps the points, duration and listener; startSmoothMove puts the marker on the first point and
// marks the move as running, stopMove ends it. Nothing is animated or drawn.
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {

    public interface MoveListener {
        void move(double distance);
    }

    private final AMap map;
    private final Marker marker;
    private final List<LatLng> points = new ArrayList<>();
    private int totalDuration;
    private MoveListener moveListener;
    private boolean moving;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.map = map;
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        if (points != null) {
            this.points.addAll(points);
        }
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setTotalDuration(int seconds) {
        this.totalDuration = seconds;
    }

    public int getTotalDuration() {
        return totalDuration;
    }

    public void setMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    public MoveListener getMoveListener() {
        return moveListener;
    }

    public void startSmoothMove() {
        if (points.isEmpty()) {
            return;
        }
        if (marker != null) {
            marker.setPosition(points.get(0));
        }
        moving = true;
    }

    public void stopMove() {
        moving = false;
    }

    public boolean isMoving() {
        return moving;
    }

    public Marker getMarker() {
        return marker;
    }
}
