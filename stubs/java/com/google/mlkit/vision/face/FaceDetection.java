/*
 * Stand-in for ML Kit face detection (not served), with only the members this app calls. It
 * finds the box of the pixels that differ from the image's corner colour; a uniform image has
 * no face.
 */
package com.google.mlkit.vision.face;

public class FaceDetection {
    /**
     * Options are ignored, while ML Kit applies them.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }
}
