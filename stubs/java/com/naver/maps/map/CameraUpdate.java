/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map;

import com.naver.maps.geometry.LatLng;
import com.naver.maps.geometry.LatLngBounds;

/** A camera move as the app asked for it: a zoom, a target, or bounds with padding. */
public class CameraUpdate {
    public final Double zoom;
    public final LatLng target;
    public final LatLngBounds bounds;
    public final int padding;

    private CameraUpdate(Double zoom, LatLng target, LatLngBounds bounds, int padding) {
        this.zoom = zoom;
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }

    public static CameraUpdate zoomTo(double zoom) {
        return new CameraUpdate(zoom, null, null, 0);
    }

    public static CameraUpdate scrollTo(LatLng target) {
        return new CameraUpdate(null, target, null, 0);
    }

    public static CameraUpdate fitBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, null, bounds, padding);
    }
}
