/*
 * Event whose url, description and title are public fields, null until the sender sets them.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the WeChat channel to share a link to a chat.
 */
public class WechatShareLinkEvent extends Event {
    public static final String ID = "WechatShareLinkEvent";

    public String url;
    public String description;
    public String title;

    public WechatShareLinkEvent() {
        super(ID);
    }
}
