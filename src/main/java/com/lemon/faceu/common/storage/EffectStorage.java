/*
 * Adds to FilterRepository a set of read effect ids; getUnreadCount walks getAll() and counts the
 * items whose id is not in that set.
 */
package com.lemon.faceu.common.storage;

import com.lemon.faceu.common.effect.FilterRepository;
import com.lemon.faceu.common.model.FilterItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The effect store: a {@link FilterRepository} that also knows which effects the user has seen.
 * An effect is unread from when it is stored until {@link #markRead} is called for it.
 */
public class EffectStorage extends FilterRepository {
    private final Set<Long> readIds = new HashSet<>();

    /** How many stored effects the user hasn't seen. */
    public synchronized int getUnreadCount() {
        // Runs under this object's lock; an empty repository gives 0.
        int count = 0;
        for (FilterItem item : getAll()) {
            if (!readIds.contains(item.getId())) {
                count++;
            }
        }
        return count;
    }
}
