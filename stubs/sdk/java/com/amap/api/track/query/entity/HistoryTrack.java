// Stand-in for the AMap track SDK's HistoryTrack (com.amap.api.track.query.entity).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
// The points of one page of a terminal's stored positions, oldest first.
package com.amap.api.track.query.entity;

import java.util.ArrayList;
import java.util.List;

public class HistoryTrack {
    private final ArrayList<Point> points;

    public HistoryTrack(List<Point> points) {
        this.points = new ArrayList<>(points);
    }

    public int getCount() {
        return points.size();
    }

    public ArrayList<Point> getPoints() {
        return new ArrayList<>(points);
    }

    public TrackPoint getStartPoint() {
        return points.isEmpty() ? null : new TrackPoint(points.get(0));
    }

    public TrackPoint getEndPoint() {
        return points.isEmpty() ? null : new TrackPoint(points.get(points.size() - 1));
    }
}
