/*
 * Stand-in for ML Kit face detection (not served), with only the members this app calls. It
 * finds the box of the pixels that differ from the image's corner colour; a uniform image has
 * no face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

public class Face {
    private final Rect boundingBox;

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }
}
