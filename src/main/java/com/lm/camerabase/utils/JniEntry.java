/*
 * Keeps the older static entry names working by forwarding them to JniEntryV2.
 */
package com.lm.camerabase.utils;

/**
 * The first-generation conversion entry points; the conversions live in JniEntryV2.
 */
public class JniEntry {
    private JniEntry() {
    }

    /**
     * Nothing to load: the conversions are Java. Kept as the camera's start-up call.
     */
    public static void init() {
    }

    public static void RGBAScaleAndRotate(byte[] src, int srcWidth, int srcHeight, int rotation, boolean mirror,
                                          byte[] dst, int dstWidth, int dstHeight) {
        // dst size is given after the turn, as rgbaRotateAndScale takes it: at rotation 90 a
        // 480x640 result passes dstWidth 480 and dstHeight 640.
        JniEntryV2.rgbaRotateAndScale(src, srcWidth, srcHeight, rotation, mirror, dst, dstWidth, dstHeight);
    }
}
