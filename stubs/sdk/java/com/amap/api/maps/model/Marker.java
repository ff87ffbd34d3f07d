// Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model).
// A plain stand-in: own code written from the app's callers, not the SDK's code; it draws nothing.
// It keeps its options, position and animation; remove() takes it off its AMap's list.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.animation.Animation;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Animation animation;
    private boolean animationStarted;
    private boolean removed;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public MarkerOptions getOptions() {
        return options;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
        this.animationStarted = false;
    }

    public Animation getAnimation() {
        return animation;
    }

    public boolean startAnimation() {
        animationStarted = animation != null;
        return animationStarted;
    }

    public boolean isAnimationStarted() {
        return animationStarted;
    }

    public void remove() {
        removed = true;
        map.removeOverlay(this);
    }

    public boolean isRemoved() {
        return removed;
    }
}
