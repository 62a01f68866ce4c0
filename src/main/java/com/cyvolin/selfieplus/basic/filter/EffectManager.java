/*
 * Tracks the camera filter state: the filter selected in each group, the effect regions applied,
 * and the downloads that bring filter packages into storage. loadFilters runs ensureLoaded,
 * refreshGroups and applyFilters in that order, and repositoryListener reruns the last two on the
 * main thread when fresh group info arrives. applyFilters rebuilds the selection.
 * applyDefaultFilters, on a background task, then loads each downloaded selection through
 * FilterDataLoader or starts a FilterDownloader whose FilterItemCallback loads it once done.
 * Loaded regions come back through effectListener or LocalFilterCallback, land in the static
 * effects array and are pushed to the EffectCallback. The selection, effects, style and extra id
 * collections are static, so all instances share them.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lemon.faceu.common.cache.FilterTypeCache;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterGroupsInfo;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.task.TaskType;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.basic.filter.data.FilterDataFactory;
import com.cyvolin.selfieplus.effect.BaseEffectFragment;
import com.cyvolin.selfieplus.loader.FilterDataLoader;
import com.cyvolin.selfieplus.loader.FilterDownloader;
import com.cyvolin.selfieplus.loader.LocalFilterLoader;
import com.cyvolin.selfieplus.manager.CameraMode;
import com.cyvolin.selfieplus.manager.FaceModelManager;
import com.cyvolin.selfieplus.manager.FilterInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class EffectManager {

    /**
     * Starts null. The constructor fills in a fallback, and refreshGroups later replaces it with
     * the loaded info's prefix, which every download uses.
     */
    String urlPrefix;
    private CameraMode dataManager;
    private FaceModelManager resourceManager;
    BaseEffectFragment.EffectCallback filterListener;
    /**
     * Outside listener told of repository results. bindRepository replaces it, so ensureLoaded's
     * call with null clears any earlier one.
     */
    FilterInfoLoader.Listener loadListener;
    /**
     * groupItems and filterGroups are parallel: filterGroups.get(i) holds the filters of
     * groupItems[i], and refreshGroups rebuilds both together.
     */
    EffectItem[] groupItems = new EffectItem[0];
    List<FilterItem[]> filterGroups = new ArrayList<>();
    /**
     * Maps group id to that group's selected filter id. It is shared by all instances and replaced
     * wholesale by applyFilters.
     */
    static HashMap<Long, Long> selectedFilters = new HashMap<>();
    public static long DEFAULT_FILTER_ID = 81001;
    /**
     * Filled only by fillStyleFilterMap, keyed by fixed style ids.
     */
    static HashMap<Long, Long> styleFilterIds = new HashMap<>();
    /**
     * Extra filter ids from the data manager, loaded outside the group selection as group 1 or 2.
     */
    static List<Long> extraFilterIds = new ArrayList<>();
    /**
     * Filters whose download queueImportantDownloads deferred; flushDelayedDownloads drains it,
     * both under the instance lock.
     */
    Set<Long> pendingDownloadIds = new HashSet<>();
    private AtomicInteger pendingCount = new AtomicInteger(0);
    private FilterGroupsInfo filterInfo;
    /**
     * Receives regions from FilterDataLoader and handles them on the main thread, so slot writes
     * and listener calls from this path happen there.
     */
    FilterDataLoader.Callback effectListener = new FilterDataLoader.Callback() {
        @Override
        public void onLoaded(final long groupId, final long filterId, final CameraRegion effect) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A style group result is not stored in effects; it locks the effect filter
                    // and reports that filter id as cleared instead.
                    if (groupId == 10) {
                        if (filterListener != null) {
                            filterListener.setEffectFilterLocked(true);
                            filterListener.onEffectCleared(filterId);
                        }
                    } else {
                        // Every other group's result replaces its group's region. A group that
                        // has none yet overwrites slot 0, whichever group's region is there.
                        int index = 0;
                        for (int i = 0; i < effects.length; i++) {
                            if (effects[i] != null && effects[i].groupId == groupId) {
                                index = i;
                                break;
                            }
                        }
                        effects[index] = effect;
                        if (filterListener != null) {
                            filterListener.onFilterItems(getEffects(), -1);
                        }
                    }
                }
            });
        }
    };
    /**
     * One region per slot: refreshGroups sizes it to the group count and ensureLocalFilters grows
     * it to at least three. Volatile only makes a replaced array visible across threads.
     */
    public static volatile CameraRegion[] effects = new CameraRegion[0];
    private FilterInfoLoader.Listener repositoryListener = new FilterInfoLoader.Listener() {
        @Override
        public void onError(int errCode) {
            if (loadListener != null) {
                loadListener.onError(errCode);
            }
        }

        @Override
        public void onLoaded(final FilterGroupsInfo filterInfo) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Missing or empty group info counts as a failure and is reported as error -1.
                    if (filterInfo == null || filterInfo.getGroups().size() == 0) {
                        onError(-1);
                        return;
                    }

                    // The new info is stored before refreshGroups and applyFilters, which both
                    // read it, and local packages are requested since needDownload is true; the
                    // outside listener is told last.
                    EffectManager.this.filterInfo = filterInfo;
                    refreshGroups();
                    applyFilters(GlobalEnv.getInstance().getContext(), true);

                    if (loadListener != null) loadListener.onLoaded(filterInfo);
                }
            });
        }
    };
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * urlPrefix is still null here, so the fallback prefix is always set and handed to
     * FaceModelManager before any info loads.
     */
    public EffectManager() {
        if (urlPrefix == null) {
            urlPrefix = "http://static.example/ures/lens/";
        }

        FaceModelManager.setUrlPrefix(urlPrefix);
    }

    /**
     * Does nothing once filterInfo is set. Otherwise it creates the helpers, takes the cached info
     * for an immediate start and asks the repository for fresh info, which arrives later through
     * repositoryListener.
     */
    private void ensureLoaded() {
        if (filterInfo != null) {
            return;
        }

        if (dataManager == null) {
            dataManager = new CameraMode();
        }

        if (resourceManager == null) {
            resourceManager = FaceModelManager.getInstance();
        }
        filterInfo = dataManager.getCachedFilterInfo();

        bindRepository(null);
    }

    /**
     * Order matters: refreshGroups needs filterInfo from ensureLoaded, and applyFilters reads the
     * arrays refreshGroups builds. While filterInfo is null and no groups are known, only the
     * local packages load, and only when needDownload is set.
     */
    public void loadFilters(Context context, boolean needDownload) {
        ensureLoaded();
        refreshGroups();
        applyFilters(context, needDownload);
    }

    private void refreshGroups() {
        if (filterInfo == null) {
            return;
        }

        // A fresh list each call keeps stale groups out; index i matches groupItems[i].
        filterGroups = new ArrayList<>();
        this.urlPrefix = filterInfo.getUrlPrefix();
        this.groupItems = filterInfo.getGroups().toArray(new EffectItem[filterInfo.getGroups().size()]);

        // An empty group list leaves filterGroups empty and keeps the old effects array and saved
        // defaults.
        if (groupItems.length == 0) {
            Logger.e("FilterPresenter", "filter groups info size is 0");
            return;
        }

        List<Long> selectedSavedIds = new ArrayList<>();
        for (EffectItem group : groupItems) {
            filterGroups.add(group.getFilters().toArray(new FilterItem[group
                    .getFilters().size()]));
            selectedSavedIds.add(group.getDefaultFilterId());
        }

        reportFilterTypes();

        dataManager.saveDefaultFilterIds(selectedSavedIds);
        // Resets every slot to null, one per group, so regions loaded for the old groups are
        // dropped.
        effects = new CameraRegion[groupItems.length];

    }

    /**
     * Persists the ids, maps each one to its group through the parallel arrays and records it as
     * that group's selection. Ids in no group are ignored, and for two ids of one group the later
     * wins. Example: ids [81002, 60006], with 81002 in group 1 and 60006 in group 2, give 1→81002
     * and 2→60006. No effect is reloaded here.
     */
    public void updateSelectedFilters(List<Long> filterIds) {
        dataManager.saveSelectedFilterIds(filterIds);

        HashMap<Long, Long> filterGroupMap = new HashMap<>();
        for (int i = 0; i < filterGroups.size(); i++) {
            for (int j = 0; j < filterGroups.get(i).length; j++) {
                filterGroupMap.put(filterGroups.get(i)[j].getId(), groupItems[i].groupId);
            }
        }
        for (int i = 0; i < filterIds.size(); i++) {
            Long groupId = filterGroupMap.get(filterIds.get(i));
            if (groupId != null) {
                selectedFilters.put(groupId, filterIds.get(i));
            }
        }
    }

    public void recordFilterUse(long filterId) {
        resourceManager.recordUse(filterId);
    }

    /**
     * Only the data manager changes; the in-memory selection keeps these ids until applyFilters
     * rebuilds it.
     */
    public void removeFilters(List<Long> filterIds) {
        dataManager.removeFilterIds(filterIds);
    }

    /**
     * Builds selectedFilters as a new map from the persisted selection, then applies overrides in
     * a fixed order, each later step winning. Group 1 is set to DEFAULT_FILTER_ID, any group whose
     * selection is not among its items is reset to its default, and finally the face model
     * manager's current group and filter are applied.
     */
    private void applyFilters(Context context, boolean needDownload) {
        if (groupItems == null || groupItems.length != 0) {
            selectedFilters = new HashMap<>();

            HashMap<Long, Long> filterGroupMap = new HashMap<>();
            for (int i = 0; i < filterGroups.size(); i++) {
                for (int j = 0; j < filterGroups.get(i).length; j++) {
                    filterGroupMap.put(filterGroups.get(i)[j].getId(), groupItems[i].groupId);
                }
            }
            List<Long> selectedItems = dataManager.getSelectedFilterIds();

            for (int i = 0; i < selectedItems.size(); i++) {
                Long filterId = selectedItems.get(i);
                Long group = filterGroupMap.get(filterId);
                if (group != null) {
                    selectedFilters.put(group, filterId);
                }
            }
            selectedFilters.put(1L, DEFAULT_FILTER_ID);
            FilterDataFactory.addLocalFilters(GlobalEnv.getInstance().getContext(),
                    filterInfo);
            extraFilterIds = dataManager.getExtraFilterIds();

            if (selectedFilters.size() == 0) {
                for (EffectItem group : groupItems) {
                    selectedFilters.put(group.getGroupId(), group.getDefaultFilterId());
                }
            }

            // A selection missing from its group's items, including a group with none, falls back
            // to the group default. So group 1 keeps DEFAULT_FILTER_ID only if its items contain
            // that id.
            for (EffectItem group : groupItems) {
                if (!containsFilter(group, selectedFilters.get(group.getGroupId()))) {
                    selectedFilters.put(group.getGroupId(), group.getDefaultFilterId());
                }
            }

            // Applied last, so the face model manager's current filter overrides any selection for
            // its group, even one just checked.
            selectedFilters.put(resourceManager.getCurrentGroupId(), resourceManager.getCurrentFilterId());
        }

        // Local packages are requested before the default filters are loaded or downloaded.
        if (needDownload) {
            ensureLocalFilters();
        }

        if (groupItems != null && groupItems.length != 0) {
            loadDefaultFilterAsync();
        }
    }

    /**
     * Hands applyDefaultFilters to the task executor and starts the important downloads as another
     * background job without waiting, so this code gives the two no order.
     */
    public void loadDefaultFilterAsync() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                applyDefaultFilters();
            }
        }, "loadAndApplyDefaultFilter", TaskType.LOAD_FILTER);
        downloadImportantFilters();
    }

    /**
     * Needs at least five extra ids; fewer leaves the static map unchanged. Example: extra ids [a,
     * b, c, d, e] give 201→a, 203→b, 202→c, 204→d, 90001→e.
     */
    public void fillStyleFilterMap() {
        List<Long> extraIds = dataManager.getExtraFilterIds();
        if (extraIds != null && extraIds.size() >= 5) {
            styleFilterIds.put(201L, extraIds.get(0));
            styleFilterIds.put(203L, extraIds.get(1));
            styleFilterIds.put(202L, extraIds.get(2));
            styleFilterIds.put(204L, extraIds.get(3));
            styleFilterIds.put(90001L, extraIds.get(4));
        }
    }

    /**
     * Runs off the main thread. A selected filter that is already downloaded is loaded now, and
     * one that is not is downloaded, with FilterItemCallback loading it on success. Filters
     * missing from storage are skipped.
     */
    private void applyDefaultFilters() {
        // A single map reference keeps the loop on one map even if applyFilters replaces the
        // static field meanwhile.
        HashMap<Long, Long> filters = selectedFilters;
        if (filters.size() > 0) {
            for (final EffectItem group : groupItems) {
                // Group 10 reads the style filter storage; every other group reads the regular
                // filter storage.
                if (group.groupId == 10) {
                    // Style filter
                    if (filters.containsKey(group.groupId)) {
                        long filterId = filters.get(group.groupId);
                        Logger.e("FilterPresenter", "Style filterId: " + filterId + "  group.groupId: " + group.groupId);
                        FilterItem item = GlobalEnv.getInstance().getStyleFilterStorage().getFilter
                                (filterId);
                        if (item != null && item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                            new FilterDataLoader(item, group, filterId, effectListener).load();
                        } else if (item != null) {
                            new FilterDownloader(new FilterItemCallback(false, item
                                    .id)).download(urlPrefix, item, item.getType());
                        }
                    }
                } else {
                    // A group with no selection is skipped before its id is unboxed.
                    if (filters.get(group.groupId) == null) {
                        continue;
                    }
                    long filterId = filters.get(group.groupId);
                    Logger.e("FilterPresenter", "filterId: " + filterId + "  group.groupId: " + group.groupId);

                    if (filters.get(group.groupId) != null) {
                        FilterItem item = GlobalEnv.getInstance()
                                .getFilterStorage().getFilter(filterId);
                        Logger.e("FilterPresenter", "filterId: " + filterId + "  group.groupId: " + group.groupId);
                        if (item != null) {
                            if (item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                                Logger.e("FilterPresenter", "filterId: " + filterId + "  " +
                                        "status: " + item
                                        .getStatus());
                                FilterItem storedItem = GlobalEnv.getInstance()
                                        .getFilterStorage().getFilter(item
                                                .getId());
                                if (storedItem != null) {
                                    new FilterDataLoader
                                            (item, group, filterId, effectListener).load();
                                }
                            } else {
                                new FilterDownloader(new FilterItemCallback(false, item
                                        .id)).download(urlPrefix, item, item.getType());
                            }
                        }
                    }
                }

            }
        }

        // Extra ids load outside the groups: a downloaded item of type 4 goes to group 1, and any
        // other type to group 2.
        if (extraFilterIds != null && extraFilterIds.size() > 0) {
            for (Long extraId : extraFilterIds) {
                FilterItem item = GlobalEnv.getInstance().getFilterStorage().getFilter(extraId);
                if (item != null) {
                    if (item.getStatus() == FilterItem.STATUS_DOWNLOADED) {
                        if (item.type == 4) {
                            new FilterDataLoader(item, 1L, item.getId(), effectListener).load();
                        } else {
                            new FilterDataLoader(item, 2L, item.getId(), effectListener).load();
                        }
                    } else {
                        new FilterDownloader(new FilterItemCallback(false, item.id)).download(urlPrefix, item, item
                                .getType());
                    }
                }
            }
        }
        pendingCount.set(0);
    }

    /**
     * Loads bundled zip packages when storage lacks a downloaded copy. 10026 loads only when group
     * 3's selected filter is missing or not downloaded, while 60006 and DEFAULT_FILTER_ID each
     * load when their own stored copy is not downloaded.
     */
    private void ensureLocalFilters() {
        // LocalFilterCallback writes slots 0 to 2, so the array must hold at least three.
        if (effects.length < 3) {
            effects = new CameraRegion[3];
        }

        HashMap<Long, Long> filters = selectedFilters;
        FilterItem filterItem = null;
        if (filters.size() != 0) {
            if (filters.get(3L) != null) {
                long filterId = filters.get(3L);
                filterItem = GlobalEnv.getInstance().getFilterStorage().getFilter(filterId);
            }
        }

        if (filterItem == null || filterItem.getStatus() != FilterItem.STATUS_DOWNLOADED) {
            FilterItem lookItem = new FilterItem();
            lookItem.id = 10026L;
            lookItem.setZipName("10026.zip");
            lookItem.setType(5);

            new LocalFilterLoader().load(lookItem, 5, 3, new LocalFilterCallback());
            Logger.i("FilterPresenter", "local filter");
        }

        filterItem = GlobalEnv.getInstance().getFilterStorage().getFilter(60006L);
        if (filterItem == null || filterItem.getStatus() != FilterItem.STATUS_DOWNLOADED) {
            FilterItem beautyItem = new FilterItem();
            beautyItem.id = 60006L;
            beautyItem.setZipName("60006.zip");
            beautyItem.setType(3);
            new LocalFilterLoader().load(beautyItem, 4, 2, new LocalFilterCallback());
            Logger.i("FilterPresenter", "local beauty");
        }

        filterItem = GlobalEnv.getInstance().getFilterStorage().getFilter(DEFAULT_FILTER_ID);
        if (filterItem == null || filterItem.getStatus() != FilterItem.STATUS_DOWNLOADED) {
            FilterItem beautyItem = new FilterItem();
            beautyItem.id = DEFAULT_FILTER_ID;
            beautyItem.setZipName("81001.zip");
            beautyItem.setType(3);
            new LocalFilterLoader().load(beautyItem, 3, 1, new LocalFilterCallback());
            Logger.i("FilterPresenter", "local beauty");
        }
    }

    /**
     * Whether the group's items hold a filter with this id; a null id is in no group.
     */
    private static boolean containsFilter(EffectItem group, Long filterId) {
        if (filterId == null || group.getItems() == null) {
            return false;
        }
        for (FilterItem item : group.getItems()) {
            if (item.getId() == filterId) {
                return true;
            }
        }
        return false;
    }

    public void setFilterListener(BaseEffectFragment.EffectCallback filterListener) {
        this.filterListener = filterListener;
    }

    public String getPrefix() {
        return urlPrefix;
    }

    /**
     * Returns the shared static array itself, so callers see later slot writes.
     */
    public CameraRegion[] getEffects() {
        return effects;
    }

    public HashMap<Long, Long> getStyleFilterIds() {
        return styleFilterIds;
    }

    public FilterGroupsInfo getFilterInfo() {
        return filterInfo;
    }

    /**
     * The result is parallel to ids, and an id with no group leaves null at its position.
     */
    public EffectItem[] getGroupsByIds(long[] ids) {
        EffectItem[] groups = new EffectItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            long groupId = ids[i];
            for (EffectItem group : groupItems) {
                if (group.groupId == groupId) {
                    groups[i] = group;
                    break;
                }
            }
        }
        return groups;
    }

    /**
     * Groups with no selection map to null rather than being left out.
     */
    public HashMap<Long, Long> getSelectedFilters(long[] groupIds) {
        HashMap<Long, Long> filters = new HashMap<>();
        for (int i = 0; i < groupIds.length; i++) {
            filters.put(groupIds[i], selectedFilters.get(groupIds[i]));
        }
        return filters;
    }

    /**
     * filterInfo must already be loaded, since it is dereferenced without a check.
     */
    public FilterGroupsInfo getFilterInfoSubset(long[] ids) {
        return filterInfo.filterByGroupIds(ids);
    }

    public List<FilterItem[]> getGroupItems(EffectItem[] groups) {
        List<FilterItem[]> groupItems = new ArrayList<>();
        for (EffectItem group : groups) {
            groupItems.add(group.getFilters().toArray(new FilterItem[group
                    .getFilters().size()]));
        }
        return groupItems;
    }

    /**
     * Each position gets the first region whose group matches. Empty slots are skipped and
     * unmatched ids stay null.
     */
    public CameraRegion[] getEffectsByIds(long[] ids) {
        if (effects == null) {
            return null;
        }
        CameraRegion[] regions = new CameraRegion[ids.length];
        for (int i = 0; i < ids.length; i++) {
            long id = ids[i];
            for (int j = 0; j < effects.length; j++) {
                if (effects[j] == null) {
                    continue;
                }
                if (effects[j].groupId == id) {
                    regions[i] = effects[j];
                    break;
                }
            }
        }
        return regions;
    }

    /**
     * Each call replaces the outside listener and starts a new load, whose results come back
     * through repositoryListener.
     */
    public void bindRepository(FilterInfoLoader.Listener listener) {
        if (dataManager == null) {
            dataManager = new CameraMode();
        }
        dataManager.setListener(repositoryListener);
        this.loadListener = listener;
        dataManager.loadFilterInfo();
    }

    /**
     * Groups 1, 2, 3 and 10 get their first six filters downloaded early.
     */
    private boolean isCoreGroup(long groupId) {
        return groupId == 3 || groupId == 2 || groupId == 1 || groupId == 10;
    }

    /**
     * True only when info is loaded and the first group has a filter list.
     */
    public boolean hasGroups() {
        return getFilterInfo() != null
                && groupItems != null
                && groupItems.length > 0
                && groupItems[0].getFilters() != null;
    }

    void downloadImportantFilters() {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                queueImportantDownloads();
            }
        }, "try down load important filter");
    }

    public void downloadDelayedFilters() {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                flushDelayedDownloads();
            }
        }, "try down load delay filter");
    }

    /**
     * The first six filters of each core group download now, and every other filter goes into
     * pendingDownloadIds. Example: a core group with eight filters sends six now and defers two.
     * Shares the instance lock with flushDelayedDownloads, so the set is not drained while it is
     * being filled.
     */
    synchronized void queueImportantDownloads() {
        if (groupItems.length == 0) {
            return;
        }
        List<Long> importantIds = new ArrayList<>();
        for (EffectItem group : groupItems) {
            int coreFilterCount = 0;
            for (FilterItem item : group.getFilters()) {
                if (isCoreGroup(group.groupId)) {
                    if (coreFilterCount < 6) {
                        importantIds.add(item.id);

                        coreFilterCount++;
                        continue;
                    }
                }
                pendingDownloadIds.add(item.id);
            }
        }

        downloadFilters(importantIds);
    }

    /**
     * Copies the set before downloading, then clears it. Being a set, it holds each deferred id
     * once.
     */
    synchronized void flushDelayedDownloads() {
        if (pendingDownloadIds == null || pendingDownloadIds.size() == 0) {
            return;
        }

        downloadFilters(new ArrayList<>(pendingDownloadIds));
        pendingDownloadIds.clear();
    }

    /**
     * Looks the ids up in both storages, skipping nulls. Items not yet downloaded, failed, needing
     * an update or still downloading get a new download.
     */
    void downloadFilters(List<Long> idsToCheck) {
        List<FilterItem> items = GlobalEnv.getInstance().getFilterStorage().getFilters(idsToCheck);
        items.addAll(GlobalEnv.getInstance().getStyleFilterStorage().getFilters(idsToCheck));

        for (FilterItem item : items) {
            if (item == null) {
                continue;
            }
            if (item.getStatus() == FilterItem.STATUS_NONE
                    || item.getStatus() == FilterItem.STATUS_FAILED
                    || item.getStatus() == FilterItem.STATUS_UPDATE
                    || item.getStatus() == FilterItem.STATUS_DOWNLOADING) {
                new FilterDownloader(new FilterItemCallback(false, item.id)).download(urlPrefix, item, item.getType());
            }
        }
    }

    /**
     * Publishes filter id to type for every group except 3, then notifies FaceModelManager. Ids
     * are narrowed to int for the cache key.
     */
    private void reportFilterTypes() {
        HashMap<Integer, Integer> filterTypes = new HashMap<>();

        for (EffectItem group : groupItems) {
            if (group.groupId != 3) {
                for (FilterItem filter : group.filters) {
                    filterTypes.put((int) filter.getId(), filter.getType());
                }
            }
        }

        FilterTypeCache.getInstance().setFilterTypes(filterTypes);

        FaceModelManager.onFilterTypesUpdated();
    }

    /**
     * On success, reloads this filter for every group that has it selected and for each matching
     * extra id, as group 1 when its type is 4, otherwise as group 2. Failure is ignored.
     */
    class FilterItemCallback implements FilterDownloader.DownloadListener {
        boolean isCached;
        long filterId;

        FilterItemCallback(boolean isCached, long filterId) {
            this.isCached = isCached;
            this.filterId = filterId;
        }

        @Override
        public void onSuccess() {
            HashMap<Long, Long> filters = selectedFilters;
            for (EffectItem group : groupItems) {
                if (filters.get(group.groupId) == null) {
                    continue;
                }
                // The map's Long is unboxed here, so the ids compare by value.
                if (filters.get(group.groupId) == filterId) {
                    new FilterDataLoader(group, filterId, effectListener).load();
                }
            }

            for (Long extraId : extraFilterIds) {
                FilterItem item = GlobalEnv.getInstance().getFilterStorage().getFilter(filterId);
                if (extraId == filterId) {
                    new FilterDataLoader(item, item.type == 4 ? 1L : 2L, item.getId(), effectListener).load();
                }
            }
        }

        @Override
        public void onFailure() {
        }
    }

    /**
     * Maps the loaded type to a slot: 3 to slot 1, 1 to slot 2, any other value to slot 0. The
     * slot is written on the loader's thread, and only the listener call is posted to the main
     * thread.
     */
    class LocalFilterCallback implements LocalFilterLoader.Callback {

        @Override
        public void onLoaded(long type, long id, CameraRegion effect) {
            int index = 0;
            if (type == 3) {
                index = 1;
            } else if (type == 1) {
                index = 2;
            }

            if (effects != null) {
                effects[index] = effect;
            }

            if (filterListener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterListener.onFilterItems(getEffects(), -1);
                    }
                });
            }
        }
    }
}
