/*
 * Keeps resource rows in a list under this object's lock; getAll hands out a copy, so callers can
 * walk it while the list changes.
 */
package com.lemon.faceu.common.storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource packages known, in memory; one row per id (saving an id again replaces it).
 */
public class ResourceStorage {
    private final List<ResourceInfo> rows = new ArrayList<>();

    /** A copy of the rows, in the order they were first saved. */
    public synchronized List<ResourceInfo> getAll() {
        return new ArrayList<>(rows);
    }
}
