/*
 * Keeps one process-wide int that DeviceCompat.apply sets from the selfInstall key, using 1 when
 * the key is absent.
 */
package com.lemon.faceu.common.compatibility;

/**
 * Whether this device may install an upgrade package itself: 1 (the default) yes, 0 when its
 * compatibility config marks it as unable ("selfInstall": 0).
 */
public final class Compatibility {

    private static volatile int status = 1;

    private Compatibility() {
    }

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int value) {
        status = value;
    }
}
