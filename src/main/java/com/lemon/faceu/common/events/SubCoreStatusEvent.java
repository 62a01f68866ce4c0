/*
 * Event with one final int status, fixed when built and readable as a public field.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The sub-core started (status 1) or was released (0).
 */
public class SubCoreStatusEvent extends Event {
    public static final String ID = "SubCoreStatusEvent";

    public final int status;

    public SubCoreStatusEvent(int status) {
        super(ID);
        this.status = status;
    }
}
