/*
 * Base fragment for the filter bars; it does nothing with groups until the host sets an
 * EffectManager. initData, reloadGroups and both load listeners all lead to requestGroups. That
 * method copies the groups, kept choices and regions for getGroupIds out of the manager and builds
 * a BarConfig. It then fires onGroupsReady the first time and onGroupsChanged after that,
 * refreshes the views once they exist, and replays a deferred onBarShow. Showing the panel takes a
 * snapshot of the choices and regions. confirm writes the choices to the manager and takes a new
 * snapshot, and cancel copies the snapshot back. Several fields are aliases that share one object.
 */
package com.cyvolin.selfieplus.basic.filter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvolin.selfieplus.manager.CameraMode;
import com.cyvolin.selfieplus.manager.FilterInfoLoader;
import com.cyvolin.selfieplus.uimodule.view.FaceModeLevelAdjustBar;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterGroupsInfo;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The one base of the filter bars (looks, beauty, style). The host (effect/BaseFilterFragment)
 * gives it the EffectManager and an action listener; the bar takes its groups
 * (getGroupIds / getSupportedFilterIds) from the manager, keeps the chosen filter of each group
 * (selectedFilterIds, also named selectedFilters) and the region of each group (filterRegions,
 * also named groupCameraRegions), stores every choice through the manager, and tells the host.
 * What was chosen when the bar opened comes back with cancel(); confirm() keeps the choices.
 * BaseFilterFragment is the name the panels extend.
 */
public abstract class FilterBarFragment extends Fragment {

    private static final String TAG = "FilterBarFragment";

    /**
     * What the bar tells its host.
     */
    public interface FilterBarActionListener {
        /** The regions changed; id is the filter now applied. */
        void onFilterChanged(long id);

        /** An effect (a style) was chosen; showOpenCameraTip is false to lock the effect filter. */
        void onEffectApplied(long id, boolean showOpenCameraTip);

        GpuFilterInfo getFilterItem(int index);

        /** A group is shown; isClick when the user picked it. */
        void onEffectSelected(EffectItem effectInfo, boolean isClick);

        void animDownStart();

        void hideChooseEffectBar();
    }

    /**
     * The data of the groups: the package prefix (filterDir, also named configVersion), every
     * group of the list, and this bar's groups.
     */
    public static class BarConfig {
        public String filterDir;
        public String configVersion;
        private List<EffectItem> effectGroups = new ArrayList<>();
        private List<EffectItem> panelGroups = new ArrayList<>();

        public List<EffectItem> getEffectGroups() {
            return effectGroups;
        }

        public List<EffectItem> getPanelGroups() {
            return panelGroups;
        }
    }

    /**
     * Asks the manager for the groups; the listener hears them on the main thread.
     */
    public class GroupLoader {
        /**
         * Stays false until the host sets an EffectManager; reloadGroups checks it before asking
         * for groups.
         */
        public boolean canRequest() {
            return effectManager != null;
        }

        public void loadGroups(FilterInfoLoader.Listener listener) {
            if (effectManager == null) {
                return;
            }
            // Groups the manager already holds go to the listener at once; otherwise the listener
            // is registered with the manager to hear of them later.
            if (effectManager.hasGroups()) {
                listener.onLoaded(effectManager.getFilterInfo());
            } else {
                effectManager.bindRepository(listener);
            }
        }
    }

    /**
     * The kept choices of the beauty and makeup items: faceChoices maps a makeup group (201, 203,
     * 202, 204) or the thin-face node (90001) to its chosen item.
     */
    public class FilterManager {
        /**
         * Keyed by group or node id; a value of -1 stands for no choice.
         */
        private HashMap<Long, Long> faceChoices = new HashMap<>();

        public void loadFaceChoices() {
            // A new map each time, so a map handed out earlier by getFaceChoices keeps its old
            // contents.
            faceChoices = new HashMap<>();
            // Stored ids match the keys below by order: the first id goes to 201, the second to
            // 203, and so on, and keys past the end of the stored list get -1. Example: stored [7,
            // 8] gives 201 = 7, 203 = 8, and -1 for 202, 204 and 90001.
            List<Long> extra = repository.getExtraFilterIds();
            long[] keys = {201L, 203L, 202L, 204L, 90001L};
            for (int i = 0; i < keys.length; i++) {
                faceChoices.put(keys[i], i < extra.size() ? extra.get(i) : -1L);
            }
        }

