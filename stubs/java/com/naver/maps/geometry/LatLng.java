/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.geometry;

/**
 * Lacks the value equals of Naver's LatLng, so equal positions compare unequal.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng{latitude=" + latitude + ", longitude=" + longitude + "}";
    }
}
