/*
 * Holds the mutable Size pair that the camera config returns for preview dimensions; the class
 * itself is never instantiated.
 */
package com.lm.camerabase.fbo;

public class CameraSizes {
    private CameraSizes() {
    }

    public static class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
