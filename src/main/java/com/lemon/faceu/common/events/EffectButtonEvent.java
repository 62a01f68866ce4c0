/*
 * Event whose two ints come through the constructor; its ID string, EffectOrFilterBtnClickEvent,
 * differs from the class name.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * An effect-panel button's bar was shown (eventType 11) or hidden (10); btnType tells the button.
 */
public class EffectButtonEvent extends Event {
    public static final String ID = "EffectOrFilterBtnClickEvent";

    public int btnType;
    public int eventType;

    public EffectButtonEvent(int btnType, int eventType) {
        super(ID);
        this.btnType = btnType;
        this.eventType = eventType;
    }
}
