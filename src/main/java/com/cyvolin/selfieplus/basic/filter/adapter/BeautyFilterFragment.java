/*
 * Runs an effect panel with a horizontal bar of group tabs, a horizontal list of filter items for
 * the chosen group, a level bar, and a reset control for face-model settings. A tab tap goes
 * through typeCallback to onGroupSelected and selectGroup, which reload the item list for that
 * group and keep a per-group scroll offset. An item tap returns through filterCallback to
 * onFilterSelected, which takes one of three paths by item kind (face-adjust, type 4, or camera
 * filter) to fill the level bar and record the choice. The level bar's listener writes changes
 * back to whatever that path read from: a FaceModelConfig chosen through faceChoices, or
 * FilterValueStore. The shared maps selectedFilters and faceChoices hold the current choices and
 * are reported upward after each change.
 */
package com.cyvolin.selfieplus.basic.filter.adapter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.OriginalStyleEvent;
import com.lemon.faceu.common.facemodel.FaceModelUtils;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.EffectItem;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.basic.Countdown;
import com.cyvolin.selfieplus.basic.filter.BaseFilterFragment;
import com.cyvolin.selfieplus.basic.filter.ExpandLinearLayoutManager;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter;
import com.cyvolin.selfieplus.basic.filter.FilterPanel;
import com.cyvolin.selfieplus.basic.filter.data.FilterDataFactory;
import com.cyvolin.selfieplus.basic.filter.data.FilterTreeNode;
import com.cyvolin.selfieplus.manager.FaceModelManager;
import com.cyvolin.selfieplus.state.FaceAdjustState;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;
import com.cyvolin.selfieplus.uimodule.view.FaceModeLevelAdjustBar;
import com.cyvolin.selfieplus.uimodule.widget.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美颜滤镜
 */
public class BeautyFilterFragment extends BaseFilterFragment implements FilterPanel {
    /**
     * The groupId given to both callbacks is the value stored at faceChoices[90001], or 0 when none
     * is loaded.
     */
    public interface AdjustListener {
        /**
         * 调整值变化
         *
         * @param groupId  当前美型配置的id
         * @param filterId 滤镜Id
         * @param value    调整后的值
         */
        void onLevelChanged(long groupId, int filterId, int value);

        /**
         * 重置美型配置
         *
         * @param groupId 当前美型配置的id
         */
        void onReset(long groupId);
    }

    FragmentManager childFragmentManager;
    /**
     * Horizontal layout for the group tab bar. It is created in onCreate and attached to typeBar
     * in onCreateView, so it exists before any view does.
     */
    LinearLayoutManager typeLayoutManager;

    /**
     * 滤镜tab的adapter
     */
    FilterTypeAdapter typeAdapter;

    /**
     * 一级滤镜tab的列表
     */
    RecyclerView typeBar;

    /**
     * The reset button and resetText both open the same confirmation dialog. The button's icon and
     * the text's color are switched by currentCameraRatio in onCreateView and setCameraRatio.
     */
    EffectsButton resetButton;
    ViewGroup resetContainer;
    TextView resetText;

    /**
     * An ExpandLinearLayoutManager in horizontal orientation. scrollToIndex and selectGroup query
     * and move it directly, so it must stay the manager attached to filterList.
     */
    LinearLayoutManager filterLayoutManager;

    /**
     * Created in onCreate as a BeautyFilterAdapter, before the view exists. Code that can run
     * before or without a view, such as refreshFilterPanel and setCameraRatio, checks it for null
     * first.
     */
    FilterAdapter filterAdapter;

    /**
     * 各分组滤镜列表的滚动偏移
     * <p>
     * 分组位置-偏移 map
     */
    HashMap<Integer, Integer> scrollOffsets;
    /**
     * 滤镜item的面板列表
     */
    RecyclerView filterList;
    /**
     * Index of the group shown before the current switch, starting at 0. selectGroup saves the
     * outgoing list offset under this key before it loads the new group, and only then updates it.
     */
    int lastGroupIndex;

    /**
     * Set only by selectGroup. The original-style listener passes it to updateItemVisibility to
     * decide whether the tip and the blocked bar apply.
     */
    long currentGroupId;
    /**
     * Also set by refreshFilterPanel on first load, not only on tab switches. It decides which
     * analytics event reportFilterClick sends, which path restoreLastFilter takes, and whether a
     * saved level refreshes FaceAdjustState.
     */
    long selectedGroupId;
    /**
     * 当前选中的滤镜
     */
    FilterItem currentItem;

    /**
     * At most one dialog is kept live. showResetDialog cancels the previous one before it builds a
     * new one.
     */
    MessageDialog resetDialog;

    /**
     * Optional. Every callback site checks it for null, so leaving it unset only skips the
     * notifications.
     */
    AdjustListener adjustListener;

    /**
     * The config bound to the level bar for face-adjust and type 4 items. It is replaced each time
     * such an item gains focus, changed in place by onLevelChanged, and saved by onLevelChangeEnd.
     * It must be set before the bar reports a change for those item kinds.
     */
    FaceModelUtils.FaceModelConfig faceModel;

    /**
     * A 2000 ms timer whose end hides the bar through countdownListener. Every show of the bar
     * starts it, a drag stops it, and the end of a drag starts it again, so the bar stays up while
     * the user adjusts.
     */
    Countdown countdown;

    /**
     * 当前的滤镜的功能类型
     */
    CameraRegion currentCameraFilter;

    /**
     * Read once when the fragment is constructed, from a dimension resource through the global
     * context. getDimension returns pixels as a float, and the cast truncates it. It is passed to
     * resetContentState whenever no groups are loaded.
     */
    int contentWidth = (int) GlobalEnv.getInstance().getContext().getResources()
            .getDimension(R.dimen.choose_filter_beauty_real_content_width);

    /**
     * Position in effectGroups of the group with id 1, or -1 if there is none. refreshFilterPanel
     * fills the list only when it is 0 or more.
     */
    int mIndex = -1;

    /**
     * Maps a face-choice key to the chosen id; updateFaceChoice reports keys 201, 203, 202, 204
     * and 90001. It starts empty and is replaced by filterManager's map the first time a panel
     * load finds it empty. The 90001 entry picks the FaceModelConfig that face-adjust items read,
     * write and reset.
     */
    HashMap<Long, Long> faceChoices = new HashMap<>();

