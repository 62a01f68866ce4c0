/*
 * An event with no data, built with the fixed id "FilterUpdateEvent" that it passes to Event.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The filters in use changed (a filter finished loading or was applied).
 */
public class FilterUpdateEvent extends Event {
    public static final String ID = "FilterUpdateEvent";

    public FilterUpdateEvent() {
        super(ID);
    }
}
