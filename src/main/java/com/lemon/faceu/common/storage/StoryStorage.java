/*
 * Maps each story id to its expiry time in ms, in insertion order; deleteExpired sweeps the map
 * under this object's lock.
 */
package com.lemon.faceu.common.storage;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's stories, in memory: each has an id and the time (ms) it expires at.
 */
public class StoryStorage {
    private final Map<Long, Long> expiry = new LinkedHashMap<>();

    /** Removes the stories whose time has come and returns how many went. */
    public synchronized int deleteExpired() {
        long now = System.currentTimeMillis();
        int count = 0;
        for (Iterator<Map.Entry<Long, Long>> it = expiry.entrySet().iterator(); it.hasNext(); ) {
            // A story due at exactly now counts as expired: expiry 1000 with now 1000 is removed.
            if (it.next().getValue() <= now) {
                // Removing through the iterator avoids ConcurrentModificationException.
                it.remove();
                count++;
            }
        }
        return count;
    }
}
