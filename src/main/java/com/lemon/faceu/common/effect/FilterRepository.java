/*
 * Keeps items in one LinkedHashMap keyed by id and guarded by the instance lock. Every single-id
 * getter delegates to getItem and every writer to save, so all the names read and write the same
 * map.
 */
package com.lemon.faceu.common.effect;

import com.lemon.faceu.common.model.FilterItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A store of items (effects, templates or filters) keyed by id. The lookups under their several
 * names are one lookup: null when the id is not stored. Writers put or replace by id.
 */
public class FilterRepository {

    /**
     * Insertion order means getAll lists items in the order they were first saved; replacing an id
     * keeps its position.
     */
    private final Map<Long, FilterItem> items = new LinkedHashMap<>();

    public synchronized FilterItem getItem(long id) {
        return items.get(id);
    }

    public FilterItem query(long id) {
        return getItem(id);
    }

    public FilterItem getById(long id) {
        return getItem(id);
    }

    public FilterItem getFilter(long id) {
        return getItem(id);
    }

    public FilterItem queryFilter(long id) {
        return getItem(id);
    }

    public FilterItem getFilterItem(long id) {
        return getItem(id);
    }

    /** The stored items for these ids, in the order given; ids not stored are skipped. */
    public synchronized List<FilterItem> getFilters(List<Long> ids) {
        List<FilterItem> result = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                // Null ids are skipped, and a duplicate id yields its item twice.
                FilterItem item = id == null ? null : items.get(id);
                if (item != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public synchronized List<FilterItem> getAll() {
        // Returns a copy, so callers can iterate it without holding the lock.
        return new ArrayList<>(items.values());
    }

    public synchronized void save(FilterItem item) {
        // A null item is ignored; an item whose id is already stored replaces the old one.
        if (item != null) {
            items.put(item.getId(), item);
        }
    }

    public void update(FilterItem item) {
        save(item);
    }

    public void updateFilterItem(FilterItem item) {
        save(item);
    }
}
