/*
 * Mutable group of FilterItems whose id and item list are each stored under several public names,
 * kept in step by setGroupId and setItems. Writing one of those public fields directly breaks the
 * link, and the three list getters all return items. The copy constructor gives an independent
 * list that still holds the same FilterItem objects.
 */
package com.lemon.faceu.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items in a panel (a tab such as beauty, filter or makeup). Its item list is one list
 * under three names (items, filters, children); setItems replaces it under all three.
 */
public class EffectItem {

    public long id;
    public long groupId;
    public long effectId;
    public long beautifyType;
    public String name;
    public String displayName;
    public List<FilterItem> items;
    public List<FilterItem> filters;
    public List<FilterItem> children;

    public long effectType;

    private Long defaultFilterId;

    public EffectItem() {
        setItems(new ArrayList<FilterItem>());
    }

    public EffectItem(long groupId) {
        this();
        setGroupId(groupId);
    }

    /** A copy with its own item list, so the copy's list can be changed alone. */
    public EffectItem(EffectItem other) {
        this.id = other.id;
        this.groupId = other.groupId;
        this.effectId = other.effectId;
        this.beautifyType = other.beautifyType;
        this.name = other.name;
        this.displayName = other.displayName;
        this.defaultFilterId = other.defaultFilterId;
        this.effectType = other.effectType;
        // Only the list is new; the FilterItem objects are shared, so changing an item through the
        // copy changes it in the original. A null list stays null.
        setItems(other.items == null ? null : new ArrayList<FilterItem>(other.items));
    }

    /** The group id is one id under three names (groupId, id, effectId). */
    public void setGroupId(long groupId) {
        this.groupId = groupId;
        this.id = groupId;
        this.effectId = groupId;
    }

    public long getGroupId() {
        return groupId;
    }

    public List<FilterItem> getItems() {
        return items;
    }

    public List<FilterItem> getFilters() {
        return items;
    }

    public List<FilterItem> getChildren() {
        return items;
    }

    public void setItems(List<FilterItem> items) {
        this.items = items;
        this.filters = items;
        this.children = items;
    }

    /** The group's default item; the first item when none was set, null for an empty group. */
    public Long getDefaultFilterId() {
        if (defaultFilterId != null) {
            return defaultFilterId;
        }
        // For items with ids 7 and 9 and no default set, the default is 7; setting null again goes
        // back to this fallback.
        return (items == null || items.isEmpty()) ? null : items.get(0).getId();
    }

    public void setDefaultFilterId(Long defaultFilterId) {
        this.defaultFilterId = defaultFilterId;
    }

    /** 2 marks a special effect. */
    public Long getEffectType() {
        // The long field is boxed to Long, so the result is never null.
        return effectType;
    }
}
