/*
 * Stand-in for ML Kit face detection (not served), with only the members this app calls. It
 * finds the box of the pixels that differ from the image's corner colour; a uniform image has
 * no face.
 */
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    public Task<List<Face>> process(InputImage image) {
        Bitmap bitmap = image.getBitmapInternal();
        int background = bitmap.getPixel(0, 0);
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) != background) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x + 1);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        List<Face> faces = new ArrayList<>();
        // Gives at most one box, covering every differing pixel, while ML Kit gives one box per
        // face.
        if (right >= 0) {
            faces.add(new Face(new Rect(left, top, right, bottom)));
        }
        // Returns a finished task, while ML Kit runs asynchronously.
        return Tasks.forResult(faces);
    }
}
