/*
 * A single instance is created at class load and getSettings always returns it. Its fields are
 * volatile, so a change made on one thread is seen by the pipeline threads.
 */
package com.lm.camerabase.config;

/**
 * Process-wide switches of the camera pipeline.
 */
public class CameraSettings {
    private static final CameraSettings SETTINGS = new CameraSettings();

    /**
     * When set, preview detection pauses while a capture is running (see CameraV1ImageProvider).
     */
    public volatile boolean syncDetect = false;

    private CameraSettings() {
    }

    public static CameraSettings getSettings() {
        return SETTINGS;
    }
}
