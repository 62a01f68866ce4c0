/*
 * Shows a horizontal list of filters for a single group plus a level bar, and wires both to an
 * injected SimplePattern that decides the groups, defaults and reactions. The pattern must be set
 * before onCreate. onCreateView inflates the layout and builds the adapter from the pattern's
 * group list. init then creates the hold helper and either fills the bar from groups already
 * loaded or asks the loader for them. Taps arrive through filterItemCallback, which centres the
 * item, records it under the pattern's default id, loads its level into the bar and forwards the
 * tap to the pattern. Bar drags go to the pattern and the hold helper, whose finish callback hides
 * the bar.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.panel.FilterAdapter;
import com.cyvolin.selfieplus.indicator.ItemIndicator;
import com.cyvolin.selfieplus.uimodule.presenter.FilterPresenter;
import com.cyvolin.selfieplus.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;

public class SimpleFilterFragment extends BaseFilterFragment {

    /**
     * Adds a position-aware selection on top of the adapter's action listener. The pattern
     * implements this interface too, so calls can be forwarded unchanged.
     */
    public interface FilterItemCallback extends FilterAdapter2.FilterActionListener {

        void onItemSelected(long filterId, int itemPosition);

    }


    protected SimplePattern simplePattern;

    protected EffectItem currentGroup;
    protected ItemIndicator itemIndicator;
    protected FilterPresenter levelHoldHelper;

    /**
     * Each adapter callback ends in the pattern. Before that, this fragment handles scrolling, the
     * selection map and the level bar.
     */
    protected FilterItemCallback filterItemCallback = new FilterItemCallback() {

        @Override
        public void onItemSelected(long filterId, int itemPosition) {
            scrollToItem(itemPosition);

            if (null != selectedFilterIds) {
                // Keyed by the pattern's default id rather than a group id, matching how
                // initFilterBar and applyFilterSelection read and write the map.
                selectedFilterIds.put(simplePattern.getDefaultId(), filterId);
            }

            FilterValueStore levelStore = FilterValueStore.getInstance();
            levelStore.setCurrentGroup(15);
            // Reads from store group 15 with 15 as the fallback level, keyed by the filter id as a
            // string.
            int level = levelStore.get(String.valueOf(filterId), 15);
            levelAdjustBar.setAdjustState(true, levelStore.isCustomized(String.valueOf(filterId), 15));
            levelAdjustBar.setFaceModelLevel(level);
            levelAdjustBar.showBar();
            levelAdjustBar.setTextVisible(View.VISIBLE);

            simplePattern.onItemSelected(filterId, itemPosition);

            // Runs after showBar, so the first entry still shows the bar, but disabled.
            if (itemPosition == 0) {
                levelAdjustBar.disableBar();
            }
        }

        @Override
        public void onFilterSelected(int filterIndex, long groupId, CameraRegion region, FilterItem rawItem) {
            applyFilterSelection(filterIndex, groupId, region, rawItem, false);
        }

        @Override
        public void onItemDeselected(int itemPosition) {
            simplePattern.onItemDeselected(itemPosition);
        }

        @Override
        public void onItemAction(FilterItem filterItem) {
            simplePattern.onItemAction(filterItem);
        }
    };

    /**
     * Ties the hold helper to the bar: hold start calls the overridable hook, and finish hides the
     * bar and its text.
     */
    protected FilterPresenter.HoldCallback levelAdjustCallback = new FilterPresenter.HoldCallback() {
        @Override
        public void onHoldStart() {
            onLevelHoldStart();
        }

        @Override
        public void onHoldEnd() {
        }

        @Override
        public void onHoldFinish() {
            // Skips when the bar was never found or is already gone.
            if (null == levelAdjustBar || levelAdjustBar.getVisibility() == View.GONE) {
                return;
            }

            levelAdjustBar.hideBar();
            levelAdjustBar.setTextVisible(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Later steps call into simplePattern without a null check, so a missing pattern is
        // rejected here.
        if (null == simplePattern) {
            throw new IllegalStateException("simplePattern can't null, you need call setSimplePattern method!");
        }
    }

    @Override
    public void onGroupsReady() {
        super.onGroupsReady();
        // Only the first loaded group is used, so effectGroups must hold at least one entry here.
        itemIndicator = new ItemIndicator(effectGroups[0]);
        currentGroup = effectGroups[0];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Replaces whatever rootView the superclass set with this fragment's own layout.
        rootView = inflater.inflate(R.layout.fragment_simple_filter, container, false);
        filterRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_choose_filter);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = createFilterAdapter();
        filterAdapter.setPendingSelection(this.pendingSelection);

        filterContainer = rootView.findViewById(R.id.filter_container);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.setAnimation(null);
        levelAdjustBar = (FaceModeLevelAdjustBar) rootView.findViewById(R.id.lv_face_model_adjustor_bar);

        updateLevelBar(levelBarMode);

        // Must follow the lookup of levelAdjustBar, because init registers the bar's listener and
        // may fill the bar at once.
        init();
        return rootView;
    }

    /**
     * Overridable so subclasses can supply another adapter. The default adapter is built from the
     * pattern's group list.
     */
    protected FilterAdapter createFilterAdapter() {
        return new FilterAdapter(getContext(), filterItemCallback, simplePattern.getFilterGroups());
    }

    @Override
    public void setSelectionHandler(GroupSelectionHandler provider) {
        // A null provider is ignored, so neither this fragment nor the pattern loses an earlier
        // handler.
        if (null != provider) {
            super.setSelectionHandler(provider);
            simplePattern.setGroupSelection(provider);
        }
    }

    protected void init() {
        // Created before loading because initFilterBar, reached through loadFilterGroups, can call
        // applyInitialLevel, which uses the helper.
        levelHoldHelper = new FilterPresenter(levelAdjustCallback);
        loadFilterGroups();//load filters
        levelAdjustBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.OnLevelChangeListener() {
            @Override
            public void onLevelStart(int level) {
                simplePattern.onLevelStart(level);

                levelHoldHelper.hold();
                levelAdjustBar.setTextVisible(View.VISIBLE);
                levelAdjustBar.showBar();
            }

            @Override
            public void onLevelChanged(int level) {
                // Each step of the drag reaches the pattern, as the drag's start does.
                simplePattern.onLevelStart(level);
            }

            @Override
            public void onLevelEnd(int level) {
                simplePattern.onLevelEnd(level);
                // Ends the hold started in onLevelStart once the pattern has handled the final
                // level.
                levelHoldHelper.cancel();
            }

            @Override
            public void onLevelReset() {

            }
        });
    }

    private void loadFilterGroups() {
        // Groups already present with a non-null first entry fill the bar at once. Otherwise the
        // loader is asked and its listener takes over.
        if (null != effectGroups && effectGroups.length > 0 && effectGroups[0] != null) {
            initFilterBar();
        } else {
            groupLoader.loadGroups(this.groupLoadListener);
        }
    }


    @Override
    public void onGroupsChanged() {

    }

    @Override
    public int getPanelHeight() {
        // Converts 167dp to pixels for the current display density.
        return DisplayUtil.dpToPx(167.0F);
    }

    @Override
    protected long[] getGroupIds() {
        // Only the pattern's own group is requested, which is id 10 for DefaultSimplePattern.
        return new long[]{simplePattern.getDefaultId()};
    }

    @Override
    public void initFilterBar() {
        resourceDir = filterConfig.filterDir;
        if (null != currentGroup) {
            Logger.i("SimpleFragment", "init bar and item");
            filterAdapter.setFilterContent(resourceDir, currentGroup.effectId, currentGroup, selectedFilterIds);
            // Uses the filter recorded under the pattern's default id, which is null when nothing
            // is recorded.
            applyInitialLevel(selectedFilterIds.get(simplePattern.getDefaultId()));
        } else {
            // Without a current group, the list shows placeholders instead of items.
            filterAdapter.showLoadingPlaceholders();
            Logger.e("SimpleFragment", "filter groups and item is null ");
        }
    }

    private void applyInitialLevel(Long defaultId) {
        FilterValueStore levelStore = FilterValueStore.getInstance();
        // Acts only on the store's first use, so a level set earlier is not overwritten by the
        // pattern's default (70 for DefaultSimplePattern).
        if (levelStore.isFirst()) {
            levelStore.setCurrentGroup(simplePattern.getDefaultId());
            levelAdjustBar.setFaceModelLevel(simplePattern.getDefaultLevel());
            // A group with no items has no default to hold the level for.
            if (null != defaultId) {
                levelHoldHelper.holdForFilter(defaultId);
            }
        }
    }

    protected void applyFilterSelection(int filterIndex, long groupId, CameraRegion region, FilterItem rawItem, boolean forceShow) {
        if (null != filterAdapter) {
            scrollToItem(filterAdapter.mapPosition(filterIndex));
        }

        if (null != filterRegions) {
            // Stores the region for the first group whose effectId matches. A groupId with no
            // match leaves the regions unchanged.
            for (int i = 0; i < effectGroups.length; ++i) {
                if (effectGroups[i].effectId == groupId) {
                    filterRegions[i] = region;
                    break;
                }
            }
        }

        simplePattern.onFilterSelected(filterIndex, groupId, region, rawItem);

        if (null == selectedFilterIds) {
            selectedFilterIds = new HashMap<>();
        }

        // The fragment map keys the choice by the pattern's default id, while the adapter keys it
        // by groupId. Both are updated so the list and later reads agree.
        selectedFilterIds.put(simplePattern.getDefaultId(), rawItem.getFilterId());
        if (null != filterAdapter) {
            filterAdapter.putSelection(groupId, rawItem.getFilterId());
        }

        // Re-sends the updated map so the pattern can reselect the filter and post its style
        // event, as DefaultSimplePattern does.
        simplePattern.onFiltersLoaded(effectGroups, selectedFilterIds);
        simplePattern.applyPattern(rawItem.getDisplayName(), filterIndex, currentGroup, itemIndicator);
        // The indicator tracks only the default group, so selections from other groups leave it
        // unchanged.
        if (groupId == simplePattern.getDefaultId() && null != itemIndicator) {
            this.itemIndicator.updateSelection(rawItem.getFilterId());
        }
    }

    @Override
    public void hidePanel() {
        super.hidePanel();
        // The choose-effect bar and the hold helper are still shut down when the root was already
        // hidden.
        if (null != rootView && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }

        if (null != barActionListener) {
            barActionListener.hideChooseEffectBar();
        }

        if (null != levelHoldHelper) {
            levelHoldHelper.finish();
        }
    }

    protected void onLevelHoldStart() {

    }

    @Override
    public void reloadGroups() {
        // A missing loader, or one that refuses requests, leaves the groups as they are.
        if (null != groupLoader && groupLoader.canRequest()) {
            requestGroups(this.getGroupIds());
        }
    }

    @Override
    public void setBarActionListener(BaseFilterFragment.FilterBarActionListener listener) {
        super.setBarActionListener(listener);
        // The pattern receives the same listener, which it needs for readLevel and to report
        // applied effects.
        simplePattern.setPatternListener(listener);
    }

    private RecyclerView filterRecyclerView;


    public void scrollToItem(int mapPosition) {

        // Nothing is laid out yet, so there is no item width to measure.
        if (null == filterRecyclerView || filterRecyclerView.getChildAt(0) == null) {
            return;
        }
        int itemW;
        int screenW;

        // Every item is taken to be as wide as the first visible child.
        itemW = filterRecyclerView.getChildAt(0).getWidth();
        screenW = filterRecyclerView.getWidth();

        // Gives the centre of the target item relative to the viewport. With itemW 100, position 3
        // and 50 pixels already scrolled, 300 + 50 - 50 = 300. On a 400-pixel list the centre is
        // 200, so the list scrolls by 100 pixels.
        int targetOffset = itemW * mapPosition + itemW / 2 - computeScrollOffset((LinearLayoutManager) filterRecyclerView.getLayoutManager());

        if (targetOffset != screenW / 2) {
            filterRecyclerView.smoothScrollBy(targetOffset - screenW / 2, 0);
        }
    }

    /**
     * Estimates the horizontal scroll distance from the first visible item, assuming equal widths.
     * Position 2, width 100 and left -30 give 200 + 30 = 230 pixels.
     */
    public int computeScrollOffset(LinearLayoutManager layout) {
        int firstItemPostion = layout.findFirstVisibleItemPosition();
        View firstVisItem = layout.findViewByPosition(firstItemPostion);
        return firstItemPostion * firstVisItem.getWidth() - firstVisItem.getLeft();
    }

}