    private Countdown.CountdownListener countdownListener = new Countdown.CountdownListener() {
        @Override
        public void onFinish() {
            // The bar is hidden only if it is not already GONE, and its text is hidden with it, so
            // a late timer does not touch a bar that was removed.
            if (adjustBar != null && adjustBar.getVisibility() != View.GONE) {
                adjustBar.hideBar();
                adjustBar.setTextVisible(View.GONE);
            }
        }
    };

    /**
     * Seeded from FaceModelManager in onCreate and then kept current by OriginalStyleEvent. While
     * it is true, group 2 shows the tip text and the level bar is blocked.
     */
    private boolean originalStyle;

    RelativeLayout emptyLayout;
    private TextView tipText;

    /**
     * Mirrors the scroll state the adapter reports. onItemSelected skips its auto-scroll while
     * this is true, and scrollToItem acts only while it is true.
     */
    private boolean scrolling;

    private boolean pendingScroll;

    private EventListener originalStyleListener = new EventListener() {

        @Override
        public boolean onEvent(Event event) {
            OriginalStyleEvent originalStyleEvent = ((OriginalStyleEvent) event);
            // Only an actual change of the flag triggers work, so repeated events with the same
            // value do not reload the list.
            if (originalStyle != originalStyleEvent.isOriginalStyle()) {
                originalStyle = originalStyleEvent.isOriginalStyle();
                // Reapplies tip and bar visibility for the group last shown by selectGroup. The
                // list is then redrawn so items reflect the new mode.
                updateItemVisibility(currentGroupId);

                filterAdapter.notifyDataSetChanged();
            }
            return false;
        }
    };


