/*
 * Payload-free event identified by its ID string alone, the counterpart of LoginEvent.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The user logged out.
 */
public class LogoutEvent extends Event {
    public static final String ID = "LogoutEvent";

    public LogoutEvent() {
        super(ID);
    }
}
