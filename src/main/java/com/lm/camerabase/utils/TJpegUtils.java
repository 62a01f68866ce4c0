/*
 * Decodes a whole JPEG byte array in one BitmapFactory call and asks for a mutable ARGB_8888
 * result, so callers can draw on it; every failure becomes an IllegalArgumentException.
 */
package com.lm.camerabase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes JPEG bytes into a mutable ARGB_8888 bitmap.
 */
public class TJpegUtils {
    private TJpegUtils() {
    }

    /**
     * Throws IllegalArgumentException when the bytes are not a picture.
     */
    public static Bitmap decode(byte[] jpeg) {
        if (jpeg == null || jpeg.length == 0) {
            throw new IllegalArgumentException("no jpeg data");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // decodeByteArray returns null rather than throwing for bytes it cannot read.
        if (bitmap == null) {
            throw new IllegalArgumentException("cannot decode jpeg of " + jpeg.length + " bytes");
        }
        return bitmap;
    }
}
