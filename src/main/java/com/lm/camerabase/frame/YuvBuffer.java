/*
 * Only a holder for the Data type that CameraFrame.getYuvData returns; the private constructor
 * keeps it from being instantiated.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

public class YuvBuffer {
    private YuvBuffer() {
    }

    /**
     * A YUV frame: data (a heap buffer) of width x height, sensor rotation in degrees, and whether
     * it comes from the front camera.
     */
    public static class Data {
        public int width;
        public int height;
        public int rotation;
        public boolean frontCamera;
        public ByteBuffer data;
    }
}
