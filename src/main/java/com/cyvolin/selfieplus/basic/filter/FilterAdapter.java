/*
 * Binds a two-level tree of filter nodes, groups with optional children, into a foldable list,
 * setting each row's name, icon, highlight, download state and camera region data.
 * setFilterContent stores one group's items and selection maps in a FilterParams store, reports
 * the current filter to the FilterListener, then posts a main-thread pass that seeds per-item
 * download states and refreshes the list. The bind methods read that store to decide highlights
 * and start FilterIconLoader and FilterDataLoader jobs. The inner callbacks write loaded ids and
 * region data back into adapter maps that later binds read. setFilterContent must run before rows
 * bind with content, since it creates the store, and a feature switch must be set before group
 * rows bind with selections.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.view.fold.FoldAdapter;
import com.common.view.fold.holder.ChildViewHolder;
import com.common.view.fold.holder.GroupViewHolder;
import com.lemon.faceu.common.config.FilterConfig;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterIconHelper;
import com.cyvolin.selfieplus.basic.filter.adapter.FilterItemView;
import com.cyvolin.selfieplus.basic.filter.click.PendingFilterClick;
import com.cyvolin.selfieplus.basic.filter.click.SelectFilterClick;
import com.cyvolin.selfieplus.basic.filter.data.FilterEntry;
import com.cyvolin.selfieplus.basic.filter.data.FilterDataFactory;
import com.cyvolin.selfieplus.basic.filter.data.FilterParams;
import com.cyvolin.selfieplus.basic.filter.data.FilterTreeNode;
import com.cyvolin.selfieplus.basic.filter.view.NormalFilterViewHolder;
import com.cyvolin.selfieplus.basic.filter.view.StartDotFilterViewHolder;
import com.cyvolin.selfieplus.loader.FilterDataLoader;
import com.cyvolin.selfieplus.loader.FilterIconLoader;
import com.cyvolin.selfieplus.mode.CameraMode;
import com.cyvolin.selfieplus.uimodule.view.TwoFaceImageView;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Group rows use StartDotFilterViewHolder and child rows use NormalFilterViewHolder. Expansion
 * calls such as isGroupExpanded, collapseAll and hasExpandedGroup come from FoldAdapter.
 */
public class FilterAdapter extends FoldAdapter<FilterTreeNode> {

