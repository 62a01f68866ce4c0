package com.cyvolin.selfieplus.basic.filter.data;

import java.util.HashMap;

/**
 * Per-filter level state: current levels and defaults keyed by filter id, plus a count map.
 */
public class FilterParams {
    public static boolean enabled = true;

    private HashMap<Long, Long> levelMap = new HashMap<>();
    private HashMap<Long, Long> levelDefaults = new HashMap<>();
    private HashMap<Long, Integer> countMap = new HashMap<>();
    /**
     * -1 means no filter id has been set.
     */
    private long lastFilterId = -1;
    public long currentFilterId = -1;

    public void setMaps(HashMap<Long, Long> levelMap, HashMap<Long, Long> levelDefaults) {
        // Keeps the given maps by reference, replacing the initial empty ones, so later changes by
        // the caller show through.
        this.levelMap = levelMap;
        this.levelDefaults = levelDefaults;
    }

    public void setCurrentFilterId(long id) {
        currentFilterId = id;
    }

    public long getCurrentFilterId() {
        return currentFilterId;
    }

    public void setLastFilterId(long lastFilterId) {
        this.lastFilterId = lastFilterId;
    }

    public long getLastFilterId() {
        return lastFilterId;
    }

    public HashMap<Long, Long> getLevelMap() {
        return levelMap;
    }

    public HashMap<Long, Long> getLevelDefaults() {
        return levelDefaults;
    }

    public HashMap<Long, Integer> getCountMap() {
        return countMap;
    }
}
