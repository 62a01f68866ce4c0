/*
 * Holds the three quality levels as volatile statics; each setter simply replaces the value, with
 * no range check.
 */
package com.lemon.faceu.plugin.camera.config;

/** The quality levels picked in the camera settings: preview, picture and video (0 = default). */
public final class CameraQualityConfig {

    private static volatile int previewLevel;
    private static volatile int pictureLevel;
    private static volatile int videoLevel;

    private CameraQualityConfig() {
    }

    public static void setPreviewLevel(int level) {
        previewLevel = level;
    }

    public static void setPictureLevel(int level) {
        pictureLevel = level;
    }

    public static void setVideoLevel(int level) {
        videoLevel = level;
    }
}
