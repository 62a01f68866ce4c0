package com.lemon.faceu.common.strength;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

/**
 * The stored strength (0-100) of each filter item, by item id and type, kept in
 * SharedPreferences; and the filter the level bar adjusts now (the active filter, of the active
 * panel category), which a stored change reaches at once.
 */
public class FilterStrengthStore {

    public static final int DEFAULT_STRENGTH = 80;
    private static final String PREFS = "filter_strength";

    private static final FilterStrengthStore INSTANCE = new FilterStrengthStore();

    private GpuFilterInfo activeFilter;
    private int activeCategory = -1;

    public static FilterStrengthStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = GlobalEnv.getInstance().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String key(int id, int type) {
        return id + "_" + type;
    }

    public int get(int id, int type) {
        SharedPreferences p = prefs();
        return p == null ? DEFAULT_STRENGTH : p.getInt(key(id, type), DEFAULT_STRENGTH);
    }

    public void set(int id, int type, int strength) {
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putInt(key(id, type), strength).apply();
        }
        GpuFilterInfo active = activeFilter;
        if (active != null && active.getId() == id && active.getType() == type) {
            active.setStrength(strength);
        }
    }

    public synchronized void setActiveFilter(GpuFilterInfo filter) {
        this.activeFilter = filter;
    }

    /** The panel category (an item's subCategory) whose filter the level bar adjusts; -1 none. */
    public synchronized int getActiveCategory() {
        return activeCategory;
    }
}
