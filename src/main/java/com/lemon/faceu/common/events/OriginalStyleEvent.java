/*
 * Event with one boolean that, unlike most events here, is private and final, so it can only be
 * read through isOriginalStyle.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The original (no-style) look was turned on or off.
 */
public class OriginalStyleEvent extends Event {
    public static final String ID = "OriginalStyleEvent";

    private final boolean originalStyle;

    public OriginalStyleEvent(boolean originalStyle) {
        super(ID);
        this.originalStyle = originalStyle;
    }

    public boolean isOriginalStyle() {
        return originalStyle;
    }
}
