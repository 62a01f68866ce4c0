/*
 * Holds the camera fields of the compatibility config, written by DeviceCompat.apply and returned
 * to zero and false by reset.
 */
package com.lemon.faceu.common.compatibility;

/** The camera part of the device compatibility config. */
public class CameraCompatConfig {

    /** The camera scene of this device: 2 means the app's own beauty is used. */
    public int sceneType;
    /** True when the device previews in HD (1080p) by default. */
    public boolean hdPreview;
    /** Non-zero when the device's camera supports HQ capture. */
    public int hqCaptureSupport;

    /**
     * Called through CompatConfig.reset before each apply, so a config without a camera section
     * leaves these at zero.
     */
    void reset() {
        sceneType = 0;
        hdPreview = false;
        hqCaptureSupport = 0;
    }
}
