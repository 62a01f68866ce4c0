/*
 * Holds one process-wide on/off flag for ads, off until enable is called; volatile makes each
 * change visible to the next read on any thread.
 */
package com.cyvolin.selfieplus.advertisement;

/**
 * Whether ads may be shown. The background cleanup switches it from account setting 20085.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private volatile boolean enabled;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void enable() {
        enabled = true;
    }

    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
