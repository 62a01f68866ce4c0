/*
 * Event holding an activity and a text as public fields, both null until the sender sets them.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the Weibo channel to share a text.
 */
public class WeiboShareTextEvent extends Event {
    public static final String ID = "WeiboShareTextEvent";

    public Activity activity;
    public String content;

    public WeiboShareTextEvent() {
        super(ID);
    }
}
