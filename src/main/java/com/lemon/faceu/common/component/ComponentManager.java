/*
 * Runs the component setup at most once per process: the first init sets the flag and logs, and
 * later calls return at once.
 */
package com.lemon.faceu.common.component;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * The app's components, set up once per process right after crash reporting, so that a failure
 * in any later step is reported.
 */
public class ComponentManager {
    private static final ComponentManager INSTANCE = new ComponentManager();

    private boolean initialized;

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        // The flag check is synchronized, so two threads calling init together still set up only
        // once.
        if (initialized) {
            return;
        }
        initialized = true;
        Logger.i("ComponentManager", "components initialized");
    }
}
