/*
 * Keeps one process-wide map from filter id to type, replaced whole on each setFilterTypes;
 * getType answers -1 for any id the map lacks.
 */
package com.lemon.faceu.common.cache;

import java.util.HashMap;

/**
 * Filter id to filter type, as the last group list gave them.
 */
public class FilterTypeCache {

    private static final FilterTypeCache INSTANCE = new FilterTypeCache();

    /**
     * Volatile, so a reader on another thread sees the newest map as soon as it is swapped in.
     */
    private volatile HashMap<Integer, Integer> filterTypes = new HashMap<>();

    public static FilterTypeCache getInstance() {
        return INSTANCE;
    }

    public void setFilterTypes(HashMap<Integer, Integer> filterTypes) {
        // Null clears the cache, so every later getType gives -1.
        this.filterTypes = filterTypes != null ? filterTypes : new HashMap<Integer, Integer>();
    }

    /**
     * -1 when the id is unknown.
     */
    public int getType(long filterId) {
        // The map is keyed by int, so the id is cast before the lookup.
        Integer type = filterTypes.get((int) filterId);
        return type != null ? type : -1;
    }
}