    /**
     * Converted from 5 dp to pixels once, when the class loads.
     */
    public static final int ITEM_MARGIN = DisplayUtil.dpToPx(5.0F);
    /**
     * Static, so it is shared by every adapter instance. setFilterContent sets it only for a
     * multi-choice group with a stored selection while CameraMode is enabled.
     */
    private static boolean needsVipHint = false;
    private String resourcePrefix;
    private long filterGroupId;
    private EffectItem filterGroup;
    private Context mContext;
    private LayoutInflater inflater;
    private FilterParams filterStore;
    private FilterItem[] filterItems;
    private boolean hasMultiChoice;
    private boolean isFullscreenType;
    private FilterListener listener;
    private Handler mainHandler;
    /**
     * Ids whose icon loader has reported completion. Until an id is in this set, applyItemState
     * shows it as loading.
     */
    private HashSet<Long> loadedIds;
    /**
     * Starts at 0, and setFilterContent sets it to 1. While it is 0, both bind methods draw
     * placeholder rows and skip everything else.
     */
    private int contentState;
    /**
     * Maps a filter id to its FilterItem status code. It survives clear(), so states persist
     * across content reloads.
     */
    private HashMap<Long, Integer> itemStates;
    /**
     * Region data per filter id, stored only when its data path is non-empty. A hit lets binds tag
     * the icon directly instead of starting another FilterDataLoader.
     */
    private HashMap<Long, CameraRegion> cachedFilterData;
    /**
     * 0 selects the full-screen backgrounds, icons and text colours throughout the bind and style
     * code.
     */
    private int displayMode;
    private boolean isEditingEnabled;
    private FeatureSwitch featureSwitch;
    private int loadedCount;

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int position, FilterTreeNode group, int childIndex) {
        bindChild((NormalFilterViewHolder) holder, position, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int position, FilterTreeNode group) {
        bindGroup((StartDotFilterViewHolder) holder, position, group);

    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        return createGroupViewHolder(viewGroup, viewType);
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        return createChildViewHolder(viewGroup, viewType);
    }

    /**
     * The main-looper Handler lets loader callbacks arriving on any thread touch the maps and
     * views on the UI thread. contentState is left at 0, so the first binds show placeholders.
     */
    public FilterAdapter(Context context, FilterListener filterListener) {
        this.hasMultiChoice = false;
        this.isFullscreenType = false;
        this.filterItems = new FilterItem[0];
        this.isEditingEnabled = false;
        this.loadedCount = 0;
        this.loadedIds = new HashSet<>();
        this.mContext = context;
        this.inflater = LayoutInflater.from(this.mContext);
        this.setExpandEnabled(true);
        this.listener = filterListener;
        this.itemStates = new HashMap<>();
        this.cachedFilterData = new HashMap<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only the binds see the new value. Holders already created keep the mode they were given in
     * their constructor.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child rows are told apart from group rows by the ChildViewHolder check. In mode 0, only the
     * selected row's text is full white. In other modes, a group row shows its selected background
     * only when it is selected and collapsed. For example, a selected group that is expanded keeps
     * bgVisible false.
     */
    private void applyItemStyle(FilterItemView filterItemView, boolean expanded) {
        boolean bgVisible = false;
        if (this.displayMode == 0) {
            filterItemView.setSelectedBgVisible(false);

            if (filterItemView instanceof ChildViewHolder) {
                if (this.filterGroupId == 2L) {
                    filterItemView.setBackgroundResource(R.drawable.filter_item_fullscreen_bg);
                } else {
                    filterItemView.setBackgroundResource(R.drawable.filter_item_fullscreen_background);
                }
            }

            if (filterItemView.isSelected()) {
                // #4cffffff is white at alpha 0x4c, 76 of 255, about 30%.
                filterItemView.setTextColor(Color.WHITE);
            } else {
                filterItemView.setTextColor(Color.parseColor("#4cffffff"));
            }

        } else {
            if (filterItemView instanceof ChildViewHolder) {
                filterItemView.setBackgroundResource(R.drawable.filter_item_child_bg);
            } else {
                if (!expanded) {
                    bgVisible = filterItemView.isSelected();
                }

                filterItemView.setSelectedBgVisible(bgVisible);
            }

            filterItemView.setTextColor(Color.parseColor("#969696"));
        }
    }

    /**
     * The checks run in order. Id 1 is always ready, an id whose icon has not finished loading
     * shows loading, and otherwise the stored status picks the overlay. A missing or unlisted
     * status leaves the view unchanged.
     */
    private void applyItemState(long filterId, FilterItemView filterItemView) {
        if (filterId == 1L) {
            filterItemView.showReady();
        } else if (!this.loadedIds.contains(filterId)) {
            filterItemView.showLoading();
        } else if (itemStates.get(filterId) != null) {
            switch (this.itemStates.get(filterId)) {
                case FilterItem.STATUS_DOWNLOADING:
                    filterItemView.showDownloading();
                    break;
                case FilterItem.STATUS_FAILED:
                    filterItemView.showRefresh();
                    break;
                case FilterItem.STATUS_DOWNLOADED:
                    filterItemView.showReady();
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * Returns the adapter to placeholder binding until the next setFilterContent. The argument is
     * not read.
     */
    public void resetContentState(int state) {
        contentState = 0;
    }

    /**
     * Only the item list and count are reset. itemStates, loadedIds and cachedFilterData are kept.
     */
    public void clear() {
        if (filterGroup != null) {
            filterGroup.setItems(Collections.emptyList());
        }
        loadedCount = 0;
        filterItems = new FilterItem[0];
        notifyDataSetChanged();
    }

    /**
     * selectionMap maps a group id to its selected id, and childMap maps a row id to the child
     * chosen under it. The listener may receive up to three onCurrentFilterChanged calls in one
     * run.
     */
    public void setFilterContent(String resourcePrefix, long filterGroupId, EffectItem effectItem, HashMap<Long, Long> selectionMap, HashMap<Long, Long> childMap){
        Logger.i("FilterAdapter", "setFilterContent : " + filterGroupId);
        contentState = 1;
        this.resourcePrefix = resourcePrefix;
        // The store is reused across calls so its choice and selection state persists. Only the
        // two maps are replaced each time.
        if (this.filterStore == null) {
            this.filterStore = new FilterParams();
            this.filterStore.setMaps(selectionMap, childMap);
        } else {
            this.filterStore.setMaps(selectionMap, childMap);
        }
        this.filterGroupId = filterGroupId;
        // filterGroup is replaced even when the items are null, and in that case nothing else is
        // reloaded. clear() below empties this new copy, so the loop reads the effectItem argument
        // instead.
        filterGroup = new EffectItem(effectItem);
        if (effectItem.getItems() == null) {
            Logger.e("FilterAdapter", "setFilterContent by groups is null");
        } else {
            this.clear();
            Logger.i("FilterAdapter", "setFilterContent by groups size " + effectItem.getItems().size());
            FilterItem[] groups = new FilterItem[effectItem.getItems().size()];

            for(int i = 0; i < effectItem.getItems().size(); ++i) {
                groups[i] = effectItem.getItems().get(i);
            }

            // Multi-choice follows the first item's type alone. An empty group gives false.
            this.hasMultiChoice = groups.length > 0 && groups[0].getType() == 4;
            this.isFullscreenType = this.filterGroupId == 4L;
            if (this.hasMultiChoice && selectionMap != null && selectionMap.get(filterGroup.id) != null && CameraMode.isEnabled()) {
                needsVipHint = !FilterConfig.get(selectionMap.get(filterGroup.id).longValue()).isAvailable();
            }

            this.filterItems = groups;
            boolean notConfigured;
            if (!GlobalEnv.getInstance().isFilterConfigured()) {
                notConfigured = true;
            } else {
                notConfigured = false;
            }

            // On first use, with filter config not yet done in group 1 and the static flag set, id
            // 90001 is preselected at position 1 and beauty is turned off. Clearing the shared
            // flag keeps later calls from repeating this while it stays false.
            if (notConfigured && this.filterGroupId == 1L && FilterParams.enabled) {
                this.filterStore.getSelectedIds().put(this.filterGroupId, 90001L);
                this.setSelectedPosition(1);
                this.listener.setBeautyEnabled(false);
                FilterParams.enabled = false;
            }

            // Reporting null first resets the listener. The branches below may then report the
            // actual filter.
            this.listener.onCurrentFilterChanged(this.filterGroupId, null);
            long selectedId;
            FilterItem selectedFilter;
            // For group 2, the selected row's entry in the child map names the filter to report.
            if (this.filterGroupId == 2L && this.getSelectedChildId() > 0L) {
                long id = this.getChildSelectionMap().get(this.getSelectedChildId());

                FilterItem childFilter = GlobalEnv.getInstance().getFilterStorage().queryFilter(id);
                if (childFilter != null) {
                    this.listener.onCurrentFilterChanged(this.filterGroupId, childFilter);
                }
            } else if (this.filterGroupId == 1L) {
                // Group 1 resolves the selected id in three steps: first filter storage, then the
                // locally bundled filters, then the id chosen under it in the child map.
                selectedId = this.getSelectedGroupId();
                if (selectedId > 0L) {
                    selectedFilter = GlobalEnv.getInstance().getFilterStorage().queryFilter(selectedId);
                    if (selectedFilter != null) {
                        this.listener.onCurrentFilterChanged(this.filterGroupId, selectedFilter);
                    } else {
                        selectedFilter = FilterIconHelper.findLocalFilter(this.mContext, selectedId);
                        if (selectedFilter == null) {
                            selectedId = this.getChildSelectionMap().get(selectedId).longValue();
                            selectedFilter = GlobalEnv.getInstance().getFilterStorage().queryFilter(selectedId);
                        }

                        this.listener.onCurrentFilterChanged(this.filterGroupId, selectedFilter);
                    }
                } else if (!notConfigured && FilterParams.enabled) {
                    this.listener.onCurrentFilterChanged(this.filterGroupId, null);
                } else {
                    long id = this.getChildSelectionMap().get(90001L);

                    FilterItem childFilter = GlobalEnv.getInstance().getFilterStorage().queryFilter(id);
                    this.listener.onCurrentFilterChanged(this.filterGroupId, childFilter);
                }

                selectedFilter = GlobalEnv.getInstance().getFilterStorage().queryFilter(selectedId);
                if (selectedFilter != null) {
                    this.listener.onCurrentFilterChanged(this.filterGroupId, selectedFilter);
                }
            }

            // Posted, so it runs after the current call returns. Statuses are read from filter
            // storage, and ids already in itemStates are not overwritten, so newer states from
            // updateItemState are kept.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    FilterAdapter.this.loadedCount = FilterAdapter.this.filterItems.length;
                    for(FilterItem filterItem : FilterAdapter.this.filterItems) {
                        filterItem = GlobalEnv.getInstance().getFilterStorage().queryFilter(filterItem.getId());

                        if (filterItem != null) {
                            if (!FilterAdapter.this.itemStates.containsKey(filterItem.getId())) {
                                FilterAdapter.this.itemStates.put(filterItem.getId(), filterItem.getStatus());
                            }
                        }
                    }
                    FilterAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Statuses come from filter storage, and ids that storage does not know are ignored.
     */
    public void updateItemState(long filterId, boolean notifyDataset) {
        FilterItem filterItem = GlobalEnv.getInstance().getFilterStorage().queryFilter(filterId);
        if (filterItem != null) {
            itemStates.put(filterItem.getId(), filterItem.getStatus());
            if (!notifyDataset) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The layout is inflated without attaching to the parent, and the holder receives the current
     * displayMode.
     */
    public StartDotFilterViewHolder createGroupViewHolder(ViewGroup viewGroup, int viewType) {
        return new StartDotFilterViewHolder(this.inflater.inflate(R.layout.beauty_filter_item, viewGroup, false), this.displayMode);
    }

    public NormalFilterViewHolder createChildViewHolder(ViewGroup viewGroup, int viewType) {
        return new NormalFilterViewHolder(this.inflater.inflate(R.layout.beauty_filter_child_item, viewGroup, false), this.displayMode);
    }
    
    /**
     * Binds a group row. Binding a highlighted row also writes its id back into the store, so
     * binds change selection state as well as display it.
     */
    public void bindGroup(StartDotFilterViewHolder filterViewHolder, int position, FilterTreeNode parentTree) {
        if (contentState == 0) {
            filterViewHolder.showDownloading();

        } else {
            FilterTreeNode viewItem = parentTree;
            Long viewId = viewItem.getId();
            String itemName = viewItem.getDisplayName();
            if (filterViewHolder.nameText != null) {
                filterViewHolder.nameText.setVisibility(View.VISIBLE);
                filterViewHolder.nameText.setText(itemName);
            }

            // The icon is cleared only when the holder is reused for a different id, so rebinding
            // the same id keeps the icon it already shows.
            if (filterViewHolder.iconView.getTag(R.id.filter_id_key) == null || ((Long) filterViewHolder.iconView.getTag(R.id.filter_id_key)).longValue() != viewId.longValue()) {
                filterViewHolder.iconView.clear();
            }

            filterViewHolder.iconView.setTag(R.id.filter_id_key, viewId);
            // A fresh click listener is built on every bind, carrying the current position and
            // node.
            filterViewHolder.setOnClickListener(new SelectFilterClick(filterViewHolder, position, FilterDataFactory.toItem(viewItem.getFilter()), parentTree, this, filterGroupId, listener));

            loadGroupIcon(filterViewHolder, viewItem, viewId);
            boolean groupSelected;
            if (getSelectedIds() != null) {
                // A row counts as child-selected only in group 2, when the store's selected child
                // id equals this row's id.
                int selectedChild = (getSelectedChildId() == viewId.longValue() && filterGroupId == 2L) ? 1 : 0;

                // Rows controlled by the switch are greyed out while it is on. Their highlight and
                // choice state are then left untouched.
                if (featureSwitch.isEnabled() && FilterIconHelper.isSwitchControlled(viewId)) {
                    filterViewHolder.showDisabled(viewId.longValue(), displayMode == 0);
                } else {
                    filterViewHolder.enable();
                    //当前分组未选中该项且二级也未选中时，不高亮显示
                    groupSelected = getSelectedIds().get(filterGroupId) != null && getSelectedIds().get(filterGroupId).longValue() == viewId.longValue();

                    if (!groupSelected && selectedChild == 0) {
                        //取消高亮
                        viewItem.setSelected(false);
                        getChoiceStates().put(viewId, 0);
                        filterViewHolder.iconView.setSelected(false);
                        filterViewHolder.iconView.setIsEditing(false);
                        filterViewHolder.contentLayout.setSelected(false);
                    } else {
                        //有二级默认值选择或者一级默认值选择
                        if (filterGroupId == 2L) {
                            // Group 2 records the row as the selected child, and the other groups
                            // record it as the selected group.
                            selectChild(viewId.longValue());
                        } else {
                            selectGroup(viewId.longValue());
                        }

                        viewItem.setSelected(true);
                        filterViewHolder.iconView.setSelected(true);
                        filterViewHolder.iconView.setIsEditing(this.hasMultiChoice && this.isEditingEnabled);
                        filterViewHolder.contentLayout.setSelected(true);
                        getChoiceStates().put(viewId, 1);
                    }
                }
            } else {
                filterViewHolder.iconView.setSelected(false);
                filterViewHolder.contentLayout.setSelected(false);
            }

            // A row counts as expanded only when it has children and FoldAdapter reports it open.
            applyItemStyle(filterViewHolder, parentTree.getItemCount() > 0 && isGroupExpanded(parentTree));

            // Group 1 loads data for the group's own id. Other groups load it for the child
            // selected under the group, and the unboxing below needs that entry to exist.
            if (this.cachedFilterData.get(viewId) == null) {
                if (filterGroupId == 1L) {
                    FilterItem filter = GlobalEnv.getInstance().getFilterStorage().queryFilter(viewId);
                    if (filter != null && filter.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                        new FilterDataLoader(filter, filterGroup, viewId.longValue(), new DataLoadCallback(filterViewHolder.iconView)).load();
                    }
                } else {
                    long id = this.getChildSelectionMap().get(viewId);

                    if (id > 0L) {
                        FilterItem filter = GlobalEnv.getInstance().getFilterStorage().queryFilter(id);
                        if (filter != null && filter.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                            new FilterDataLoader(filter, filterGroup, id, new DataLoadCallback(filterViewHolder.iconView)).load();
                        }
                    }
                }
            } else {
                // With cached data, the region is attached to the icon directly. For groups other
                // than 1, this lookup uses the row's own id.
                filterViewHolder.iconView.setTag(R.id.filter_data_key, cachedFilterData.get(viewId));
            }

            // Default rows use bundled icons and skip the download overlay.
            if (!viewItem.isDefault()) {
                applyItemState(viewId.longValue(), filterViewHolder);
            }
        }

    }

    /**
     * Binds a child row. Every bind also notifies the listener through onItemSelected, and a
     * selected child with cached data also triggers onItemSelectedWithData.
     */
    public void bindChild(NormalFilterViewHolder filterViewHolder, int position, FilterTreeNode parentTree, int childIndex) {
        if (contentState == 0) {
            filterViewHolder.showLoading();
            filterViewHolder.contentLayout.setOnClickListener(null);
            filterViewHolder.contentLayout.setBackground(null);
        } else {
            FilterEntry viewItem = FilterDataFactory.toItem(parentTree.getChildren().get(childIndex));
            FilterTreeNode parentViewItem = parentTree;
            Long viewId = viewItem.getId();
            String childName = viewItem.getDisplayName();
            if (filterViewHolder.nameText != null) {
                filterViewHolder.nameText.setVisibility(View.VISIBLE);
                filterViewHolder.nameText.setText(childName);
            }

            // The red dot is shown on the last child of every group except 204, and hidden
            // elsewhere.
            if (childIndex == parentTree.getItemCount() - 1 && parentViewItem.getId().longValue() != 204L) {
                // The first argument passes whether the full-screen mode is active.
                filterViewHolder.setRedDot(displayMode == 0, View.VISIBLE);
            } else {
                filterViewHolder.setRedDot(displayMode == 0, View.GONE);
            }

            // The listener goes on contentLayout, the view whose listener the placeholder branch
            // clears.
            filterViewHolder.contentLayout.setOnClickListener(new PendingFilterClick(filterViewHolder, position, viewItem, parentTree, this, filterGroupId, listener));

            if (filterViewHolder.iconView.getTag(R.id.filter_id_key) == null || ((Long) filterViewHolder.iconView.getTag(R.id.filter_id_key)).longValue() != viewId.longValue()) {
                filterViewHolder.iconView.clear();
            }

            filterViewHolder.iconView.setTag(R.id.filter_id_key, viewId);
            loadChildIcon(filterViewHolder, viewItem, viewId);
            // A child is highlighted when the child map's entry for its parent equals its id. For
            // example, parent 300 mapped to 305 highlights only child 305.
            if (getChildSelectionMap() != null) {
                if (getChildSelectionMap().get(parentViewItem.getId()) != null
                        && getChildSelectionMap().get(parentViewItem.getId()).longValue() == viewId.longValue()) {
                    if (this.cachedFilterData.get(viewId) != null) {
                        listener.onItemSelectedWithData(position, filterGroupId, this.cachedFilterData.get(viewId), viewItem.getFilter(), parentViewItem.getId().longValue());
                    }
                    filterViewHolder.iconView.setSelected(true);
                    filterViewHolder.iconView.setIsEditing(hasMultiChoice && isEditingEnabled);
                    filterViewHolder.contentLayout.setSelected(true);
                } else {
                    filterViewHolder.iconView.setSelected(false);
                    filterViewHolder.iconView.setIsEditing(false);
                    filterViewHolder.contentLayout.setSelected(false);
                }
            } else {
                filterViewHolder.iconView.setSelected(false);
                filterViewHolder.contentLayout.setSelected(false);
            }

            // The tint applies only in group 1, in mode 0, to rows that are not selected.
            boolean dimIcon = displayMode == 0 && !filterViewHolder.isSelected();
            filterViewHolder.iconView.setTintColor(filterGroupId == 1L && dimIcon, "#BBAFA9");
            applyItemStyle(filterViewHolder, false);
            // Child rows always look up data by their own id, unlike group rows outside group 1.
            if (this.cachedFilterData.get(viewId) == null) {
                FilterItem filter = GlobalEnv.getInstance().getFilterStorage().queryFilter(viewId);
                if (filter != null && filter.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                    (new FilterDataLoader(filter, filterGroup, viewId.longValue(), new DataLoadCallback(filterViewHolder.iconView))).load();
                }
            } else {
                filterViewHolder.iconView.setTag(R.id.filter_data_key, this.cachedFilterData.get(viewId));
            }

            if (!viewItem.isDefault()) {
                applyItemState(viewId.longValue(), filterViewHolder);
            }

            // Called for every child bound, selected or not.
            listener.onItemSelected(position, viewId.longValue(), parentTree);
        }

    }


    /**
     * Paths are resourcePrefix joined directly to the entry's URL. In mode 0 the second face uses
     * the thumbnail URL, and otherwise both faces use the icon URL. Default entries use a bundled
     * resource for both faces and are ready at once.
     */
    private void loadChildIcon(NormalFilterViewHolder filterViewHolder, FilterEntry viewItem, Long viewId) {
        if (!viewItem.isDefault()) {
            String iconPath = resourcePrefix + viewItem.getIconUrl();
            String thumbPath = resourcePrefix + (displayMode != 0 ? viewItem.getIconUrl() : viewItem.getThumbnailUrl());
            FilterIconLoader iconLoader = new FilterIconLoader(mContext, filterViewHolder.iconView, viewId, iconPath, thumbPath, new ItemLoadCallback(viewId, filterViewHolder));
            iconLoader.start();
        } else {
            boolean fullScreen = displayMode == 0;
            filterViewHolder.iconView.setFaceResources(FilterIconHelper.getIconRes(viewId, fullScreen), FilterIconHelper.getIconRes(viewId, fullScreen));
            filterViewHolder.showReady();
        }

    }


    /**
     * The thumbnail URL for MODE_THUMB_FILTER_ID depends on the mode, while other rows always use
     * the thumbnail. A default group that is expanded with children shows an arrow as its second
     * face, and its start dot is visible unless its id is 201.
     */
    private void loadGroupIcon(StartDotFilterViewHolder filterViewHolder, FilterTreeNode viewItem, Long viewId) {
        boolean fullScreen = displayMode == 0;

        if (!viewItem.isDefault()) {
            String iconPath = resourcePrefix + viewItem.getIconUrl();
            String thumbPath;
            if (viewId.longValue() == FilterConstants.MODE_THUMB_FILTER_ID) {
                thumbPath = resourcePrefix + (displayMode == 0 ? viewItem.getThumbnailUrl() : viewItem.getIconUrl());
            } else {
                thumbPath = resourcePrefix + viewItem.getThumbnailUrl();
            }

            FilterIconLoader iconLoader = new FilterIconLoader(mContext, filterViewHolder.iconView, viewId, iconPath, thumbPath, new ItemLoadCallback(viewId, filterViewHolder));
            iconLoader.start();
            filterViewHolder.setStartDot(fullScreen, View.GONE);
        } else {
            boolean fullScreenIcon = displayMode == 0;
            if (isGroupExpanded(viewItem) && viewItem.getItemCount() > 0) {
                filterViewHolder.iconView.setFaceResources(FilterIconHelper.getIconRes(viewId, fullScreenIcon), fullScreenIcon ? R.drawable.ic_makeups_arrow_w_s : R.drawable.ic_makeups_arrow_s);
                filterViewHolder.showReady();
                if (viewId.longValue() != 201L) {
                    filterViewHolder.setStartDot(fullScreen, View.VISIBLE);
                } else {
                    filterViewHolder.setStartDot(fullScreen, View.GONE);
                }
            } else {
                filterViewHolder.setStartDot(fullScreen, View.GONE);
                filterViewHolder.iconView.setFaceResources(FilterIconHelper.getIconRes(viewId, fullScreenIcon), FilterIconHelper.getIconRes(viewId, fullScreenIcon));
                filterViewHolder.showReady();
            }
        }

    }


    /**
     * bindGroup calls isEnabled() on this switch, so it must be set before groups bind with
     * selections.
     */
    public void setFeatureSwitch(FeatureSwitch featureSwitch) {
        this.featureSwitch = featureSwitch;
    }

    /**
     * The panel's original style is the switch that greys out the rows it controls.
     */
    public void setFilterPanel(final FilterPanel panel) {
        setFeatureSwitch(new FeatureSwitch() {
            @Override
            public boolean isEnabled() {
                return panel.isOriginalStyle();
            }
        });
    }

    /**
     * These three accessors delegate to the store that setFilterContent creates. Before that call,
     * the store is null.
     */
    public HashMap<Long, Integer> getChoiceStates() {
        return this.filterStore.getChoiceStates();
    }

    public HashMap<Long, Long> getSelectedIds() {
        return this.filterStore.getSelectedIds();
    }

    public HashMap<Long, Long> getChildSelectionMap() {
        return this.filterStore.getChildSelections();
    }

    public HashMap<Long, Integer> getItemStateMap() {
        return this.itemStates;
    }

    public FilterItem[] getFilterItems() {
        return this.filterItems;
    }

    public String getPrefix() {
        return this.resourcePrefix;
    }

    /**
     * Passes no group and position -1, so a match in group 1 is reported with position -1.
     */
    public void selectById(long filterId) {
        this.selectItemById(filterId, null, -1);
    }

    public void selectChild(long filterId) {
        this.filterStore.setSelectedChildId(filterId);
    }

    public long getSelectedChildId() {
        return this.filterStore.getSelectedChildId();
    }

    public void selectGroup(long filterId) {
        this.filterStore.setSelectedGroupId(filterId);
    }

    public long getSelectedGroupId() {
        return this.filterStore.getSelectedGroupId();
    }

    /**
     * Scrolling is requested only while no group is expanded.
     */
    public void handleItemClick(int position) {
        if (!this.hasExpandedGroup()) {
            this.listener.onScrolledTo(position);
        }
    }

    /**
     * Acts only in group 1. A matching id is stored and all groups are collapsed. The listener
     * then gets parentId -1 if a group is still expanded, or -2 if none is. Only the first match
     * counts, and an unknown id does nothing. Id 90001 is stored without a lookup.
     */
    public void selectItemById(long filterId, FilterTreeNode group, int position) {
        if (this.filterGroupId == 1L) {
            if (filterId != 90001L) {
                for(int i = 0; i < this.getFilterItems().length; ++i) {
                    if (this.getFilterItems()[i].getId() == filterId) {
                        this.getSelectedIds().put(1L, filterId);
                        this.collapseAll();
                        if (this.hasExpandedGroup()) {
                            this.listener.onItemSelectedWithData(position, 1L, null, this.getFilterItems()[i], -1L);
                        } else {
                            this.listener.onItemSelectedWithData(position, 1L, null, this.getFilterItems()[i], -2L);
                        }

                        return;
                    }
                }
            } else {
                this.getSelectedIds().put(this.filterGroupId, filterId);
                this.notifyGroupSelected(position);
            }
        }

    }

    public interface FilterListener {
        /**
         * parentId carries the parent node's id when sent from bindChild, and -1 or -2 when sent
         * from selectItemById.
         */
        void onItemSelectedWithData(int position, long groupId, CameraRegion region, FilterItem filter, long parentId);

        void onItemSelected(int position, long filterId, FilterTreeNode group);

        void onScrolledTo(int position);

        void onCurrentFilterChanged(long groupId, FilterItem filter);

        /**
         * Beauty goes off while a row with sub rows is chosen. Panels without a beauty switch
         * ignore it.
         */
        default void setBeautyEnabled(boolean enabled) {
        }

        void onFilterChosen(FilterItem filter);

        /**
         * The list started (true) or stopped scrolling.
         */
        default void onScrollStateChanged(boolean scrolling) {
        }
    }

    /**
     * Keeps the icon view that started the load, so the result is checked against whatever that
     * view shows when it arrives.
     */
    class DataLoadCallback implements FilterDataLoader.Callback {
        TwoFaceImageView iconView;

        DataLoadCallback(TwoFaceImageView iconView) {
            this.iconView = iconView;
        }

        @Override
        public void onDataLoaded(long effectId, final long filterId, final CameraRegion region) {
            // Work is posted to the main thread, so the cache and the view tags change only there.
            FilterAdapter.this.mainHandler.post(new Runnable() {
                public void run() {
                    Object tag = FilterAdapter.DataLoadCallback.this.iconView.getTag(R.id.filter_id_key);
                    // Regions with an empty data path are still attached below but never cached,
                    // so a later bind loads them again.
                    if (!StringUtils.isEmpty(region.dataPath)) {
                        FilterAdapter.this.cachedFilterData.put(filterId, region);
                    }

                    // The region is attached when the view still shows filterId, when it is
                    // untagged, or when the view's id has filterId as its chosen child. For
                    // example, a group row tagged 300 with child map 300 to 305 accepts data for
                    // 305.
                    if (tag != null && ((Long) tag).longValue() == filterId) {
                        FilterAdapter.DataLoadCallback.this.iconView.setTag(R.id.filter_data_key, region);
                    } else if (tag == null) {
                        FilterAdapter.DataLoadCallback.this.iconView.setTag(R.id.filter_data_key, region);
                    } else if (tag != null && FilterAdapter.this.getChildSelectionMap().containsKey(tag) && FilterAdapter.this.getChildSelectionMap().get(tag).longValue() == filterId) {
                        FilterAdapter.DataLoadCallback.this.iconView.setTag(R.id.filter_data_key, region);
                    }

                }
            });
        }


    }

    /**
     * Holds the id and holder from the bind that started the icon load.
     */
    class ItemLoadCallback implements FilterIconLoader.Callback {
        FilterItemView holder;
        long filterId;

        ItemLoadCallback(long filterId, FilterItemView holder) {
            this.filterId = filterId;
            this.holder = holder;
        }

        @Override
        public void onLoaded() {
            // Marking the id as loaded first lets applyItemState move past the loading state to
            // the stored status.
            FilterAdapter.this.loadedIds.add(filterId);
            FilterAdapter.this.applyItemState(filterId, holder);
        }


    }

}
