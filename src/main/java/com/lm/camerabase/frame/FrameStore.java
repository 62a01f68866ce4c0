/*
 * Only a holder for the FrameSnapshot type; the private constructor keeps it from being
 * instantiated.
 */
package com.lm.camerabase.frame;

import java.nio.ByteBuffer;

public class FrameStore {
    private FrameStore() {
    }

    /**
     * The latest camera frame as FrameBuffer.acquireFrame hands it out: data (a heap buffer) of
     * width x height in format, sensor rotation in degrees, flip for a mirrored (front) camera.
     */
    public static class FrameSnapshot {
        public boolean flip;
        public int width;
        public int height;
        public int rotation;
        public int format;
        /**
         * Shares the slot's array, so read it only between acquireFrame and releaseFrame.
         */
        public ByteBuffer data;
    }
}
