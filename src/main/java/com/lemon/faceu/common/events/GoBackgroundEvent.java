/*
 * Payload-free event with no fields; only the ID string reaches the Event base constructor.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The app went to the background: none of its activities is started any more.
 */
public class GoBackgroundEvent extends Event {
    public static final String ID = "GoBackgroundEvent";

    public GoBackgroundEvent() {
        super(ID);
    }
}
