/*
 * Event whose url, description and title are public fields, all null until the sender fills them
 * in.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the WeChat channel to share a link to Moments.
 */
public class MomentsShareLinkEvent extends Event {
    public static final String ID = "MomentsShareLinkEvent";

    public String url;
    public String description;
    public String title;

    public MomentsShareLinkEvent() {
        super(ID);
    }
}
