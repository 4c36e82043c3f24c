/*
 * Stand-in for part of the Naver map SDK (not on Maven Central; a renderer), with only the
 * members this app calls. Nothing is drawn: objects keep what the app sets so a run can read it.
 */
package com.naver.maps.map.overlay;

import com.naver.maps.geometry.LatLng;

public class Marker extends Overlay {
    private LatLng position;
    private String captionText = "";
    private int captionColor;
    private String subCaptionText = "";
    private int subCaptionColor;
    /**
     * Null until set, while Naver's Marker starts with its default icon.
     */
    private OverlayImage icon;
    private Align[] captionAligns;
    private boolean hideCollidedSymbols;
    private int width;
    private int height;

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setCaptionText(String captionText) {
        this.captionText = captionText;
    }

    public String getCaptionText() {
        return captionText;
    }

    public void setCaptionColor(int color) {
        this.captionColor = color;
    }

    public void setSubCaptionText(String subCaptionText) {
        this.subCaptionText = subCaptionText;
    }

    public String getSubCaptionText() {
        return subCaptionText;
    }

    public void setSubCaptionColor(int color) {
        this.subCaptionColor = color;
    }

    public void setIcon(OverlayImage icon) {
        this.icon = icon;
    }

    public OverlayImage getIcon() {
        return icon;
    }

    public void setCaptionAlign(Align... aligns) {
        this.captionAligns = aligns;
    }

    public void setHideCollidedSymbols(boolean hide) {
        this.hideCollidedSymbols = hide;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
