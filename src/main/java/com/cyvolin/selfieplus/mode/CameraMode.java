package com.cyvolin.selfieplus.mode;

/**
 * Process-wide camera mode flags. "Active" (isEnabled is the same flag) is set while the camera
 * screen shows its effects; the filter lists then keep the selection they report. "Multi camera"
 * is set when the panels sit in the multi-camera screen.
 */
public class CameraMode {

    private static volatile boolean active;
    private static volatile boolean multiCamera;

    public static boolean isActive() {
        return active;
    }

    public static boolean isEnabled() {
        return active;
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void setMultiCamera(boolean isMultiCamera) {
        multiCamera = isMultiCamera;
    }
}
