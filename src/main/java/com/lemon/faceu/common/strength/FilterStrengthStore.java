/*
 * Serves filter strengths from FilterValueStore by item id and type through an eager singleton. It
 * also holds the filter and the panel category the level bar works on, read and written under the
 * instance's lock.
 */
package com.lemon.faceu.common.strength;

import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

/**
 * The strength (0-100) of each filter item by item id and type, as the camera builds its filters:
 * the item's level in the one level store (FilterValueStore), with that store's default; and the
 * filter the level bar adjusts now (the active filter, of the active panel category).
 */
public class FilterStrengthStore {

    private static final FilterStrengthStore INSTANCE = new FilterStrengthStore();

    private GpuFilterInfo activeFilter;
    /**
     * Starts at -1, meaning no category.
     */
    private int activeCategory = -1;

    public static FilterStrengthStore getInstance() {
        return INSTANCE;
    }

    public int get(int id, int type) {
        // The id is passed as its decimal text, e.g. id 301 becomes "301"; get takes no lock.
        return FilterValueStore.getInstance().getItemLevel(String.valueOf(id), type);
    }

    public synchronized void setActiveFilter(GpuFilterInfo filter) {
        this.activeFilter = filter;
    }

    /** The panel category (an item's subCategory) whose filter the level bar adjusts; -1 none. */
    public synchronized int getActiveCategory() {
        return activeCategory;
    }
}
