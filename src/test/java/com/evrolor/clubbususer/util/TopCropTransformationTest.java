/*
 * Checks TopCropTransformation on a 10×40 bitmap whose top ten rows are red. Covering a 20×20
 * target doubles both sides to 20×80, so the red band becomes rows 0 to 19. Keeping the top 20
 * rows leaves only red, which is why rows 2 and 17 are both red.
 */
package com.evrolor.clubbususer.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopCropTransformationTest {

    /** Scaled to cover the target, and the top of the image is what stays. */
    @Test
    public void keepsTheTopOfATallImage() {
        Bitmap tall = Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 10; x++) {
                tall.setPixel(x, y, y < 10 ? Color.RED : Color.BLUE);
            }
        }
        // BitmapPoolAdapter keeps no bitmaps, so the result is always a newly made bitmap.
        Bitmap out = new TopCropTransformation().transform(new BitmapPoolAdapter(), tall, 20, 20);
        assertEquals(20, out.getWidth());
        assertEquals(20, out.getHeight());
        assertEquals(Color.RED, out.getPixel(10, 2));
        assertEquals(Color.RED, out.getPixel(10, 17));
    }
}
