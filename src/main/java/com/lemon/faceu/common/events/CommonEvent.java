/*
 * Open-ended event: type and data start as 0 and null and are filled in by the sender after
 * construction.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * An app-wide notice with a type and optional data.
 */
public class CommonEvent extends Event {
    public static final String ID = "CommonEvent";

    public int type;
    public Object data;

    public CommonEvent() {
        super(ID);
    }
}
