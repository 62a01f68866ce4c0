/*
 * Scans the device cameras again so that the ids are ready before the camera opens.
 */
package com.lemon.faceu.common.compatibility;

/** Readies the device compatibility data before the camera opens. */
public final class CompatUtil {

    private CompatUtil() {
    }

    public static void init() {
        CameraCompat.getInstance().reload();
    }
}
