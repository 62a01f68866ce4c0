/*
 * Scales bitmaps with filtering, and compresses them by lowering the quality step by step until
 * the output fits a byte limit.
 */
package com.lemon.faceu.common.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap scaling and compression.
 */
public class BitmapUtils {

    /** The bitmap scaled to this size (rounded, at least 1x1). */
    public static Bitmap scale(Bitmap bitmap, double width, double height) {
        // Rounds first, then raises to at least 1, because createScaledBitmap rejects a size of 0:
        // 0.4 becomes 1 and 99.5 becomes 100.
        int w = Math.max(1, (int) Math.round(width));
        int h = Math.max(1, (int) Math.round(height));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /**
     * The bitmap compressed in this format, at the highest quality (from 100 down in steps of 10)
     * whose bytes fit in maxBytes, but not below minQuality.
     */
    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format, int maxBytes, int minQuality) {
        int quality = 100;
        byte[] bytes;
        while (true) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(format, quality, out);
            bytes = out.toByteArray();
            // Stops when the bytes fit, or when the next step would fall below minQuality (a
            // negative minimum counts as 0). With minQuality 75 it tries 100, 90 and 80, then
            // returns the bytes from 80 even if they are too large, since 70 < 75. It always ends
            // within 11 passes.
            if (bytes.length <= maxBytes || quality - 10 < Math.max(minQuality, 0)) {
                return bytes;
            }
            quality -= 10;
        }
    }
}
