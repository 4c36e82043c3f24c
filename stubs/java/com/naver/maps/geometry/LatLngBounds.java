/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.geometry;

public class LatLngBounds {
    public final LatLng southWest;
    public final LatLng northEast;

    public LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }
}
