/*
 * DefaultRenderController.drawCapture calls readFrame on the GL thread after cropping the bitmap
 * and before filtering, so the filter sees the capture's faces; it ignores the returned count.
 */
package com.lm.camera.render;

import com.lm.camerabase.detect.Frame;

/**
 * Gives the renderer a captured frame's face results once they are ready: prepare() marks them
 * ready, readFrame waits for that and fills frame for a view of width x height.
 */
public interface FrameReader {
    int readFrame(Frame frame, int width, int height) throws InterruptedException;

    void prepare();
}
