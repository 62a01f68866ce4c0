/*
 * Feeds a RecyclerView with the filter items of one group, showing either six loading placeholders
 * or the group's items, each with an icon, a name, a selection mark and a download look.
 * setFilterContent copies the group's items into the filters array, builds each item's download
 * status off the main thread, then merges it into stateMap on the main thread. onBindViewHolder
 * reads stateMap together with the downloadingIds and downloadedIds sets that FilterIconLoader
 * callbacks keep, and picks a placeholder, dimmed, refresh or normal look. A click on a failed
 * item starts FilterDownloader, whose callbacks refresh stateMap. A click on a downloaded item
 * with loaded CameraRegion data records it in selectedIdMap or lastSelectedMap, depending on
 * CameraMode, and passes it to the FilterActionListener.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.effect.BeautyId;
import com.lemon.faceu.common.event.FilterSelectEvent;
import com.lemon.faceu.common.event.FilterClickEvent;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterIconHelper;
import com.cyvolin.selfieplus.basic.filter.looks.FilterGroupManager;
import com.cyvolin.selfieplus.loader.FilterDataLoader;
import com.cyvolin.selfieplus.loader.FilterDownloader;
import com.cyvolin.selfieplus.loader.FilterIconLoader;
import com.cyvolin.selfieplus.mode.CameraMode;
import com.cyvolin.selfieplus.report.EffectReporter;
import com.cyvolin.selfieplus.uimodule.view.TwoFaceImageView;
import com.cyvolin.selfieplus.uimodule.view.loading.AVLoadingIndicatorView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * RecyclerView adapter for the filter items of one filter group.
 * Tracks the download state and the selection of every item.
 */
