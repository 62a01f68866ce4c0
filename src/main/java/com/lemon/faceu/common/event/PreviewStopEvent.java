/*
 * Payload-free event, the stop counterpart of PreviewStartEvent, identified only by the ID it
 * passes to the Event base.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The camera preview stopped.
 */
public class PreviewStopEvent extends Event {
    public static final String ID = "PreviewStopEvent";

    public PreviewStopEvent() {
        super(ID);
    }
}
