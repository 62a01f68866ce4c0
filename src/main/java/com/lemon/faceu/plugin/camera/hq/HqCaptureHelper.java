/*
 * Keeps one volatile level, replaced by setHqLevel, and answers two yes/no questions about it.
 * Level 0, the starting value, makes both answers false.
 */
package com.lemon.faceu.plugin.camera.hq;

/**
 * The HQ capture level found for this device: 2 (2560 long side), 1 (1920) or 0 (the full 3264).
 * A failed 1920 attempt sets level 1.
 */
public final class HqCaptureHelper {

    private static volatile int hqLevel = 0;

    private HqCaptureHelper() {
    }

    public static void setHqLevel(int level) {
        hqLevel = level;
    }

    public static boolean isHqWith2X() {
        return hqLevel == 2;
    }

    public static boolean isHqWithX() {
        return hqLevel == 1;
    }
}
