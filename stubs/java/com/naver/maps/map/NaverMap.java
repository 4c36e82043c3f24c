/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map;

import com.naver.maps.geometry.LatLngBounds;

import java.util.HashMap;
import java.util.Map;

public class NaverMap {
    public static final String LAYER_GROUP_BUILDING = "building";

    public enum MapType { Basic, Navi, Satellite, Hybrid, Terrain, None }

    private final UiSettings uiSettings = new UiSettings();
    private final LocationOverlay locationOverlay = new LocationOverlay();
    private final Map<String, Boolean> layerGroups = new HashMap<>();
    private MapType mapType = MapType.Basic;
    private boolean indoorEnabled;
    private LatLngBounds extent;
    private CameraUpdate lastCameraUpdate;

    public void setMapType(MapType mapType) {
        this.mapType = mapType;
    }

    public void setLayerGroupEnabled(String group, boolean enabled) {
        layerGroups.put(group, enabled);
    }

    public void setIndoorEnabled(boolean enabled) {
        this.indoorEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setExtent(LatLngBounds extent) {
        this.extent = extent;
    }

    public LocationOverlay getLocationOverlay() {
        return locationOverlay;
    }

    /** Keeps the last camera move; nothing is drawn. */
    public void moveCamera(CameraUpdate update) {
        this.lastCameraUpdate = update;
    }

    /**
     * Not part of Naver's NaverMap; it lets a run read the last move.
     */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }
}
