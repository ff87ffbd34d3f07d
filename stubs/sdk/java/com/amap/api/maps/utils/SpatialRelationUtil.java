// Stand-in for the AMap map SDK's SpatialRelationUtil (com.amap.api.maps.utils).
// A plain stand-in: own code written from the app's callers, not the SDK's code.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

    /**
     * The index and the point of the list's point nearest to {@code point} (great-circle distance;
     * the first one wins a tie). An empty or null list gives index -1 and the given point.
     */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        int best = -1;
        double bestDistance = Double.MAX_VALUE;
        if (points != null && point != null) {
            for (int i = 0; i < points.size(); i++) {
                LatLng p = points.get(i);
                if (p == null) {
                    continue;
                }
                double d = distanceMeters(p, point);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = i;
                }
            }
        }
        if (best < 0) {
            return new Pair<>(-1, point);
        }
        return new Pair<>(best, points.get(best));
    }

    static double distanceMeters(LatLng a, LatLng b) {
        double earthRadius = 6371000d;
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * earthRadius * Math.asin(Math.min(1d, Math.sqrt(h)));
    }
}
