package com.lemon.faceu.sdk.event;

/**
 * Something that happened, told through {@link EventCenter}. An event carries its id, the string
 * its listeners register under ("FilterSwitchEvent", "OriginalStyleEvent", ...); subclasses pass
 * it up and carry their own data in fields.
 */
public class Event {
    protected final String id;

    public Event(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
