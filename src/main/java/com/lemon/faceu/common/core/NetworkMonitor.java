/*
 * Tracks the last seen network type. refresh reads it from NetworkUtils and posts a
 * NetworkStateChangeEvent only when it differs from the stored value. onEvent adopts the type
 * carried by any such event, including the ones this instance posts itself.
 */
package com.lemon.faceu.common.core;

import android.content.Context;

import com.lemon.faceu.common.events.NetworkStateChangeEvent;
import com.lemon.faceu.common.utils.NetworkUtils;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;

/**
 * Knows the current network type. {@link #refresh()} reads it again and posts a
 * NetworkStateChangeEvent when it changed; as a listener of that event it keeps the type told.
 */
public class NetworkMonitor extends EventListener {
    private final Context context;
    /**
     * Volatile so a write from refresh or onEvent is seen by other threads at once; it holds the
     * type read at construction until the first change.
     */
    private volatile int networkType;

    NetworkMonitor(Context context) {
        this.context = context;
        this.networkType = NetworkUtils.getNetworkType(context);
    }

    public void refresh() {
        int type = NetworkUtils.getNetworkType(context);
        // The field is set before posting, so when this instance hears its own event the value is
        // already current and nothing changes.
        if (type != networkType) {
            networkType = type;
            EventCenter.getInstance().post(new NetworkStateChangeEvent(type));
        }
    }

    @Override
    public boolean onEvent(Event event) {
        if (event instanceof NetworkStateChangeEvent) {
            networkType = ((NetworkStateChangeEvent) event).networkType;
        }
        return false;
    }
}