        public HashMap<Long, Long> getFaceChoices() {
            return faceChoices;
        }

        /**
         * Fills in the kept choice of each group of this bar that has none yet.
         */
        public void loadSelectedFilters() {
            if (effectManager == null) {
                return;
            }
            HashMap<Long, Long> kept = effectManager.getSelectedFilters(getGroupIds());
            for (Long group : kept.keySet()) {
                // Choices already made in this bar win over the manager's kept ones, and null
                // values are skipped.
                if (kept.get(group) != null && !selectedFilterIds.containsKey(group)) {
                    selectedFilterIds.put(group, kept.get(group));
                }
            }
        }

        public void addLoadListener(FilterInfoLoader.Listener listener) {
            // With no manager set, loadGroups returns without calling the listener.
            groupLoader.loadGroups(listener);
        }
    }

    /**
     * How a panel drives the camera.
     */
    public interface FilterController {
        /** Applies the region the group now has. */
        void applyGroup(long groupId);

        GpuFilterInfo getFilterInfo(int type);

        void showGroup(EffectItem group, boolean animate);
    }

    protected EffectManager effectManager;
    protected FilterBarActionListener barActionListener;
    protected GroupSelectionHandler selectionHandler;

    protected Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until the first requestGroups that finds groups. The code treats a null or empty array,
     * or a null first element, as not loaded yet.
     */
    protected EffectItem[] effectGroups;
    protected HashMap<Long, Long> selectedFilterIds = new HashMap<>();
    /**
     * selectedFilters and pendingSelection refer to the same map object as selectedFilterIds, so a
     * put through any of the three names shows through the others; assigning a new map to one
     * field would split them apart.
     */
    protected HashMap<Long, Long> selectedFilters = selectedFilterIds;
    protected HashMap<Long, Long> pendingSelection = selectedFilterIds;
    /**
     * Holds one region per requested group id. When the manager returns none, requestGroups puts
     * in an array of nulls of that length, and groupCameraRegions points at the same array.
     */
    protected CameraRegion[] filterRegions;
    protected CameraRegion[] groupCameraRegions;

    protected BarConfig filterConfig;
    protected String resourceDir;
    protected String currentConfigVersion;

    protected final GroupLoader groupLoader = new GroupLoader();
    /**
     * Stores the makeup and thin-face choices; FilterManager reads them back and
     * onFaceChoicesChanged saves them.
     */
    private final CameraMode repository = new CameraMode();
    protected final FilterManager filterManager = new FilterManager();

    protected View rootView;
    protected View contentView;
    protected View filterContainer;
    protected FilterAdapter2 filterAdapter;

    /**
     * Four names for one level bar; onViewCreated points them all at whichever of levelAdjustBar
     * and adjustBar a subclass set.
     */
    protected FaceModeLevelAdjustBar levelAdjustBar;
    protected FaceModeLevelAdjustBar adjustBar;
    protected FaceModeLevelAdjustBar levelBar;
    protected FaceModeLevelAdjustBar faceModelView;
    protected int levelBarMode;

    protected int currentCameraRatio;
    protected int panelBottomInset;
    protected int filterIndex;

    /**
     * The snapshot taken by onPanelShow and confirm; cancel does nothing while it is still null.
     */
    private HashMap<Long, Long> shownSelection;
    private CameraRegion[] shownRegions;
    /**
     * Set when onBarShow arrives before the groups; requestGroups then calls onBarShow again.
     */
    private boolean panelShowPending;
    /**
     * True between onViewCreated and onDestroyView; view refreshes are skipped outside that
     * window.
     */
    private boolean viewCreated;

    protected FilterInfoLoader.Listener groupLoadListener = loadListener(false);

    /**
     * A panel that opened before the groups came fills itself once they do.
     */
    protected FilterInfoLoader.Listener filterLoadListener = loadListener(true);

