/*
 * An event with no data, built with the fixed id "FilterClickEvent" that it passes to Event.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * A filter item was tapped in a filter bar.
 */
public class FilterClickEvent extends Event {
    public static final String ID = "FilterClickEvent";

    public FilterClickEvent() {
        super(ID);
    }
}
