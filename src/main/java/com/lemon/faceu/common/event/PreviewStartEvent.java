/*
 * Payload-free event whose only state is the ID string it hands to the Event base constructor.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The camera preview started.
 */
public class PreviewStartEvent extends Event {
    public static final String ID = "PreviewStartEvent";

    public PreviewStartEvent() {
        super(ID);
    }
}
