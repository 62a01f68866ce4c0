/*
 * Holds the camera API type ids; DEFAULT_TYPE follows TYPE_CAMERA1, and the private constructor
 * blocks instances.
 */
package com.lm.camerabase.constant;

public class CameraConstants {
    /**
     * Camera API 1 (android.hardware.Camera), the only type this library drives.
     */
    public static final int TYPE_CAMERA1 = 1;
    public static final int DEFAULT_TYPE = TYPE_CAMERA1;

    private CameraConstants() {
    }
}
