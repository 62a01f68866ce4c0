/*
 * Holds static settings only; cameraCompat is volatile so a value set at start-up is seen by every
 * thread.
 */
package com.lm.camerabase.base;

/**
 * Library-wide camera settings handed in by the app at start-up.
 */
public class CameraConfig {
    /**
     * The app's device camera compatibility settings (its own type), kept for the library's users.
     */
    public static volatile Object cameraCompat;

    private CameraConfig() {
    }
}
