/*
 * Hands one still image to a detector through PreviewFrame. setData stores it, getFrameInfo
 * reports it upright and unmirrored, and release drops it, so later calls return null until
 * setData runs again. Every method locks the instance, so setData may come from another thread
 * than the detector.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

/**
 * A still image for the detector, upright, in the given pixel format (42 for RGBA).
 */
public class ImageFrame implements PreviewFrame {
    private ByteBuffer data;
    private int width;
    private int height;
    private int format;
    /**
     * Set by getFrameInfo to whether an image was there; one flag shared by all threads.
     */
    private boolean held;

    public synchronized void setData(ByteBuffer data, int width, int height, int format) {
        // Keeps the caller's buffer itself, so its contents must not change until release.
        this.data = data;
        this.width = width;
        this.height = height;
        this.format = format;
    }

    @Override
    public synchronized FrameInfo getFrameInfo() {
        held = data != null;
        if (!held) {
            return null;
        }
        FrameInfo info = new FrameInfo();
        info.data = data;
        info.width = width;
        info.height = height;
        info.format = format;
        info.rotation = 0;
        info.mirror = false;
        return info;
    }

    @Override
    public synchronized boolean isValid() {
        return held;
    }

    /**
     * The image is used once: release drops it.
     */
    @Override
    public synchronized void release() {
        held = false;
        data = null;
    }
}
