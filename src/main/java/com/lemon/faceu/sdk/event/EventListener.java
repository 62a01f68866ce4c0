package com.lemon.faceu.sdk.event;

/**
 * Hears the events of the ids it is added under in {@link EventCenter}.
 */
public abstract class EventListener {

    /**
     * Called on the thread the event is posted on (or on the looper given to publishAsync).
     *
     * @return true when the event is consumed: the listeners added after this one don't get it
     */
    public abstract boolean onEvent(Event event);
}
