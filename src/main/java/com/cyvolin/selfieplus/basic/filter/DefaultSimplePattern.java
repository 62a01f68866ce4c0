/*
 * Supplies the fixed setup and reactions behind the simple filter panel: one filter group keyed by
 * id 10, a default level of 70, and a three-entry group list whose first entry carries the
 * original style id. Selections from the fragment's item callbacks switch the group manager to its
 * special group, report a click event with the item's label and id, and tell the bar listener
 * which effect was applied. Level drags write through the shared FilterValueStore. Style events
 * carry true unless the chosen id is the original style id. The selection handler and bar listener
 * are injected after construction and kept in fields.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.StyleChangeEvent;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.EventCenter;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.looks.FilterGroupManager;
import com.cyvolin.selfieplus.indicator.ItemIndicator;
import com.cyvolin.selfieplus.manager.FaceModelManager;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DefaultSimplePattern implements SimplePattern {
    private BaseFilterFragment.FilterBarActionListener patternListener;
    private GroupSelectionHandler groupSelection;

    @Override
    public void setPatternListener(BaseFilterFragment.FilterBarActionListener patternListener) {
        this.patternListener = patternListener;
    }

    @Override
    public long getDefaultId() {
        return 10;
    }

    @Override
    public void applyPattern(String groupName, int itemPosition, EffectItem groupProvider, ItemIndicator itemIndicator) {

    }

    @Override
    public int readLevel(int gId, String filterName, int defaultLevel) {
        // Points the shared store at group gId and attaches the filter info the bar listener
        // returns for 15, when there is one. It then reads filterName's stored level, falling back
        // to defaultLevel.
        FilterValueStore levelStore = FilterValueStore.getInstance();
        levelStore.setCurrentGroup(gId);
        GpuFilterInfo filterInfo = patternListener.getFilterItem(15);
        if (null != filterInfo) {
            levelStore.setFilterInfo(filterInfo);
        }
        return levelStore.get(filterName, defaultLevel);
    }

    @Override
    public int getDefaultLevel() {
        return 70;
    }

    @Override
    public void onFiltersLoaded(EffectItem[] effectGroups, HashMap<Long, Long> filterGroupItem) {

        // This pattern's selection is stored under getDefaultId(), so only that entry is read. A
        // missing entry skips the selection but still posts the event.
        Long defaultFilterId = filterGroupItem.get(getDefaultId());
        if (null != defaultFilterId && null != groupSelection) {
            groupSelection.selectFilter(defaultFilterId);
        }

        // A null id counts as a non-original style, so the event carries true when no selection is
        // recorded.
        StyleChangeEvent event = new StyleChangeEvent(null == defaultFilterId || defaultFilterId != FaceModelManager.ORIGINAL_STYLE_ID);
        EventCenter.getInstance().post(event);
    }

    @Override
    public void setGroupSelection(GroupSelectionHandler provider) {
        // A null provider is ignored, which leaves any earlier handler in place.
        if (null != provider) {
            groupSelection = provider;
        }
    }

    @Override
    public List<FilterGroupItem> getFilterGroups() {
        List<FilterGroupItem> groupItems = new ArrayList<>(3);
        // Only the first entry has the third drawable and the original style id. onItemSelected
        // treats position 0 as that entry.
        groupItems.add(new FilterGroupItem(R.drawable.ic_style_origin_sel, R.drawable.ic_style_origin_n, R.drawable.ic_style_origin_full_n, FaceModelManager.ORIGINAL_STYLE_ID));
        groupItems.add(new FilterGroupItem(R.drawable.ic_style_zhigan_sel, R.drawable.ic_style_zhigan_n, 500001L));
        groupItems.add(new FilterGroupItem(R.drawable.ic_style_yuanqi_sel, R.drawable.ic_style_yuanqi_n, 500002L));
        return groupItems;
    }

    @Override
    public void onFilterSelected(int filterIndex, long groupId, CameraRegion region, FilterItem rawItem) {
        FilterGroupManager.getInstance().useSpecialGroup();
        //report
        HashMap<String, String> hashMap = new HashMap<>();
        // The report uses the item's own display name here, while onItemSelected uses a label
        // derived from the list position.
        hashMap.put("looks", rawItem.getDisplayName());
        hashMap.put("looks_id", rawItem.getFilterId() + "");
        AnalyticsReporter.reportEvent("click_special_effect_looks", hashMap, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});

        if (null != patternListener) {
            // Passes false here, whereas onItemSelected passes true for position 0.
            patternListener.onEffectApplied(rawItem.getFilterId(), false);
        }
    }

    @Override
    public void onItemDeselected(int itemPosition) {

    }

    @Override
    public void onItemAction(FilterItem changedItem) {

    }

    @Override
    public void onLevelStart(int level) {
        // Reached on every drag step as well as at the start, so the store always holds the live
        // level. Only onLevelEnd saves it.
        FilterValueStore.getInstance().setLevel(level);
    }

    @Override
    public void onLevelEnd(int level) {
        FilterValueStore.getInstance().saveLevel(level);
    }

    @Override
    public void onLevelReset() {

    }


    @Override
    public void onItemSelected(long filterId, int itemPosition) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("looks", getLevelLabel(itemPosition));
        hashMap.put("looks_id", filterId + "");
        AnalyticsReporter.reportEvent("click_special_effect_looks", hashMap, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        FilterGroupManager.getInstance().useSpecialGroup();

        groupSelection.selectFilter(filterId);
        StyleChangeEvent event = new StyleChangeEvent(filterId != FaceModelManager.ORIGINAL_STYLE_ID);
        EventCenter.getInstance().post(event);
        if (null != patternListener) {
            // The second argument is true only for the first list entry, the original style.
            patternListener.onEffectApplied(filterId, itemPosition == 0);
        }
    }

    private String getLevelLabel(int itemPosition) {
        Context context = GlobalEnv.getInstance().getContext();
        // Position 0 gives the origin label and 1 the first local label. Any other value, such as
        // 2 or -1, gives the second local label.
        return 0 == itemPosition ?
                context.getString(R.string.stats_style_origin) :
                1 == itemPosition ?
                        context.getString(R.string.stats_style_local_one) :
                        context.getString(R.string.stats_style_local_two);
    }
}
