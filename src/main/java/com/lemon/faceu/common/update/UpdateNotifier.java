/*
 * Keeps a list of listeners per update type. add and remove change the lists under the instance's
 * lock, and notify calls every listener of the type with the item id and version.
 */
package com.lemon.faceu.common.update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tells listeners of one update type that an item changed (for type 2, a filter whose download
 * state changed). The version carries flags; 0x10 marks a download state change.
 */
public class UpdateNotifier {

    public static final int TYPE_FILTER = 2;
    public static final long FLAG_DOWNLOAD_STATE = 0x10L;

    public interface UpdateListener {
        void onUpdate(int type, long id, long version);
    }

    /**
     * A list emptied by removeListener stays in the map.
     */
    private final HashMap<Integer, List<UpdateListener>> listeners = new HashMap<>();

    /**
     * A listener already added for the type is not added twice.
     */
    public synchronized void addListener(int type, UpdateListener listener) {
        List<UpdateListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        // Duplicates are found by equals; the same listener can still be added under several
        // types, and it is then called once for each type notified.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int type, UpdateListener listener) {
        List<UpdateListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void notify(int type, long id, long version) {
        List<UpdateListener> copy;
        synchronized (this) {
            List<UpdateListener> list = listeners.get(type);
            // The copy lets listeners add or remove listeners during the callback without
            // ConcurrentModificationException, and the calls run outside the lock; such changes
            // take effect from the next notify.
            copy = list == null ? new ArrayList<UpdateListener>() : new ArrayList<>(list);
        }
        for (UpdateListener listener : copy) {
            listener.onUpdate(type, id, version);
        }
    }
}
