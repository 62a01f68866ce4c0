package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource packages known, in memory; one row per id (saving an id again replaces it).
 */
public class ResourceStorage {
    private final List<ResourceInfo> rows = new ArrayList<>();

    public synchronized void save(ResourceInfo info) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == info.getId()) {
                rows.set(i, info);
                return;
            }
        }
        rows.add(info);
    }

    /** A copy of the rows, in the order they were first saved. */
    public synchronized List<ResourceInfo> getAll() {
        return new ArrayList<>(rows);
    }
}
