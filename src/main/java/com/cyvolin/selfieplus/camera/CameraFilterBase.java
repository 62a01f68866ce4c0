/*
 * Hosts the camera preview and lays the effect controls over it: it sizes the preview from
 * cameraRatio, places the beauty, filter, style and H5 entrance buttons, and forwards lifecycle,
 * key and gesture events to an EffectController. onAttach decides whether effect fragments attach
 * during initView or later. initView builds the controller and wires the listeners. When the
 * camera becomes ready or fails to open, initEffectsAndLayout restores the fragments and any saved
 * state, then posts a layout pass. A ratio change closes the camera, and the background view
 * reopens it once its resize animation ends.
 */
package com.cyvolin.selfieplus.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.deform.DeformConfig;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.AnimDirection;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.common.util.StatusBarUtil;
import com.lemon.faceu.editor.config.StickerConfigActivity;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.plugin.camera.cutecamera.CuteCameraFragment;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.effect.BaseEffectFragment;
import com.cyvolin.selfieplus.effect.EffectController;
import com.cyvolin.selfieplus.effect.FilterTextView;
import com.cyvolin.selfieplus.mode.CameraMode;
import com.cyvolin.selfieplus.report.EffectReporter;
import com.cyvolin.selfieplus.uimodule.panel.PanelMessage;
import com.cyvolin.selfieplus.uimodule.view.EffectsButton;
import com.cyvolin.selfieplus.view.CameraBgView;
import com.cyvolin.selfieplus.view.CameraFocusView;

import org.json.JSONObject;

public abstract class CameraFilterBase extends CuteCameraFragment implements BaseEffectFragment.EffectListener, BaseEffectFragment.EffectCallback {
    /**
     * Pixel values are computed once, when the class loads. This one offsets the preview top in
     * the non-full ratios and anchors the H5 button's placement for ratio 2.
     */
    public static final int TOP_MARGIN_PX = DisplayUtil.dpToPx(70.0f);//顶部边距
    /**
     * Bottom margin of the H5 entrance button when the preview is full-screen (ratio 0).
     */
    public static final int BOTTOM_MARGIN_PX = DisplayUtil.dpToPx(155.0f);//底边位置
    /**
     * Shared bottom margin of every beauty, filter and style button layout built in
     * layoutEffectButtons.
     */
    public static final int BUTTON_BOTTOM_MARGIN_PX = DisplayUtil.dpToPx(64.0f);
    protected View fragmentRootView; // 当前fragment的根布局

    /**
     * 0 is a full-screen preview, 1 is a preview height of width × 4/3, and any other value is a
     * square. Read by the layout, the preview-size choice and the sticker touch rect.
     */
    public int cameraRatio = 0;
    /**
     * Copied from orientationSensor each time initEffectsAndLayout runs.
     */
    protected int sensorDirection = 0;
    /**
     * True while negativeBarListener has raised the three button groups by 20 dp. It lets a later
     * call lower them by the same amount.
     */
    private boolean isLayoutShifted = false;
    /**
     * Set by hideH5Entrance and cleared at the start of layoutEffectButtons.
     */
    private boolean isH5ButtonHidden = false;
    // false: 在initView中直接挂载特效相关fragment
    private boolean isDelayInitEffectFragment = true;
    /**
     * True between hideBottomControls and showBottomControls. While set, layoutEffectButtons does
     * not make the H5 button visible again.
     */
    private boolean isEffectsHidden = false;
    protected FragmentManager childFragmentManager;

    protected EffectController effectController;

    protected CameraFocusView focusView;
    protected EffectsButton h5EntranceButton;
    public EffectsButton switchCameraButton;
    protected FilterTextView filterNameView;
    protected String currentFilterName = "";

    /**
     * The filter last passed to onFilterApplied, with its level taken from storage.
     */
    protected GpuFilter currentFilter;
    CameraBgView cameraBgView;
    protected int statusBarHeight;

    /**
     * Kept from initView so that the first initEffectsAndLayout can restore the controller state
     * again after its fragments are restored. It is then cleared, so the restore happens only
     * once.
     */
    private Bundle savedInstanceState;

