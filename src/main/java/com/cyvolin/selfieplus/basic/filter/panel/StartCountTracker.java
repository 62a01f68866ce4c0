/*
 * Keeps a stored start counter (default 1) that advanceStartCount moves from 1 to 2 to 3 and then
 * leaves alone. Callers can consume, once, the flag raised when the counter reaches 2 or is at 2
 * when the singleton is built.
 */
package com.cyvolin.selfieplus.basic.filter.panel;

import com.lemon.faceu.common.core.GlobalEnv;

public class StartCountTracker {
    private static StartCountTracker instance;
    /**
     * Read when the singleton is built, so it reflects the counter as stored at that moment.
     */
    private boolean secondStartPending = GlobalEnv.getInstance().getPreferences().getInt("key_start_count", 1) == 2;

    private StartCountTracker() {
    }

    public static StartCountTracker getInstance() {
        synchronized (StartCountTracker.class) {
            if (instance == null) {
                instance = new StartCountTracker();
            }
        }
        return instance;
    }

    /**
     * Returns true at most once until the flag is raised again, then clears it.
     */
    public boolean consumeFirstLaunch() {
        if (secondStartPending) {
            secondStartPending = false;
            return true;
        }
        return false;
    }

    public void advanceStartCount() {
        int currentState = GlobalEnv.getInstance().getPreferences().getInt("key_start_count", 1);

        switch (currentState) {
            case 1:
                GlobalEnv.getInstance().getPreferences().setInt("key_start_count", 2);
                break;
            case 2:
                secondStartPending = true;
                GlobalEnv.getInstance().getPreferences().setInt("key_start_count", 3);
                break;
        }
    }
}
