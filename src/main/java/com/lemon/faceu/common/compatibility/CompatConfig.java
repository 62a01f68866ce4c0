/*
 * Holds the device compatibility settings with their defaults; DeviceCompat keeps one instance,
 * and apply overwrites it from JSON. The camera and beauty parts are static, so every CompatConfig
 * shares them. reset restores the field defaults and those shared parts together.
 */
package com.lemon.faceu.common.compatibility;

/**
 * The device compatibility config: render switches, preview and picture sizes, fps and ZSL, and
 * the camera and beauty parts (one camera part and one beauty part for the process, also reached
 * as DeviceCompat.config.cameraCompat and DeviceCompat.cameraCompat).
 */
public class CompatConfig {

    /**
     * Static and final: one object for the process, so a reset through any CompatConfig clears it.
     */
    public static final CameraCompatConfig cameraCompat = new CameraCompatConfig();
    public static final BeautyCompatConfig beautyCompat = new BeautyCompatConfig();

    /** A preview size forced for one camera facing. */
    public static class PreviewSizeConfig {
        public boolean enable;
        public int width;
        public int height;

        void reset() {
            enable = false;
            width = 0;
            height = 0;
        }
    }

    /**
     * These initial values must match the ones reset sets, because apply resets first and then
     * uses the fields as JSON defaults.
     */
    public boolean renderEnable = true;
    public int renderMode = 1;
    public boolean disablePreviewMode;
    public final PreviewSizeConfig frontPreviewSize = new PreviewSizeConfig();
    public final PreviewSizeConfig backPreviewSize = new PreviewSizeConfig();
    /** The fps range to use; negative when the device has no preference. */
    public int fpsRangeIndex = -1;
    /** The long side the picture size aims at when HQ capture is off. */
    public int pictureSizeTarget = 1920;
    public boolean frontZsl;
    public boolean backZsl;

    /**
     * Picks the front or the back flag by facing.
     */
    public boolean isSupportZsl(boolean front) {
        return front ? frontZsl : backZsl;
    }

    void reset() {
        renderEnable = true;
        renderMode = 1;
        disablePreviewMode = false;
        frontPreviewSize.reset();
        backPreviewSize.reset();
        fpsRangeIndex = -1;
        pictureSizeTarget = 1920;
        frontZsl = false;
        backZsl = false;
        cameraCompat.reset();
        beautyCompat.reset();
    }
}