    protected CameraFilterBase() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A null activity counts the same as a missing extra, which leaves attachment delayed.
        // Only a present "ad_play" parcelable makes initView attach the effect fragments at once.
        Parcelable edtAdParcel = activity != null ? activity.getIntent().getParcelableExtra("ad_play") : null;
        if (edtAdParcel == null) {
            isDelayInitEffectFragment = true;
        }else{
            isDelayInitEffectFragment = false;
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        Logger.i("CameraFilterBase", "initView");
        // Read before any layout because updateCameraLayout adds this height to the preview's top
        // margin.
        statusBarHeight = StatusBarUtil.getStatusBarHeight( getContext());
        setStatusVisible(false);
        // 全屏
        if (getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        childFragmentManager = getChildFragmentManager();
        fragmentRootView = view;
        cameraBgView = (CameraBgView) fragmentRootView.findViewById(R.id.view_camera_bg);


        // The background view is optional. Its listeners reopen the camera after a ratio animation
        // and re-place the buttons when its bottom bar changes.
        if (cameraBgView != null) {
            cameraBgView.setCameraBgAnimLsn(cameraBgAnimListener);
            cameraBgView.setCameraRatio(cameraRatio);
            cameraBgView.setOnNegativeBarListener(negativeBarListener);

        }
        // Created here with the current ratio. onCameraReady builds a new one only if this one is
        // null.
        effectController = new EffectController(fragmentRootView, this);
        effectController.applyCameraRatio(cameraRatio);
        // Attaches the fragments now only when attachment is not delayed. Otherwise
        // restoreFragments in initEffectsAndLayout does the attaching.
        initEffectFragment();
        // Saved state is applied to the controller here and also kept in the field, so it can be
        // applied again after the fragments exist.
        if (savedInstanceState != null) {
            this.savedInstanceState = savedInstanceState;
            if (effectController != null) {
                effectController.restoreState(savedInstanceState);
            }
        }

        switchCameraButton = (EffectsButton) fragmentRootView.findViewById(R.id.btn_switch_camera);
        if (switchCameraButton != null) {
            switchCameraButton.setOnClickEffectButtonListener(effectsButtonListener);
            // The switch button's selected state mirrors whether the front camera is in use.
            switchCameraButton.setSelected(isFrontCamera());
        }
        focusView = (CameraFocusView) fragmentRootView.findViewById(R.id.iv_focus_anim_view);
        filterNameView = (FilterTextView) fragmentRootView.findViewById(R.id.tv_choose_filter_filter_name);

        // Registered here and removed in onDestroyView. The two calls must stay paired so the
        // listener does not outlive the view it writes to.
        EventCenter.getInstance().addListener("FilterSwitchEvent", filterSwitchEventListener);
    }

    @Override
    public void stopAll() {
        if (effectController != null) {
            effectController.stopAll();
        }
    }

    @Override
    public void resumeAll() {
        if (effectController != null) {
            effectController.resumeAll();
        }
    }

    @Override
    public void pauseAll() {
        if (effectController != null) {
            effectController.pauseAll();
        }
    }

    /**
     * Asks the controller to show the beauty bar. Does nothing when there is no controller.
     */
    public void resumeEffects() {
        if (effectController != null) {
            effectController.showBeautyBar();
        }
    }

    /**
     * Pauses every effect through the controller, the same call pauseAll makes.
     */
    public void pauseEffects() {
        if (effectController != null) {
            effectController.pauseAll();
        }
    }

    /**
     * Asks the controller to show the style bar. Does nothing when there is no controller.
     */
    public void releaseEffects() {
        if (effectController != null) {
            effectController.showStyleBar();
        }
    }

    protected void switchCamera() {
        // The new facing is the opposite of the current one. It is written under config key 20001
        // as 1 when it is the front camera and 0 otherwise, before the switch is requested.
        final boolean current = isFrontCamera();
        final boolean next = !current;
        GlobalEnv.getInstance().getAccount().getConfig().setInt(20001,next ? 1 : 0);
        switchCamera(next);
    }

    @Override
    protected void onFilterLoaded() {
        // The chain was built anew: the level bar now adjusts the new chain's filter of its type.
        GpuFilterInfo adjusted = GlobalEnv.getInstance().getFilterLevelStorage().getFilterInfo();
        // Storage is left unchanged when it holds no adjusted filter, or when the rebuilt chain
        // has no filter of that type.
        GpuFilterInfo rebuilt = adjusted == null ? null : findFilterByType(adjusted.getType());
        if (rebuilt != null) {
            GlobalEnv.getInstance().getFilterLevelStorage().setFilterInfo(rebuilt);
        }
    }

    @Override
    public void onStart() {
        // The controller starts before super.onStart. If any panel is open, the H5 button is
        // hidden; otherwise the buttons are laid out again.
        if (effectController != null) {
            effectController.onStart();
        }
        if (isEffectContentShown()) {
            hideH5Entrance();
        } else {
            layoutEffectButtons();
        }
        super.onStart();
    }

    boolean isEffectContentShown() {
        // Returns false when there is no controller yet.
        return effectController != null && effectController.isAnyPanelShown();
    }

    /**
     * <p>
     * hide main panel's buttons like switch camera, switch filter, switch beauty/style.
     */
    protected void hideBottomControls() {
        // Setting the flag first keeps a later layoutEffectButtons from showing the H5 button
        // again while the controls are hidden.
        isEffectsHidden = true;
        if (effectController != null) {
            effectController.hideButtons();
        }
        switchCameraButton.setVisibility(View.GONE);
        if (h5EntranceButton != null) {
            h5EntranceButton.setVisibility(View.GONE);
        }
        hideEffectPanel();
    }

    /**
     * <p>
     * set alpha of the main panel's buttons.
     *
     * @param alpha alpha value
     */
    protected void setControlsAlpha(float alpha) {
        if (effectController != null) {
            effectController.setButtonsAlpha(alpha);
        }
        switchCameraButton.setAlpha(alpha);
        if (h5EntranceButton != null) {
            h5EntranceButton.setAlpha(alpha);
        }
    }

    /**
     * <p>
     * show main panel's buttons.
     */
    protected void showBottomControls() {
        isEffectsHidden = false;
        // The H5 button returns only if hasH5Entrance says so, which it never does in this class.
        // The controller decides which of its own buttons come back.
        switchCameraButton.setVisibility(View.VISIBLE);
        if (hasH5Entrance()) {
            if (h5EntranceButton != null) {
                h5EntranceButton.setVisibility(View.VISIBLE);
            }
        }
        if (effectController != null) {
            effectController.updateButtonsVisibility();
        }
    }

    protected void updateCameraRatio(int ratio, boolean needSave) {
        Logger.i("CameraFilterBase", "update camera ratio %d", ratio);
        // Nothing happens when the ratio is unchanged. Otherwise the preference (key 25) is
        // written only if needSave is true.
        if (this.cameraRatio != ratio) {
            this.cameraRatio = ratio;
            if(needSave){
                GlobalEnv.getInstance().getPreferences().setInt(25,cameraRatio);
            }
            updateCameraLayout();
            // The camera is closed before the background animates to the new ratio.
            // cameraBgAnimListener reopens it 100 ms after that animation ends.
            closeCamera(true);
            cameraBgView.animateToRatio(cameraRatio);
            if (effectController != null) {
                effectController.applyCameraRatio(ratio);
            }
            // Runs last, because the touch rect is taken from the background view after it has
            // been given the new ratio.
            updateStickerTouchRect();
        }
    }

    public void updateCameraLayout() {
        RelativeLayout.LayoutParams cameraParams;
        RelativeLayout.LayoutParams faceParams;
        if (cameraRatio == 0) {
            cameraParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            faceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            double height;
            if (1 == cameraRatio) {
                height = 4.0 / 3.0;
            } else {
                height = 1.0f;
            }
            // For example, a 1080 px wide screen gives a 1080 × 1440 preview at ratio 1 and a 1080
            // × 1080 preview at other non-zero ratios. The double-to-int cast truncates the
            // height.
            int width = DisplayUtil.getScreenWidth();
            cameraParams = new RelativeLayout.LayoutParams(width, (int) (width * height));
            faceParams = new RelativeLayout.LayoutParams(width, (int) (width * height));

            // 1:1 camera, or any ratio when there is a status bar, gets a top margin
            if (height == 1 || statusBarHeight > 0) {
                cameraParams.topMargin = TOP_MARGIN_PX + statusBarHeight;
                faceParams.topMargin = TOP_MARGIN_PX + statusBarHeight;
            }
        }

        // With ratio 0 no margin is set, so 0 is recorded here.
        DisplayUtil.setCameraTopMargin(cameraParams.topMargin);
        cameraContainer.setLayoutParams(cameraParams);
        faceView.setLayoutParams(faceParams);

        // As in onStart, the buttons are re-placed only while no panel is open.
        if (!isEffectContentShown()) {
            layoutEffectButtons();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The controller writes its own state into outState and returns the bundle that super then
        // saves. Without a controller, outState passes through unchanged.
        super.onSaveInstanceState(effectController != null ? effectController.saveState(outState) : outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isFragmentAlive() && canHandleBackPress()) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void forbidAllAction() {
        super.forbidAllAction();
        // Applied after super, so the switch button and the controller's buttons stay unclickable
        // until recoverAllAction.
        switchCameraButton.setClickable(false);
        if (effectController != null) {
            effectController.disableButtons();
        }
    }

    @Override
    protected void recoverAllAction() {
        super.recoverAllAction();
        switchCameraButton.setClickable(true);
        if (effectController != null) {
            effectController.enableButtons();
        }
    }

    @Override
    protected PreviewSize getPreferredCameraSize() {
        // Ratios 1 and 2 ask for the wide-screen size, in its HD variant when HD is enabled. Ratio
        // 0 returns null.
        if (1 == cameraRatio || 2 == cameraRatio) {
            if (isHdCameraEnabled()) {
                return PreviewSize.HD_WideScreen;
            } else {
                return PreviewSize.WideScreen;
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        Logger.d("event", "parent onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onCameraOpening() {
        super.onCameraOpening();
    }

    @Override
    protected void onCameraReady() {
        super.onCameraReady();
        if (null == effectController) {
            effectController = new EffectController(fragmentRootView, this);
        }
        // If neither controller fragment 1 nor fragment 2 is idle, the existing filter items are
        // fed back with -1 as the new filter id. Otherwise the whole effect UI is set up again.
        if (!effectController.isFragmentIdle(1) && !effectController.isFragmentIdle(2)) {
            if (null != effectController.getFilterItems()) {
                onFilterItems(effectController.getFilterItems(), -1);
            }
        } else {
            reinitEffects();
        }
    }

    @Override
    protected void onCameraOpenFailed() {
        super.onCameraOpenFailed();
        // The effect UI is set up on a failed open in the same way as on a successful one.
        initEffectsAndLayout();
    }

    @Override
    public void onFilterApplied(int index, String gpuFilterIndex, int filterNameId, int filterNameHintId, String jasonStr, GpuFilter gpuFilter) {
        super.onFilterApplied(index, gpuFilterIndex, filterNameId, filterNameHintId, jasonStr, gpuFilter);
        currentFilter = gpuFilter;
        if (currentFilter != null) {
            // The level is read per filter key from storage. It falls back to 80 when nothing is
            // stored.
            int percent = GlobalEnv.getInstance().getFilterLevelStorage().getLevel(gpuFilter.getFilterKey(), 80);
            currentFilter.setLevel(percent);
        }
    }

    protected boolean isFilterShown() {
        return effectController == null ? false : effectController.isFilterShown();
    }

    @Override
    public void onDestroyView() {
        EventCenter.getInstance().removeListener("FilterSwitchEvent", filterSwitchEventListener);
        super.onDestroyView();
    }

    @Override
    protected boolean onTouchableSingleTap(MotionEvent e) {
        // When the controller confirms pending changes (skipping the button check), the tap is
        // consumed and onEffectTouchDelayed runs 300 ms later. Otherwise the base class handles
        // the tap.
        if (consumeTouch(true)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEffectTouchDelayed();
                }
            }, 300);
            return true;
        } else {
            return super.onTouchableSingleTap(e);
        }
    }

    @Override
    protected boolean onGestureTap(MotionEvent e) {
        // Steps run in a fixed order: the base class first, then confirming effect changes, then
        // onTouchCustom, then focusing. The method returns true as soon as one of them consumes
        // the tap.
        if (!super.onGestureTap(e)) {
            if (consumeTouch(true)) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onEffectTouchDelayed();
                    }
                }, 300);
                return true;
            } else if (onTouchCustom(e)) {
                return true;
            }

            // Tap-to-focus runs only when isTouchFocusBlocked returns false, auto focus on touch is
            // enabled, and the camera is not already focusing. The method still returns false
            // after focusing.
            if (!isTouchFocusBlocked() && this.isTouchAutoFocusEnabled() && null != cameraView && !cameraView.getFuCameraCore().getCameraInfo().isFocusing()) {
                // The focus indicator is drawn only when both views exist, but focusAt still runs
                // without them.
                if (focusView != null && cameraContainer != null) {
                    focusView.focusAt(e.getX(), e.getY());
                }
                focusAt(e);
            }
            return false;
        }
        return true;
    }

    /**
     * Package-private hook that returns false here. Only classes in this package can override it
     * to stop tap-to-focus.
     */
    boolean isTouchFocusBlocked() {
        return false;
    }

    @Override
    protected void onGestureDown() {
        super.onGestureDown();
        // A gesture-down (a double tap's second touch) starts this 50 ms scale on the switch
        // button. scaleAnimationListener switches the camera when the animation ends.
        ScaleAnimation scaleAnimation = createClickScaleAnimation();
        scaleAnimation.setAnimationListener(scaleAnimationListener);
        switchCameraButton.startAnimation(scaleAnimation);
    }

    ScaleAnimation createClickScaleAnimation() {
        // Grows the view from 1.0 to 1.2 about its centre. Fill-after is not set, so the view
        // returns to its normal size when the animation ends.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(50);
        return scaleAnimation;
    }

    @Override
    protected void onGestureLongPress() {
    }

    @Override
    protected void onGestureScale(float scale) {
        // The pinch scale is passed straight to the camera zoom.
        setCameraZoom(scale);
    }

    /**
     * Hook for subclasses. Returning true consumes a tap before tap-to-focus runs.
     */
    protected boolean onTouchCustom(MotionEvent event) {
        return false;
    }

    Animation.AnimationListener scaleAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The switch happens only at the end of the animation. The report then records the
            // facing returned by isFrontCamera, with "double_click_screen" as the trigger.
            switchCamera();
            EffectReporter.reportCameraSwitch(isFrontCamera() ? "front" : "rear", "double_click_screen");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    EffectsButton.OnClickEffectButtonListener effectsButtonListener = new EffectsButton.OnClickEffectButtonListener() {
        @Override
        public void onClickEffect() {
            // Same switch as the double tap, reported with "click_icon" as the trigger.
            switchCamera();
            EffectReporter.reportCameraSwitch(isFrontCamera() ? "front" : "rear", "click_icon");
        }
    };
    View.OnClickListener stickerConfigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The intent is built from the application context but started from the hosting
            // activity.
            Intent intent = new Intent(getContext().getApplicationContext(), StickerConfigActivity.class);
            getActivity().startActivity(intent);
        }
    };
    /**
     * Pairs with updateCameraRatio, which closes the camera before the background animates.
     */
    CameraBgView.AnimationEndListener cameraBgAnimListener = new CameraBgView.AnimationEndListener() {
        @Override
        public void onAnimationFinished() {
            // camerabgview的切换动画结束后再打开相机
            openCameraDelayed(100);
        }
    };

    private void initEffectFragment() {
        // The H5 button is looked up whether or not attachment is delayed, so layout code can use
        // it either way.
        h5EntranceButton = (EffectsButton) fragmentRootView.findViewById(R.id.h5_entrance_btn);
        Logger.e("CameraFilterBase", "mIsDelayInitEffectFragment: " + isDelayInitEffectFragment);
        if(!isDelayInitEffectFragment){
            effectController.attachFragments(getChildFragmentManager(), isStateSaved(), this, this, cameraRatio);
        }
    }

    @Override
    public void onFilterItems(CameraRegion[] filterDataList, int newFilterId) {
        Logger.d("CameraFilterBase", "doUpdateFilterDataList  filterShowDatas:" + filterDataList);
        // newFilterId is -1 when the items are replayed from onCameraReady.
        applyEffectItems(filterDataList, newFilterId);
    }

    @Override
    public void onEffectChanged(long filterId, int level, int id) {
        // filterId is not used. The level is applied to the deform feature named by id.
        adjustDeformRange(id, level);
    }

    @Override
    public void onEffectSelected(long filterId) {
        Logger.d("CameraFilterBase","onLevelReset()");
        // reset deform levels
        adjustDeformRange(DeformConfig.FACE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.FACE));
        adjustDeformRange(DeformConfig.CUT_FACE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.CUT_FACE));
        adjustDeformRange(DeformConfig.SMALL_FACE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.SMALL_FACE));
        adjustDeformRange(DeformConfig.EYE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.EYE));
        adjustDeformRange(DeformConfig.NOSE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.NOSE));
        adjustDeformRange(DeformConfig.CHIN, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.CHIN));
        adjustDeformRange(DeformConfig.FOREHEAD, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.FOREHEAD));
        adjustDeformRange(DeformConfig.MOV_NOSE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.MOV_NOSE));
        adjustDeformRange(DeformConfig.ZOOM_MOUTH, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.ZOOM_MOUTH));
        adjustDeformRange(DeformConfig.MOUTH_CORNER, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.MOUTH_CORNER));
        adjustDeformRange(DeformConfig.CORNER_EYE, DeformConfig.getDefaultLevel((int)filterId, DeformConfig.CORNER_EYE));
    }

    @Override
    public void setEffectFilterLocked(boolean lock) {
        super.setEffectFilterLocked(lock);

    }

    @Override
    public void onEffectCleared(long filterId) {
        Logger.d("CameraFilterBase", "onFaceModeLevelChanged  filterId:" + filterId);
        // Clearing an effect re-applies the given filter id through useEffect.
        useEffect(filterId);
    }

    @Override
    public boolean hasPendingChanges() {
        return hasUnsavedChanges();
    }

    @Override
    public void onItemSelected(int picMode, boolean isSelected) {
        Logger.d("CameraFilterBase", "effectOrFilterBtnClick  clickBtnType:" + picMode + ",isShowContent:" + isSelected);
        // Opening a panel hides the H5 button and resets the controller layout. Closing one lays
        // the buttons out again.
        if (isSelected) {
            hideH5Entrance();
        } else {
            layoutEffectButtons();
        }
    }

    protected void layoutEffectButtons() {
        // Visibility is settled first. With an H5 entrance, the button shows unless the controls
        // are hidden. Without one, the controller containers go back to translation 0 and the H5
        // button is removed.
        isH5ButtonHidden = false;
        if (h5EntranceButton != null && hasH5Entrance()) {
            if (!isEffectsHidden) {
                h5EntranceButton.setVisibility(View.VISIBLE);
            }
        } else {
            if(effectController != null) {
                effectController.setContainersTranslationX(0);
            }
            if(null != h5EntranceButton) {
                h5EntranceButton.setVisibility(View.GONE);
            }
        }
        // Each button group gets two layouts, a normal one and a "tmp" one, and the controller
        // receives both. Sizes come from dimension resources truncated to int.
        RelativeLayout.LayoutParams h5Params = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.h5_btn_size), getDimensionPixelSize(R.dimen.h5_btn_size));
        h5Params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        RelativeLayout.LayoutParams beautyTmpParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        beautyTmpParams.rightMargin = getDimensionPixelSize(R.dimen.func_beauty_btn_marginright);
        RelativeLayout.LayoutParams filterParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        filterParams.rightMargin = getDimensionPixelSize(R.dimen.func_filter_btn_marginright);
        RelativeLayout.LayoutParams filterTmpParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        filterTmpParams.rightMargin = getDimensionPixelSize(R.dimen.func_filter_btn_marginright);
        RelativeLayout.LayoutParams beautyParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        beautyParams.rightMargin = getDimensionPixelSize(R.dimen.func_beauty_btn_marginright);

        RelativeLayout.LayoutParams styleParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        styleParams.leftMargin = getDimensionPixelSize(R.dimen.func_style_btn_marginleft);
        RelativeLayout.LayoutParams styleTmpParams = new RelativeLayout.LayoutParams(getDimensionPixelSize(R.dimen.func_btn_width), RelativeLayout.LayoutParams.WRAP_CONTENT);
        styleTmpParams.leftMargin = getDimensionPixelSize(R.dimen.func_style_btn_marginleft);

        applyFilterButtonParams(beautyTmpParams, beautyParams);
        applyRightBottomParams(filterParams, filterTmpParams);
        applyLeftBottomParams(styleParams, styleTmpParams);

        switch (cameraRatio) {
            case 0: {
                h5Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                h5Params.bottomMargin = BOTTOM_MARGIN_PX;
                break;
            }
            case 1: {
                h5Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Integer division runs first. A 1080 px width gives 1080 / 3 * 4 = 1440, but a
                // 1000 px width gives 333 * 4 = 1332, not 1333. 52 dp is then subtracted from
                // that.
                h5Params.topMargin = DisplayUtil.getScreenWidth() / 3 * 4 - DisplayUtil.dpToPx(52.0f);
                break;
            }
            case 2:
                // The button is centred in the band between the square preview's bottom and 160 dp
                // above the screen bottom. With TOP_MARGIN_PX 210, width 1080, height 2160 and 160
                // dp = 480 px: topY is 1290, (2160 − 1290 − 480) × 0.5 = 195, and the margin is
                // 1485. Other ratio values get only horizontal centring.
                int topY = TOP_MARGIN_PX + DisplayUtil.getScreenWidth();
                int h5BtnTopMargin = topY + (int) (((DisplayUtil.getScreenHeight() - topY - DisplayUtil.dpToPx(160)) * 0.5f));
                h5Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                h5Params.topMargin = h5BtnTopMargin;
                break;
        }

        // h5Params is always non-null at this point, so only the button's presence matters.
        if ((h5EntranceButton != null) && (h5Params != null)) {
            h5EntranceButton.setLayoutParams(h5Params);
        }
        if (effectController != null) {
            effectController.setBeautyLayoutParams(beautyTmpParams,beautyParams);
            effectController.setFilterLayoutParams(filterParams,filterTmpParams);
            effectController.setStyleLayoutParams(styleParams,styleTmpParams);
        }
    }

    /**
     * Sets one reshape feature (deform id 90001-90011) to a level.
     */
    protected void adjustDeformRange(int deformId, int level) {
        setFaceDetectFilterDeform(level, deformId);
    }

    private int getDimensionPixelSize(int resId) {
        // getDimension returns a float, and the cast truncates it rather than rounding it.
        return (int)getResources().getDimension(resId);
    }

    protected void hideH5Entrance() {
        if (h5EntranceButton != null) {
            // The animation is cleared before the button is hidden. The controller then resets its
            // layout to suit the hidden button.
            h5EntranceButton.clearAnimation();
            h5EntranceButton.setVisibility(View.GONE);
        }
        isH5ButtonHidden = true;
        if (effectController != null) {
            effectController.resetLayout();
        }
    }

    protected boolean canHandleBackPress() {
        // Passes false, so the controller's check does not skip the button, unlike the tap
        // handlers.
        return consumeTouch(false);
    }

    protected void onEffectTouchDelayed(){
        if(effectController != null){
        }
    }

    protected boolean consumeTouch(boolean skipButton){
        // Returns false without a controller. Otherwise returns whether the controller confirmed
        // the pending changes.
        return effectController == null ? false : effectController.confirmChanges(skipButton);
    }

    public boolean dismissEffects() {
        if (effectController != null) {
            // The result of canLeave is not used, and this method always returns true.
            effectController.canLeave();
        }
        return true;
    }

    public boolean handleBackPressed(boolean isAdPlaying) {
        // Both branches return true: an ad in play returns it directly, and dismissEffects always
        // returns it.
        if (isAdPlaying) {
            return true;
        } else {
            return dismissEffects();
        }
    }

    protected boolean isEffectPanelOpen() {
        // Calling this also invokes the controller's cancelChanges, whose result is returned. With
        // no controller it returns false.
        return effectController == null ? false : effectController.cancelChanges();
    }

    @Override
    protected void onPanelShow(PanelMessage msg) {
        super.onPanelShow(msg);
        if (effectController != null) {
            effectController.showPanels();
        }
    }

    @Override
    protected void onPanelClose() {
        // The camera mode is marked active before super closes the panel. The controller panels
        // and the filter name text are then hidden.
        CameraMode.setActive(true);
        super.onPanelClose();
        if (effectController != null) {
            effectController.hidePanels();
        }
        if (filterNameView != null) {
            filterNameView.hideText();
        }
    }

    public boolean hasH5Entrance() {
        // Returns false here. Subclasses that return true get the H5 button shown and placed by
        // ratio.
        return false;
    }

    protected abstract void initFilterPanel();

    protected void initFilterFragment(int position) {
        // The subclass builds its panel before the controller shows the filter group at the given
        // position, using the main handler.
        initFilterPanel();
        if (effectController != null) {
            effectController.showFilterGroup("CameraFilterBase", position, getChildFragmentManager(), isStateSaved(), this, this, cameraRatio, mainHandler);
        }
    }

    protected void pauseEffectController() {
        if (effectController != null) {
            // Asks the controller to show the filter bar.
            effectController.showFilterBar();
        }
    }

    protected void resumeEffectController() {
        if (effectController != null) {
            // Moves the controller to the next filter, as a left fling does.
            effectController.selectNextFilter();
        }
    }

    // A fling on the preview steps the looks bar: to the left the next look, to the right the
    // previous one.
    @Override
    protected void onGestureFlingLeft() {
        if (effectController != null) {
            effectController.selectNextFilter();
        }
    }

    @Override
    protected void onGestureFlingRight() {
        if (effectController != null) {
            effectController.selectPreviousFilter();
        }
    }

    @Override
    protected void onEffectLoadFailed() {
        super.onEffectLoadFailed();
    }

    protected JSONObject buildFilterJson(int position) {
        // Hook that returns an empty JSON object here.
        return new JSONObject();
    }

    private void initEffectsAndLayout() {
        if (effectController != null) {
            // Order matters here. Fragments are restored before the saved state is applied to
            // them, and that state is applied only once.
            effectController.restoreFragments(isFragmentAlive(), getChildFragmentManager(), isStateSaved(), this, this, cameraRatio);
        }
        if (savedInstanceState != null) {
            if (effectController != null) {
                effectController.restoreState(savedInstanceState);
            }
            savedInstanceState = null;
        }

        if (orientationSensor != null) {
            sensorDirection = orientationSensor.getDirection();
        }
        // The filter refresh and button layout are posted to the root view's queue, so they run
        // after the current callback. The screen size is pushed to FuPi right away.
        fragmentRootView.post(new Runnable() {
            @Override
            public void run() {
                if (effectController != null) {
                    effectController.refreshFilter();
                }
                updateEffectLayout();
            }
        });
        updateScreenSize();
    }

    private void updateEffectLayout() {
        if (effectController != null) {
            // Buttons are bound before the same open-panel check that onStart makes.
            effectController.bindButtons();
        }
        if (isEffectContentShown()) {
            hideH5Entrance();
        } else {
            layoutEffectButtons();
        }
    }

    private void hideEffectPanel() {
        if (effectController != null) {
            effectController.hideTmpButtons();
        }
    }

    /**
     * <p>
     * update stickers' touch rect.
     */
    public void updateStickerTouchRect() {
        // The touchable area runs from the background's target-rect top height to its bottom
        // height. The sticker rect starts at x 0 and that top height, and spans the view width and
        // the content height.
        setTouchableEffectPoint(cameraBgView.getTargetRectTopHeight(),cameraBgView.getTargetRectBottomHeight());
        FuPi.SetStickerRect(0, cameraBgView.getTargetRectTopHeight(),
                cameraBgView.getViewWidth(),cameraBgView.getContentViewHeight());
        Logger.i("CameraFilterBase", "PI_Touch  x:0 y:"+cameraBgView.getTargetRectTopHeight()+
                "width:"+cameraBgView.getViewWidth()+" height:"+cameraBgView.getContentViewHeight());
    }

    /**
     * pass the screen size to the sticker engine for touch handling
     */
    private void updateScreenSize(){
        // Without a background view, neither the screen size nor the sticker touch rect is
        // updated.
        if(cameraBgView != null){
            FuPi.SetScreenSize(cameraBgView.getViewWidth(), cameraBgView.getViewHeight());
            Logger.i("CameraFilterBase", "PI_Touch SetScreenSize width:"+cameraBgView.getViewWidth()+" height:"+cameraBgView.getViewHeight());
            updateStickerTouchRect();
        }
    }

    private void reinitEffects() {
        initEffectsAndLayout();
    }

    /**
     * Pins each given layout to the bottom-right corner at the shared bottom margin.
     */
    private void applyRightBottomParams(RelativeLayout.LayoutParams... paramsList) {
        for (RelativeLayout.LayoutParams params : paramsList) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.bottomMargin = BUTTON_BOTTOM_MARGIN_PX;
        }
    }

    /**
     * Pins each given layout to the bottom-left corner at the shared bottom margin.
     */
    private void applyLeftBottomParams(RelativeLayout.LayoutParams... paramsList) {
        for (RelativeLayout.LayoutParams params : paramsList) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.bottomMargin = BUTTON_BOTTOM_MARGIN_PX;
        }
    }

    // beauty buttons sit to the left of the filter buttons
    private void applyFilterButtonParams(RelativeLayout.LayoutParams beautyTmpParams, RelativeLayout.LayoutParams beautyParams) {
        // The two beauty layouts anchor to different views: the tmp one to filter_container and
        // the normal one to btn_switch_filter_tmp.
        beautyTmpParams.addRule(RelativeLayout.LEFT_OF, R.id.filter_container);
        beautyTmpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        beautyTmpParams.bottomMargin = BUTTON_BOTTOM_MARGIN_PX;
        beautyParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_switch_filter_tmp);
        beautyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        beautyParams.bottomMargin = BUTTON_BOTTOM_MARGIN_PX;
    }

    private CameraBgView.BarHeightListener negativeBarListener = new CameraBgView.BarHeightListener() {
        @Override
        public void onBarHeightChanged(final int barHeight) {
            // The layout work runs 50 ms later, and only for ratio 2 with no panel open. It reads
            // the controller's current layouts and writes all three back together.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cameraBgView != null) {
                        if (cameraRatio == 2 && !isEffectContentShown()) {
                            RelativeLayout.LayoutParams filterParams = effectController.getFilterLayoutParams();
                            RelativeLayout.LayoutParams beautyParams = effectController.getBeautyLayoutParams();
                            RelativeLayout.LayoutParams styleParams = effectController.getStyleLayoutParams();
                            // The two 40 dp terms cancel, so this compares the space below the
                            // beauty button's top margin with the bottom rect height. If that
                            // space fits and nothing is shifted, nothing changes.
                            if (DisplayUtil.getScreenHeight() - beautyParams.topMargin - DisplayUtil.dpToPx(40) + DisplayUtil.dpToPx(40) <= cameraBgView.getBottomRectHeight() && !isLayoutShifted) {
                                return;
                            }

                            int height = 20;
                            // A positive bar height raises the three groups by 20 dp. Otherwise a
                            // previous shift is undone by the same amount.
                            if (barHeight > 0) {
                                beautyParams.topMargin -= DisplayUtil.dpToPx(height);
                                filterParams.topMargin -= DisplayUtil.dpToPx(height);
                                styleParams.topMargin -= DisplayUtil.dpToPx(height);
                                isLayoutShifted = true;

                            } else if (isLayoutShifted) {
                                beautyParams.topMargin += DisplayUtil.dpToPx(height);
                                filterParams.topMargin += DisplayUtil.dpToPx(height);
                                styleParams.topMargin += DisplayUtil.dpToPx(height);
                                isLayoutShifted = false;

                            }
                            effectController.setAllLayoutParams(filterParams,beautyParams,styleParams);
                        }
                    }
                }
            }, 50);
            // This part runs at once, before the delayed block: bottom heights for groups 1 to 3
            // and the current ratio go to the controller, then the screen size and touch rect are
            // updated.
            if(effectController != null) {
                effectController.setBottomHeight(1);
                effectController.setBottomHeight(2);
                effectController.setBottomHeight(3);
                effectController.applyCameraRatio(cameraRatio);
            }
            updateScreenSize();
        }
    };

    EventListener filterSwitchEventListener = new EventListener() {
        @Override
        public boolean onEvent(final Event event) {
            // Events that arrive after the fragment is gone are ignored. The event is cast to
            // AnimDirection, and its name and hint are shown on the main thread.
            if (isFragmentAlive()) {
                final AnimDirection direction = (AnimDirection) event;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (filterNameView != null) {
                            filterNameView.showText(direction.filterName, direction.filterHint);
                        }
                    }
                });
            }
            return false;
        }
    };

    @Override
    public GpuFilterInfo getFilterItem(int itemType) {
        // Looks up the current chain's filter of the given type.
        return findFilterByType(itemType);
    }
}
