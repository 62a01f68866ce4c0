/*
 * Answers whether a filter id can be used by asking FilterTypeCache for its type; a type of -1
 * there means unavailable.
 */
package com.lemon.faceu.common.config;

import com.lemon.faceu.common.cache.FilterTypeCache;

/**
 * Whether a filter can be used now. A filter is available once the group list names it (its type
 * is known); an unknown id is not.
 */
public class FilterConfig {

    private final long filterId;

    private FilterConfig(long filterId) {
        this.filterId = filterId;
    }

    public static FilterConfig get(long filterId) {
        return new FilterConfig(filterId);
    }

    public boolean isAvailable() {
        // Read on every call, so the answer follows the newest group list set in the cache.
        return FilterTypeCache.getInstance().getType(filterId) != -1;
    }
}
