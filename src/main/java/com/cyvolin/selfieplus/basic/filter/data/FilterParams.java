package com.cyvolin.selfieplus.basic.filter.data;

import java.util.HashMap;

/**
 * Selection state of a fold list: the chosen item of each group, the chosen child of each node,
 * each group row's choice state, and the selected child and group ids.
 */
public class FilterParams {
    public static boolean enabled = true;

    private HashMap<Long, Long> selectedIds = new HashMap<>();
    private HashMap<Long, Long> childSelections = new HashMap<>();
    private HashMap<Long, Integer> choiceStates = new HashMap<>();
    /**
     * -1 means no filter id has been set.
     */
    private long selectedChildId = -1;
    public long selectedGroupId = -1;

    public void setMaps(HashMap<Long, Long> selectedIds, HashMap<Long, Long> childSelections) {
        // Keeps the given maps by reference, replacing the initial empty ones, so later changes by
        // the caller show through.
        this.selectedIds = selectedIds;
        this.childSelections = childSelections;
    }

    public void setSelectedGroupId(long id) {
        selectedGroupId = id;
    }

    public long getSelectedGroupId() {
        return selectedGroupId;
    }

    public void setSelectedChildId(long selectedChildId) {
        this.selectedChildId = selectedChildId;
    }

    public long getSelectedChildId() {
        return selectedChildId;
    }

    public HashMap<Long, Long> getSelectedIds() {
        return selectedIds;
    }

    public HashMap<Long, Long> getChildSelections() {
        return childSelections;
    }

    public HashMap<Long, Integer> getChoiceStates() {
        return choiceStates;
    }
}
