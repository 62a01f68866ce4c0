/*
 * An event with no data, built with the fixed id "DeviceInfoEvent" that it passes to Event.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The device's compatibility info changed; listeners read it again.
 */
public class DeviceInfoEvent extends Event {
    public static final String ID = "DeviceInfoEvent";

    public DeviceInfoEvent() {
        super(ID);
    }
}
