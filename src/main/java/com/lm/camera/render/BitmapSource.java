/*
 * A rendered result that knows its size and produces a Bitmap when asked. FrameOptions carries a
 * raw camera frame along with the layout needed to read it.
 */
package com.lm.camera.render;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * A rendered frame whose pixels are read when asked for.
 */
public interface BitmapSource {
    int getWidth();

    int getHeight();

    Bitmap getBitmap();

    /**
     * A copy of the raw camera frame: data of width x height in format, sensor rotation in degrees,
     * flip for a mirrored camera.
     */
    class FrameOptions {
        public boolean flip;
        public int width;
        public int height;
        public int format;
        public int rotation;
        public ByteBuffer data;
    }
}
