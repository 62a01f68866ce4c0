/*
 * Keeps the last network type seen and logs each NetworkStateChangeEvent as old type to new type;
 * other events are ignored, and onEvent always returns false.
 */
package com.cyvolin.selfieplus.data;

import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Logs each change of the network connection, with the type it changed from.
 */
public class NetworkChangeListener extends EventListener {
    /**
     * Stays -1 until the first event, so the first log line reads -1 -> type.
     */
    private int lastNetworkType = -1;

    @Override
    public boolean onEvent(Event event) {
        if (event instanceof NetworkStateChangeEvent) {
            int type = ((NetworkStateChangeEvent) event).networkType;
            Logger.i("NetworkChangeListener", "network type %d -> %d", lastNetworkType, type);
            lastNetworkType = type;
        }
        return false;
    }
}
