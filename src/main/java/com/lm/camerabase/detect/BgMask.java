/*
 * A mutable holder that lives inside Frame and is reused from frame to frame. reset clears the
 * data, sizes and flip flag so a frame without a mask carries no stale one.
 */
package com.lm.camerabase.detect;

/**
 * The portrait (background) mask of a detection: mask pixels of width x height, for a sample image
 * of sampleWidth x sampleHeight.
 */
public class BgMask {
    public byte[] imageData;
    public int width;
    public int height;
    public int sampleWidth;
    public int sampleHeight;
    public boolean flipped;

    public void reset() {
        imageData = null;
        width = 0;
        height = 0;
        sampleWidth = 0;
        sampleHeight = 0;
        flipped = false;
    }
}
