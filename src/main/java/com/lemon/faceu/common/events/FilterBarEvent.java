/*
 * Event filled in after construction: isShow and barHeight start as false and 0, and the two
 * getters only read them back. Its ID is ShowAdjustBarEvent, not the class name.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The filter (adjust) bar was shown (isShow) or hidden; barHeight is its height in px.
 */
public class FilterBarEvent extends Event {
    public static final String ID = "ShowAdjustBarEvent";

    public boolean isShow;
    public int barHeight;

    public FilterBarEvent() {
        super(ID);
    }

    /** Whether the bar is shown (the views above it move up out of its way). */
    public boolean isBarDown() {
        return isShow;
    }

    public int getBarHeight() {
        return barHeight;
    }
}
