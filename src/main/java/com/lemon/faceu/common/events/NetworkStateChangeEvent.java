/*
 * Event carrying one int network type, passed through the constructor and stored without any range
 * check.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The network connection changed; networkType is a NetworkUtils.TYPE_* (0: none).
 */
public class NetworkStateChangeEvent extends Event {
    public static final String ID = "NetworkStateChangeEvent";

    public int networkType;

    public NetworkStateChangeEvent(int networkType) {
        super(ID);
        this.networkType = networkType;
    }
}
