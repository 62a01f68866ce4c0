/*
 * Serves the looks bar as a pattern for group 3, which has no header groups and a default level of
 * 80. The bar's listener is set first, and readLevel and onFilterSelected only reach it when it is
 * non-null. readLevel points the shared FilterValueStore singleton at group 3 before reading. When
 * filters load, the id saved for group 3 is passed to the selection handler, if one is set.
 */
package com.cyvolin.selfieplus.basic.filter;

import com.cyvolin.selfieplus.basic.filter.looks.FilterGroupManager;
import com.cyvolin.selfieplus.indicator.ItemIndicator;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The pattern of the looks bar: group 3, no header items. A chosen look is applied through the
 * bar's listener and kept through the selection handler; its level lives in the level store
 * under group 3.
 */
public class FilterConfigProvider extends DefaultSimplePattern {

    public static final long LOOKS_GROUP_ID = 3L;

    private BaseFilterFragment.FilterBarActionListener patternListener;
    private GroupSelectionHandler groupSelection;

    @Override
    public int getDefaultLevel() {
        return 80;
    }

    @Override
    public List<FilterGroupItem> getFilterGroups() {
        // A new empty list on every call, so callers get no header groups and can't change a
        // shared list.
        return new ArrayList<>();
    }

    @Override
    public long getDefaultId() {
        return LOOKS_GROUP_ID;
    }

    @Override
    public void setPatternListener(BaseFilterFragment.FilterBarActionListener patternListener) {
        this.patternListener = patternListener;
    }

    /**
     * The level of a look in group 3; the look's filter, when the host has one, shows the level
     * as it changes.
     */
    @Override
    public int readLevel(int detailType, String filterName, int type) {
        FilterValueStore store = FilterValueStore.getInstance();
        // The store is a singleton shared across groups, so the group must be set before get, or
        // the level would come from whatever group was set last.
        store.setCurrentGroup(LOOKS_GROUP_ID);
        GpuFilterInfo info = patternListener != null ? patternListener.getFilterItem(type) : null;
        // Filter info is only passed on when a listener exists and returns a filter for this type;
        // otherwise the store keeps what it had.
        if (info != null) {
            store.setFilterInfo(info);
        }
        return store.get(filterName, type);
    }

    @Override
    public void setGroupSelection(GroupSelectionHandler provider) {
        // A null handler is ignored, so an earlier handler stays in place.
        if (null != provider) {
            groupSelection = provider;
        }
    }

    @Override
    public void onFiltersLoaded(EffectItem[] effectGroups, HashMap<Long, Long> filterGroupItem) {
        // The map goes from group id to chosen filter id, and it must not be null. With no entry
        // for group 3, nothing is selected.
        Long chosen = filterGroupItem.get(LOOKS_GROUP_ID);
        if (chosen != null && groupSelection != null) {
            groupSelection.selectFilter(chosen);
        }
    }

    @Override
    public void applyPattern(String groupName, int itemPosition, EffectItem groupProvider, ItemIndicator itemIndicator) {
    }

    /**
     * A look leaves the special style group and goes to the camera.
     */
    @Override
    public void onFilterSelected(int position, long groupId, CameraRegion region, FilterItem filter) {
        // The default group is restored before the listener hears of the change. filter must not
        // be null.
        FilterGroupManager.getInstance().useDefaultGroup();
        if (patternListener != null) {
            patternListener.onFilterChanged(filter.getFilterId());
        }
    }

    @Override
    public void onItemSelected(long filterId, int itemPosition) {
    }
}
