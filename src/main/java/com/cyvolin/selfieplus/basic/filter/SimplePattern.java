/*
 * Combines the fragment's item callbacks and the level bar's listener with the queries
 * SimpleFilterFragment makes for its group id, default level and group list. It also adds the
 * hooks the fragment calls after each selection.
 */
package com.cyvolin.selfieplus.basic.filter;

import com.lemon.faceu.common.model.EffectItem;
import com.cyvolin.selfieplus.indicator.ItemIndicator;
import com.cyvolin.selfieplus.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;
import java.util.List;

public interface SimplePattern extends SimpleFilterFragment.FilterItemCallback, FaceModeLevelAdjustBar.OnLevelChangeListener {

    int getDefaultLevel();

    List<FilterGroupItem> getFilterGroups();

    long getDefaultId();

    void setPatternListener(BaseFilterFragment.FilterBarActionListener patternListener);

    int readLevel(int filterId, String filterName, int defaultLevel);

    void setGroupSelection(GroupSelectionHandler provider);

    /**
     * filterGroupItem maps a group id to its selected filter id. The fragment passes its map keyed
     * by getDefaultId().
     */
    void onFiltersLoaded(EffectItem[] effectGroups, HashMap<Long, Long> filterGroupItem);

    void applyPattern(String groupName, int itemPosition, EffectItem groupProvider, ItemIndicator itemIndicator);
}
