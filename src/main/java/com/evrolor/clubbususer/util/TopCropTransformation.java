/*
 * Glide bitmap transformation that scales the image to cover the target size, centres it
 * horizontally and keeps its top edge, so any overflow is cut from the bottom. The constant ID
 * feeds equals, hashCode and the disk cache key, so all instances count as the same
 * transformation.
 */
package com.evrolor.clubbususer.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

//글라이드 이미지를 자를때 하단을 짜른다 이를 상단을 짜르게 해주는것
public class TopCropTransformation extends BitmapTransformation {
    private static final String ID = "com.evrolor.clubbususer.TopCropTransformation";
    /**
     * CHARSET comes from Glide's Key type, which keeps the cache key bytes the same on every
     * device.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    public TopCropTransformation() {
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        } else {
            //scale 비율 구함(가로, 세로 중에 큰 수로 구함)
            float scale = Math.max((float)outWidth / toTransform.getWidth(), (float)outHeight / (float)toTransform.getHeight());
            Bitmap result = pool.get(outWidth, outHeight, toTransform.getConfig());
            if(result == null){
                // If the pool returns nothing, a new bitmap of the requested size and config is
                // created.
                result = Bitmap.createBitmap(outWidth,outHeight,toTransform.getConfig());
            }

            Canvas canvas = new Canvas(result);
            Matrix matrix = new Matrix();
            matrix.setScale(scale,scale);
            // The x offset centres the width; for the example above it is (200 − 200)/2 = 0. The y
            // offset stays 0, so the top 200 rows show and the bottom rows fall outside the
            // canvas.
            matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2, 0);
            // FILTER_BITMAP_FLAG smooths the scaled pixels.
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            canvas.drawBitmap(toTransform,matrix,paint);

            return result;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Every instance equals every other, matching the constant hashCode.
        return o instanceof TopCropTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
