/*
 * Event holding an activity and an image path as public fields, both null until the sender sets
 * them.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the Weibo channel to share an image.
 */
public class WeiboShareImageEvent extends Event {
    public static final String ID = "WeiboShareImageEvent";

    public Activity activity;
    public String imagePath;

    public WeiboShareImageEvent() {
        super(ID);
    }
}
