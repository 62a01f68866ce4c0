/*
 * Event carrying one flag, set by the constructor but public, so a receiver may still overwrite
 * it.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The style filter changed; styled is false for the original (no-style) look.
 */
public class StyleChangeEvent extends Event {
    public static final String ID = "StyleChangeEvent";

    public boolean styled;

    public StyleChangeEvent(boolean styled) {
        super(ID);
        this.styled = styled;
    }
}
