/*
 * Event whose activity, image path, thumbnail bitmap and type are public fields set after
 * construction; type starts at 0, the chat case.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import android.graphics.Bitmap;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the WeChat channel to share an image; type 0 to a chat, 1 to Moments.
 */
public class WechatShareImageEvent extends Event {
    public static final String ID = "WechatShareImageEvent";

    public Activity activity;
    public String imagePath;
    public Bitmap thumbnail;
    public int type;

    public WechatShareImageEvent() {
        super(ID);
    }
}
