/*
 * The single enum constant gives one shared instance without extra locking. init has no guard, so
 * each call runs updateCompat and logs the status again.
 */
package com.lemon.faceu.core;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * The parts the rest of the launch stands on, set up right after GlobalEnv: the device's
 * compatibility config is read, so the camera set-up later in the launch sees it.
 */
public enum CoreModules {
    instance;

    public void init() {
        DeviceCompat.updateCompat();
        Logger.i("CoreModules", "device compat status %d", DeviceCompat.getStatus());
    }
}
