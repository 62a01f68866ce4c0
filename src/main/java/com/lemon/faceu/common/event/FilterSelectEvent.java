/*
 * An event with a fixed id whose public fields, the selected filter's id and name, are filled in
 * after construction.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * A filter was selected: its id (low 32 bits) and name.
 */
public class FilterSelectEvent extends Event {
    public static final String ID = "FilterSelectEvent";

    public int filterId;
    public String filterName;

    public FilterSelectEvent() {
        super(ID);
    }
}
