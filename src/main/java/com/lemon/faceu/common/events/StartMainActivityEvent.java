/*
 * Event that carries a context and an int launch case, left null and 0 when built with the
 * no-argument constructor.
 */
package com.lemon.faceu.common.events;

import android.content.Context;
import com.lemon.faceu.sdk.event.Event;

/**
 * Asks for the main screen, from this context, with this launch case.
 */
public class StartMainActivityEvent extends Event {
    public static final String ID = "StartMainActivityEvent";

    public Context context;
    public int launchCase;

    public StartMainActivityEvent() {
        super(ID);
    }

    public StartMainActivityEvent(Context context, int launchCase) {
        // Chaining to this() keeps the ID handed to the Event base in one place for both
        // constructors.
        this();
        this.context = context;
        this.launchCase = launchCase;
    }
}
