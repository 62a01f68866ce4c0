/*
 * Turns a filter id into its stored levels in two fixed groups by reading FilterValueStore with
 * the id, as text, as the item key.
 */
package com.lemon.faceu.common.filter;

import com.lemon.faceu.common.filtervalue.FilterValueStore;

/**
 * The level of a filter as percents, for reports.
 */
public class FilterLevelManager {

    public static class FilterLevel {
        /** The filter's level in the looks group (3), 0 to 100. */
        public int primaryPercent;
        /** The filter's level in the style group (10), 0 to 100. */
        public int secondaryPercent;
    }

    /**
     * Reads the levels through the level store without changing its current item.
     */
    public static FilterLevel getLevel(long filterId) {
        FilterValueStore store = FilterValueStore.getInstance();
        FilterLevel level = new FilterLevel();
        // Type 5 means a filter with no stored level defaults to 80, unless the store's filter
        // type map lists the id under a lower type.
        level.primaryPercent = store.read(3, String.valueOf(filterId), 5);
        level.secondaryPercent = store.read(10, String.valueOf(filterId), 5);
        return level;
    }
}