    /**
     * Receives every selection, focus and scroll report from filterAdapter and forwards it into
     * the fragment's own state and level-bar logic.
     */
    FilterAdapter.FilterListener filterCallback = new FilterAdapter.FilterListener() {
        @Override
        public void onItemSelected(int position, long groupId, FilterTreeNode treeNode) {
            if (!scrolling) {
                /**
                 * 点击后自滚动到左边
                 */
                List<FilterItem> items = treeNode.getChildren();
                // The list scrolls only when groupId equals the effectId of the node's first
                // child. It then moves position - 1 to the left edge so the entry before the
                // tapped one stays in view. The scroll is posted on the UI handler with a 60 ms
                // delay rather than run inside the tap callback.
                if (groupId == items.get(0).effectId) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollToIndex(position - 1);
                        }
                    }, 60L);
                }
            }
        }

        //上传埋点
        @Override
        public void onFilterChosen(FilterItem item) {
            reportFilterClick(item);
        }

        @Override
        public void onItemSelectedWithData(int position, long groupId, CameraRegion cameraRegion, FilterItem item, long selectedId) {
            // For a type 4 item the config is loaded by its feature id, the bar is filled from key
            // 90001, and the value 90001 is recorded as this group's selection in selectedFilters.
            if (item.type == 4) {
                faceModel = FaceModelUtils.getConfig(item.getFeatureId());
                adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) item.getFeatureId(), 90001));
                adjustBar.showBar();
                adjustBar.setTextVisible(View.VISIBLE);
                countdown.start();
                adjustBar.setFaceModelLevel(faceModel.getLevel(90001));
                adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay(90001));
                updateFilterValue(groupId, 90001L);
            }

            currentItem = item;

            // A non-null region is cached in groupCameraRegions at the index whose group id
            // matches. With no match, or a null region, the array keeps its old entry, but
            // currentCameraFilter is still overwritten below.
            if (cameraRegion != null) {
                for (int i = 0; i < effectGroups.length; i++) {
                    if (effectGroups[i].groupId == groupId) {
                        groupCameraRegions[i] = cameraRegion;
                        break;
                    }
                }
            }
            currentCameraFilter = cameraRegion;

            // Runs the kind-specific bar setup and recording. For type 4 items this repeats the
            // bar setup done above.
            onFilterSelected(position, groupId, cameraRegion, item, selectedId);
        }

        @Override
        public void onScrolledTo(int position) {
            // Passes immediate as false, so the list is centered on the position only while a
            // scroll is in progress (see scrollToItem).
            scrollToItem(position, false);
        }

        @Override
        public void onScrollStateChanged(boolean scrolling) {
            BeautyFilterFragment.this.scrolling = scrolling;
        }

        @Override
        public void onCurrentFilterChanged(long groupId, FilterItem item) {
            if (adjustBar != null) {
                if (item == null) {
                    // A null item means nothing has focus, so the bar goes away without its hide
                    // animation.
                    adjustBar.hideBarImmediately();
                } else {
                    currentItem = item;
                    // Face-adjust items take their config from the id stored in faceChoices[90001]
                    // and are keyed by their own feature id. Type 4 items take the config for
                    // their own feature id at key 90001. All other items read FilterValueStore for
                    // this group in one-way mode.
                    if (item.isFaceAdjust) {
                        long thinFaceId = faceChoices.get(90001L);
                        faceModel = FaceModelUtils.getConfig(thinFaceId);
                        adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) thinFaceId, (int) item.getFeatureId()));
                        adjustBar.showBar();
                        adjustBar.setTextVisible(View.VISIBLE);
                        countdown.start();
                        adjustBar.setFaceModelLevel(faceModel.getLevel((int) item.getFeatureId()));
                        adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay((int) item.getFeatureId()));
                    } else if (currentItem.type == 4) {
                        faceModel = FaceModelUtils.getConfig(item.getFeatureId());
                        adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) item.getFeatureId(), 90001));
                        adjustBar.showBar();
                        adjustBar.setTextVisible(View.VISIBLE);
                        countdown.start();
                        adjustBar.setFaceModelLevel(faceModel.getLevel(90001));
                        adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay(90001));

                        // Type 4 items apply the whole group to the camera right away. The other
                        // branches leave that to onFilterSelected.
                        if (filterController != null) {
                            filterController.applyGroup(groupId);
                        }
                    } else {
                        FilterValueStore filterValueStore = FilterValueStore.getInstance();
                        filterValueStore.setCurrentGroup(groupId);
                        // The store is pointed at this group first, because get and
                        // getDefaultLevel read the levels of the current group.
                        int filterLevel = filterValueStore.get(String.valueOf(item.getFeatureId()), item.type);
                        adjustBar.setDefaultMark(true, filterValueStore.getDefaultLevel(String.valueOf(item.getFeatureId()), item.type));
                        adjustBar.setIsTwoWayMode(false);
                        adjustBar.setFaceModelLevel(filterLevel);
                        adjustBar.showBar();
                        adjustBar.setTextVisible(View.VISIBLE);
                        countdown.start();
                    }
                }
            }
        }
    };

    FilterTypeAdapter.TypeCallback typeCallback = new FilterTypeAdapter.TypeCallback() {
        @Override
        public void onTypeSelected(int position, boolean autoSelect) {
            // Tab taps go straight to onGroupSelected; the autoSelect flag is passed on as the
            // animate argument.
            onGroupSelected(position, autoSelect);
        }
    };

    UpdateNotifier.UpdateListener filterUpdateListener = new UpdateNotifier.UpdateListener() {
        @Override
        public void onUpdate(int type, final long id, long version) {
            // Only updates whose version carries the FLAG_DOWNLOAD_STATE bit are handled. The work
            // is posted to the UI thread, and the adapter is told whether the list is in a layout
            // pass at that moment.
            if ((UpdateNotifier.FLAG_DOWNLOAD_STATE & version) > 0L) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterAdapter.updateItemState(id, filterList.isComputingLayout());
                    }
                });
            }
        }
    };


    private View dividerView;

    /**
     * The listener may be set at any time; calls made while it is null are simply skipped.
     */
    public void setAdjustListener(AdjustListener adjustListener) {
        this.adjustListener = adjustListener;
    }

    @Override
    public boolean isOriginalStyle() {
        return originalStyle;
    }

    /**
     * Creates the adapters, layout managers and countdown here because onCreateView attaches them
     * to views and may also start filling them right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 条目列表的manager,待滤镜编辑的列表
         */
        filterLayoutManager = new ExpandLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        typeLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        /**
         * adapter
         */
        filterAdapter = new BeautyFilterAdapter(getActivity(), filterCallback);
        filterAdapter.setFilterPanel(this);
        // Uses the camera ratio known at creation. Later changes arrive through setCameraRatio,
        // which calls setDisplayMode again.
        filterAdapter.setDisplayMode(currentCameraRatio);

        childFragmentManager = getChildFragmentManager();

        countdown = new Countdown(countdownListener, 2000L);

        originalStyle = FaceModelManager.getInstance().isOriginalStyle();
        // This registration is paired with the removal in onDestroy, so the listener does not
        // outlive the fragment.
        EventCenter.getInstance().addListener("OriginalStyleEvent", originalStyleListener);

        scrollOffsets = new HashMap<Integer, Integer>();
    }

    /**
     * Removes both the event listener added in onCreate and the update listener added in
     * onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventCenter.getInstance().removeListener("OriginalStyleEvent", originalStyleListener);
        GlobalEnv.getInstance().getUpdateNotifier().removeListener(UpdateNotifier.TYPE_FILTER, filterUpdateListener);
    }

    /**
     * 创建滤镜面板的ui
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_beauty_filter, container, false);
        // Stored in contentView so the base class can work with the inflated root.
        contentView = rootView;
        Logger.i("BeautyFilterFragment", "fragment BeautyFilterFragment create view");

        /**
         * 滤镜显示区域
         */
        filterContainer = rootView.findViewById(R.id.filter_container);
        /**
         * 滤镜的面板列表
         */
        filterList = (RecyclerView) rootView.findViewById(R.id.recyclerview_choose_filter);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_choose_filter_empty_layout);
        tipText = (TextView) rootView.findViewById(R.id.tip_beautymakeups_disable);
        /**
         * 滤镜面板布局,滤镜面板的管理器+滤镜适配器--->滤镜的adapter的布局
         */
        filterList.setLayoutManager(filterLayoutManager);
        /**
         * 滤镜列表的条目
         */
        filterList.setAdapter(filterAdapter);
        // With no item animator, state changes such as updateItemState appear immediately instead
        // of animating between old and new views.
        filterList.setItemAnimator(null);
        /**
         * 滤镜的条目
         */
        typeAdapter = new FilterTypeAdapter(getActivity(), typeCallback);
        typeAdapter.setCameraRatio(currentCameraRatio);

        /**
         * 滤镜调整器
         */
        adjustBar = (FaceModeLevelAdjustBar) rootView.findViewById(R.id.lv_face_model_adjustor_bar);

        /**
         * 滤镜tab列表
         */
        typeBar = (RecyclerView) rootView.findViewById(R.id.recyclerview_choose_type_bar);
        typeBar.setLayoutManager(typeLayoutManager);
        /**
         * 滤镜tab的列表
         */
        typeBar.setAdapter(typeAdapter);
        typeBar.setHasFixedSize(false);
        /**
         * 重置按钮
         */
        resetButton = (EffectsButton) rootView.findViewById(R.id.btn_face_adjust_reset);
        resetContainer = ((ViewGroup) rootView.findViewById(R.id.rl_face_adjust_reset));
        resetText = ((TextView) rootView.findViewById(R.id.tv_face_adjust_reset));
        /**
         * 添加默认内容
         * 1.这个里面mIndex的值从里面获取了
         * 2.这个里面执行refreshFilterPanel()
         */
        setBottomInset(panelBottomInset);
        // With config data present, the default group is found and the panel is filled now.
        // Otherwise the list and tabs show their empty state, and filterLoadListener is registered
        // so data arriving later can fill them.
        if (filterConfig != null && filterConfig.getEffectGroups() != null) {
            mIndex = findDefaultFilterIndex();//滤镜tab选中的位置
            refreshFilterPanel();
        } else {
            filterAdapter.resetContentState(contentWidth);
            typeAdapter.showEmpty();
            /**
             * 给这里也发送一个通知
             */
            filterManager.addLoadListener(filterLoadListener);
        }

        // The bar's changes are routed by the kind of currentItem, using the same keys the focus
        // handlers used to fill the bar.
        adjustBar.setOnLevelChangeListener(new FaceModeLevelAdjustBar.OnLevelChangeListener() {
            @Override
            public void onLevelChanged(int level) {
                adjustBar.setTextVisible(View.VISIBLE);
                adjustBar.showBar();
                // groupId stays 0 when faceChoices has no 90001 entry, which matches the
                // AdjustListener contract.
                long groupId = 0L;
                if (faceChoices != null && faceChoices.containsKey(90001L)) {
                    groupId = faceChoices.get(90001L);
                }
                if (currentItem != null && currentItem.isFaceAdjust) {
                    if (adjustListener != null) {
                        adjustListener.onLevelChanged(groupId, (int) currentItem.getFeatureId(), level);
                    }
                    // Face-adjust items write their own feature id into the config chosen by
                    // faceChoices[90001]. Type 4 items always write key 90001. Both must match the
                    // keys read when the bar was filled in onFilterFocused and onFilterSelected.
                    faceModel.setLevel((int) currentItem.getFeatureId(), level);
                } else if (currentItem != null && currentItem.type == 4) {
                    if (adjustListener != null) {
                        adjustListener.onLevelChanged(groupId, 90001, level);
                    }
                    faceModel.setLevel(90001, level);
                } else {
                    // Ordinary items write through FilterValueStore, which applies the level to
                    // the group and filter set earlier by setCurrentGroup and setFilterInfo.
                    FilterValueStore.getInstance().setLevel(level);
                }
                // Stopping the countdown keeps the bar on screen while the user drags;
                // onLevelChangeEnd starts it again.
                countdown.stop();
            }

            @Override
            public void onLevelChangeEnd(int level) {
                if (currentItem != null && currentItem.isFaceAdjust) {
                    // This saves under the same ids used by getConfig: faceChoices[90001] for
                    // face-adjust items, and the item's feature id for type 4. Saving under
                    // another id would persist a different config.
                    FaceModelUtils.saveConfig(faceChoices.get(90001L), faceModel);
                } else if (currentItem != null && currentItem.type == 4) {
                    FaceModelUtils.saveConfig(currentItem.getFeatureId(), faceModel);
                } else {
                    FilterValueStore.getInstance().saveLevel(level);
                    // After a group 1 level is saved, FaceAdjustState is refreshed from the stored
                    // values.
                    if (selectedGroupId == 1L) {
                        refreshBeautyState();
                    }
                }
                countdown.start();
            }

            @Override
            public void onLevelChangeStart() {

            }
        });

        // Ratio 0 uses the white icon variant; every other ratio uses the default icon.
        resetButton.setBackgroundResource(currentCameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        resetButton.setOnClickEffectButtonListener(new EffectsButton.OnClickEffectButtonListener() {
            @Override
            public void onClickEffect() {
                showResetDialog();
            }
        });

        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResetDialog();
            }
        });


        GlobalEnv.getInstance().getUpdateNotifier().addListener(UpdateNotifier.TYPE_FILTER, filterUpdateListener);


        dividerView = rootView.findViewById(R.id.view_divider);
        return rootView;
    }

    /**
     * Returns the index of the first group with id 1, or -1 when effectGroups is null, empty or
     * has no such group. For example, group ids [2, 1, 3] give 1.
     */
    private int findDefaultFilterIndex() {
        if (effectGroups == null || effectGroups.length <= 0) {
            return -1;
        }
        for (int i = 0; i < effectGroups.length; i++) {
            if (effectGroups[i].groupId == 1L) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void refreshFilterPanel() {
        // Before onCreate there is no adapter, so the call does nothing. filterConfig is read
        // without a check, so callers must have data loaded first.
        if (filterAdapter == null) {
            return;
        }
        currentConfigVersion = filterConfig.configVersion;
        /**
         * 初始化选中滤镜
         */
        if (mIndex >= 0) {
            Logger.i("BeautyFilterFragment", "init bar and item");
            /**
             * 设置滤镜的列
             * 1.item列表
             * 2.滤镜的列表
             */
            List<FilterTreeNode> options = FilterDataFactory.loadFilters(getContext(), filterConfig.getEffectGroups(), effectGroups[mIndex].groupId);
            filterAdapter.setItems(options);
            recordFilterMap(options);
            // Face choices are loaded from filterManager only while the local map is still empty,
            // so an existing map is not replaced on later refreshes.
            if (faceChoices.size() <= 0) {
                filterManager.loadFaceChoices();
                faceChoices = filterManager.getFaceChoices();
            }
            // When beauty is disabled, group 1 is marked -1 before the saved selections are
            // loaded.
            if (GlobalEnv.getInstance().isBeautyDisabled()) {
                selectedFilters.put(1L, -1L);
            }
            filterManager.loadSelectedFilters();
            /**
             * 填充滤镜条目列表
             */
            filterAdapter.setFilterContent(currentConfigVersion, effectGroups[mIndex].groupId, effectGroups[mIndex], selectedFilters, faceChoices);
            /**
             * 填充滤镜的tab列表
             */
            typeAdapter.setFilterConfig(filterConfig);
            // The reset row is shown here because the group being filled is the default group 1,
            // not group 2, which hides the reset row in selectGroup.
            resetContainer.setVisibility(View.VISIBLE);
            selectedGroupId = effectGroups[mIndex].groupId;
            refreshBeautyState();
        } else {
            filterAdapter.resetContentState(contentWidth);
            typeAdapter.showEmpty();
            Logger.e("BeautyFilterFragment", "filter groups and item is null ");
        }
    }

    @Override
    public void addDefaultEffects() {
        // Local filters are appended to group 1's children after the base class adds its defaults.
        // If there is no group 1, they are dropped.
        super.addDefaultEffects();
        final List<FilterItem> localFilters = LocalFilterProvider.loadLocalFilters(getActivity());
        EffectItem beautity = null;
        for (int i = 0; i < effectGroups.length; i++) {
            if (effectGroups[i].groupId == 1L) {
                beautity = effectGroups[i];
                break;
            }
        }

        if (beautity != null) {
            beautity.children.addAll(localFilters);
        }
        // A value of 0 or less triggers a refresh, so a panel already built for group 1 at index 0
        // is rebuilt and shows the appended items. For example, mIndex 0 refreshes, but mIndex 2
        // does not.
        if (mIndex <= 0) {
            mIndex = findDefaultFilterIndex();
            refreshFilterPanel();
        }
    }

    @Override
    public int getBottomMargin() {
        // Fixed height of 205 dp. setBottomInset also measures the tip text's offset from this
        // value.
        return DisplayUtil.dp2px(205f);
    }

    @Override
    protected long[] getSupportedFilterIds() {
        // Only groups 1 and 2 are declared supported by this panel.
        return new long[]{1L, 2L};
    }

    /**
     * 针对ui层面进行操作
     *
     * @param position
     * @param groupId
     * @param cameraRegion
     * @param item
     * @param selectedId
     */
    private void onFilterSelected(int position, long groupId, CameraRegion cameraRegion, FilterItem item, long selectedId) {
        // A null item returns before any scroll, so nothing changes for an empty selection.
        if (item == null) {
            return;
        }

        // A selectedId of -1 passes immediate as true, which makes scrollToItem skip centering.
        scrollToItem(position, selectedId == -1L);
        if (item.isFaceAdjust) {//是人脸微调，则值可调，设置自动隐藏
            long thinFaceId = faceChoices.get(90001L);
            faceModel = FaceModelUtils.getConfig(thinFaceId);
            adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) thinFaceId, (int) item.getFeatureId()));
            adjustBar.showBar();
            adjustBar.setTextVisible(View.VISIBLE);
            countdown.start();
            adjustBar.setFaceModelLevel(faceModel.getLevel((int) item.getFeatureId()));
            adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay((int) item.getFeatureId()));

            // A face-adjust item records its own effectId as the group's selection. faceChoices is
            // only read here, never written.
            updateFilterValue(groupId, item.effectId);
        } else if (currentItem.type == 4) {
            faceModel = FaceModelUtils.getConfig(item.getFeatureId());
            adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) item.getFeatureId(), 90001));
            // In the original-style group 2 the bar is filled but not shown, matching the blocked
            // state set by updateItemVisibility.
            if (!isOriginalStyleGroup(groupId)) {
                adjustBar.showBar();
            }
            adjustBar.setTextVisible(View.VISIBLE);
            countdown.start();
            adjustBar.setFaceModelLevel(faceModel.getLevel(90001));
            adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay(90001));
            // selectedId is used as the faceChoices key, so the choice lands under whichever slot
            // the adapter reported.
            updateFaceChoice(selectedId, item.getFeatureId());

            if (filterController != null) {
                filterController.applyGroup(groupId);
            }

        } else {
            // This branch reads cameraRegion without a null check, so ordinary items must arrive
            // with a region.
            applyCameraFilter(groupId, cameraRegion);
            // Group 1 items that are not type 4 record their selection in selectedFilters.
            // Everything else records into faceChoices under selectedId.
            if (groupId == 1L && item.getType() != 4) {
                updateFilterValue(groupId, item.effectId);
            } else {
                updateFaceChoice(selectedId, item.getFeatureId());
            }

            adjustBar.setIsTwoWayMode(false);

            /**
             * 将当前选中的Id值存储起来
             */
            FilterValueStore.getInstance().setCurrentGroup(cameraRegion.groupId);

            if (filterController != null) {
                filterController.applyGroup(groupId);
            }
        }
    }

    @Override
    public void setBottomInset(int bottomInset) {
        super.setBottomInset(bottomInset);
        if (tipText != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
            if (bottomInset <= getBottomMargin()) {
                params.bottomMargin = DisplayUtil.dp2px(30f);
            } else {
                params.bottomMargin = bottomInset - getBottomMargin() + DisplayUtil.dp2px(30f);
            }
            tipText.setLayoutParams(params);
        }
    }

    /**
     * Fills the level bar from a camera region. Type 4 regions use the face-model config keyed by
     * their feature id and read key 90001. Other regions use FilterValueStore for the given group.
     */
    private void applyCameraFilter(long groupId, CameraRegion cameraRegion) {
        if (cameraRegion.type == 4) {
            faceModel = FaceModelUtils.getConfig(cameraRegion.featureId);
            adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel(cameraRegion.featureId, 90001));
            adjustBar.showBar();
            adjustBar.setTextVisible(View.VISIBLE);
            countdown.start();
            adjustBar.setFaceModelLevel(faceModel.getLevel(90001));
            adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay(90001));

        } else {
            FilterValueStore filterValueStore = FilterValueStore.getInstance();
            filterValueStore.setCurrentGroup(groupId);
            GpuFilterInfo info = filterController.getFilterInfo(cameraRegion.type);
            if (info != null) {
                // The GPU info for the region type is stored before the level is read, so get and
                // getDefaultLevel see the matching filter. When the controller has no info for
                // that type, the previous info stays.
                filterValueStore.setFilterInfo(info);
            }
            int filterLevel = filterValueStore.get(String.valueOf(cameraRegion.featureId), cameraRegion.type);
            adjustBar.setDefaultMark(true, filterValueStore.getDefaultLevel(String.valueOf(cameraRegion.featureId), cameraRegion.type));
            adjustBar.setFaceModelLevel(filterLevel);
            adjustBar.showBar();
            adjustBar.setTextVisible(View.VISIBLE);
            countdown.start();
        }
    }


    /**
     * 记录分组选中的滤镜，并通知选中滤镜列表的变化
     *
     * @param groupId  滤镜分组id
     * @param selected 选中的滤镜id
     */
    private void updateFilterValue(long groupId, long selected) {
        // Puts the group's choice, then lists the chosen ids in effectGroups order, skipping
        // groups with no entry. For example, groups [1, 2, 3] with selections {1: 5, 3: 9} report
        // [5, 9].
        if (selectedFilters == null) {
            selectedFilters = new HashMap<Long, Long>();
        }
        selectedFilters.put(groupId, selected);
        List<Long> values = new ArrayList<Long>();
        for (EffectItem groupItem : effectGroups) {
            if (selectedFilters.get(groupItem.groupId) != null) {
                values.add(selectedFilters.get(groupItem.groupId));
            }
        }
        onSelectedFiltersChanged(values);
    }

    private void updateFaceChoice(long groupId, long itemId) {
        if (faceChoices == null) {
            faceChoices = new HashMap<Long, Long>();
        }
        // The map is updated before the list is built, so the reported list already contains the
        // new choice.
        faceChoices.put(groupId, itemId);
        List<Long> choices = new ArrayList<Long>();
        // The list always has five entries, in the fixed order 201, 203, 202, 204, 90001. A key
        // missing from faceChoices adds a null entry instead of shortening the list.
        choices.add(faceChoices.get(201L));
        choices.add(faceChoices.get(203L));
        choices.add(faceChoices.get(202L));
        choices.add(faceChoices.get(204L));
        choices.add(faceChoices.get(90001L));
        onFaceChoicesChanged(choices);
    }

    private void updateItemVisibility(long groupId) {
        // Nothing happens until config data exists. In original style, group 2's nodes are
        // deselected and the adapter's selection is cleared, whichever group is being shown.
        if (filterConfig != null) {//数据已经准备好了
            if (originalStyle) {
                for (FilterTreeNode treeNode : FilterDataFactory.loadFilters(getContext(), filterConfig.getEffectGroups(), 2L)) {
                    if (treeNode instanceof FilterTreeNode) {
                        treeNode.setSelected(false);
                    }
                }
                filterAdapter.selectChild(-1L);
            }

            // In the original-style group 2, that group's list is reloaded, the tip is shown, and
            // the bar is hidden and locked with setCanShow(false). Any other group unlocks the bar
            // and hides the tip.
            if (isOriginalStyleGroup(groupId)) {
                List<FilterTreeNode> options = FilterDataFactory.loadFilters(getContext(), filterConfig.getEffectGroups(), 2L);
                filterAdapter.setItems(options);
                filterAdapter.notifyDataSetChanged();

                tipText.setVisibility(View.VISIBLE);
                adjustBar.clearAnimation();
                adjustBar.setVisibility(View.INVISIBLE);
                adjustBar.setCanShow(false);
            } else {
                tipText.setVisibility(View.GONE);
                adjustBar.setCanShow(true);
            }
        }
    }

    /**
     * 滤镜tab切换和item的滑动都会到这里
     *
     * @param position 滤镜的tab的position
     * @param animate
     */
    public void onGroupSelected(int position, boolean animate) {
        // The tab bar is made visible first, then tip and bar visibility are set before
        // switchGroup reloads the list. The store's current group is switched last.
        if (typeBar.getVisibility() != View.VISIBLE) {
            typeBar.setVisibility(View.VISIBLE);
        }
        updateItemVisibility(effectGroups[position].groupId);
        switchGroup(position, animate);
        FilterValueStore.getInstance().setCurrentGroup(effectGroups[position].groupId);

        if (position >= 0 && position < effectGroups.length && effectGroups[position].groupId == 3L) {
        }
    }

    /**
     * 切换滤镜分组
     *
     * @param groupIndex      一级分类面板的位置
     * @param animate         滤镜的动画
     * @param restorePrevious 是否恢复之前的滚动位置
     */
    private void selectGroup(int groupIndex, boolean animate, boolean restorePrevious) {
        /**
         * filterList是item列表
         */
        int offset = filterList.computeHorizontalScrollOffset();
        // The outgoing group's offset is saved before any change. Only a switch to a different
        // group scrolls the list back to the start.
        scrollOffsets.put(lastGroupIndex, offset);
        if (groupIndex != lastGroupIndex) {
            filterLayoutManager.scrollToPosition(0);
        }

        // An index at or past the array end skips the reload, but the scroll handling and tab
        // update below still run.
        if (effectGroups != null && groupIndex < effectGroups.length) {
            EffectItem selectedGroup = effectGroups[groupIndex];
            //分组没有条目时不显示滤镜条目列表
            if (selectedGroup != null && selectedGroup.getChildren() != null && selectedGroup.getChildren().size() > 0) {
                filterList.setVisibility(View.VISIBLE);
            } else {
                filterList.setVisibility(View.GONE);
            }


            /**
             * 根据滤镜分组进行数据的更换
             */
            List<FilterTreeNode> options = FilterDataFactory.loadFilters(getContext(), filterConfig.getEffectGroups(), selectedGroup.groupId);
            //刷新填充条目列表面板
            filterAdapter.setItems(options);
            recordFilterMap(options);
            if (faceChoices.size() <= 0) {
                filterManager.loadFaceChoices();
                faceChoices = filterManager.getFaceChoices();
            }
            /**
             * 填充条目
             */
            filterAdapter.setFilterContent(currentConfigVersion, selectedGroup.groupId, selectedGroup, selectedFilters, faceChoices);
            currentGroupId = effectGroups[groupIndex].groupId;
            selectedGroupId = currentGroupId;
            if (currentGroupId == 3L && selectedFilters.containsKey(currentGroupId) && selectedFilters.get(currentGroupId) > 0L) {
            }

            // Group 2 hides the reset row; every other group shows it.
            if (selectedGroup.groupId == 2L) {
                resetContainer.setVisibility(View.GONE);
            } else {
                resetContainer.setVisibility(View.VISIBLE);
            }

            //点击美颜区别于其他手动切换
            if (!restorePrevious) {
                if (currentGroupId == 1L) {
                    AnalyticsReporter.report("click_special_effect_finetuning_option", AnalyticsChannel.TOUTIAO);
                } else if (currentGroupId == 2L) {
                    AnalyticsReporter.report("click_special_effect_repair_option", AnalyticsChannel.TOUTIAO);
                }
            }
        }

        // This jumps to the saved offset, smooth-scrolls back by the same amount so the list
        // animates to the start, and clears the saved offset. It is posted so it runs after the
        // new items are laid out, and then id 90001 is selected.
        if (restorePrevious) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    filterList.scrollBy(scrollOffsets.get(groupIndex), 0);
                    filterList.smoothScrollBy(-scrollOffsets.get(groupIndex), 0);
                    scrollOffsets.put(groupIndex, 0);
                }
            });

            filterAdapter.selectById(90001L);
        } else if (scrollOffsets.get(groupIndex) != null && scrollOffsets.get(groupIndex) > 0) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    filterList.scrollBy(scrollOffsets.get(groupIndex), 0);
                }
            });
        }

        lastGroupIndex = groupIndex;


        // The camera-side group display and the tab highlight both follow the chosen index.
        if (filterController != null && effectGroups != null) {
            filterController.showGroup(effectGroups[groupIndex], animate);
            typeAdapter.setSelectedPosition(groupIndex);
        }


    }

    private void switchGroup(int groupIndex, boolean animate) {
        selectGroup(groupIndex, animate, false);
    }

    /**
     * True only when original style is on and the group is 2.
     */
    private boolean isOriginalStyleGroup(long groupId) {
        return originalStyle && groupId == 2L;
    }


    @Override
    public void restoreLastFilter() {
        if (selectedGroupId == 1L && currentItem != null) {
            if (currentItem.isFaceAdjust) {
                long thinFaceId = faceChoices.get(90001L);
                faceModel = FaceModelUtils.getConfig(thinFaceId);
                adjustBar.setDefaultMark(true, FaceModelUtils.getDefaultLevel((int) thinFaceId, (int) currentItem.getFeatureId()));
                adjustBar.showBar();
                adjustBar.setTextVisible(View.VISIBLE);
                countdown.start();
                adjustBar.setFaceModelLevel(faceModel.getLevel((int) currentItem.getFeatureId()));
                adjustBar.setIsTwoWayMode(FaceModelUtils.isTwoWay((int) currentItem.getFeatureId()));
            } else if (currentCameraFilter != null) {
                if (currentCameraFilter != null) {
                    for (int i = 0; i < effectGroups.length; i++) {
                        if (effectGroups[i].groupId == selectedGroupId) {
                            groupCameraRegions[i] = currentCameraFilter;
                            break;
                        }
                    }
                }
                applyCameraFilter(selectedGroupId, currentCameraFilter);//需要更新adjustBar的值
                FilterValueStore filterValueStore = FilterValueStore.getInstance();
                filterValueStore.setCurrentGroup(currentCameraFilter.groupId);
                GpuFilterInfo info = filterController.getFilterInfo(currentCameraFilter.type);
                if (info != null) {
                    filterValueStore.setFilterInfo(info);
                }
                if (filterController != null) {
                    filterController.applyGroup(selectedGroupId);
                }
            }
        } else if (selectedGroupId == 2L && currentItem != null && currentCameraFilter != null) {
            FilterValueStore filterValueStore = FilterValueStore.getInstance();
            filterValueStore.setCurrentGroup(currentCameraFilter.groupId);
            GpuFilterInfo info = filterController.getFilterInfo(currentCameraFilter.type);
            if (info != null) {
                filterValueStore.setFilterInfo(info);
            }
        }
    }


    private void showResetDialog() {
        // Any dialog still open is cancelled first, so repeated taps never stack dialogs.
        if (resetDialog != null) {
            resetDialog.cancel();
        }
        resetDialog = new MessageDialog(getContext());
        resetDialog.setContentText(getContext().getString(R.string.str_conform_reset_face_adjust_content));
        resetDialog.setConfirmText(getContext().getString(R.string.str_conform_sure));

        resetDialog.setCancelClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetDialog.cancel();
            }
        });

        resetDialog.setConfirmClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reset only happens once faceChoices holds a 90001 entry. That entry picks the
                // config to reset and save, and it is also the id passed to onReset.
                if (faceChoices != null && faceChoices.containsKey(90001L)) {
                    // The config picked by faceChoices[90001] is reset and saved at once, so the
                    // reset persists even if the bar is not refreshed.
                    long thinFaceId = faceChoices.get(90001L);
                    FaceModelUtils.FaceModelConfig config = FaceModelUtils.getConfig(thinFaceId);
                    config.reset();
                    FaceModelUtils.saveConfig(thinFaceId, config);

                    // The bar is refreshed only while a face item is focused. Other items keep
                    // their own values.
                    // Face-adjust items read their own feature id; type 4 items read key 90001.
                    if (currentItem != null && (currentItem.isFaceAdjust || currentItem.type == 4) && adjustBar != null) {
                        adjustBar.setFaceModelLevel(config.getLevel(currentItem.isFaceAdjust ? (int) currentItem.getFeatureId() : 90001));
                    }

                    if (adjustListener != null) {
                        adjustListener.onReset(thinFaceId);
                    }
                }
                resetDialog.cancel();
            }
        });
        // A touch outside the dialog does not close it. The reset analytics event is sent on every
        // opening, not on confirm.
        resetDialog.setCanceledOnTouchOutside(false);

        //重置点击的统计
        AnalyticsReporter.report("click_special_effect_finetuning_restore", AnalyticsChannel.TOUTIAO);

        resetDialog.show();
    }


    @Override
    public void setCameraRatio(int cameraRatio) {
        super.setCameraRatio(cameraRatio);
        if (resetButton != null) {
            resetButton.setBackgroundResource(currentCameraRatio == 0 ? R.drawable.ic_retry_n_w : R.drawable.ic_retry_n);
        }

        if (resetText != null) {
            int color = currentCameraRatio == 0
                    ? ContextCompat.getColor(getContext(), R.color.white)
                    : ContextCompat.getColor(getContext(), R.color.main_not_fullscreen_reset_color);
            resetText.setTextColor(color);
        }


        if (dividerView != null) {
            int color = currentCameraRatio == 0
                    ? ContextCompat.getColor(getContext(), R.color.white_twenty_percent)
                    : ContextCompat.getColor(getContext(), R.color.black_tenth_percent);
            dividerView.setBackgroundColor(color);
        }

        if (filterAdapter != null) {
            filterAdapter.setDisplayMode(currentCameraRatio);
        }
        if (typeAdapter != null) {
            typeAdapter.setCameraRatio(cameraRatio);
            typeAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Gives the analytics label for feature ids 90001 to 90011. Any other id returns an empty
     * string.
     */
    private String getFaceFeatureName(int featureId) {
        String name = "";
        switch (featureId) {
            case 90001:
                name = "thinface";
                break;
            case 90002:
                name = "peelface";
                break;
            case 90003:
                name = "smallface";
                break;
            case 90004:
                name = "bigeye";
                break;
            case 90005:
                name = "thinnose";
                break;
            case 90006:
                name = "jaw";
                break;
            case 90007:
                name = "forehead";
                break;
            case 90008:
                name = "longnose";
                break;
            case 90009:
                name = "mouth";
                break;
            case 90010:
                name = "smile";
                break;
            case 90011:
                name = "canthus";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * 上报滤镜点击的埋点
     */
    private void reportFilterClick(FilterItem item) {
        // Group 2 reports the item's effectId. Every other group reports a type label and the id
        // stored for group 2 in selectedFilters.
        if (selectedGroupId == 2L) {
            AnalyticsReporter.reportWithParam("click_special_effect_repair", "repair", "" + item.effectId,
                    AnalyticsChannel.TOUTIAO);
        } else {
            String type;
            if (item.isFaceAdjust) {
                type = getFaceFeatureName((int) item.getFeatureId());
            } else {
                int detailType;
                if (item != null && !StringUtils.isEmpty(item.getParams())) {
                    try {
                        // A missing key or malformed JSON in the item params gives detailType -1,
                        // which maps to an empty label.
                        detailType = new JSONObject(item.getParams()).optInt("detail_type", -1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        detailType = -1;
                    }
                } else {
                    detailType = -1;
                }
                // detail_type 3 gives "buffing", 13 gives "complexion", and any other value gives
                // an empty string.
                type = detailType == 3 ? "buffing" : detailType == 13 ? "complexion" : "";
            }
            long filterId = selectedFilters.get(2L).longValue();
            Map params = new HashMap<>();
            params.put("filter", "" + filterId);
            params.put("type", type);
            AnalyticsReporter.report("click_special_effect_finetuning", params,
                    new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        }
    }

    /**
     * 根据美颜分组中磨皮和肤色条目的当前值更新调整状态
     */
    private void refreshBeautyState() {
        // Scans group 1's children and parses each item's params JSON. Items with detail_type 3 or
        // 13 copy their stored level into FaceAdjustState.adjustLevel, so the last such item in
        // list order sets the final value.
        if (effectGroups != null && effectGroups.length > 0) {
            for (int i = 0; i < effectGroups.length; i++) {
                if (effectGroups[i].groupId == 1L) {
                    for (FilterItem item : effectGroups[i].children) {
                        if (item != null && !StringUtils.isEmpty(item.getParams())) {
                            try {
                                int detailType = new JSONObject(item.getParams()).optInt("detail_type", -1);
                                if (detailType == 3) {
                                    FaceAdjustState.adjustLevel = FilterValueStore.getInstance()
                                            .get(String.valueOf(item.getFeatureId()), item.getType());
                                    continue;
                                }
                                if (detailType == 13) {
                                    FaceAdjustState.adjustLevel = FilterValueStore.getInstance()
                                            .get(String.valueOf(item.getFeatureId()), item.getType());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 记录当前的滤镜分组
     *
     * @param treeNodes
     */
    private void recordFilterMap(List<? extends FilterTreeNode> treeNodes) {
        // A node with no children is keyed by its own id, parsed as an int. A node with children
        // is keyed by each child's feature id. A repeated key keeps the type seen last. The map
        // then replaces the type table in FilterValueStore.
        HashMap<Integer, Integer> values = new HashMap<Integer, Integer>();
        for (FilterTreeNode node : treeNodes) {

            if (node.getItemCount() == 0) {
                values.put(Integer.parseInt(node.getId() + ""), node.getFilter().getType());
            } else {
                for (FilterItem filter : node.getChildren()) {
                    values.put((int) filter.getFeatureId(), filter.getType());
                }
            }
        }

        FilterValueStore.getInstance().setFilterTypes(values);
    }

    @Override
    public void onFilterHidden() {
        // Hiding the filter panel brings the level bar back on screen.
        if (adjustBar != null) {
            adjustBar.showBar();
        }
    }


    /**
     * 调节滤镜的滚动位置
     *
     * @param position
     */
    private void scrollToIndex(int position) {
        // Three cases, for example with items 3 to 7 visible. Position 2 is off screen to the
        // left, so the list scrolls to it. Position 5 is on screen, so child index 5 - 3 = 2 is
        // scrolled by its left offset to the left edge. Position 9 also scrolls to it.
        int first = filterLayoutManager.findFirstVisibleItemPosition();
        int last = filterLayoutManager.findLastVisibleItemPosition();
        Logger.i("BeautyFilterFragment", "firstItem lastItem" + first + "  " + last);
        if (position <= first) {
            filterList.smoothScrollToPosition(position);
        } else if (position <= last) {//这个是前面有内容的情况
            // The child index is relative to first, so position - first picks the view already on
            // screen.
            View target = filterList.getChildAt(position - first);
            int offset = target.getLeft();
            filterList.smoothScrollBy(offset, 0);
        } else {
            filterList.smoothScrollToPosition(position);
            pendingScroll = true;
        }
    }

    public void scrollToItem(int targetIndex, boolean immediate) {
        // Acts only during a scroll that is not immediate, and only with at least one child, whose
        // width is used for every item. For example, width 100, target 4, current offset 150 and
        // list width 400 give 450 - 150 - 200 = 100 px of scroll.
        if (scrolling && !immediate && filterList.getChildAt(0) != null) {
            int itemWidth = filterList.getChildAt(0).getWidth();
            LinearLayoutManager layoutManager = (LinearLayoutManager) filterList.getLayoutManager();
            int currentOffset = computeScrollOffset(layoutManager);
            int targetOffset = itemWidth * targetIndex + itemWidth / 2;
            int widthOffset = filterList.getWidth() / 2;
            int offset = targetOffset - currentOffset - widthOffset;
            if (offset != 0) {
                filterList.smoothScrollBy(offset, 0);
            }
        }
    }

    /**
     * 计算列表当前的水平滚动偏移
     *
     * @param layoutManager
     * @return
     */
    public int computeScrollOffset(LinearLayoutManager layoutManager) {
        // Assumes all items share the first visible item's width. For example, first visible
        // position 2, width 100 and left edge -30 give 200 + 30 = 230.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisibleItem);
        int itemWidth = firstVisibleView.getWidth();
        return itemWidth * firstVisibleItem - firstVisibleView.getLeft();

    }

}
