/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PathOverlay extends Overlay {
    private List<LatLng> coords = new ArrayList<>();
    private int color;
    private int outlineColor;
    private int width;
    private OverlayImage patternImage;
    private int patternInterval;

    public void setCoords(List<LatLng> coords) {
        // This stub accepts any list, even one with fewer than two points, while the Naver SDK
        // throws IllegalArgumentException for that.
        this.coords = new ArrayList<>(coords);
    }

    public List<LatLng> getCoords() {
        return coords;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOutlineColor(int color) {
        this.outlineColor = color;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setPatternImage(OverlayImage image) {
        this.patternImage = image;
    }

    public void setPatternInterval(int interval) {
        this.patternInterval = interval;
    }
}