public abstract class FilterAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Five dp converted to pixels once, when the class is loaded.
     */
    public static final int ICON_RADIUS_DP = DisplayUtil.dpToPx(5.0F);

    private Context mContext;
    /**
     * Receives selection, action and deselection callbacks; the click path checks it for null
     * before calling it.
     */
    protected FilterActionListener listener;

    /** Display style of the items; 0 is the default style */
    protected int filterStyle;

    /** Current loaded group */
    protected long groupId;
    /**
     * Copy of the group passed to setFilterContent; FilterDataLoader receives it, and clear() sets
     * its items to an empty list.
     */
    private EffectItem group;
    /**
     * Group id to selected item id, written while CameraMode is active; setFilterContent and
     * setPendingSelection store the caller's map by reference, so writes here land in that
     * caller's map.
     */
    protected HashMap<Long, Long> selectedIdMap = new HashMap<>();
    /**
     * Group id to remembered item id, written instead of selectedIdMap when CameraMode is not
     * active; it is never replaced, only written to.
     */
    private HashMap<Long, Long> lastSelectedMap = new HashMap<>();

    /** Content state: 0=placeholder, 1=content */
    private int contentState;

    /** Filter items for the current group */
    private FilterItem[] filters = new FilterItem[0];
    /**
     * Rows reported to the RecyclerView: 6 in the placeholder state, otherwise filters.length,
     * kept apart from filters because placeholder rows have no items behind them.
     */
    private int itemCount = 0;

    /** State map for filter download state: maps filterId -> download state */
    private HashMap<Long, Integer> stateMap;
    /** Data map: maps filterId -> loaded CameraRegion data */
    private HashMap<Long, CameraRegion> dataMap;

    /** Prefix of the icon URLs */
    private String resourceDir;

    /**
     * Main-looper handler, so callbacks update stateMap, dataMap and views and call notify methods
     * on the main thread whatever thread they are called on.
     */
    private Handler mainHandler;
    private int textColorNormal;
    private int textColorSelected;

    private boolean hasSpecialHeader = false;
    private boolean isGroupFour = false;
    /**
     * Static, so one value is shared by every adapter instance and survives across groups.
     */
    private static boolean firstGroupSpecial;

    private boolean editingEnabled = false;

    /**
     * Ids whose icons FilterIconLoader reported as loaded; a click applies a downloaded filter
     * only when its id is here, and once here updateItemState goes by stateMap alone.
     */
    private HashSet<Long> downloadedIds = new HashSet<>();
    /**
     * Ids whose icon loading has started and not yet ended; such a row with a stateMap entry and
     * not in downloadedIds shows the placeholder.
     */
    private Set<Long> downloadingIds = new HashSet<>();

    public FilterAdapter2(Context context, FilterActionListener listener) {
        mContext = context;
        // Stable ids with getItemId returning the position make a row's id its index, not its
        // filter id.
        setHasStableIds(true);
        this.listener = listener;
        stateMap = new HashMap<>();
        dataMap = new HashMap<>();
        mainHandler = new Handler(Looper.getMainLooper());
        textColorNormal = ContextCompat.getColor(context, R.color.filter_text_color);
        textColorSelected = ContextCompat.getColor(context, R.color.app_color);
    }

    // ── Style-based filter ──

    public void setFilterStyle(int filterStyle) {
        this.filterStyle = filterStyle;
        // Rebinds every row, as icon alpha in showDimmed and the locked name color both depend on
        // the style.
        notifyDataSetChanged();
    }

    public int getItemLayoutId() {
        // Inflated for each row by onCreateViewHolder; FilterViewHolder looks up five views by id
        // in it, so a replacement layout needs the same ids.
        return R.layout.style_filter_item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent, the root's layout_ attributes are dropped and RecyclerView gives the row
        // its layout manager's default layout params.
        View view = android.view.View.inflate(mContext, getItemLayoutId(), null);
        return new FilterViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    private void updateTextColor(FilterViewHolder viewHolder) {
        // Only a locked group changes the name color, one fixed color for style 0 and another for
        // every other style; isLocked returns false here, so this takes effect only through an
        // override.
        if (isLocked(groupId)) {
            if (filterStyle == 0) {
                viewHolder.nameText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                viewHolder.nameText.setTextColor(Color.parseColor("#C3C3C3"));
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // In the placeholder state no item is read, and the click listener and background are
        // removed so a recycled content row can neither be clicked nor keep its selected look.
        FilterViewHolder viewHolder = (FilterViewHolder) holder;

        if (contentState == 0) {
            // Placeholder state
            viewHolder.showPlaceholder();
            viewHolder.contentLayout.setOnClickListener(null);
            viewHolder.contentLayout.setBackground(null);

        } else {
            // Real content
            final FilterItem currentFilter = filters[position];
            final Long currentFilterId = currentFilter.getId();
            final String displayName = currentFilter.getDisplayName();

            // Set display name
            if (viewHolder.nameText != null) {
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(displayName);
            }

            // Set click listener
            viewHolder.contentLayout.setOnClickListener(new ItemClickListener(viewHolder, position, currentFilter));

            // Icon loading (with downloaded filters)
            if (viewHolder.iconImage.getTag(R.id.filter_id_key) == null
                    || (long) viewHolder.iconImage.getTag(R.id.filter_id_key) != currentFilterId) {
                // The filter_id_key tag names the filter this recycled icon view last showed;
                // clear() runs only when that differs or is unset, so rebinding the same filter
                // leaves the icon alone.
                viewHolder.iconImage.clear();
            }
            // IconLoadCallback compares against this tag, so a data load that ends after the row
            // was rebound to another filter does not attach its region here.
            viewHolder.iconImage.setTag(R.id.filter_id_key, currentFilterId);
            if (!currentFilter.builtIn) {
                // Both faces of the icon, the unselected and the selected image, are resourceDir
                // followed by the item's own path.
                String iconUrl = new StringBuffer()
                        .append(resourceDir)
                        .append(currentFilter.iconUrl)
                        .toString();
                String selectIconUrl = new StringBuffer()
                        .append(resourceDir)
                        .append(currentFilter.selectedIconUrl)
                        .toString();
                // The loader reports start, success and finish to FilterDownloadListener, which
                // updates downloadingIds and downloadedIds and restyles this holder.
                new FilterIconLoader(mContext, viewHolder.iconImage, currentFilterId, iconUrl, selectIconUrl,
                        new FilterDownloadListener(currentFilterId, viewHolder)).start();
            } else {
                // Built-in item: both icons come from local resources
                viewHolder.iconImage.setImages(
                        FilterIconHelper.getIcon(currentFilterId, false),
                        FilterIconHelper.getIcon(currentFilterId, true));
                // Built-in items never reach updateItemState, so their normal look is set here.
                viewHolder.showNormal();
            }

            // Selection state
            HashMap<Long, Long> selectedMap = this.selectedIdMap;
            // Since && binds tighter than ||, the first test is isSelectionEnabled together with
            // special group mode. If that holds, the group has no selection, or another item is
            // selected, the row is unselected. Example: with selectedIdMap {3: 42} and groupId 3,
            // only filter 42's row is selected, and it shows editing only when hasSpecialHeader
            // and editingEnabled are both true.
            if (selectedMap != null) {
                // In the special group mode no thumbnail is shown as selected
                if (isSelectionEnabled() && FilterGroupManager.getInstance().isSpecialGroupEnabled()
                        || selectedMap.get(groupId) == null
                        || selectedMap.get(groupId).longValue() != currentFilterId.longValue()) {
                    viewHolder.iconImage.setSelected(false);
                    viewHolder.iconImage.setIsEditing(false);
                    viewHolder.contentLayout.setSelected(false);
                } else {
                    viewHolder.iconImage.setSelected(true);
                    viewHolder.iconImage.setIsEditing(hasSpecialHeader && editingEnabled);
                    viewHolder.contentLayout.setSelected(true);
                }
            } else {
                viewHolder.iconImage.setSelected(false);
                viewHolder.contentLayout.setSelected(false);
            }
            updateTextColor(viewHolder);

            // Load filter data
            if (dataMap.get(currentFilterId) == null) {
                // dataMap caches regions by filter id; on a miss the loader runs, and its callback
                // fills dataMap so later binds of this filter take the cached branch.
                loadFilterData(viewHolder, currentFilterId);
            } else {
                // A click reads the region from this tag under filter_data_key.
                viewHolder.iconImage.setTag(R.id.filter_data_key, dataMap.get(currentFilterId));
            }

            // Update state
            if (!currentFilter.builtIn) {
                // Only remote items have a download state; built-in ones were set to normal above.
                updateItemState(currentFilterId, viewHolder);
            }
        }
    }

    private void loadFilterData(FilterViewHolder viewHolder, Long filterId) {
        // Uses the storage's item for the current group, not the bound one, so its status is
        // current; an item not yet downloaded gets no region, and a click on it then has none to
        // pass to onFilterSelected.
        FilterItem item = findFilter(filterId);
        if (item != null && item.getDownloadStatus() == FilterItem.STATUS_DOWNLOADED) {
            FilterDataLoader filterDataLoader = new FilterDataLoader(item, group, filterId,
                    new IconLoadCallback(viewHolder.iconImage));
            filterDataLoader.load();
        }
    }

    // hook for item select state
    protected boolean isSelectionEnabled() {
        // False here, so the special group mode test in onBindViewHolder can unselect rows only
        // through an override.
        return false;
    }

    // ── State management ──

    private void updateItemState(long filterId, FilterViewHolder viewHolder) {
        // Picks the look in order. Filter id 1 is always normal. An item not in downloadedIds that
        // has a stateMap entry is a placeholder while its icon loads, and shows refresh if
        // stateMap says downloaded. Otherwise stateMap decides, and with no entry or another state
        // the look is left as it was. Example: a downloaded item whose icon load has started shows
        // the placeholder; after onLoadSuccess adds it to downloadedIds it shows normal.
        if (filterId == 1) {
            viewHolder.showNormal();
            return;
        }

        // An item that is neither loading nor downloaded, such as one in STATUS_FAILED, falls
        // through to the switch below.
        if (!downloadedIds.contains(filterId) && stateMap.get(filterId) != null) {
            int state = stateMap.get(filterId);
            if (downloadingIds.contains(filterId)) {
                viewHolder.showPlaceholder();
                return;
            } else {
                if (state == FilterItem.STATUS_DOWNLOADED) {
                    // Downloaded, but the icon has not been loaded
                    viewHolder.showRefresh();
                    return;
                }
            }
        }

        if (stateMap.get(filterId) != null) {
            switch (stateMap.get(filterId)) {
                case FilterItem.STATUS_DOWNLOADING:
                case FilterItem.STATUS_UPDATE:
                    viewHolder.showDimmed();
                    break;
                case FilterItem.STATUS_FAILED:
                    viewHolder.showRefresh();
                    break;
                case FilterItem.STATUS_DOWNLOADED:
                    viewHolder.showNormal();
                    break;
                default:
                    break;
            }
        }
    }

    /** Show loading placeholders (6 items) */
    public void showLoadingPlaceholders() {
        // filters is kept, but onBindViewHolder does not index it in this state, so six rows work
        // whatever its length.
        contentState = 0;
        itemCount = 6;
        notifyDataSetChanged();
    }

    public void clear() {
        // stateMap, dataMap and the id sets are kept, so states recorded for earlier groups still
        // apply when their items return.
        if (group != null) {
            group.setItems(Collections.<FilterItem>emptyList());
        }
        itemCount = 0;
        filters = new FilterItem[0];
        notifyDataSetChanged();
    }

    /**
     * Set filter content for a group.
     * Caches resourceDir and selectedMap, builds stateMap asynchronously.
     */
    public void setFilterContent(String resourceDir, long groupId, EffectItem group,
                                 HashMap<Long, Long> selectedMap) {
        Logger.i("FilterAdapter", "setFilterContent : " + groupId);
        // contentState becomes 1 even when the group has no item list; then filters and itemCount
        // keep their previous values.
        contentState = 1;
        this.resourceDir = resourceDir;
        // Kept by reference, so putSelection and clicks write into the caller's map.
        this.selectedIdMap = selectedMap;

        this.groupId = groupId;
        this.group = new EffectItem(group);

        if (group.getItems() == null) {
            Logger.e("FilterAdapter", "setFilterContent by groups is null");
        } else {
            // clear() resets rows and this.group's items; the loop below reads the group
            // parameter, which shadows the field here.
            clear();
            Logger.i("FilterAdapter", "setFilterContent by groups size " + group.getItems().size());
            final FilterItem[] filterItems = new FilterItem[group.getItems().size()];
            for (int i = 0; i < group.getItems().size(); i++) {
                filterItems[i] = group.getItems().get(i);
            }

            // A first item of type 4 marks a special header; an empty group never has one.
            hasSpecialHeader = filterItems.length > 0 && filterItems[0].getType() == 4;
            isGroupFour = groupId == 4;
            if (!CameraMode.isActive()) {
                // Outside camera mode, the first item becomes the remembered selection once per
                // group that has items.
                if (lastSelectedMap.get(groupId) == null && filterItems.length > 0) {
                    lastSelectedMap.put(groupId, group.getItems().get(0).getId());
                }
            }

            // Recomputed only in camera mode and only when the caller's map holds a selection for
            // the group; otherwise the static value from an earlier call, possibly by another
            // adapter, stays.
            if (hasSpecialHeader && selectedMap != null && selectedMap.get(this.group.groupId) != null && CameraMode.isActive()) {
                BeautyId beautyId = BeautyId.of(selectedMap.get(this.group.groupId));
                firstGroupSpecial = !beautyId.isDefault();
            }

            // Set before stateMap is merged, so the first bind can find no entries, and
            // updateItemState leaves those rows unchanged until onNext rebinds them.
            filters = filterItems;
            itemCount = filters.length;

            // Build stateMap off the main thread, merge it on the main thread
            Observable.just(filterItems)
                    .subscribeOn(Schedulers.io())
                    .map(new Function<FilterItem[], Map<Long, Integer>>() {
                        @Override
                        public Map<Long, Integer> apply(FilterItem[] items) throws Exception {
                            // Runs on an io thread: maps each id to the storage's status and skips
                            // ids the storage lacks. filterItems and the emitted items are the
                            // same array.
                            Map<Long, Integer> map = new HashMap<>(itemCount);
                            for (FilterItem filterItem : filterItems) {
                                FilterItem item = findFilter(filterItem.getId());
                                if (item != null) {
                                    map.put(item.getId(), item.getDownloadStatus());
                                }
                            }
                            return map;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Map<Long, Integer>>() {
                        // Its own handle, as in selectFilterById.
                        private Disposable mapDisposable;

                        @Override
                        public void onSubscribe(Disposable d) {
                            mapDisposable = d;
                        }

                        @Override
                        public void onNext(Map<Long, Integer> map) {
                            // Adds only ids stateMap lacks, so a state already set by a click, a
                            // download callback or findPosition wins over this snapshot. Example:
                            // if a click set id 7 to STATUS_DOWNLOADING and the snapshot says
                            // STATUS_FAILED, 7 stays downloading.
                            for (Long key : map.keySet()) {
                                if (!stateMap.containsKey(key)) {
                                    stateMap.put(key, map.get(key));
                                }
                            }
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // An error ends the chain with stateMap left as it was and no rebind.
                            disposeQuietly(mapDisposable);
                        }

                        @Override
                        public void onComplete() {
                            disposeQuietly(mapDisposable);
                        }
                    });
        }
    }

    /**
     * Does nothing for a null or already disposed handle.
     */
    private void disposeQuietly(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    /**
     * Looks up the position of a filter and refreshes that item.
     */
    public void selectFilterById(long filterId) {
        // The lookup writes stateMap, so it runs on the main thread like every other use of the
        // map; off it, lookups finishing out of order left a row in an earlier state.
        Observable.just(filterId)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Long, Integer>() {
                    @Override
                    public Integer apply(Long id) throws Exception {
                        // findPosition also writes the storage's status for the found item into
                        // stateMap, so this step both locates the row and refreshes its state.
                        return findPosition(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer position) throws Exception {
                        // -1 means the id is not in storage or not among the current filters, and
                        // nothing is refreshed.
                        return position.intValue() != -1;
                    }
                })
                .subscribe(new Observer<Integer>() {
                    // Each lookup ends only its own handle: a shared one let a lookup that ended
                    // cancel a later one still waiting, and that item's state was never read.
                    private Disposable positionDisposable;

                    @Override
                    public void onSubscribe(Disposable d) {
                        positionDisposable = d;
                    }

                    @Override
                    public void onNext(Integer pos) {
                        // pos indexes filters; the adapter row sits after any header rows.
                        notifyItemChanged(mapPosition(pos));
                    }

                    @Override
                    public void onError(Throwable t) {
                        disposeQuietly(positionDisposable);
                    }

                    @Override
                    public void onComplete() {
                        disposeQuietly(positionDisposable);
                    }
                });
    }

    /**
     * Linear search for the position of a filter by ID; also refreshes its download state.
     */
    int findPosition(long filterId) {
        // Returns -1 with no items, when storage lacks the id, or when it is not in filters; only
        // a match in both writes stateMap. Example: with filter ids [5, 8, 9] and 8 in storage, it
        // stores 8's status and returns 1.
        if (filters == null || filters.length == 0) {
            return -1;
        }
        FilterItem item = findFilter(filterId);
        if (item != null) {
            for (int i = 0; i < this.filters.length; i++) {
                if (this.filters[i].getId() == filterId) {
                    stateMap.put(this.filters[i].getId(), item.getDownloadStatus());
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    void downloadFilter(String resPath, FilterItem filterItem) {
        // A new listener per download carries just the id; its callbacks reread the status from
        // storage rather than tracking it here.
        final ContentStateListener stateListener = new ContentStateListener(filterItem.getId());
        FilterDownloader downloader = new FilterDownloader(stateListener);
        downloader.download(resPath, filterItem, filterItem.getType());
    }

    public void applyDefaultFilter(long filterId) {
        // Acts only in group 1 and records the choice in selectedIdMap under key 1 whatever the
        // camera mode; the first matching item is passed to onFilterSelected with no region.
        // Another group or an unknown id does nothing.
        if (groupId == 1L) {
            for (int i = 0; i < filters.length; i++) {
                if (filters[i].getId() == filterId) {
                    selectedIdMap.put(1L, filterId);
                    notifyDataSetChanged();
                    listener.onFilterSelected(i, 1L, null, filters[i]);
                    break;
                }
            }
        }
    }

    void postFilterEvent(long filterId, String filterName) {
        FilterSelectEvent event = new FilterSelectEvent();
        // The cast keeps only the low 32 bits of the id.
        event.filterId = (int) filterId;
        event.filterName = filterName;
        EventCenter.getInstance().post(event);
    }

    public void putSelection(long groupId, long itemId) {
        // Same split as the click path: selectedIdMap in camera mode, lastSelectedMap otherwise.
        if (CameraMode.isActive()) {
            selectedIdMap.put(groupId, itemId);
        } else {
            lastSelectedMap.put(groupId, itemId);
        }
        // Posted to the main looper, so the rebind runs there even when the caller is on another
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The selection map to show until setFilterContent brings the group's own.
     */
    public void setPendingSelection(HashMap<Long, Long> selection) {
        // A null selection keeps the current map; a non-null one is kept by reference.
        if (selection != null) {
            this.selectedIdMap = selection;
        }
    }

    public boolean isLocked(long groupId) {
        // Nothing is locked here; updateTextColor changes name colors only when an override
        // returns true.
        return false;
    }

    /**
     * Finds a FilterItem by ID in the storage of the current group.
     * Returns null if not found.
     */
    protected FilterItem findFilter(long filterId) {
        // Group 10 reads the style filter storage and every other group the filter storage, so the
        // result depends on groupId at call time.
        if (groupId == 10L) {
            return GlobalEnv.getInstance().getStyleFilterStorage().getItem(filterId);
        }
        return GlobalEnv.getInstance().getFilterStorage().getItem(filterId);
    }


    /**
     * Get adapter position for the given filter ID.
     *
     * @param filterId the filter item ID
     * @return the adapter position, or -1 if not found
     */
    public int getPosition(long filterId) {
        // A special position from getPositionOffset wins; otherwise the match on itemId is offset
        // by the header rows. Example: two header rows and a match at index 3 give 5.
        int specialResult = getPositionOffset(filterId);
        if (specialResult != -1) {
            return specialResult;
        }

        if (filters != null) {
            int length = filters.length;
            for (int i = 0; i < length; i++) {
                if (filters[i].itemId == filterId) {
                    return getHeaderCount() + i;
                }
            }
        }
        return -1;
    }

    public int mapPosition(int position) {
        // Identity here; selectFilterById and the failed-item click use it to turn an index in
        // filters into the row to refresh.
        return position;
    }

    /**
     * Returns the number of items placed before the filter items.
     */
    protected int getHeaderCount() {
        // Added to the filters index in getPosition; zero here.
        return 0;
    }

    /**
     * Returns the adapter position for a special filter ID, or -1 if not special.
     * Called before filter list iteration.
     * Base implementation returns -1; subclasses override to handle special filters.
     */
    protected int getPositionOffset(long filterId) {
        return -1;
    }

    /**
     * FilterIconLoader.Callback for tracking state of downloadingIds and downloadedIds.
     */
    class FilterDownloadListener implements FilterIconLoader.Callback {

        long filterId;
        FilterViewHolder viewHolder;

        FilterDownloadListener(long filterId, FilterViewHolder viewHolder) {
            this.filterId = filterId;
            this.viewHolder = viewHolder;
        }

        @Override
        public void onLoadSuccess() {
            // Added to downloadedIds before the update, so updateItemState skips the placeholder
            // block and goes by stateMap; it leaves downloadingIds afterwards.
            downloadedIds.add(filterId);
            updateItemState(filterId, viewHolder);
            downloadingIds.remove(filterId);
        }

        @Override
        public void onLoadStart() {
            // With the id loading and not yet in downloadedIds, a row with a stateMap entry shows
            // the placeholder.
            downloadingIds.add(filterId);
            updateItemState(filterId, viewHolder);
        }

        @Override
        public void onLoadFinish() {
            // Removed before the update, so a row not in downloadedIds shows refresh if stateMap
            // says downloaded, while one already in it keeps following stateMap.
            downloadingIds.remove(filterId);
            updateItemState(filterId, viewHolder);
        }
    }

    /**
     * FilterDownloader.DownloadListener for updating stateMap and refreshing UI.
     */
    class ContentStateListener implements FilterDownloader.DownloadListener {

        long filterId;

        ContentStateListener(long filterId) {
            this.filterId = filterId;
        }

        @Override
        public void onDownloadStarted() {
            // Rereads the status from storage when the post runs; a missing item leaves stateMap
            // and the rows unchanged.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterItem target = findFilter(filterId);
                    if (target != null) {
                        stateMap.put(filterId, target.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void onDownloadFinished() {
            // Same lookup as onDownloadStarted; the whole list is rebound because the listener
            // knows the id but not the row.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterItem target = findFilter(filterId);
                    if (target != null) {
                        stateMap.put(filterId, target.getDownloadStatus());
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * ViewHolder for filter items.
     * Uses style_filter_item.xml layout which has tv_display_name.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout contentLayout;
        public TwoFaceImageView iconImage;
        public ImageView refreshIcon;
        public TextView nameText;
        public AVLoadingIndicatorView loadingIndicator;

        public FilterViewHolder(View itemView) {
            super(itemView);
            // All five views must exist in the layout; onBindViewHolder checks only nameText for
            // null.
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_filter_item_content);
            iconImage = (TwoFaceImageView) itemView.findViewById(R.id.iv_filter_item_icon);
            refreshIcon = (ImageView) itemView.findViewById(R.id.iv_filter_item_icon_refresh);
            nameText = (TextView) itemView.findViewById(R.id.tv_display_name);
            loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.av_indicator);
        }

        void showPlaceholder() {
            // Hides the icon and refresh mark and shows the loading indicator, so no stale image
            // shows while data is missing.
            iconImage.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.VISIBLE);
        }

        void showDimmed() {
            iconImage.setVisibility(View.VISIBLE);
            // The loading indicator stays on over a faded icon; the alpha ends at 0.4 for style 0
            // and 0.1 for any other, replacing this 0.5.
            iconImage.setAlpha(0.5f);
            refreshIcon.setVisibility(View.GONE);
            loadingIndicator.setVisibility(View.VISIBLE);
            if (filterStyle == 0) {
                iconImage.setAlpha(0.4f);
            } else {
                iconImage.setAlpha(0.1f);
            }
        }

        void showNormal() {
            // Full opacity with both indicators hidden, which also undoes a dimmed alpha left on a
            // recycled row.
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setAlpha(1f);
            loadingIndicator.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.GONE);
        }

        void showRefresh() {
            // Like showNormal, but the refresh mark is shown so a tap can retry.
            iconImage.setVisibility(View.VISIBLE);
            iconImage.setAlpha(1f);
            loadingIndicator.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
        }

        public RelativeLayout getContentLayout() {
            return contentLayout;
        }
    }

    /**
     * Click listener for filter items.
     * Downloads failed items again and applies downloaded ones.
     */
    class ItemClickListener implements View.OnClickListener {

        FilterViewHolder viewHolder;
        /**
         * Index captured at bind time; it also indexes filters when the item is applied.
         */
        int position;
        FilterItem filter;
        long filterId;

        ItemClickListener(FilterViewHolder viewHolder, int position, FilterItem filter) {
            this.position = position;
            this.viewHolder = viewHolder;
            this.filter = filter;
            this.filterId = filter.getId();
        }

        @Override
        public void onClick(View v) {
            // Posted before any check, so every tap is reported, even one that then does nothing.
            EventCenter.getInstance().post(new FilterClickEvent());

            // Built-in items skip download state: onItemAction fires, then applyDefaultFilter
            // selects it only in group 1.
            if (filter.builtIn) {
                if (listener != null) {
                    listener.onItemAction(filter);
                }
                applyDefaultFilter(filterId);
            } else if (stateMap.get(filterId) != null) {
                switch (stateMap.get(filterId)) {
                    case FilterItem.STATUS_FAILED:
                        // Download again
                        stateMap.put(filterId, FilterItem.STATUS_DOWNLOADING);
                        // The row is marked downloading first, so it shows dimmed right away;
                        // onDownloadStarted and onDownloadFinished later replace that with the
                        // storage's status. If storage lacks the item, no download starts and the
                        // row stays dimmed.
                        FilterItem target = findFilter(filterId);
                        if (target != null) {
                            downloadFilter(resourceDir, target);
                        }
                        notifyItemChanged(mapPosition(position));
                        break;
                    case FilterItem.STATUS_DOWNLOADED:
                        // A downloaded item is applied only after its icon has loaded; otherwise
                        // the click does nothing more.
                        if (downloadedIds.contains(filterId)) {
                            viewHolder.showNormal();
                            if (listener != null) {
                                Object dataObj = viewHolder.iconImage.getTag(R.id.filter_data_key);
                                // Without a region no selection is recorded and onFilterSelected
                                // is skipped, but the rebind, event and onItemAction below still
                                // run.
                                if (dataObj != null) {
                                    // The previous selection is compared before it is overwritten,
                                    // so only a change is reported. Example: clicking filter 42
                                    // twice in group 3 reports it once.
                                    boolean sameItem;
                                    if (CameraMode.isActive()) {
                                        sameItem = selectedIdMap.containsKey(groupId) && selectedIdMap.get(groupId) == filterId;
                                        selectedIdMap.put(groupId, filterId);
                                    } else {
                                        sameItem = lastSelectedMap.containsKey(groupId) && lastSelectedMap.get(groupId) == filterId;
                                        lastSelectedMap.put(groupId, filterId);
                                    }
                                    CameraRegion region = (CameraRegion) dataObj;
                                    listener.onFilterSelected(position, groupId, region, filters[position]);
                                    if (!sameItem) {
                                        EffectReporter.report(region);
                                    }
                                }

                                // isSelected still reflects the bind before this click, so tapping
                                // the selected item calls onItemDeselected after onFilterSelected.
                                if (viewHolder.iconImage.isSelected()) {
                                    // Clicked item was already selected
                                    listener.onItemDeselected(position);
                                }

                                // Rebinds every row so the selection mark moves to the clicked
                                // item.
                                notifyDataSetChanged();
                                postFilterEvent(filterId, filter.getName());
                                listener.onItemAction(filter);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Callback for loading CameraRegion data into icon view.
     */
    class IconLoadCallback implements FilterDataLoader.LoadCallback {

        TwoFaceImageView iconView;

        IconLoadCallback(TwoFaceImageView iconView) {
            this.iconView = iconView;
        }

        @Override
        public void onLoaded(final long loaderId, final long filterId, final CameraRegion region) {
            // Runs on the main thread. dataMap keeps the region only when its filePath is not
            // empty, so an empty one is loaded again on the next bind. The region goes on the view
            // only when its tag names this filter or is unset, so a view rebound to another filter
            // keeps its own data.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Object tagId = iconView.getTag(R.id.filter_id_key);
                    if (!StringUtils.isEmpty(region.filePath)) {
                        dataMap.put(filterId, region);
                    }
                    if (tagId != null && (long) tagId == filterId) {
                        iconView.setTag(R.id.filter_data_key, region);
                    } else if (tagId == null) {
                        iconView.setTag(R.id.filter_data_key, region);
                    }
                }
            });
        }
    }

    /**
     * Interface for filter action callbacks.
     */
    public interface FilterActionListener {

        /**
         * Called after a filter is selected.
         *
         * @param position  item position in adapter
         * @param groupId   the filter group ID
         * @param region    the loaded CameraRegion data, or null
         * @param filter    the selected FilterItem
         */
        void onFilterSelected(int position, long groupId, CameraRegion region, FilterItem filter);

        /**
         * Called when an item is clicked and applied.
         */
        void onItemAction(FilterItem filterItem);

        /**
         * Called when an already selected filter is clicked.
         */
        void onItemDeselected(int position);
    }
}
