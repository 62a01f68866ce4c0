/*
 * Event whose only payload is the Activity to start from, left null until the sender sets it.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the Weibo channel to open the app's Weibo page.
 */
public class FollowWeiboEvent extends Event {
    public static final String ID = "FollowWeiboEvent";

    public Activity activity;

    public FollowWeiboEvent() {
        super(ID);
    }
}
