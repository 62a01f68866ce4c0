/*
 * Lets a detector read camera frames and still images the same way: take the pixels, check
 * isValid, then release.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A frame handed to a face detector. getFrameInfo takes hold of the pixels and release gives them
 * back; both run on the detector's thread.
 */
public interface PreviewFrame {
    /**
     * Returns the pixels taken hold of, or null when there are none.
     */
    FrameInfo getFrameInfo();

    /**
     * True when the last getFrameInfo on this thread returned pixels.
     */
    boolean isValid();

    /**
     * Gives back what getFrameInfo took; pixels read through FrameInfo.data must not be used after
     * this.
     */
    void release();

    /**
     * Pixels of a frame: data (a heap buffer) is width x height in format (ImageFormat.NV21 or
     * YV12, or 42 for RGBA), to be turned clockwise by rotation and mirrored when mirror is set.
     */
    class FrameInfo {
        public ByteBuffer data;
        public int width;
        public int height;
        public int rotation;
        public int format;
        public boolean mirror;
    }
}
