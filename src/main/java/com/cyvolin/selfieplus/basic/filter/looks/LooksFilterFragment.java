/*
 * Looks panel on top of SimpleFilterFragment, with FilterConfigProvider supplying the groups, the
 * default id and stored levels. Selection callbacks from the item indicator run on uiHandler. They
 * report analytics, update the level bar, let the base class store the choice, and then hold that
 * choice's level. Swipes move the held level to the next or previous filter, creating the
 * presenter first when needed. An OriginalStyleEvent listener, registered from onCreate to
 * onDestroy, redraws the adapter.
 */
package com.cyvolin.selfieplus.basic.filter.looks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.cyvolin.selfieplus.basic.filter.EffectFilterConfig;
import com.cyvolin.selfieplus.basic.filter.FilterConfigProvider;
import com.cyvolin.selfieplus.basic.filter.SimpleFilterFragment;
import com.cyvolin.selfieplus.basic.filter.panel.FilterAdapter;
import com.cyvolin.selfieplus.effect.listener.FilterChangeListener;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.presenter.FilterPresenter;

import org.json.JSONException;
import org.json.JSONObject;

public class LooksFilterFragment extends SimpleFilterFragment {
    /**
     * Null until setExpandState is called; the analytics then report "fold".
     */
    private EffectFilterConfig expandState;
    FilterChangeListener filterListener = new FilterChangeListener() {
        @Override
        public void onFilterChanged(final int operate, final long tabId, final CameraRegion region, final FilterItem item, final boolean need) {
            // The work is posted to uiHandler and runs later, not inside the callback.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (FilterGroupManager.getInstance().isSpecialGroupEnabled()){
                        // board is "unfold" only when expandState is set and isAvailable returns
                        // true; otherwise it is "fold".
                        AnalyticsReporter.reportWithParam("use_looks_switch_filter", "board", expandState != null?(expandState.isAvailable() ? "unfold" : "fold"):"fold");
                    }
                    applyFilterSelection(operate, tabId, region, item, need);
                    // Only for the looks group and a positive operate. The stored FilterValueStore
                    // value, keyed by the effect id as text and the region type, replaces the
                    // level that applyFilterSelection just put on the bar.
                    if (tabId == FilterConfigProvider.LOOKS_GROUP_ID && levelBar != null && operate > 0) {
                        int level = FilterValueStore.getInstance().get(String.valueOf(region.effectId), region.type);
                        levelBar.setFaceModelLevel(level);
                    }
                }
            });
        }

    };

    public LooksFilterFragment() {
        super();
        // Set after super() so this fragment reads its groups, default id and levels from
        // FilterConfigProvider.
        this.simplePattern = new FilterConfigProvider();
    }

    @Override
    public void onPanelShow() {
        super.onPanelShow();
        // -1 means no stored looks choice; the indicator is then left as it is.
        if (getSelectedFilterId(FilterConfigProvider.LOOKS_GROUP_ID) != -1) {
            itemIndicator.selectFilter(getSelectedFilterId(FilterConfigProvider.LOOKS_GROUP_ID));
        }
        itemIndicator.setFilterChangeListener(filterListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        int position = getSelectedPosition(FilterConfigProvider.LOOKS_GROUP_ID);
        // Scrolls only when the looks group has a stored position.
        if (position !=-1){
            scrollToItem(position);
        }

        return rootView;
    }

    /**
     * Holds the level for the filter after the current one, as the indicator reports it.
     */
    public void onSwipeNext() {
        AnalyticsReporter.reportToChannel("switch_filter_with_slide", AnalyticsChannel.TOUTIAO);

        if (itemIndicator != null) {
            long to = itemIndicator.getNextFilterId();
            if (levelHoldHelper != null) {
                levelHoldHelper.holdLevel(to);
            } else {
                // Creates levelHoldHelper so the next call has a presenter.
                initFilterPresenter();
                levelHoldHelper.holdLevel(to);
            }

        }
    }

    public void onSwipePrevious() {
        AnalyticsReporter.reportToChannel("switch_filter_with_slide", AnalyticsChannel.TOUTIAO);

        if (itemIndicator != null) {
            long to = itemIndicator.getPreviousFilterId();
            if (levelHoldHelper != null) {
                levelHoldHelper.holdLevel(to);
            } else {
                initFilterPresenter();
                levelHoldHelper.holdLevel(to);
            }

        }
    }

    /**
     * Creates a new presenter on each call. Picks as currentGroup the first effect group whose
     * groupId is the provider's default id. With no match, or with a null first entry,
     * currentGroup stays as it was.
     */
    private void initFilterPresenter() {
        levelHoldHelper = new FilterPresenter(levelAdjustCallback);
        if (effectGroups.length > 0 && effectGroups[0] != null) {
            for (int i = 0; i < effectGroups.length; i++) {
                if (effectGroups[i].groupId == simplePattern.getDefaultId()) {
                    currentGroup = effectGroups[i];
                    break;
                }
            }
        }

    }

    @Override
    protected void applyFilterSelection(int operate, long tabId, CameraRegion region, FilterItem item, boolean force) {
        if (levelBar != null) {
            // A nonzero operate takes the level for the item's detail_type, or -1 when absent.
            // Malformed params are printed and the bar keeps its level, but the call still goes on
            // to super.
            if (operate != 0) {
                try {
                    JSONObject json = new JSONObject(item.getParams());
                    int detailType = json.optInt("detail_type", -1);

                    int valueDefault = simplePattern.readLevel(detailType, String.valueOf(region.effectId), region.type);
                    levelBar.setFaceModelLevel(valueDefault);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The bar hides, holding this look's own level rather than the last look's.
                levelBar.setFaceModelLevel(simplePattern.readLevel(5, String.valueOf(region.effectId), region.type));
                levelBar.hideLevel();
            }
        }
        // Runs after the level bar update. The hold comes after it, once the choice is stored,
        // since the hold shows the level of the stored choice.
        super.applyFilterSelection(operate, tabId, region, item, force);
        // Only when the bar exists and operate is nonzero, matching the branch above.
        if (levelBar != null && operate != 0) {
            levelHoldHelper.holdLevel(region.effectId);
        }
    }

    @Override
    protected FilterAdapter createFilterAdapter() {
        return new PureFilterAdapter(getContext(), filterItemCallback, simplePattern.getFilterGroups());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the listener is registered only between
        // onCreate and onDestroy.
        EventCenter.getInstance().addListener( "OriginalStyleEvent", styleEventListener);
    }

    @Override
    public void onDestroy() {
        EventCenter.getInstance().removeListener("OriginalStyleEvent", styleEventListener);
        super.onDestroy();
    }

    @Override
    protected void onLevelHoldStart() {
        if (levelBar != null) {
            levelBar.showLevel();
            if (selectedFilterIds != null) {
                // The last looks choice. Its level is read with type 5 and region type 5, the same
                // type 5 used when the bar hides.
                long last = selectedFilterIds.get(FilterConfigProvider.LOOKS_GROUP_ID);
                int levelDefault = simplePattern.readLevel(5, String.valueOf(last), 5);
                levelBar.setFaceModelLevel(levelDefault);
            }
            levelBar.setTextVisible(View.VISIBLE);
        }
    }

    private EventListener styleEventListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Redraws every row and returns false.
            filterAdapter.notifyDataSetChanged();
            return false;
        }
    };

    /**
     * Accepts null, which the analytics treat as folded.
     */
    public void setExpandState(EffectFilterConfig expandState) {
        this.expandState = expandState;
    }
}
