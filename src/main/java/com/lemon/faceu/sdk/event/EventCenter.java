package com.lemon.faceu.sdk.event;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's event bus. Listeners are added under an event id; {@link #post} hands an event, on
 * the poster's thread, to the listeners of its id in the order they were added, until one of them
 * returns true.
 */
public class EventCenter {
    private static final EventCenter INSTANCE = new EventCenter();

    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public static EventCenter getInstance() {
        return INSTANCE;
    }

    /** Adds a listener for the events of this id; adding the same listener twice keeps one. */
    public void addListener(String id, EventListener listener) {
        if (id == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(id);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(id, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeListener(String id, EventListener listener) {
        if (id == null || listener == null) {
            return;
        }
        synchronized (listeners) {
            List<EventListener> list = listeners.get(id);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    listeners.remove(id);
                }
            }
        }
    }

    /** Delivers the event now, on this thread. A listener may add or remove listeners meanwhile. */
    public void post(Event event) {
        if (event == null || event.getId() == null) {
            return;
        }
        List<EventListener> targets;
        synchronized (listeners) {
            List<EventListener> list = listeners.get(event.getId());
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (EventListener listener : targets) {
            if (listener.onEvent(event)) {
                break;
            }
        }
    }

    /** Delivers the event later, on the given looper's thread. */
    public void publishAsync(final Event event, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                post(event);
            }
        });
    }
}
