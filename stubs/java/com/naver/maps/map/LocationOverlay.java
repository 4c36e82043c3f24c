/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;

public class LocationOverlay {
    private boolean visible;
    private LatLng position = new LatLng(0, 0);

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }
}
