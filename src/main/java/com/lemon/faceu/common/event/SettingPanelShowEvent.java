/*
 * Payload-free event; the ID constant is the only thing it gives the Event base constructor.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The camera settings panel was shown.
 */
public class SettingPanelShowEvent extends Event {
    public static final String ID = "SettingPanelShowEvent";

    public SettingPanelShowEvent() {
        super(ID);
    }
}
