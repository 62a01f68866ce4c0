/*
 * Handles a tap on one filter row. It posts a click event and lets the subclass update selection
 * through handleSelection. It then acts on the row's download state, which is kept in the
 * adapter's state map. A failed row is marked downloading and fetched with FilterDownloader; its
 * ResourceCallback later copies the stored status back into that map on the main thread and
 * redraws the list. A downloaded row shows ready, gets its camera region applied by the subclass's
 * applyEffect, and is announced through an event and the listener.
 */
package com.cyvolin.selfieplus.basic.filter.click;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.FilterClickEvent;
import com.lemon.faceu.common.event.FilterSelectEvent;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.EventCenter;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.basic.filter.data.FilterEntry;
import com.cyvolin.selfieplus.basic.filter.data.FilterTreeNode;
import com.cyvolin.selfieplus.loader.FilterDownloader;
import com.cyvolin.selfieplus.mode.CameraMode;
import com.cyvolin.selfieplus.report.EffectReporter;

abstract class BaseFilterClick implements View.OnClickListener {

    int position;
    long filterId;
    long categoryId;

    FilterEntry filterItem;
    FilterTreeNode itemSource;

    FilterItemView holder;
    FilterAdapter filterManager;
    FilterAdapter.FilterListener listener;
    /**
     * Bound to the main looper, so the download callbacks below touch the adapter on the main
     * thread whatever thread the downloader reports from.
     */
    Handler mainHandler;

    BaseFilterClick(FilterItemView holder, int position, FilterEntry filterItem,
                    FilterTreeNode itemSource, FilterAdapter filterManager, long categoryId, FilterAdapter.FilterListener listener) {

        this.position = position;
        this.holder = holder;
        this.filterItem = filterItem;
        this.filterId = filterItem.getId();
        this.itemSource = itemSource;
        this.filterManager = filterManager;
        this.categoryId = categoryId;
        this.listener = listener;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onClick(View v) {
        EventCenter.getInstance().post(new FilterClickEvent());

        // When the subclass claims the click, a default item finishes here: the listener gets its
        // filter, the adapter selects it by id, and the download switch is skipped. A non-default
        // item is passed to the adapter and falls through, and a false return also falls through
        // to the switch.
        if (handleSelection(itemSource)) {
            if(filterItem.isDefault()) {
                if(listener != null) {
                    listener.onFilterChosen(filterItem.getFilter());
                }
                applySelection(filterItem.getId());
                return;
            } else {
                filterManager.handleItemClick(position);
            }
        }

        Integer stateFlag = filterManager.getItemStateMap().get(filterItem.getId());
        // An item with no entry in the state map is not tracked for downloads, so nothing more
        // happens.
        if (stateFlag == null) {
            return;
        }

        switch (stateFlag) {
            case FilterItem.STATUS_FAILED: {
                // start downloading the resource
                filterManager.getItemStateMap().put(filterId, FilterItem.STATUS_DOWNLOADING);
                // The state was set before this lookup, so it stays downloading even when storage
                // has no item and no download starts; refreshItem below runs in both cases.
                final FilterItem downloadTarget = GlobalEnv.getInstance().getFilterStorage().getById(filterId);

                if (downloadTarget != null) {
                    downloadResource(filterManager.getPrefix(), downloadTarget);
                }
                filterManager.refreshItem(position);
                break;
            }
            case FilterItem.STATUS_DOWNLOADED: {
                // resource is available, apply it
                holder.showReady();

                if (listener != null) {
                    Object data = holder.getTag(R.id.filter_data_key);
                    if (data != null) {
                        boolean isSame = false;
                        if(CameraMode.isEnabled()) {
                            // In camera mode, clicking the filter already stored for this category
                            // sets isSame and skips the report: category 3 holding 42, then a
                            // click on 42. The map is rewritten either way, and outside camera
                            // mode every click reports.
                            if(filterManager.getSelectedIds().containsKey(categoryId)
                                    && filterManager.getSelectedIds().get(categoryId) == filterId) {
                                isSame = true;
                            }
                            filterManager.getSelectedIds().put(categoryId, filterId);
                        }
                        CameraRegion region = (CameraRegion) data;
                        applyEffect(region);
                        if(!isSame) {
                            EffectReporter.report(region);
                        }
                    }
                    // These run whenever a listener exists, even if the row carries no region tag;
                    // only applyEffect and the report need the region.
                    postFilterEvent(filterId, filterItem.getName());
                    listener.onFilterChosen(filterItem.getFilter());
                }
                break;
            }
            default:
                break;
        }
    }

    abstract boolean handleSelection(FilterTreeNode sourceNode);

    void downloadResource(String prefix, FilterItem downloadTarget) {
        // The callback is keyed by the stored item's filter id, not this row's field, and it
        // carries no position, so it redraws the whole list.
        FilterDownloader filterDownloader = new FilterDownloader(new ResourceCallback(downloadTarget.getFilterId()));
        filterDownloader.download(prefix, downloadTarget, downloadTarget.getType());
    }

    class ResourceCallback implements FilterDownloader.DownloadListener {

        long filterId;

        ResourceCallback(final long filterId) {
            this.filterId = filterId;
        }

        @Override
        public void onDownloadFinished() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The status is reread from storage rather than passed in; if storage has no
                    // item, the map and the list are left as they were.
                    FilterItem item = GlobalEnv.getInstance().getFilterStorage().getById(filterId);
                    if (item != null) {
                        filterManager.getItemStateMap().put(filterId, item.getDownloadStatus());
                        filterManager.notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onDownloadUpdated() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterItem item = GlobalEnv.getInstance().getFilterStorage().getById(filterId);
                    if (item != null) {
                        filterManager.getItemStateMap().put(filterId, item.getDownloadStatus());
                        filterManager.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    void applySelection(long filterId) {
        filterManager.selectItemById(filterId, itemSource, position);
    }

    abstract void applyEffect(CameraRegion region);

    void postFilterEvent(long filterId, String filterName) {
        FilterSelectEvent event = new FilterSelectEvent();
        // The event carries the id as an int, so only ids within int range arrive unchanged.
        event.filterId = (int) filterId;
        event.filterName = filterName;
        EventCenter.getInstance().post(event);
    }
}
