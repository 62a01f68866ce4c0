package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The high-quality capture setting (account setting 20171) was switched.
 */
public class HqCaptureSwitchEvent extends Event {
    public static final String ID = "HqCaptureSwitchEvent";

    public HqCaptureSwitchEvent() {
        super(ID);
    }
}