    /**
     * Both listeners share this code. The work is posted to uiHandler so that requestGroups, which
     * can refresh views, always runs on the main thread.
     */
    private FilterInfoLoader.Listener loadListener(final boolean fillPanel) {
        return new FilterInfoLoader.Listener() {
            @Override
            public void onError(int errCode) {
                Logger.w(TAG, "groups not loaded: " + errCode);
            }

            @Override
            public void onLoaded(FilterGroupsInfo filterInfo) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestGroups(getGroupIds());
                        // Only filterLoadListener fills the panel, and only after requestGroups
                        // has actually produced groups.
                        if (fillPanel && effectGroups != null) {
                            addDefaultEffects();
                        }
                    }
                });
            }
        };
    }

    protected FilterController filterController = new FilterController() {
        @Override
        public void applyGroup(long groupId) {
            if (barActionListener != null) {
                // A group with no choice is reported to the host as -1.
                Long id = selectedFilterIds.get(groupId);
                barActionListener.onFilterChanged(id != null ? id : -1L);
            }
        }

        @Override
        public GpuFilterInfo getFilterInfo(int type) {
            return barActionListener != null ? barActionListener.getFilterItem(type) : null;
        }

        @Override
        public void showGroup(EffectItem group, boolean animate) {
            if (barActionListener != null) {
                barActionListener.onEffectSelected(group, animate);
            }
        }
    };

    /**
     * A filter's download state changed: its row shows the new state.
     */
    private final UpdateNotifier.UpdateListener downloadListener = new UpdateNotifier.UpdateListener() {
        @Override
        public void onUpdate(int type, final long id, long version) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A download that ends after the view is gone is dropped instead of touching
                    // an adapter that may be out of date.
                    if (filterAdapter != null && viewCreated) {
                        filterAdapter.selectFilterById(id);
                    }
                }
            });
        }
    };

    /**
     * Used when no other handler is set: each choice is stored through the manager right away.
     */
    private final GroupSelectionHandler defaultSelectionHandler = new GroupSelectionHandler() {
        @Override
        public void selectFilter(long filterId) {
            storeSelection(filterId);
        }
    };

    // ---- what the host calls

    public void setEffectManager(EffectManager effectManager) {
        this.effectManager = effectManager;
    }

    public void setActionListener(FilterBarActionListener listener) {
        setBarActionListener(listener);
    }

    public void setBarActionListener(FilterBarActionListener listener) {
        this.barActionListener = listener;
    }

    /**
     * Takes the groups from the manager, and keeps the choices through the default selection
     * handler unless the panel's creator gave another.
     */
    public void initData() {
        // A handler set by a subclass or by the panel's creator before initData is kept.
        if (selectionHandler == null) {
            setSelectionHandler(defaultSelectionHandler);
        }
        requestGroups(getGroupIds());
        // requestGroups returns early while the manager has no groups; the loader then waits for
        // them, and groupLoadListener requests again.
        if (effectGroups == null && effectManager != null) {
            groupLoader.loadGroups(groupLoadListener);
        }
    }

    public void setSelectionHandler(GroupSelectionHandler handler) {
        this.selectionHandler = handler;
    }

    public void setFilterIndex(int index) {
        this.filterIndex = index;
    }

    public void setCameraRatio(int cameraRatio) {
        this.currentCameraRatio = cameraRatio;
    }

    public void setBottomInset(int bottomInset) {
        this.panelBottomInset = bottomInset;
    }

    public int getBarHeight() {
        return getPanelHeight();
    }

    public int getPanelHeight() {
        return getBottomMargin();
    }

    public int getBottomMargin() {
        // All three heights come to 167 dp in pixels. getBarHeight calls getPanelHeight, which
        // calls this method, so overriding a lower one also changes the ones that call it.
        return DisplayUtil.dpToPx(167.0F);
    }

    /**
     * The bar is shown; with its groups not there yet, this runs once they are.
     */
    public void onBarShow() {
        // Uses the same not-loaded test as requestGroups; the pending flag makes requestGroups
        // replay this call once the groups arrive.
        if (effectGroups == null || effectGroups.length == 0 || effectGroups[0] == null) {
            panelShowPending = true;
            return;
        }
        panelShowPending = false;
        // The filters that the manager held back at start download once a bar shows.
        if (effectManager != null) {
            effectManager.downloadDelayedFilters();
        }
        // onPanelShow makes the view visible and takes the snapshot that cancel restores.
        onPanelShow();
        onPageShown();
    }

    public void refreshBar() {
        if (viewCreated && effectGroups != null) {
            refreshFilterPanel();
        }
    }

    public CameraRegion[] getCameraRegions() {
        // Never returns null; before the groups load, the caller gets an empty array.
        return filterRegions != null ? filterRegions : new CameraRegion[0];
    }

    /**
     * Keeps what is chosen now, so cancel returns here.
     */
    public void confirm() {
        // Only the non-null choices other than -1 of this bar's groups are sent, in group order.
        // With none, the manager is left alone but the snapshot is still taken again.
        List<Long> ids = selectedIds();
        if (effectManager != null && !ids.isEmpty()) {
            effectManager.updateSelectedFilters(ids);
        }
        rememberShown();
    }

    /**
     * Goes back to what was chosen when the bar opened: the choices (kept again through the
     * selection handler), the regions and the camera.
     */
    public void cancel() {
        if (shownSelection == null) {
            return;
        }
        selectedFilterIds.clear();
        selectedFilterIds.putAll(shownSelection);
        // Regions are copied back into the same array, so groupCameraRegions, which shares it,
        // sees the restored values. If requestGroups has since put in an array of another length,
        // the regions stay as they are.
        if (shownRegions != null && filterRegions != null && shownRegions.length == filterRegions.length) {
            System.arraycopy(shownRegions, 0, filterRegions, 0, shownRegions.length);
        }
        // Each restored choice goes to the selection handler, which by default stores it through
        // the manager.
        for (long group : getGroupIds()) {
            Long id = selectedFilterIds.get(group);
            if (id != null && selectionHandler != null) {
                selectionHandler.selectFilter(id);
            }
        }
        if (viewCreated && effectGroups != null) {
            refreshFilterPanel();
        }
        // The host hears only the first restored choice in group order.
        List<Long> ids = selectedIds();
        if (barActionListener != null && !ids.isEmpty()) {
            barActionListener.onFilterChanged(ids.get(0));
        }
    }

    // ---- hooks for the panels

    /**
     * The groups this bar shows; defaults to getSupportedFilterIds.
     */
    protected long[] getGroupIds() {
        // Subclasses override either this method or getSupportedFilterIds; the empty default means
        // no groups and an empty bar.
        return getSupportedFilterIds();
    }

    protected long[] getSupportedFilterIds() {
        return new long[0];
    }

    public void onGroupsReady() {
    }

    public void onGroupsChanged() {
    }

    public void initFilterBar() {
    }

    /**
     * Fills the bar's views from the groups; the plain bar builds it with initFilterBar.
     */
    public void refreshFilterPanel() {
        initFilterBar();
    }

    public void addDefaultEffects() {
    }

    public void restoreLastFilter() {
    }

    public void onFilterHidden() {
    }

    public void onPanelShow() {
        // rootView comes first; the fallback, contentView, is the created view when a subclass did
        // not set one.
        View shown = rootView != null ? rootView : contentView;
        if (shown != null) {
            shown.setVisibility(View.VISIBLE);
        }
        rememberShown();
    }

    public void hidePanel() {
        onFilterHidden();
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    public void reloadGroups() {
        if (groupLoader.canRequest()) {
            requestGroups(getGroupIds());
        }
    }

    protected void updateLevelBar(int mode) {
        this.levelBarMode = mode;
        FaceModeLevelAdjustBar bar = levelAdjustBar != null ? levelAdjustBar : adjustBar;
        if (bar != null) {
            // Mode 0 hides the level bar; any other mode shows it.
            bar.setVisibility(mode == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The chosen items of the beauty groups changed (one id per group, in group order).
     */
    protected void onSelectedFiltersChanged(List<Long> filterIds) {
        if (effectManager != null && filterIds != null && !filterIds.isEmpty()) {
            effectManager.updateSelectedFilters(filterIds);
        }
    }

    /**
     * The chosen makeup and thin-face items changed (201, 203, 202, 204, 90001).
     */
    protected void onFaceChoicesChanged(List<Long> choices) {
        if (choices != null) {
            // The list order must follow the key order that FilterManager.loadFaceChoices reads
            // back.
            repository.saveExtraFilterIds(choices);
        }
    }

    // ---- helpers

    /**
     * Takes the groups with these ids, their choices and regions from the manager.
     */
    protected void requestGroups(long[] ids) {
        if (effectManager == null || !effectManager.hasGroups()) {
            return;
        }
        // Worked out before the groups are replaced, so the first load calls onGroupsReady and
        // later loads call onGroupsChanged.
        boolean first = effectGroups == null || effectGroups.length == 0 || effectGroups[0] == null;
        effectGroups = effectManager.getGroupsByIds(ids);
        // Kept choices overwrite the bar's in-memory ones here, unlike loadSelectedFilters, which
        // only fills gaps; groups the manager leaves out keep their current choice.
        HashMap<Long, Long> kept = effectManager.getSelectedFilters(ids);
        for (Long group : kept.keySet()) {
            if (kept.get(group) != null) {
                selectedFilterIds.put(group, kept.get(group));
            }
        }
        CameraRegion[] regions = effectManager.getEffectsByIds(ids);
        // An array of nulls sized to ids keeps one region slot per group when the manager returns
        // none.
        filterRegions = regions != null ? regions : new CameraRegion[ids.length];
        groupCameraRegions = filterRegions;

        BarConfig config = new BarConfig();
        config.filterDir = effectManager.getPrefix();
        config.configVersion = config.filterDir;
        // The config's effectGroups holds every group the manager knows; panelGroups holds only
        // this bar's non-null groups, in the order of ids.
        config.effectGroups = effectManager.getFilterInfo().getGroups();
        for (EffectItem group : effectGroups) {
            if (group != null) {
                config.panelGroups.add(group);
            }
        }
        filterConfig = config;
        resourceDir = config.filterDir;

        if (first) {
            onGroupsReady();
        } else {
            onGroupsChanged();
        }
        if (viewCreated) {
            refreshFilterPanel();
        }
        // Runs last, so the deferred show sees the groups, the config and the refreshed views;
        // onBarShow clears the flag, so it replays only once.
        if (panelShowPending) {
            onBarShow();
        }
    }

    public long getSelectedFilterId(long groupId) {
        Long id = selectedFilterIds.get(groupId);
        return id != null ? id : -1L;
    }

    /**
     * The position in its group of the group's chosen filter, or -1.
     */
    public int getSelectedPosition(long groupId) {
        long id = getSelectedFilterId(groupId);
        // Searches the bar's groups for the one with this id and returns the index of the chosen
        // item within it; a choice not among the items gives -1.
        if (id == -1L || effectGroups == null) {
            return -1;
        }
        for (EffectItem group : effectGroups) {
            if (group != null && group.groupId == groupId && group.getItems() != null) {
                for (int i = 0; i < group.getItems().size(); i++) {
                    if (group.getItems().get(i).getId() == id) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * The list position of the chosen filter of a group, or -1.
     */
    public int findPositionById(long groupId) {
        int position = getSelectedPosition(groupId);
        if (position == -1) {
            return -1;
        }
        // Without an adapter, the index within the group is used as the list position unchanged.
        return filterAdapter != null ? filterAdapter.mapPosition(position) : position;
    }

    protected void storeSelection(long filterId) {
        // Stores just this one id; -1, meaning no choice, is ignored.
        if (effectManager != null && filterId != -1L) {
            List<Long> ids = new ArrayList<>();
            ids.add(filterId);
            effectManager.updateSelectedFilters(ids);
        }
    }

    private List<Long> selectedIds() {
        List<Long> ids = new ArrayList<>();
        for (long group : getGroupIds()) {
            Long id = selectedFilterIds.get(group);
            if (id != null && id != -1L) {
                ids.add(id);
            }
        }
        return ids;
    }

    private void rememberShown() {
        // The map and array are copied, so later choices do not change the snapshot; clone copies
        // only the array, and the region objects themselves are shared.
        shownSelection = new HashMap<>(selectedFilterIds);
        shownRegions = filterRegions != null ? filterRegions.clone() : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Heard from before a subclass fills its list, so a download that ends while the list's
        // states are read still reaches its row.
        GlobalEnv.getInstance().getUpdateNotifier().addListener(UpdateNotifier.TYPE_FILTER, downloadListener);
        // Returns whatever contentView a subclass set before calling up; while that is null, no
        // view is made here.
        return contentView;
    }

    /**
     * The panels name their level bar and their view in several ways; all names reach the same
     * ones here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (contentView == null) {
            // A subclass that inflated its view without setting contentView gets it filled in from
            // the created view.
            contentView = view;
        }
        if (levelAdjustBar == null) {
            levelAdjustBar = adjustBar;
        }
        if (adjustBar == null) {
            adjustBar = levelAdjustBar;
        }
        // levelBar and faceModelView always end up pointing at levelAdjustBar, even when a
        // subclass set them itself.
        levelBar = levelAdjustBar;
        faceModelView = levelAdjustBar;
        // Set last, so refreshes set off by downloads or group loads run only after the aliases
        // above are in place.
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so a download callback that is already posted finds the view gone and
        // does nothing.
        viewCreated = false;
        // Matches the listener added in onCreateView, so each view lifetime registers it once.
        GlobalEnv.getInstance().getUpdateNotifier().removeListener(UpdateNotifier.TYPE_FILTER, downloadListener);
        super.onDestroyView();
    }
}
