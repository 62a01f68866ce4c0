/*
 * Event whose type comes through the constructor while activity, url, description and title are
 * public fields set afterwards and null until then.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks the QQ channel to share a link to QZone; type as given.
 */
public class QzoneShareLinkEvent extends Event {
    public static final String ID = "QzoneShareLinkEvent";

    public int type;
    public Activity activity;
    public String url;
    public String description;
    public String title;

    public QzoneShareLinkEvent(int type) {
        super(ID);
        this.type = type;
    }
}
