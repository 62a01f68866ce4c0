/*
 * Event with public activity, image path, title and type fields filled in after construction; type
 * starts at 0, the chat case.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the QQ channel to share an image; type 0 to a chat, 1 to QZone.
 */
public class QqShareImageEvent extends Event {
    public static final String ID = "QqShareImageEvent";

    public Activity activity;
    public String imagePath;
    public String title;
    public int type;

    public QqShareImageEvent() {
        super(ID);
    }
}
