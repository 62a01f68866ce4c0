/*
 * Event holding a filter name and a slide side; its ID is the string FilterSwitchEvent rather than
 * the class name, and that string is what the Event base receives.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * A swipe switched the filter ("FilterSwitchEvent"): the new filter's name, and in filterHint the
 * side its label slides in from, FROM_LEFT or FROM_RIGHT.
 */
public class AnimDirection extends Event {
    public static final String ID = "FilterSwitchEvent";

    public static final String FROM_LEFT = "from_left";
    public static final String FROM_RIGHT = "from_right";

    public String filterName;
    /** FROM_LEFT or FROM_RIGHT. */
    public String filterHint;

    public AnimDirection(String filterName, String filterHint) {
        super(ID);
        this.filterName = filterName;
        // The hint is stored as given; nothing here checks it against FROM_LEFT or FROM_RIGHT.
        this.filterHint = filterHint;
    }
}
