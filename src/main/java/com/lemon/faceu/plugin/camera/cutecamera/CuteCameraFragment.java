/*
 * Hosts the camera preview and the GPU effect pipeline that draws on it. openCameraRunnable
 * creates a CameraView in the container, opens the camera asynchronously and, once it is open,
 * calls reloadEffect. reloadEffect turns the collected touch regions and the current effect id
 * into a slot-numbered filter chain and hands it to setFilterRender, which installs it as the
 * view's frame renderer. Face-detection and tip callbacks may arrive off the UI thread and are
 * posted to mainHandler, where they drive the no-face tip and the gesture tip. onFragmentVisible
 * schedules opening, onPause shuts the camera down, and the close and release events tear the view
 * down; many protected no-op hooks let subclasses react to each stage.
 */
package com.lemon.faceu.plugin.camera.cutecamera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionUtils;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.CompatUtil;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.core.PermissionManager;
import com.lemon.faceu.common.deform.DeformConfig;
import com.lemon.faceu.common.facemodel.FaceModelUtils;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.effect.FilterRepository;
import com.lemon.faceu.common.event.DeviceInfoEvent;
import com.lemon.faceu.common.events.FilterBarEvent;
import com.lemon.faceu.common.event.FilterUpdateEvent;
import com.lemon.faceu.common.event.PreviewStartEvent;
import com.lemon.faceu.common.event.PreviewStopEvent;
import com.lemon.faceu.common.perf.PerfStats;
import com.lemon.faceu.common.perf.TraceLog;
import com.lemon.faceu.common.sensor.OrientationSensorFactory;
import com.lemon.faceu.common.strength.FilterStrengthStore;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.common.util.Prefs;
import com.lemon.faceu.editor.config.EditorConfig;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.BasicFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.ExtraFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.base.FilterParams;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterFactory;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;
import com.lemon.faceu.openglfilter.gpuimage.config.ConfigFilter;
import com.lemon.faceu.openglfilter.gpuimage.config.ConfigSpec;
import com.lemon.faceu.openglfilter.gpuimage.distortion.DistortionFilter;
import com.lemon.faceu.openglfilter.gpuimage.editor.EditorFilter;
import com.lemon.faceu.openglfilter.gpuimage.editor.EditorFilterSpec;
import com.lemon.faceu.openglfilter.gpuimage.group.DualFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.group.FaceFilter;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.group.GpuChainFactory;
import com.lemon.faceu.openglfilter.gpuimage.group.GpuFilterGroup;
import com.lemon.faceu.openglfilter.gpuimage.group.SlotFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilter;
import com.lemon.faceu.openglfilter.gpuimage.lut.LutFilter;
import com.lemon.faceu.openglfilter.gpuimage.lut.LutSpec;
import com.lemon.faceu.openglfilter.gpuimage.overlay.OverlayFilter;
import com.lemon.faceu.openglfilter.gpuimage.param.ParamFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterSpec;
import com.lemon.faceu.openglfilter.gpuimage.shader.ShaderFilter;
import com.lemon.faceu.openglfilter.gpuimage.special.EmptyFilter;
import com.lemon.faceu.openglfilter.gpuimage.special.PassthroughFilter;
import com.lemon.faceu.openglfilter.gpuimage.special.SpecialFilter;
import com.lemon.faceu.openglfilter.gpuimage.special.SpecialSpec;
import com.lemon.faceu.plugin.camera.event.CameraEventListener;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.plugin.camera.misc.FaceView;
import com.lemon.faceu.plugin.camera.misc.FilterConfigLoader;
import com.lemon.faceu.plugin.camera.misc.GestureBgLayout;
import com.lemon.faceu.plugin.camera.misc.ParamRegion;
import com.lemon.faceu.plugin.camera.misc.PreviewSize;
import com.lemon.faceu.plugin.camera.preview.CameraPreviewHelper;
import com.lemon.faceu.plugin.camera.render.FuCameraConfig;
import com.lemon.faceu.plugin.camera.render.FuCameraParams;
import com.lemon.faceu.plugin.camera.render.FuRenderCallback;
import com.lemon.faceu.plugin.camera.render.GpuFilterAdapter;
import com.lemon.faceu.plugin.camera.render.SafeFilterWrapper;
import com.lemon.faceu.plugin.camera.settings.AppSettingsLauncher;
import com.lemon.faceu.plugin.camera.toucheffect.TouchableEffectBgLayout;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.DisplayTimer;
import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lm.camera.device.CameraConfig;
import com.lm.camera.device.CameraInfo;
import com.lm.camera.render.Camera2;
import com.lm.camera.render.CameraCore;
import com.lm.camera.render.CameraView;
import com.lm.camera.render.ExtendedCamera;
import com.lm.camera.render.RenderListener;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.OrientationSensor;
import com.lm.camerabase.event.CameraEventBus;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.face.CvFaceDetector;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvolin.selfieplus.resources.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.base.BaseFragment;
import com.cyvolin.selfieplus.uimodule.base.FragmentShowState;
import com.cyvolin.selfieplus.uimodule.widget.PermissionDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tip listener so that tips from FuPi reach showTipFor, and the chain listener so
 * that a chain, or slot 3 of a SlotFilterChain, can call onFilterTrigger.
 */
public class CuteCameraFragment extends BaseFragment implements FuPi.OnShowTipsListener, GpuFilterChain.FilterChainListener {
    private static final String TAG = "CuteCameraFragment";

    /**
     * Static, so it is shared by every instance. Only while it is false does initView open the
     * camera at once; onFragmentVisible sets it true and from then on chooses between reopening
     * and resuming.
     */
    protected static boolean cameraInitialized = false;
    protected RelativeLayout cameraContainer;
    protected GestureBgLayout gestureLayout;
    protected TouchableEffectBgLayout touchableEffectLayout;
    public FaceView faceView;
    public TextView noFaceTipView;
    boolean stickerEnabled;
    private boolean isPermissionRequesting;
    private ExtraFilterGroup complexionFilter;
    private CameraConfig cameraConfig;
    private PermissionDialog permissionDialog;
    CameraStateListener stateListener;
    protected OrientationSensor orientationSensor;
    /**
     * Volatile because runnables posted from event listeners and the GL queue read it; it is set
     * to null whenever the view is released, so callers null-check it before use.
     */
    protected volatile CameraView cameraView;
    protected BasicFilter basicFilter;
    ViewGroup rootView;
    protected TextView openMouthText;
    protected ImageView openMouthImage;
    String tipText;
    int tipType;
    DisplayTimer toastHandler;
    int viewWidth;
    int viewHeight;
    protected boolean isDetecting = false;
    protected boolean showingUpgrade = false;
    /**
     * Starts true and becomes false once a core has been started; closeCamera sets it back to true
     * before calling shutdown, so a second close does not shut the core down again.
     */
    private volatile boolean cameraStopped = true;
    /**
     * Guards pauseCamera and resumeCamera, so repeated pauses or resumes do nothing after the
     * first.
     */
    private volatile boolean cameraPaused = false;
    private RenderRequestListener renderListener = null;
    private final RenderListener cameraCallback = new FuRenderCallback();
    private final CameraEventListener cameraEventListener = new CameraEventListener();
    /**
     * Replaced with a new wrapper on each setFilterRender, so the view only ever holds the wrapper
     * for the latest chain.
     */
    private SafeFilterWrapper frameRenderer = new SafeFilterWrapper();
    /**
     * Matched against the request code in onFragmentResult to tell the permission dialog's result
     * apart from other fragment results.
     */
    protected final int cameraPermissionRequestCode = 291;
    private boolean shouldAskPermission = true;
    private boolean isFrontCamera = false;
    int cameraDirection = 0;
    /**
     * Until reloadEffect runs, the chain is this group holding the single plain GpuFilter added by
     * the constructor.
     */
    protected GpuFilterChain filterChain = new GpuFilterGroup();
    boolean tipSuppressed = false;
    boolean effectSupportsFace = true;
    /**
     * refreshFaceTip ignores calls made less than 1000 ms after this time; refreshCameraState
     * resets it when face tips are switched on.
     */
    long lastFaceSeenTime = 0;
    boolean isFaceTipEnabled = true;
    boolean faceTipSuppressed = false;
    boolean faceNotFoundHidden = false;
    /**
     * Keyed by subCategory, so an item with the same subCategory as an earlier one replaces it
     * instead of adding a second entry.
     */
    private SparseArray<CameraRegion> touchEffects = new SparseArray<CameraRegion>();
    protected long effectId = DisplayUtil.getLastEffectId();
    protected boolean effectMarked = false;
    /**
     * getCurrentEffectState returns null while this equals -413, and refreshCameraState compares
     * it with -413 as well.
     */
    private long defaultEffectId = -413L;
    /**
     * Passed to setFilterRender as camera_index; reloadEffect sets it to the larger filter mode of
     * the effect and default states.
     */
    private int effectMode = 1;
    boolean tipShowable = true;
    private boolean hasDeformFilter = false;
    /**
     * Passed as the render level by reloadEffect; buildFilterState also reads it, adding an
     * overlay in slot 2 for 1 and in slot 11 for 2.
     */
    protected int filterMode = 0;
    protected DistortionFilter deformFilter = null;
    protected long deformFilterId = -1;
    public boolean hasStickerMode = false;
    public boolean touchAutoFocusEnabled = true;
    protected boolean isPermissionDialogShowing = false;
    protected boolean cameraOpened = true;
    protected boolean hasCameraPermission = true;
    /**
     * Set on the main thread when a FilterUpdateEvent arrives and cleared by closeCamera through
     * resetEffectPending.
     */
    private boolean effectPending = false;
    private boolean effectFilterLocked = false;
    ReleaseViewListener releaseViewListener = null;
    private String enterFrom = "";
    protected Handler mainHandler;

    /**
     * Read by checkCameraPermission; while true, no permission request is started.
     */
    public void setShowUpgradeFragment(boolean status) {
        showingUpgrade = status;
        Logger.d(TAG, "setIsShowUpgradeFragment = " + status);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_cute_camera_fragment;
    }

    /**
     * Setting 20001 defaults to 1, so the front camera is the default and any other stored value
     * selects the back camera. The handler is bound to the main looper so posts from camera or
     * native threads run on the UI thread.
     */
    public CuteCameraFragment() {
        boolean frontByDefault = true;
        if (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20001, 1) != 1) {
            frontByDefault = false;
        }
        isFrontCamera = frontByDefault;
        filterChain.addFilter(new GpuFilter());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The three listeners registered here are removed in onDestroy; the two event listeners
        // hold the fragment only through a WeakReference.
        super.onCreate(savedInstanceState);

        CameraEventBus.getInstance().register(cameraEventListener);

        releaseViewListener = new ReleaseViewListener(this);
        EventCenter.getInstance().addListener("ReqRemoveCameraViewEvent", releaseViewListener);

        renderListener = new RenderRequestListener(this);
        EventCenter.getInstance().addListener("ReFreshSurfaceEvent", renderListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventCenter.getInstance().removeListener("ReqRemoveCameraViewEvent", releaseViewListener);
        EventCenter.getInstance().removeListener("ReFreshSurfaceEvent", renderListener);

        // Clears the frame data listener that openCameraRunnable installs on the face detector.
        CvFaceDetector.getInstance().setFrameDataListener(null);
        CameraEventBus.getInstance().unregister(cameraEventListener);
    }

    @Override
    protected void initView(View contentView, Bundle savedState) {
        // The compat update runs only when a device id is known; otherwise it waits for
        // DeviceInfoEvent, whose listener registered below runs the same update.
        if (!TextUtils.isEmpty(GlobalEnv.getInstance().getDeviceId()))
            DeviceCompat.updateCompat();

        CompatUtil.init();
        this.rootView = (ViewGroup) contentView;

        openMouthText = (TextView) rootView.findViewById(R.id.tv_open_mouth);
        openMouthText.setShadowLayer(DisplayUtil.dpToPx(5), 0, 0, ContextCompat.getColor(getContext(), R.color.black_thirty_percent));
        openMouthImage = (ImageView) rootView.findViewById(R.id.iv_open_mouth);

        cameraContainer = (RelativeLayout) rootView.findViewById(R.id.rl_activity_gpuimage_container);
        // Removed again in onDestroyView; the listener calls onLayoutChanged only when the
        // container's size actually changes.
        cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        faceView = (FaceView) rootView.findViewById(R.id.fv_face_detect);
        noFaceTipView = (TextView) rootView.findViewById(R.id.tv_no_face_found);

        // The runnable runs synchronously here and does not set cameraInitialized, so
        // onFragmentVisible still takes its first-time branch and finds the camera already
        // opening. A subclass that returns false from shouldOpenCameraOnStart marks the camera as
        // initialized, so onFragmentVisible later opens it after 300 ms.
        if (shouldOpenCameraOnStart() && !cameraInitialized) {
            openCameraRunnable.run();
        } else
            cameraInitialized = true;

        gestureLayout = (GestureBgLayout) rootView.findViewById(R.id.rl_empty_background);
        // Logs the layout reference at error level, which only shows whether the gesture layout
        // was found.
        Log.e(TAG, "" + gestureLayout);
        if (null != gestureLayout)
            gestureLayout.setGestureLsn(gestureListener);

        touchableEffectLayout = (TouchableEffectBgLayout) rootView.findViewById(R.id.rl_toucheffect_background);
        if (null != touchableEffectLayout)
            touchableEffectLayout.setGestureLsn(touchableGestureListener);

        PermissionManager.getInstance().addListener(permissionListener);

        // Centres the tip in the space left by a 144 dp bar: with a 1920 px screen at 3x density,
        // 144 dp is 432 px, so the shift is (1920 − 432) / 2 = 744 px.
        int marginH = (DisplayUtil.getScreenHeight() - DisplayUtil.dpToPx(144)) / 2;
        noFaceTipView.setTranslationY(marginH);

        // Both listeners are removed in onDestroyView, so they live only as long as the view.
        EventCenter.getInstance().addListener(FilterUpdateEvent.ID, faceDataListener);
        EventCenter.getInstance().addListener(DeviceInfoEvent.ID, deviceInfoListener);
    }

    /**
     * Subclasses return false to keep initView from opening the camera before the fragment is
     * shown.
     */
    protected boolean shouldOpenCameraOnStart() {
        return true;
    }

    @Override
    public void onDestroyView() {
        // Same teardown order as closeCamera(true): the touch listener on FuPi is cleared, then
        // the view is released, paused and detached, so nothing calls back into a removed view.
        if (null != cameraView) {
            FuPi.setOnTouchCommondListener(null);
            cameraView.release();
            cameraView.onPause();
            cameraContainer.removeView(cameraView);
            cameraView = null;
        }

        cameraContainer.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

        EventCenter.getInstance().removeListener(FilterUpdateEvent.ID, faceDataListener);
        EventCenter.getInstance().removeListener(DeviceInfoEvent.ID, deviceInfoListener);

        super.onDestroyView();
        PermissionManager.getInstance().removeListener(permissionListener);
    }

    @Override
    public void onPause() {
        // Pending open and close runnables are cancelled first, so a delayed open cannot restart
        // the camera after the shutdown below.
        super.onPause();

        cancelOpenRunnable();
        removeFilterCallbacks();

        // Shuts the core down without releasing the view, so a later onFragmentVisible can reopen
        // into the same CameraView.
        closeCameraDelayed();

        // The timer is dropped so showTipFor builds a new one after the pause.
        if (null != toastHandler) {
            toastHandler.stop();
            toastHandler = null;
        }

        // These two listeners are added in onResume, so removing them here keeps them active only
        // while the fragment is resumed.
        EventCenter.getInstance().removeListener("ShowAdjustBarEvent", adjustBarListener);
        EventCenter.getInstance().removeListener("CamerPreviewSizeChange", previewSizeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any gesture tip or no-face tip left from before the pause is hidden, and the pulsing
        // animation is stopped.
        if (null != openMouthText) {
            openMouthText.setVisibility(View.GONE);
        }

        if (null != openMouthImage) {
            openMouthImage.setVisibility(View.GONE);
        }

        if (null != noFaceTipView) {
            noFaceTipView.setVisibility(View.GONE);
            noFaceTipView.clearAnimation();
        }

        // If the camera permission has been granted in the meantime, for example in system
        // settings opened by the dialog, the own permission dialog is closed.
        if (PermissionUtils.hasPermissions(GlobalEnv.getInstance().getContext(), new String[]{"android.permission.CAMERA"})
                && permissionDialog != null) {
            permissionDialog.dismiss();
        }

        EventCenter.getInstance().addListener("ShowAdjustBarEvent", adjustBarListener);
        EventCenter.getInstance().addListener("CamerPreviewSizeChange", previewSizeListener);
    }

    /**
     * The result of building an effect: the chain to render, its filter mode (5 unless a loader
     * sets another), tip text and index, and face-support flags that reloadEffect and
     * refreshCameraState read.
     */
    public static class EffectState {
        public GpuFilterChain filterChain = null;
        public int filterMode = 5;
        public String tipText = "";
        public int filterIndex = -1;
        public boolean isDefaultEffect = false;
        public boolean usesLocalFilter = false;
        public boolean supportsFace = true;

        public EffectState() {
        }
    }

    /**
     * The output of loadEffectData and parseEffectFilter; filter stays null when no repository
     * item matches the id, and every other field keeps its default.
     */
    protected static class EffectData {
        public int detectMode;
        public GpuFilter filter;
        public String tipText = "";
        public int filterIndex = -1;
        public int filterMode = 5;
        public Uri filterUri = null;
        public boolean needsReload = false;
        public boolean isDefaultEffect = false;
        public boolean usesLocalFilter = false;
        public boolean supportsFace = true;
    }

    /**
     * Runs on the open callback after a switch, once isFrontCamera matches the opened device.
     */
    protected void onCameraSwitched() {
    }

    /**
     * Does nothing when there is no view or the requested side is already active. isFrontCamera is
     * flipped before the config is built so that the config targets the other side, and the core
     * is paused while the device reopens and started again in onOpened.
     */
    public void switchCamera(boolean front) {
        if (cameraView == null) {
            Logger.e(TAG, "switch camera on mGpuImageView is null");
            return;
        }
        if (front == isFrontCamera) {
            Logger.i(TAG, "is same camera, ignore it");
            return;
        }

        // Marks the camera as running, so a later closeCamera will shut the core down.
        cameraStopped = false;

        PreviewSize previewSize = getCameraSizeOrDefault();
        Point previewSizePoint = new Point(previewSize.getWidth(), previewSize.getHeight());
        int fps = previewSize.getFps();
        isFrontCamera = !isFrontCamera;
        CameraConfig switchConfig = createCameraConfig(isFrontCamera, previewSizePoint, fps);

        CameraCore cameraCore = cameraView.getFuCameraCore();
        CameraInfo cameraInfo = cameraCore.getCameraInfo();
        cameraCore.pause();

        if (null != cameraInfo) {
            cameraInfo.open(switchConfig, new CameraInfo.OpenCallback() {
                @Override
                public void onOpened(CameraInfo cameraInfo) {
                    // Takes the facing from the opened device, so the field matches what was
                    // actually opened.
                    isFrontCamera = cameraInfo.isFrontCamera();

                    FuPi.SetFrontCamera(cameraInfo.isFrontCamera());

                    onCameraSwitched();

                    if (null != cameraView)
                        cameraView.getFuCameraCore().start();
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Returns without doing anything while the tip views or the camera core are missing, which is
     * why reloadEffect only takes effect once the view exists. A SlotFilterChain reports triggers
     * only from slot 3; any other chain reports from the whole chain. The chain is wrapped in an
     * adapter and a new SafeFilterWrapper before the view gets it, and the level also goes to
     * PiFilter's static render level.
     */
    public void setFilterRender(GpuFilterChain chain, int camera_index, String tipText, int level) {

        if (null == openMouthText
                || null == openMouthImage
                || null == cameraView
                || null == cameraView.getFuCameraCore()) {
            return;
        }

        filterMode = level;
        filterChain = chain;

        if (filterChain instanceof SlotFilterChain)
            ((SlotFilterChain) filterChain).setSlotListener(3, this);
        else
            filterChain.setFilterListener(this);

        frameRenderer = new SafeFilterWrapper();
        frameRenderer.setDelegate(new GpuFilterAdapter(filterChain));
        cameraView.setFrameRender(frameRenderer);
        cameraView.getFuCameraCore().setCameraIndex(camera_index);
        cameraView.getFuCameraCore().setLevel(level);

        PiFilter.setRenderLevel(level);
    }

    @Override
    public void onShowTips(final String tip, final float time) {
        // May be called from a non-UI thread, so the update is posted; the float seconds become
        // milliseconds, for example 2.5 s gives 2500.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipText = tip;
                showTipFor((int) (time * 1000));
            }
        });
    }

    @Override
    public void onTipsText(String title, String text) {

    }

    /**
     * Merges the non-null items into touchEffects by subCategory, applies the lock state and
     * stores the adjust id. For camera_index 3 the existing chain is patched in place after its
     * toggle (or slot 3's toggle) is switched off; any other index rebuilds the whole chain with
     * reloadEffect.
     */
    public void applyEffectItems(CameraRegion[] filterItems, int camera_index) {
        for (CameraRegion item : filterItems) {
            if (null != item) {
                // A later item with the same subCategory overwrites the stored one.
                touchEffects.put(item.subCategory, item);
            }
        }

        refreshEffectVisibility();
        saveEffectIds(touchEffects);

        if (camera_index == 3) {
            hasStickerMode = true;

            // With a toggle chain the whole chain is switched off; with a slot chain only the
            // filter in slot 3 is.
            if (this.filterChain instanceof ToggleFilter) {
                ((ToggleFilter) this.filterChain).setFilterEnabled(false);
            } else if (this.filterChain instanceof SlotFilterChain) {
                GpuFilter adjust = ((SlotFilterChain) this.filterChain).getFilter(3);
                if (adjust instanceof ToggleFilter) {
                    ((ToggleFilter) adjust).setFilterEnabled(false);
                }
            }
            updateFilterItems(filterItems, camera_index);
        } else {
            reloadEffect();
        }
    }

    /**
     * Needs a chain and a camera core, otherwise nothing is changed. Among the items, the last one
     * of category 3 becomes the filter and the last one of category 1 the beauty entry; other
     * categories are ignored.
     */
    private void updateFilterItems(CameraRegion[] filterItems, int camera_index) {
        if (null == filterChain || null == cameraView || null == cameraView.getFuCameraCore()) {
            return;
        }

        CameraRegion filterData = null;
        CameraRegion beautyData = null;

        for (CameraRegion fitem : filterItems) {
            if (fitem == null) {
                Logger.e(TAG, "filter data list item is null");
                continue;
            }

            if (fitem.category == 3) {
                filterData = fitem;
            } else if (fitem.category == 1) {
                beautyData = fitem;
            }
        }

        // Slot chains swap whole slots; other chains are patched in their filter lists.
        if (filterChain instanceof SlotFilterChain) {
            updateFilterOnly(camera_index, filterData, beautyData);
        } else {
            updateFilterList(camera_index, filterData, beautyData);
        }
    }

    /**
     * For index 3 the filter is rebuilt with createFilterWithDefaults, put in slot 10, reported to
     * onFilterApplied and tagged on the renderer, and slot 3 is switched off. A null filterData
     * fails inside this try and is only logged. For index 1 slot 4 is replaced; a null beautyData
     * gives a null filter there.
     */
    private void updateFilterOnly(int camera_index, CameraRegion filterData, CameraRegion beautyData) {
        if (camera_index == 3) {
            // The native filter switch is turned off before the new filter is placed, matching the
            // switch-off of slot 3 below.
            FuPi.SetFilterEnabled(false);

            try {
                GpuFilter filter = createFilterWithDefaults(filterData);
                ((SlotFilterChain) this.filterChain).replaceFilter(10, filter);
                onFilterApplied(filterData.id, String.valueOf(filterData.id), 0, 0, filterData.extra, filter);

                GpuFilter adjust = ((SlotFilterChain) this.filterChain).getFilter(3);
                if (frameRenderer != null) {
                    frameRenderer.setEffectId(filterData.id);
                }
                if (adjust instanceof PiFilterHolder) {
                    ((PiFilterHolder) adjust).setFilterEnabled(false);
                } else if (adjust instanceof ToggleFilter) {
                    ((ToggleFilter) adjust).setFilterEnabled(false);
                }
            } catch (Exception e) {
                Logger.e(TAG, "updateFilterOnly parseNewFilter error", e);
            }
        } else if (camera_index == 1) {
            GpuFilter beauty = createBeautyFilter(beautyData);
            ((SlotFilterChain) this.filterChain).replaceFilter(4, beauty);
        }
    }

    /**
     * Used for chains that are not slot chains. For index 3 the first ShaderFilter with mType 1 is
     * replaced; for index 1 the first ParamFilter or ShaderFilter with mType 2 is replaced. The
     * same search is then repeated on the before-filters list.
     */
    private void updateFilterList(int camera_index, CameraRegion filterData, CameraRegion beautyData) {
        List<GpuFilter> filterList = this.filterChain.getFilters();
        if (camera_index == 3) {
            // Stops at the first ShaderFilter with mType 1; a null filterData leaves the list
            // unchanged.
            for (int i = 0; i < filterList.size(); i++) {
                GpuFilter filter = filterList.get(i);
                if (filter instanceof ShaderFilter) {
                    final ShaderFilter shader = (ShaderFilter) filter;
                    if (shader.mType == 1) {
                        if (null == filterData)
                            break;

                        if (this.filterChain instanceof PiFilterHolder) {
                            FuPi.SetFilterEnabled(false);
                            ((PiFilterHolder) this.filterChain).setFilterEnabled(false);
                        } else if (this.filterChain instanceof ToggleFilter) {
                            ((ToggleFilter) this.filterChain).setFilterEnabled(false);
                        }
                        // The old shader is destroyed on the render thread through queueEvent,
                        // since its GL resources belong to that thread's context.
                        cameraView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                shader.destroy();
                            }
                        });

                        // With no fragment shader, both shaders are replaced by a pass-through
                        // pair that samples the input texture unchanged; the vertex shader is
                        // overwritten even when one was given.
                        if (StringUtils.isEmpty(filterData.fragmentShader)) {
                            filterData.fragmentShader = "varying highp vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "uniform sampler2D inputImageTexture;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                                    "}";
                            filterData.vertexShader = "attribute vec4 position;\n" +
                                    "attribute vec4 inputTextureCoordinate;\n" +
                                    " \n" +
                                    "varying vec2 textureCoordinate;\n" +
                                    " \n" +
                                    "void main()\n" +
                                    "{\n" +
                                    "    gl_Position = position;\n" +
                                    "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                                    "}";
                        }
                        ShaderFilter newfilter = new ShaderFilter(filterData.id, filterData.type, filterData.path, filterData.vertexShader, filterData.fragmentShader, filterData.extra);
                        newfilter.mType = 1;
                        filterList.set(i, newfilter);

                        // The new filter takes its saved strength for its id and type and becomes
                        // the store's active filter.
                        FilterStrengthStore strengthStore = FilterStrengthStore.getInstance();
                        newfilter.setStrength(strengthStore.get(newfilter.getId(), newfilter.getType()));
                        strengthStore.setActiveFilter(newfilter);

                        break;
                    }
                }
            }
        } else if (camera_index == 1) {
            for (int i = 0; i < filterList.size(); i++) {
                final GpuFilter filter = filterList.get(i);
                // Skips everything except ParamFilters and ShaderFilters whose mType is 2.
                if ((!(filter instanceof ShaderFilter) && !(filter instanceof ParamFilter))
                        || (filter instanceof ShaderFilter && ((ShaderFilter) filter).mType != 2)) {
                    continue;
                }

                // Only the first candidate is considered: the break below is reached even when
                // beautyData is null, leaving the list unchanged.
                if (null != beautyData) {
                    cameraView.queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            filter.destroy();
                        }
                    });

                    // A ParamRegion becomes a ParamFilter; hasParams picks the constructor with
                    // start, end and RGBA values, otherwise only id and type are passed.
                    if (beautyData instanceof ParamRegion) {
                        ParamRegion data = (ParamRegion) beautyData;
                        ParamFilter newfilter = (data.hasParams())
                                ? new ParamFilter(data.id, beautyData.type, data.startValue, data.endValue, data.redValue, data.greenValue, data.blueValue, data.alphaValue)
                                : new ParamFilter(data.id, data.type);
                        newfilter.setParams(data.levels);
                        newfilter.mType = 2;
                        filterList.set(i, newfilter);
                        break;
                    }
                    ShaderFilter newfilter = new ShaderFilter(beautyData.id, beautyData.type, beautyData.path, beautyData.vertexShader, beautyData.fragmentShader, beautyData.extra);
                    newfilter.mType = 2;
                    filterList.set(i, newfilter);
                }
                break;
            }
        }

        // The before-filters are replaced the same way, but the old filters are not destroyed and
        // no pass-through shaders are substituted.
        List<GpuFilter> beforeList = this.filterChain.getBeforeFilters();
        if (beforeList != null) {
            if (camera_index == 3) {
                for (int i = 0; i < beforeList.size(); i++) {
                    GpuFilter filter = beforeList.get(i);
                    if (filter instanceof ShaderFilter &&
                            (((ShaderFilter) filter).mType == 1)) {
                        if (null == filterData)
                            break;

                        ShaderFilter newfilter = new ShaderFilter(filterData.id, filterData.type, filterData.path, filterData.vertexShader, filterData.fragmentShader, filterData.extra);
                        newfilter.mType = 1;
                        beforeList.set(i, newfilter);
                        break;
                    }
                }
            } else if (camera_index == 1) {
                for (int i = 0; i < beforeList.size(); i++) {
                    GpuFilter filter = beforeList.get(i);
                    if ((!(filter instanceof ShaderFilter) && !(filter instanceof ParamFilter))
                            || (filter instanceof ShaderFilter && ((ShaderFilter) filter).mType != 2)) {
                        continue;
                    }

                    if (null != beautyData) {
                        if (beautyData instanceof ParamRegion) {
                            ParamRegion data = (ParamRegion) beautyData;
                            ParamFilter newfilter = (data.hasParams())
                                    ? new ParamFilter(data.id, data.type, data.startValue, data.endValue, data.redValue, data.greenValue, data.blueValue, data.alphaValue)
                                    : new ParamFilter(data.id, data.type);
                            newfilter.setParams(data.levels);
                            newfilter.mType = 2;
                            beforeList.set(i, newfilter);
                            break;
                        }
                        ShaderFilter newfilter = new ShaderFilter(beautyData.id, beautyData.type, beautyData.path, beautyData.vertexShader, beautyData.fragmentShader, beautyData.extra);
                        newfilter.mType = 2;
                        beforeList.set(i, newfilter);
                    }
                    break;
                }
            }
        }
    }

    /**
     * The id is stored and persisted before the remap below, so the saved last id stays -413 even
     * when the effect is loaded as 0. Sticker mode is cleared before reloading, and
     * loadEditorFilter may turn it on again.
     */
    public void useEffect(long id) {
        Logger.i(TAG, "use effect:" + id);
        this.effectId = id;
        refreshEffectVisibility();
        DisplayUtil.setLastEffectId(this.effectId);
        hasStickerMode = false;

        // With the sticker config preference set, -413 becomes 0, which makes buildFilterState
        // load the editor filter into slot 5.
        if ("true".equals(Prefs.getString("pref_show_sticker_config")) && this.effectId == -413L) {
            this.effectId = 0;
        }

        updateTouchableEffect();
        reloadEffect();
    }

    /**
     * Copies hasStickerMode onto whatever filter sits in slot 3, if any.
     */
    private void syncStickerMode(SlotFilterChain filterChain) {
        GpuFilter adjust = filterChain.getFilter(3);
        if (null != adjust) {
            adjust.setStickerEnabled(hasStickerMode);
        }
    }

    protected void forbidAllAction() {
        Log.e(TAG, "forbidAllAction");
        // The main gesture listener is cleared only when a view exists and setting 20092 is not 1;
        // the touchable-effect listener is always cleared.
        if (cameraView != null && null != gestureLayout && GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20092, 0) != 1) {
            gestureLayout.setGestureLsn(null);
        }

        if (null != touchableEffectLayout)
            touchableEffectLayout.setGestureLsn(null);
    }

    /**
     * Reinstalls both gesture listeners; the main one only while a camera view exists.
     */
    protected void recoverAllAction() {
        Log.e(TAG, "recoverAllAction mFuCameraView: " + cameraView + "" + gestureLayout);
        if (cameraView != null && null != gestureLayout)
            gestureLayout.setGestureLsn(gestureListener);

        if (null != touchableEffectLayout)
            touchableEffectLayout.setGestureLsn(touchableGestureListener);
    }

    /**
     * Only single taps are forwarded, to onTouchableSingleTap; every other gesture is ignored on
     * this layer.
     */
    GestureBgLayout.GestureListener touchableGestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(final MotionEvent motionEvent) {
            Logger.e(TAG, "onTouchableEffectSingleTap()");
            return onTouchableSingleTap(motionEvent);
        }

        @Override
        public void onTouchDown() {
        }

        @Override
        public void onScale(float scale) {
        }

        @Override
        public void onLongPress() {
        }

        @Override
        public void onTwoFingerStart() {
        }

        @Override
        public void onActionUp() {
        }

        @Override
        public void onFlingLeft() {
        }

        @Override
        public void onFlingRight() {
        }
    };

    /**
     * Forwards each gesture to the matching protected hook; touch-down also notifies stateListener
     * before the hook.
     */
    GestureBgLayout.GestureListener gestureListener = new GestureBgLayout.GestureListener() {
        @Override
        public boolean onSingleTap(MotionEvent motionEvent) {
            Log.e(TAG, "");
            return onGestureTap(motionEvent);
        }

        @Override
        public void onTouchDown() {
            if (stateListener != null) {
                stateListener.onGestureTouchDown();
            }
            onGestureDown();
        }

        @Override
        public void onScale(float scale) {
            onGestureScale(scale);
        }

        @Override
        public void onLongPress() {
            onGestureLongPress();
        }

        @Override
        public void onTwoFingerStart() {
            onGestureTwoFingerStart();
        }

        @Override
        public void onActionUp() {
            Log.e(TAG, "onActionUp");
            onGestureUp();
        }

        @Override
        public void onFlingLeft() {
            onGestureFlingLeft();
        }

        @Override
        public void onFlingRight() {
            onGestureFlingRight();
        }
    };

    /**
     * Shuts the camera down without releasing the view; removeFilterCallbacks cancels it while it
     * is still pending.
     */
    Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            closeCameraDelayed();
        }
    };

    /**
     * Both callbacks can arrive off the UI thread, so each posts its work to mainHandler. Finding
     * a face hides the no-face tip and outlines the face; losing it may show the tip and clears
     * the outline.
     */
    public Camera2.FaceDetectListener faceDetectListener = new Camera2.FaceDetectListener() {
        void onFaceFound(Rect zone, PointF[] points) {
            // Passing false hides the no-face tip; passing true shows it.
            refreshFaceTip(false);
            if (null != faceView)
                faceView.setFaceRect(zone);
        }

        @Override
        public void onFaceDetected(final Rect rcFace, final PointF[] points) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceDetectUpdated();

                    onFaceFound(rcFace, points);

                    if (null != stateListener)
                        stateListener.onFaceDetectUpdated();
                }
            });
        }

        // The tip is shown only while face tips are enabled for the current effect and not
        // suppressed by a subclass.
        void showFaceTipIfNeeded() {
            if (isFaceTipEnabled && !faceTipSuppressed) {
                refreshFaceTip(true);
            }
        }

        @Override
        public void onFaceLost() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onFaceStateChanged(isFaceTipEnabled);
                    showFaceTipIfNeeded();
                    if (null != faceView)
                        faceView.setFaceRect(null);

                    if (null != stateListener)
                        stateListener.onFaceDetectToggled(isFaceTipEnabled);
                }
            });
        }
    };

    /**
     * On timeout the text tip fades out and is hidden, and the image tip too if it is visible;
     * nothing happens once the fragment is detached.
     */
    DisplayTimer.TimerListener toastListener = new DisplayTimer.TimerListener() {
        @Override
        public void onTimeout() {
            if (null != getActivity()) {
                openMouthText.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fadeout));
                openMouthText.setVisibility(View.GONE);

                if (openMouthImage.getVisibility() == View.VISIBLE) {
                    openMouthImage.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fadeout));
                    openMouthImage.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Sets tipShowable back to true, which lets showTipFor display tips again.
     */
    Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            tipShowable = true;
        }
    };

    /**
     * Runs on every layout pass but calls onLayoutChanged only when the size differs from the
     * cached one, e.g. a change from 1080×1920 to 1080×1440 triggers it once.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int currentWidth = cameraContainer.getWidth();
            int currentHeight = cameraContainer.getHeight();

            if (currentWidth != viewWidth
                    || currentHeight != viewHeight) {
                viewWidth = currentWidth;
                viewHeight = currentHeight;
                onLayoutChanged();
            }
        }
    };

    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
    }

    /**
     * Nothing is reported while enterFrom is empty.
     */
    private void reportCameraStatus(String status) {
        if (!TextUtils.isEmpty(enterFrom)) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("enter_from", enterFrom);
            properties.put("status", status);
            AnalyticsReporter.reportObjects("launch_camera", properties,
                    new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        }
    }

    PermissionManager.PermissionListener permissionListener = new PermissionManager.PermissionListener() {
        @Override
        public void onGranted() {
            onPermissionGranted();
        }

        @Override
        public void onDenied() {
            onPermissionDenied();
        }
    };

    /**
     * Returns true when the camera is not open and no request is in flight, and only then starts a
     * request, unless a permission dialog or upgrade fragment is showing. In every other case it
     * returns false.
     */
    protected boolean checkCameraPermission() {
        if (!cameraOpened && !isPermissionRequesting) {
            if (!isPermissionDialogShowing && !showingUpgrade) {
                requestCameraPermission();
            }
            return true;
        }

        return false;
    }

    protected boolean isFrontCamera() {
        return isFrontCamera;
    }

    protected void onPermissionGranted() {
    }

    /**
     * Allows the next open failure to ask for the permission again.
     */
    protected void onPermissionDenied() {
        if (!cameraOpened) {
            shouldAskPermission = true;
        }
    }

    protected void onLayoutChanged() {}

    /**
     * Holds the fragment weakly, so registration with EventCenter does not keep a destroyed
     * fragment alive; on each refresh event it asks the current core to render a frame.
     */
    private static class RenderRequestListener extends EventListener {
        private WeakReference<CuteCameraFragment> renderTarget = null;

        public RenderRequestListener(CuteCameraFragment target) {
            renderTarget = new WeakReference<CuteCameraFragment>(target);
        }

        @Override
        public boolean onEvent(Event param) {
            CuteCameraFragment target = renderTarget.get();
            if (null != target
                    && null != target.cameraView
                    && null != target.cameraView.getFuCameraCore()) {
                target.cameraView.getFuCameraCore().requestRender();
            }
            // Returns false in every case, including when the fragment is gone.
            return false;
        }
    }

    /**
     * Releases the camera view on the main thread, posting to the view when the event arrives on
     * another thread.
     */
    private static class ReleaseViewListener extends EventListener {
        private WeakReference<CuteCameraFragment> viewRef = null;

        public ReleaseViewListener(CuteCameraFragment target) {
            viewRef = new WeakReference<CuteCameraFragment>(target);
        }

        @Override
        public boolean onEvent(Event param) {
            final CuteCameraFragment hostFragment = viewRef.get();
            if (null != hostFragment) {
                CameraView hostView = hostFragment.cameraView;
                if (null != hostView) {
                    Runnable releaseRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Logger.i(TAG, "RequestReleaseViewListener release start");
                            // Checked again inside the runnable, because the view may have been
                            // released between the post and its run.
                            if (null != hostFragment.cameraView) {
                                hostFragment.closeCamera(true);
                                hostFragment.cameraView = null;
                                Logger.i(TAG, "RequestReleaseViewListener release end");
                            }
                        }
                    };

                    if (Looper.getMainLooper() != Looper.myLooper()) {
                        hostView.post(releaseRunnable);
                    } else {
                        releaseRunnable.run();
                    }
                }
            }
            return false;
        }
    }

    /**
     * Notified when the camera opens, when a face is detected or lost, and on touch-down.
     */
    public interface CameraStateListener {
        void onCameraOpened();

        void onFaceDetectUpdated();

        void onGestureTouchDown();

        void onFaceDetectToggled(boolean detected);
    }

    /**
     * While true, losing a face does not show the no-face tip.
     */
    protected void setFaceTipSuppressed(boolean suppressed) {
        this.faceTipSuppressed = suppressed;
    }

    protected void onCameraOpening() {
    }

    protected void onCameraReady() {
    }

    protected void onCameraOpenFailed() {
    }

    protected void onFilterUpdateDone() {
    }

    protected boolean onGestureTap(MotionEvent motionEvent) {
        return false;
    }

    protected boolean onTouchableSingleTap(MotionEvent motionEvent) {
        return false;
    }

    protected void onGestureDown() {
    }

    protected void onGestureScale(float scale) {
    }

    protected void onGestureLongPress() {
    }

    protected void onGestureTwoFingerStart() {
    }

    protected void onGestureUp() {
    }

    protected void onGestureFlingLeft() {
    }

    protected void onGestureFlingRight() {
    }

    /**
     * Undoes the registration made in the open callback, so a close request arriving after a close
     * is ignored.
     */
    protected void unregisterCloseCamera() {
        EventCenter.getInstance().removeListener("ReqCloseCameraEvent", closeCameraListener);
    }

    /**
     * Closes right away without releasing the view; it only differs from closeCamera(true) in
     * keeping the CameraView attached.
     */
    private void closeCameraDelayed() {
        closeCamera(false);
    }

    /**
     * The core is shut down only if it was running, and cameraStopped is set first so a repeated
     * call does not shut it down twice. With release set, the view is also torn down in the same
     * order as onDestroyView. effectPending is reset in both cases.
     */
    protected void closeCamera(boolean release) {
        unregisterCloseCamera();

        if (null != orientationSensor)
            orientationSensor.stop();

        if (!cameraStopped && null != cameraView) {
            cameraStopped = true;
            cameraView.getFuCameraCore().shutdown();
        }

        if (release && null != cameraView) {
            FuPi.setOnTouchCommondListener(null);
            cameraView.release();
            cameraView.onPause();
            cameraContainer.removeView(cameraView);
            cameraView = null;
        }
        resetEffectPending();
    }

    /**
     * Registered once the camera opens; a close request cancels pending close runnables and then
     * fully releases the view.
     */
    EventListener closeCameraListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            removeFilterCallbacks();
            closeCamera(true);
            return false;
        }
    };

    /**
     * pause then stop on the core; resumeCamera only calls resume, relying on the core to restart
     * from that state.
     */
    protected void pauseCamera() {
        Logger.i(TAG, "pauseCamera " + cameraPaused);
        if (!cameraPaused) {
            cameraPaused = true;
            if (cameraView != null) {
                cameraView.getFuCameraCore().pause();
                cameraView.getFuCameraCore().stop();
            }
        }
    }

    protected void resumeCamera() {
        Logger.i(TAG, "resumeCamera " + cameraPaused);
        if (cameraPaused) {
            cameraPaused = false;
            if (cameraView != null) {
                cameraView.getFuCameraCore().resume();
            }
        }
    }

    /**
     * Maps the standard full-screen and wide-screen sizes to their HD versions by comparing width
     * and height; other sizes pass through. The config is also kept in cameraConfig so that
     * previewSizeListener can update its quality flags later.
     */
    private CameraConfig createCameraConfig(boolean front, Point previewSize, int fps) {
        if (previewSize.x == PreviewSize.FullScreen.getWidth()
                && previewSize.y == PreviewSize.FullScreen.getHeight()) {
            previewSize = new Point(PreviewSize.HD_FullScreen.getWidth(), PreviewSize.HD_FullScreen.getHeight());
        } else if (previewSize.x == PreviewSize.WideScreen.getWidth()
                && previewSize.y == PreviewSize.WideScreen.getHeight()) {
            previewSize = new Point(PreviewSize.HD_WideScreen.getWidth(), PreviewSize.HD_WideScreen.getHeight());
        }

        cameraConfig = new FuCameraParams(front, CompatConfig.cameraCompat.sceneType, previewSize.x, previewSize.y, useAppBeauty(CompatConfig.cameraCompat.sceneType), isBeautyOnlyMode());
        return cameraConfig;
    }

    /**
     * HD full screen when the HD preview compat flag is on, plain full screen otherwise.
     */
    protected PreviewSize getPreferredCameraSize() {
        return (isHdCameraEnabled())
                ? PreviewSize.HD_FullScreen
                : PreviewSize.FullScreen;
    }

    /**
     * Falls back to the same choice as getPreferredCameraSize if an override returns null.
     */
    protected PreviewSize getCameraSizeOrDefault() {
        PreviewSize previewSize = getPreferredCameraSize();
        if (null == previewSize) {
            previewSize = isHdCameraEnabled()
                    ? PreviewSize.HD_FullScreen
                    : PreviewSize.FullScreen;
        }
        return previewSize;
    }

    /**
     * Returns immediately if the permission is already held. Otherwise hasCameraPermission is
     * cleared and, with an activity, the system request runs; a refusal that still leaves the
     * permission missing opens the own dialog. Without an activity the own dialog is shown at
     * once.
     */
    private void requestCameraPermission() {
        if (PermissionUtils.hasPermissions(GlobalEnv.getInstance().getContext(), new String[]{"android.permission.CAMERA"})) {
            Logger.i(TAG, "requestCameraPermission: already got camera permission");
            return;
        }

        hasCameraPermission = false;
        final Activity activity = getActivity();
        if (activity != null) {
            final Map<String, String> params = new HashMap<>();
            params.put("permission", "camera");
            // Cleared in both callback paths; while set, checkCameraPermission starts no new
            // request.
            isPermissionRequesting = true;
            PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, new PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (!granted) {
                        if (!PermissionUtils.hasPermissions(activity, "android.permission.CAMERA")) {
                            showCameraPermissionDialog();
                        }
                        AnalyticsReporter.report("click_reject_sys_popup", params,
                                new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
                    } else {
                        AnalyticsReporter.report("click_allow_sys_popup", params,
                                new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
                    }
                    isPermissionRequesting = false;
                }

                @Override
                public void onRetry() {
                    isPermissionRequesting = false;
                    // A retry clears the flag and asks again with the same callback.
                    PermissionUtils.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, this);
                }
            });
            AnalyticsReporter.report("show_target_sys_popup", params,
                    new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        } else {
            showCameraPermissionDialog();
        }
    }

    /**
     * At most one dialog exists at a time; the reference is cleared on dismiss, so a later call
     * can show it again.
     */
    private void showCameraPermissionDialog() {
        if (permissionDialog != null) {
            return;
        }

        permissionDialog = new PermissionDialog(getContext());
        permissionDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button opens the app's system settings and stores 1 under
                // preference 63.
                AppSettingsLauncher.open(getActivity());
                GlobalEnv.getInstance().getPreferences().setInt(63, 1);
            }
        });
        permissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the back key, so the dialog cannot be dismissed with back.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isPermissionDialogShowing = false;
                permissionDialog = null;
            }
        });
        permissionDialog.setCanceledOnTouchOutside(false);
        permissionDialog.setContentText(getString(R.string.str_camera_permission_closed));
        permissionDialog.setButtonText(getString(R.string.str_open_mic_perm));
        permissionDialog.show();
        isPermissionDialogShowing = true;

        Map<String, String> params = new HashMap<>();
        params.put("permission", "camera");
        AnalyticsReporter.report("show_target_own_popup", params,
                new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }

    /**
     * Only results for the permission request code are handled. OK opens settings and stores 1
     * under preference 63; any other result stores 0 and stops further automatic requests through
     * shouldAskPermission.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle args, Bundle result) {
        super.onFragmentResult(requestCode, resultCode, args, result);
        if (cameraPermissionRequestCode == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                AppSettingsLauncher.open(getActivity());
                GlobalEnv.getInstance().getPreferences().setInt(63, 1);
                Map<String, String> params = new HashMap<>();
                params.put("permission", "camera");
                AnalyticsReporter.report("click_allow_own_popup", params,
                        new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
            } else {
                shouldAskPermission = false;
                GlobalEnv.getInstance().getPreferences().setInt(63, 0);
            }
            isPermissionDialogShowing = false;
        }
    }

    /**
     * Does nothing if the current view's camera is already open. Otherwise it starts the
     * orientation sensor the first time, attaches the face detector listener, builds the config
     * and, on first use, creates the CameraView and puts it at the bottom of the container. The
     * open itself is asynchronous; setup that needs an open camera runs in onOpened.
     */
    Runnable openCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (cameraView != null) {
                CameraInfo cameraInfo = cameraView.getFuCameraCore().getCameraInfo();
                if (cameraInfo != null && cameraInfo.isOpened()) {
                    //already open
                    return;
                }
            }

            TraceLog.begin("Cute Camera open");
            onCameraOpening();
            PerfStats.cameraOpenStartTime = System.currentTimeMillis();

            // The sensor is created only once, and the direction is read right after it starts.
            if (null == orientationSensor) {
                orientationSensor = OrientationSensorFactory.create(CuteCameraFragment.this.getContext());
                orientationSensor.start();
                cameraDirection = orientationSensor.getDirection();
            }

            // Listeners receive a start event immediately followed by a stop event.
            EventCenter.getInstance().post(new PreviewStartEvent());
            EventCenter.getInstance().post(new PreviewStopEvent());

            CvFaceDetector.getInstance();
            CvFaceDetector.getInstance().setFrameDataListener(cameraDataCallback);

            JniEntry.init();

            Logger.i(TAG, "init camera");

            PreviewSize previewSize = getCameraSizeOrDefault();
            Point previewSizePoint = new Point(previewSize.getWidth(), previewSize.getHeight());
            int fps = previewSize.getFps();
            final CameraConfig openConfig = createCameraConfig(isFrontCamera, previewSizePoint, fps);

            // Checked after the config is built, so cameraConfig is still updated when the
            // fragment has lost its activity.
            if (null == getActivity()) {
                Logger.e(TAG, "init runnable fragment getactivity null");
                return;
            }

            if (null == cameraView) {
                cameraView = new CameraView(getActivity());
                // The core gets its preview size, config and render callback before the view is
                // attached, so the first layout already sees them.
                cameraView.getFuCameraCore().setPreviewSize(previewSizePoint.x, previewSizePoint.y);
                cameraView.getFuCameraCore().setCameraConfig(new FuCameraConfig());
                cameraView.getFuCameraCore().setRenderListener(cameraCallback);
                onLayoutChanged();

                cameraView.setFaceDetectListener(faceDetectListener);

                // Any earlier children of the container are removed, and the preview goes in at
                // index 0 so later siblings draw above it.
                cameraContainer.removeAllViews();
                cameraContainer.addView(cameraView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
            }

            CameraInfo cameraInfo = cameraView.getFuCameraCore().getCameraInfo();

            if (null != cameraInfo) {
                cameraInfo.open(openConfig, new CameraInfo.OpenCallback() {
                    @Override
                    public void onOpened(CameraInfo cameraInfo) {
                        // A callback that arrives after the view is gone is ignored.
                        if (isViewDestroyed() || getActivity() == null) {
                            return;
                        }
                        TraceLog.end("Cute Camera open");
                        isFrontCamera = cameraInfo.isFrontCamera();
                        FuPi.SetFrontCamera(cameraInfo.isFrontCamera());

                        cameraOpened = true;

                        Logger.i(TAG, "initCamera succeed");

                        reportCameraStatus("success");

                        if (null != gestureLayout)
                            gestureLayout.setGestureLsn(gestureListener);

                        // reloadEffect runs only now because setFilterRender returns early while
                        // there is no camera core.
                        reloadEffect();

                        EventCenter.getInstance().addListener("ReqCloseCameraEvent", closeCameraListener);

                        if (null != touchableEffectLayout)
                            touchableEffectLayout.setGestureLsn(touchableGestureListener);

                        // Only the first successful open is recorded; later opens leave the stored
                        // time unchanged.
                        if (PerfStats.cameraOpenedTime == 0) {
                            PerfStats.cameraOpenedTime = System.currentTimeMillis();
                        }

                        onCameraReady();

                        if (null != stateListener)
                            stateListener.onCameraOpened();

                        // The core is started only after the hooks and the state listener have
                        // run, and the paused flag is cleared along with it.
                        cameraStopped = false;
                        if (null != cameraView) {
                            cameraView.getFuCameraCore().start();
                            cameraPaused = false;
                        }

                        // If the container holds a view with id 74565, it is faded from alpha 1 to
                        // 0 over 300 ms once the first frame arrives, and removed when the fade
                        // ends.
                        final View tipView = cameraContainer.findViewById(74565);
                        if (null != tipView) {
                            final Runnable hideTip = new Runnable() {
                                @Override
                                public void run() {
                                    ObjectAnimator tipAnim = ObjectAnimator.ofFloat(tipView, "alpha", 1, 0);
                                    tipAnim.setDuration(300);
                                    tipAnim.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            cameraContainer.removeView(tipView);
                                        }
                                    });

                                    tipAnim.start();
                                }
                            };

                            final CameraCore core = cameraView.getFuCameraCore();
                            core.setFrameCallback(new ExtendedCamera.FrameCallback() {
                                @Override
                                public void onFrame(byte[] data, int width, int height) {
                                    // The callback removes itself on the first frame, so the fade
                                    // runs at most once per open.
                                    core.setFrameCallback(null);

                                    // 采集到了第一帧，则关闭和移除 tipView
                                    cameraView.post(hideTip);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed() {
                        // On failure the camera is marked unopened and, unless the permission
                        // dialog was declined, the permission is requested again.
                        if (isViewDestroyed() || getActivity() == null) return;

                        reportCameraStatus("failed");

                        cameraOpened = false;
                        if (shouldAskPermission) {
                            checkCameraPermission();
                        }

                        Logger.e(TAG, "initCamera failed");
                        onCameraOpenFailed();
                    }
                });
            }

            // The trace is also ended here, right after the asynchronous open is started; onOpened
            // ends it again.
            TraceLog.end("Cute Camera open");
        }
    };

    /**
     * The camera is paused while the config's quality flags and the picture size of 3264 are
     * applied, then resumed.
     */
    private EventListener previewSizeListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            pauseCamera();

            if (null != cameraConfig)
                ((FuCameraParams) cameraConfig).setHqFlags(useAppBeauty(CompatConfig.cameraCompat.sceneType), isBeautyOnlyMode());

            if (null != cameraView)
                CameraPreviewHelper.setPictureSize(cameraView.getFuCameraCore().getCameraInfo(), 3264);

            resumeCamera();

            return false;
        }
    };

    /**
     * Positions the tips around the filter bar. With a 1920 px screen and a 400 px bar, the
     * no-face tip moves to 760 px; when the bar is down the gesture tips move up by 200 px,
     * otherwise they go back to 0. Returns true, doing nothing, while any tip view is missing.
     */
    private EventListener adjustBarListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            if (null == noFaceTipView || null == openMouthText || null == openMouthImage) {
                return true;
            } else {
                FilterBarEvent barEvent = (FilterBarEvent) event;
                boolean down = barEvent.isBarDown();
                int marginTop = (DisplayUtil.getScreenHeight() - barEvent.getBarHeight()) / 2;
                int marginTextTop = barEvent.getBarHeight() / 2;

                if (down) {
                    noFaceTipView.setTranslationY(marginTop);
                    openMouthText.setTranslationY(-marginTextTop);
                    openMouthImage.setTranslationY(-marginTextTop);
                } else {
                    noFaceTipView.setTranslationY(marginTop);
                    openMouthText.setTranslationY(0);
                    openMouthImage.setTranslationY(0);
                }
            }
            return false;
        }
    };

    protected void resetEffectPending() {
        this.effectPending = false;
    }

    @Override
    public void onFilterTrigger(int effect_id, final String tip, final int kind, final int seconds, String filterKeys, FilterParams filterParams) {
        if (cameraView != null && cameraView.getFuCameraCore() != null) {
            cameraView.getFuCameraCore().setFilterKeys(filterKeys);
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                tipText = tip;
                tipType = kind;
                showTipFor(seconds * 1000);
            }
        });
    }

    /**
     * Clears the text first, then either hides both tips (no text, tips not showable, or
     * suppressed) or shows one of them. Tip types 10, 13, 15 and 11 each show a fixed image; any
     * other type shows the text. The timer is started in every case, so calling again restarts the
     * countdown.
     */
    protected void showTipFor(final int millis) {
        openMouthText.setText("");
        openMouthText.setVisibility(View.INVISIBLE);

        if (StringUtils.isEmpty(tipText) || !tipShowable || tipSuppressed) {
            openMouthText.setText("");
            openMouthText.setVisibility(View.INVISIBLE);
            openMouthImage.setVisibility(View.INVISIBLE);
        } else {

            // A gesture tip replaces the no-face tip instead of overlapping it.
            if (null != noFaceTipView) {
                noFaceTipView.setVisibility(View.GONE);
                noFaceTipView.clearAnimation();
            }

            if (tipType == 10) {
                openMouthImage.setVisibility(View.VISIBLE);
                openMouthImage.setImageResource(R.drawable.palms_to_the_screen_open);
            } else if (tipType == 13) {
                openMouthImage.setVisibility(View.VISIBLE);
                openMouthImage.setImageResource(R.drawable.hands_palm_upward);
            } else if (tipType == 15) {
                openMouthImage.setVisibility(View.VISIBLE);
                openMouthImage.setImageResource(R.drawable.single_hand_than_xinxin);
            } else if (tipType == 11) {
                openMouthImage.setVisibility(View.VISIBLE);
                openMouthImage.setImageResource(R.drawable.turn_up_the_thumb);
            } else {
                openMouthText.setText(tipText);
                openMouthText.setVisibility(View.VISIBLE);
                openMouthImage.setVisibility(View.INVISIBLE);
            }
        }

        // Created on first use and dropped in onPause, so a new timer is built after each pause.
        if (null == toastHandler) {
            toastHandler = new DisplayTimer(Looper.getMainLooper(), toastListener);
        }

        toastHandler.start(millis);
    }

    /**
     * With a default state, the effect is built either from -413 or from effectId and rebuilt from
     * -413 if the result reports itself as default; both chains are combined in a DualFilterChain
     * and the mode is the larger of the two, e.g. 2 and 5 give 5. Without one, the effect chain is
     * used alone and also sets stickerEnabled. The result is installed and the face-tip state
     * refreshed.
     */
    protected void reloadEffect() {
        EffectState defaultState = getCurrentEffectState();
        EffectState effectState = null;
        if (null != defaultState) {
            if (defaultState.isDefaultEffect) {
                effectState = buildFilterState(-413L);
            } else {
                effectState = buildFilterState(effectId);
            }

            if (effectState.isDefaultEffect) {
                effectState = buildFilterState(-413L);
            }

            filterChain = new DualFilterChain(effectState.filterChain, defaultState.filterChain);
            effectMode = Math.max(effectState.filterMode, defaultState.filterMode);
            tipText = effectState.tipText;
            tipType = effectState.filterIndex;
        } else {
            effectState = buildFilterState(effectId);
            filterChain = effectState.filterChain;
            effectMode = effectState.filterMode;
            tipText = effectState.tipText;
            tipType = effectState.filterIndex;

            stickerEnabled = effectState.usesLocalFilter;
        }

        effectSupportsFace = effectState.supportsFace;
        onFilterLoaded();
        setFilterRender(filterChain, effectMode, tipText, filterMode);
        refreshCameraState();

        // The 1500 ms tip is shown only when the installed chain is a GpuFilterGroup.
        if (filterChain instanceof GpuFilterGroup) {
            showTipFor(1500);
        }
    }

    protected void onFilterLoaded() {
    }

    // A filter item's filter went into its slot (slot 10); subclasses apply its stored level.
    public void onFilterApplied(int index, String gpuFilterIndex, int filterNameId, int filterNameHintId, String jsonStr, GpuFilter gpuFilter) {
    }

    /**
     * For effect -413, the distinct keys of the chain's filters are joined without a separator, in
     * HashSet order, and sent to the core: keys "A", "B", "A" give "AB" or "BA". Face tips are
     * then switched on only when the effect supports faces and no deform filter is active; -413
     * with the default id -413 and no deform filter also switches them off.
     */
    protected void refreshCameraState() {
        if (null == cameraView)
            return;

        CameraCore core = cameraView.getFuCameraCore();

        if (-413L == effectId) {
            List<GpuFilter> filterList = filterChain.getFilters();

            //把key 存起来
            HashSet<String> filterKeys = new HashSet<String>(filterList.size());

            for (GpuFilter filter : filterList) {
                filterKeys.add(filter.getKey());
            }

            StringBuilder sb = new StringBuilder();
            for (String key : filterKeys) {
                sb.append(key);
            }

            core.setFilterKeys(sb.toString());
        }

        if (-413L == effectId
                && !hasDeformFilter
                && -413L == defaultEffectId) {
            isFaceTipEnabled = false;
        } else if (effectSupportsFace && !hasDeformFilter) {
            isFaceTipEnabled = true;
            lastFaceSeenTime = System.currentTimeMillis();
        } else {
            isFaceTipEnabled = false;
        }

        // Hides the no-face tip after the state change; the face-lost callback shows it again if
        // appropriate.
        refreshFaceTip(false);
    }

    /**
     * Passing true shows the no-face tip with a pulse, passing false hides it. A call is ignored
     * within 1000 ms of lastFaceSeenTime and while a gesture tip is visible. A hidden-face flag
     * blocks showing but not hiding.
     */
    void refreshFaceTip(boolean haveFace) {
        if (haveFace && faceNotFoundHidden)
            return;

        if (null == noFaceTipView || (System.currentTimeMillis() - lastFaceSeenTime) < 1000) {
            return;
        }
        if ((null != openMouthText
                && openMouthText.getVisibility() == View.VISIBLE)
                || (null != openMouthImage
                && openMouthImage.getVisibility() == View.VISIBLE)) {
            return;
        }

        if (!haveFace) {
            noFaceTipView.setVisibility(View.GONE);
            noFaceTipView.clearAnimation();
        } else if (noFaceTipView.getVisibility() != View.VISIBLE) {
            noFaceTipView.setVisibility(View.VISIBLE);

            // The tip pulses between 50% and full opacity, 2 s each way, reversing until cleared.
            Animation alpha = new AlphaAnimation(0.5f, 1.0f);
            alpha.setDuration(2000);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(Integer.MAX_VALUE);

            noFaceTipView.startAnimation(alpha);
        }
    }

    /**
     * Returns null while defaultEffectId is -413; otherwise the template with that id is loaded
     * and its fields copied. A ToggleFilter result is used as the chain directly, and any other
     * filter is wrapped in a new group.
     */
    protected EffectState getCurrentEffectState() {
        EffectState effectState = null;
        if (-413L == defaultEffectId) {
            effectState = null;
        } else {
            effectState = new EffectState();

            EffectData data = loadEffectData(defaultEffectId, 1);
            effectState.filterMode = data.filterMode;
            effectState.tipText = data.tipText;
            effectState.isDefaultEffect = data.isDefaultEffect;
            effectState.filterIndex = data.filterIndex;
            effectState.supportsFace = data.supportsFace;

            GpuFilterChain filterChain;
            if (data.filter instanceof ToggleFilter) {
                filterChain = (GpuFilterChain) data.filter;
            } else {
                filterChain = new GpuFilterGroup();
                filterChain.addFilter(data.filter);
            }
            effectState.filterChain = filterChain;
        }

        return effectState;
    }

    /**
     * Type 1 reads from the template repository, any other type from the effect repository. An
     * unknown id returns data with a null filter and default fields. A read or parse failure marks
     * the item as not downloaded, clears its path and update state, saves it, and substitutes a
     * plain GpuFilter.
     */
    protected EffectData loadEffectData(long id, int type) {
        final EffectData data = new EffectData();

        FilterRepository repo = null;
        if (type == 1) {
            repo = GlobalEnv.getInstance().getTemplateRepository();
        } else {
            repo = GlobalEnv.getInstance().getEffectRepository();
        }

        FilterItem filterItem = repo.getItem(id);
        boolean loaded = false;

        if (filterItem != null) {
            // effectMarked follows the item's mark flag each time an item is found.
            effectMarked = (filterItem.getMarkFlag() == 1);
            int detectMode = 0;
            try {
                detectMode = GpuFilterFactory.getFilterType(filterItem.getLocalPath(), id);
                parseEffectFilter(detectMode, id, filterItem.type, filterItem.getLocalPath(), data, false);
                loaded = true;
            } catch (IOException e) {
                Logger.e(TAG, "read effect filter data failed, " + e.getMessage());
                data.filterUri = null;
                loaded = false;
            } catch (JSONException e) {
                Logger.e(TAG, "parse effect filter data failed, " + e.getMessage());
                data.filterUri = null;
                loaded = false;
            }

            if (!loaded) {
                filterItem.setDownloadState(FilterItem.STATUS_NONE);
                filterItem.setLocalPath("");
                filterItem.setUpdateState(0);
                repo.update(filterItem);

                data.filter = new GpuFilter();
                onEffectLoadFailed();
            }

            data.detectMode = detectMode;
        }

        return data;
    }

    protected void onEffectLoadFailed() {
    }

    /**
     * Builds data.filter from the effect directory according to filterType 1 to 9 and fills in the
     * tip and filter mode each type provides; an unknown type leaves data unchanged. Types 2 and 4
     * apply per-id overrides before building the chain. forDefaultEffect keeps a type 4 filter
     * enabled even in sticker mode and strips its face filters.
     */
    private GpuFilter parseEffectFilter(int filterType, long filterId, int tplType, String filterDir,
                                        EffectData data, boolean forDefaultEffect) throws IOException, JSONException {
        if (filterType == 1) {
            ConfigSpec spec = GpuFilterFactory.parseConfigSpec(filterDir);
            data.filter = new ConfigFilter(filterDir, spec);
            data.tipText = spec.getTipText();
            data.filterMode = spec.getFilterMode();
        } else if (filterType == 2) {
            FilterConfig configFile = GpuFilterFactory.loadFilterConfig(
                    filterDir, GpuFilterFactory.parseConfigFile(filterDir));
            FilterConfig replaceableConfig =
                    FilterConfigLoader.getInstance().applyOverrides(filterId, configFile);
            data.filter = GpuChainFactory.create(
                    GlobalEnv.getInstance().getContext().getAssets(), filterDir, replaceableConfig);
            data.filterMode = replaceableConfig.getFilterMode();
            data.tipText = replaceableConfig.getTipText();
        } else if (filterType == 3) {
            SpecialSpec spec = GpuFilterFactory.parseSpecialSpec(filterDir);
            data.filter = new SpecialFilter(filterDir, spec);
            data.tipText = spec.getTipText();
            data.filterMode = spec.getFilterMode();
        } else if (filterType == 4) {
            FilterConfig configFile = GpuFilterFactory.parseGroupConfig(filterDir);
            FilterConfig replaceableConfig =
                    FilterConfigLoader.getInstance().applyOverrides(filterId, configFile);
            ToggleFilter filter = (ToggleFilter) GpuChainFactory.create(
                    GlobalEnv.getInstance().getContext().getAssets(), filterDir, replaceableConfig);
            // A type 4 filter is built disabled while sticker mode is on, unless it is being built
            // as the default effect.
            filter.setFilterEnabled(forDefaultEffect || !hasStickerMode);

            data.filter = filter;
            data.filterMode = replaceableConfig.getFilterMode();
            data.tipText = replaceableConfig.getTipText();
            data.supportsFace = replaceableConfig.supportsFace;

            // filterIndex becomes the first key of the current option group's map, or -1 when that
            // group has no map.
            Map<Integer, FilterConfig.Option> options = replaceableConfig.optionGroups.get(replaceableConfig.currentGroup);

            int optId = -1;
            if (null != options) {
                for (Map.Entry<Integer, FilterConfig.Option> option : options.entrySet()) {
                    optId = option.getKey();
                    break;
                }
            }

            data.filterIndex = optId;

            if (forDefaultEffect) {
                filter.removeFilterOfType(FaceFilter.class);
            }
        } else if (filterType == 5) {
            LutSpec spec = GpuFilterFactory.parseLutSpec(filterDir);
            data.filter = new LutFilter(filterDir, spec);

            data.filterMode = spec.getFilterMode();
            data.tipText = spec.getTipText();
        } else if (filterType == 6) {
            // Types 6, 7 and 8 need no spec file and use fixed modes 2, 5 and 2 with no tip.
            data.filter = new PassthroughFilter();
            data.filterMode = 2;
            data.tipText = "";
        } else if (filterType == 7) {
            data.filter = new EmptyFilter();
            data.filterMode = 5;
            data.tipText = "";
        } else if (filterType == 8) {
            data.filter = GpuFilterFactory.createShaderFilter(filterDir, GlobalEnv.getInstance().getContext().getAssets());
            data.filterMode = 2;
            data.tipText = "";
        } else if (filterType == 9) {
            // A type 9 filter sets no filter mode, so the caller's earlier value is kept (5 for a
            // new EffectData).
            PiFilterSpec spec = GpuFilterFactory.parsePiFilterSpec(filterDir);
            PiFilterHolder filter = new PiFilterHolder(
                    (int) filterId, tplType, GlobalEnv.getInstance().getContext().getAssets(), filterDir, spec);
            filter.setFilterEnabled(!hasStickerMode);

            data.filter = filter;
            data.tipText = "";
            data.supportsFace = spec.supportsFace;
        }

        return data.filter;
    }

    /**
     * Builds a SlotFilterChain whose slot numbers order the passes. The basic filter sits in slot
     * 1 and is reused across builds. Enabled touch regions are sorted into slots by category and
     * subcategory, each slot gets its filter, then the effect filter is added in slot 5 (editor)
     * or 3, with deformation in 8, leg shaping in 21, complexion in 9 and the optional overlays.
     */
    protected EffectState buildFilterState(long effectId) {
        final EffectState effectState = new EffectState();
        final SlotFilterChain chain = new SlotFilterChain();

        if (null == basicFilter) {
            basicFilter = new BasicFilter();
            basicFilter.setPriority(5);
        }
        chain.putFilter(1, basicFilter);

        if (filterMode == 1) {
            OverlayFilter overlayFilter = new OverlayFilter();
            chain.putFilter(2, overlayFilter);
            overlayFilter.setPriority(5);
        }

        // touchEffects is visited in ascending subCategory order, so when two items map to the
        // same slot the later one wins; disabled items are skipped.
        SparseArray<CameraRegion> sortedEffectItems = new SparseArray<CameraRegion>(touchEffects.size());
        for (int i = 0; i < touchEffects.size(); i++) {
            CameraRegion item = touchEffects.valueAt(i);
            if (null != item && item.enabled) {
                switch (item.category) {
                    case 1:
                        // Category 1 subcategories 3, 13, 14 and 4 go to slots 4, 20, 21 and 8;
                        // other subcategories of category 1 are dropped.
                        if (item.subCategory == 3) {
                            sortedEffectItems.put(4, item);
                        } else if (item.subCategory == 13) {
                            sortedEffectItems.put(20, item);
                        } else if (item.subCategory == 14) {
                            sortedEffectItems.put(21, item);
                        } else if (item.subCategory == 4) {
                            sortedEffectItems.put(8, item);
                        }

                        break;
                    case 2:
                        classifyEffect(sortedEffectItems, item);
                        break;
                    case 3:
                        sortedEffectItems.put(10, item);
                        break;
                    case 10:
                        // Category 10 is kept only for subcategory 15, under slot 3.
                        if (item.subCategory == 15) {
                            sortedEffectItems.put(3, item);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        CameraRegion beauty = sortedEffectItems.get(4);
        if (null != beauty) {
            chain.putFilter(4, createBeautyFilter(beauty));
            Logger.i(TAG, "use beauty " + beauty.id);
        }

        CameraRegion complection = sortedEffectItems.get(20);
        if (null != complection) {
            GpuFilter filter = createKeyedFilter(complection, "Internal_Complexion");
            if (null != filter) {
                chain.putFilter(20, filter);
            }
        }

        CameraRegion filter = sortedEffectItems.get(10);
        if (null != filter) {
            // A failure while building the filter is only logged; the chain is built without slot
            // 10.
            try {
                GpuFilter applied = createFilterWithDefaults(filter);
                chain.putFilter(10, applied);
                onFilterApplied(filter.id, String.valueOf(filter.id), 0, 0, filter.extra, applied);
                Logger.i(TAG, "use filter " + filter.id);
            } catch (Exception e) {
                Logger.e(TAG, "parse new filter error", e);
            }
        }

        CameraRegion lips = sortedEffectItems.get(13);
        if (null != lips) {
            GpuFilter filterL = createKeyedFilter(lips, "Internal_Lips");
            if (null != filterL) {
                chain.putFilter(13, filterL);
            }
        }

        CameraRegion blusher = sortedEffectItems.get(14);
        if (null != blusher) {
            GpuFilter blusher_filter = createKeyedFilter(blusher, "Internal_Blusher");
            if (null != blusher_filter) {
                chain.putFilter(14, blusher_filter);
            }
        }

        CameraRegion features = sortedEffectItems.get(16);
        if (null != features) {
            GpuFilter features_filter = createKeyedFilter(features, "Internal_Features");
            if (null != features_filter) {
                chain.putFilter(16, features_filter);
            }
        }

        CameraRegion brow = sortedEffectItems.get(15);
        if (null != brow) {
            GpuFilter brow_filter = createKeyedFilter(brow, "Internal_Brow");
            if (null != brow_filter) {
                chain.putFilter(15, brow_filter);
            }
        }

        boolean sticker = false;
        // Effect 0 with the sticker config preference loads the current editor filter into slot 5,
        // and the normal effect load below is skipped.
        if (effectId == 0L
                && "true".equals(Prefs.getString("pref_show_sticker_config"))) {
            GpuFilter editorFilter = loadEditorFilter(effectState);
            if (null != editorFilter) {
                chain.putFilter(5, editorFilter);
                sticker = true;
            }
        }

        Pair<GpuFilter, Boolean> adjust = null;
        if (!sticker) {
            // Loading the effect also copies its mode, tip and face flags into effectState. Slot 3
            // is filled only when a filter is found, and then the deform flag is cleared.
            adjust = loadEditorFilter(effectId, effectState);
            if (null != adjust.first) {
                chain.putFilter(3, adjust.first);
                syncStickerMode(chain);

                hasDeformFilter = false;
            }
        }

        // Deformation is only added on the normal path; since createDistortionFilter sets
        // hasDeformFilter after the clearing above, a found deformation leaves the flag true.
        if (null != adjust) {
            CameraRegion distortion = sortedEffectItems.get(8);
            if (null != distortion) {
                GpuFilter filterD = createDistortionFilter(distortion);
                if (null != filterD) {
                    chain.putFilter(8, filterD);
                    Logger.i(TAG, "use distortion " + distortion.id);
                }
            }
        }

        // add leg distortion filter
        CameraRegion legDistortion = sortedEffectItems.get(21);
        if (null != legDistortion) {
            GpuFilter distortion = createLegDistortionFilter(legDistortion);
            if (null != distortion) {
                chain.putFilter(21, distortion);
            }
        }

        // The complexion group is added in slot 9 unless the direct superclass is named
        // VoipVideoFragment; the same instance is reused across builds.
        if (CompatConfig.beautyCompat.highComplexion) {
            Class cs = getClass().getSuperclass();
            if (cs == null || !cs.getSimpleName().equals("VoipVideoFragment")) {
                if (null == complexionFilter) {
                    complexionFilter = new ExtraFilterGroup();
                }
                complexionFilter.setEnabled(CompatConfig.beautyCompat.highComplexion);
                complexionFilter.setIntensity(CompatConfig.beautyCompat.complexionLevel);

                chain.putFilter(9, complexionFilter);
            }
        }

        if (filterMode == 2) {
            chain.putFilter(11, new OverlayFilter());
        }

        // Only slot 3 reports triggers back to this fragment.
        chain.setSlotListener(3, this);
        effectState.filterChain = chain;
        Logger.d(TAG, "updatefilter filter count: " + chain.getFilterCount());

        // A mode of 0 becomes 5 when setting 20190 is 1 and the HD preview is off.
        if (effectState.filterMode == 0
                && GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20190, 0) == 1
                && !isHdCameraEnabled()) {
            effectState.filterMode = 5;
        }

        return effectState;
    }

    /**
     * Subcategories 6 to 9 of category 2 go to slots 13, 14, 15 and 16.
     */
    private void classifyEffect(SparseArray<CameraRegion> effects, CameraRegion effect) {
        switch (effect.subCategory) {
            case 6:
                effects.put(13, effect);
                break;
            case 7:
                effects.put(14, effect);
                break;
            case 8:
                effects.put(15, effect);
                break;
            case 9:
                effects.put(16, effect);
                break;
            default:
                // by default, classify adjust as deformation
                effects.put(8, effect);
                break;
        }
    }

    /**
     * Parses the region's directory as a type 4 chain built as a default effect: enabled, no face
     * filters, no per-id overrides. Any failure falls back to a ShaderFilter from the region's
     * shaders, with mType set to its category; an exception in that fallback propagates. The
     * filter takes its saved strength, becomes active if its subcategory is the active one, and
     * gets priority 5.
     */
    private GpuFilter createFilterWithDefaults(CameraRegion data) throws JSONException, IOException {
        GpuFilter filter = null;
        try {
            EffectData result = new EffectData();

            filter = parseEffectFilter(4, -1L, 0, data.path, result, true);

            if (filter instanceof ToggleFilter) {
                ((ToggleFilter) filter).setFilterId(data.id);
            }
        } catch (Exception e) {
            Logger.w(TAG, "parseNewFilter error, id: " + data.id + ", error: " + e);
            ShaderFilter shader = new ShaderFilter(data.id, data.type, data.path, data.vertexShader, data.fragmentShader, data.extra);
            shader.mType = data.category;
            filter = shader;
        }

        if (filter instanceof GpuFilterInfo) {
            GpuFilterInfo pi = (GpuFilterInfo) filter;
            FilterStrengthStore store = FilterStrengthStore.getInstance();
            pi.setStrength(store.get(pi.getId(), pi.getType()));
            if (data.subCategory == store.getActiveCategory()) {
                store.setActiveFilter(pi);
            }
        }

        if (null != filter) {
            filter.setPriority(5);
        }

        return filter;
    }

    /**
     * Prefers a PiFilter from the region's directory, keyed Internal_Beauty with priority 3;
     * otherwise a ParamRegion becomes a ParamFilter with priority 3, and anything else gives null.
     * The strength and active filter are set on the inner filter, not on the holder.
     */
    private GpuFilter createBeautyFilter(CameraRegion beautyData) {
        GpuFilterInfo filterInfo = null;

        PiFilterHolder piFilterHolder = parsePiFilter(beautyData);
        GpuFilter filter = piFilterHolder;
        if (null != filter) {
            PiFilter pi = piFilterHolder.getPiFilter();
            filterInfo = pi;
            pi.setKey("Internal_Beauty");
            pi.setPriority(3);
        } else if (beautyData instanceof ParamRegion) {
            ParamRegion data = (ParamRegion) beautyData;
            ParamFilter paramFilter = (data.hasParams())
                    ? new ParamFilter(beautyData.id, beautyData.type, data.startValue,
                    data.endValue, data.redValue, data.greenValue, data.blueValue, data.alphaValue)
                    : new ParamFilter(beautyData.id, beautyData.type);

            filterInfo = paramFilter;
            paramFilter.setPriority(3);
            paramFilter.mType = beautyData.category;
            filter = paramFilter;
        } else {
            filter = null;
        }

        if (filterInfo != null) {
            FilterStrengthStore store = FilterStrengthStore.getInstance();
            filterInfo.setStrength(store.get(filterInfo.getId(), filterInfo.getType()));
            if (beautyData.subCategory == store.getActiveCategory()) {
                store.setActiveFilter(filterInfo);
            }
        }

        return filter;
    }

    /**
     * Clears the deform state, so a failed parse leaves no deform filter. On success the PiFilter
     * gets the per-id deform parameters, binds each part to its key, and takes the saved level for
     * every part index from FACE to CORNER_EYE inclusive. It is then kept as deformFilter for
     * setFaceDetectFilterDeform.
     */
    private GpuFilter createDistortionFilter(CameraRegion data) {
        hasDeformFilter = false;
        deformFilter = null;

        PiFilterHolder holder = parsePiFilter(data);

        if (null != holder) {
            DeformConfig.DeformParams dp = DeformConfig.getParams(data.id);

            PiFilter pi = holder.getPiFilter();
            pi.setDeformParam("Internal_Deform_Eye", dp.eye);
            pi.setDeformParam("Internal_Deform_Face", dp.face);
            pi.setDeformParam("Internal_Deform_Chin", dp.chin);
            pi.setDeformParam("Internal_Deform_Nose", dp.nose);
            pi.setDeformParam("Internal_Deform_Forehead", dp.forehead);
            pi.setDeformParam("Internal_Deform_CutFace", dp.cutFace);
            pi.setDeformParam("Internal_Deform_SmallFace", dp.smallFace);
            pi.setDeformParam("Internal_Deform_MovNose", dp.movNose);
            pi.setDeformParam("Internal_Deform_ZoomMouth", dp.zoomMouth);
            pi.setDeformParam("Internal_Deform_CornerEye", dp.cornerEye);
            pi.setDeformParam("Internal_Deform_MouthCorner", dp.mouthCorner);

            pi.bindKeyPoint(Integer.valueOf(DeformConfig.FACE), "Internal_Deform_Face");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.CUT_FACE), "Internal_Deform_CutFace");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.SMALL_FACE), "Internal_Deform_SmallFace");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.EYE), "Internal_Deform_Eye");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.NOSE), "Internal_Deform_Nose");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.CHIN), "Internal_Deform_Chin");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.FOREHEAD), "Internal_Deform_Forehead");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.MOV_NOSE), "Internal_Deform_MovNose");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.ZOOM_MOUTH), "Internal_Deform_ZoomMouth");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.MOUTH_CORNER), "Internal_Deform_MouthCorner");
            pi.bindKeyPoint(Integer.valueOf(DeformConfig.CORNER_EYE), "Internal_Deform_CornerEye");

            // The face-shape levels saved for this item (the defaults where none are saved).
            FaceModelUtils.FaceModelConfig levels = FaceModelUtils.getConfig(data.id);
            for (int part = DeformConfig.FACE; part <= DeformConfig.CORNER_EYE; part++) {
                pi.setDeform(levels.getLevel(part), part);
            }

            hasDeformFilter = true;
            deformFilterId = data.id;
            deformFilter = pi;
        }

        return holder;
    }

    /**
     * Names the PiFilter with the given key so the chain can find it, makes it active if its
     * subcategory is the active one, and applies its saved strength; returns null when parsing
     * fails.
     */
    protected GpuFilter createKeyedFilter(CameraRegion data, String key) {
        PiFilterHolder piFilterHolder = parsePiFilter(data);

        if (null != piFilterHolder) {
            PiFilter pi = piFilterHolder.getPiFilter();
            pi.setKey(key);
            FilterStrengthStore store = FilterStrengthStore.getInstance();
            if (data.subCategory == store.getActiveCategory()) {
                store.setActiveFilter(pi);
            }
            pi.setStrength(store.get(pi.getId(), pi.getType()));
        }

        return piFilterHolder;
    }

    /**
     * Same steps as createKeyedFilter with the fixed key Internal_LegDistortion.
     */
    protected GpuFilter createLegDistortionFilter(CameraRegion data) {
        PiFilterHolder holder = parsePiFilter(data);
        if (null != holder) {
            PiFilter pi = holder.getPiFilter();
            pi.setKey("Internal_LegDistortion");

            FilterStrengthStore store = FilterStrengthStore.getInstance();
            if (data.subCategory == store.getActiveCategory()) {
                store.setActiveFilter(pi);
            }
            pi.setStrength(store.get(pi.getId(), pi.getType()));
        }

        return holder;
    }

    /**
     * Returns a holder only when the directory contains a params file whose JSON has no type or an
     * empty one; any other type, a missing file or any exception returns null. The log tells a
     * missing file apart from a missing directory.
     */
    private PiFilterHolder parsePiFilter(CameraRegion beautyData) {
        try {
            String dirPath = getFilterDir(beautyData.id, beautyData.path);

            File f = new File(dirPath, "params");
            if (!f.exists()) {
                if (new File(dirPath).exists()) {
                    Logger.e(TAG, "filter id:" + beautyData.id + ", params.txt not exists...");
                } else {
                    Logger.e(TAG, "filter id:" + beautyData.id + ", directory:" + dirPath + " is empty");
                }
                return null;
            }

            FileInputStream inputStream = new FileInputStream(f);
            String content = IoUtils.readString(inputStream, true);
            JSONObject jsonObject = new JSONObject(content);
            String filterType = jsonObject.optString("type");

            if ("".equals(filterType)) {
                PiFilterSpec spec = GpuFilterFactory.parsePiFilterSpec(dirPath);
                return new PiFilterHolder(
                        beautyData.id, beautyData.type, GlobalEnv.getInstance().getContext()
                        .getAssets(), dirPath, spec);
            }
        } catch (Exception e) {
            Logger.e(TAG, "parse data in data2PiFilter failed, errMsg: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns the given directory unchanged; the id is ignored.
     */
    private String getFilterDir(int id, String originDir) {
        return originDir;
    }

    /**
     * Builds a filter from the editor's current selection: a FilterConfig becomes a chain with
     * mode 5 and no tip, and an EditorFilterSpec becomes an EditorFilter whose texture path is
     * joined to the directory. The texture is applied only when a path was given. Returns null
     * when nothing is selected or the selection has another type.
     */
    private GpuFilter loadEditorFilter(EffectState effectState) {
        GpuFilterChain filter = null;

        Pair<String, Object> config = EditorConfig.getCurrentFilter();

        if (null != config) {
            boolean textureEnabled = false;
            Uri textureUri = null;

            if (config.second instanceof FilterConfig) {
                filter = GpuChainFactory.create(GlobalEnv.getInstance().getContext().getAssets(),
                        config.first, (FilterConfig) config.second);
                effectState.filterMode = 5;
                effectState.tipText = "";
            } else if (config.second instanceof EditorFilterSpec) {
                EditorFilterSpec spec = (EditorFilterSpec) config.second;
                filter = new EditorFilter(config.first, spec);

                if (!StringUtils.isEmpty(spec.texturePath)) {
                    textureUri = Uri.parse(config.first + "/" + spec.texturePath);
                }

                textureEnabled = spec.textureEnabled;
                effectState.tipText = spec.tipText;
                effectState.filterMode = spec.filterMode;
            }

            if (null != textureUri) {
                filter.setTextureUri(textureUri);
                filter.setTextureEnabled(textureEnabled);
            }
        }

        return filter;
    }

    /**
     * Loads the effect and copies its fields into effectState. The second value is false for id
     * -413 or detect mode 2, true otherwise. A chain that is not a face effect turns sticker mode
     * on; nothing here turns it off. A PiFilter-based effect is keyed Sticker_Style, takes its
     * saved strength and becomes active when the active category is 15.
     */
    private Pair<GpuFilter, Boolean> loadEditorFilter(long effectId, EffectState effectState) {
        final EffectData result = loadEffectData(effectId, 0);

        effectState.filterMode = result.filterMode;
        effectState.tipText = result.tipText;
        effectState.filterIndex = result.filterIndex;
        effectState.isDefaultEffect = result.isDefaultEffect;
        effectState.usesLocalFilter = result.usesLocalFilter;
        effectState.supportsFace = result.supportsFace;

        boolean beautyEnabled = (effectId == -413L || result.detectMode == 2);

        if (result.filter instanceof GpuFilterChain) {
            if (!((GpuFilterChain) result.filter).isFaceEffect())
                hasStickerMode = true;
            if (result.filter instanceof PiFilterHolder) {
                PiFilter pi = ((PiFilterHolder) result.filter).getPiFilter();
                pi.setKey("Sticker_Style");

                FilterStrengthStore store = FilterStrengthStore.getInstance();
                pi.setStrength(store.get(pi.getId(), pi.getType()));

                if (15L == store.getActiveCategory()) {
                    store.setActiveFilter(pi);
                }
            }
        }

        return new Pair<GpuFilter, Boolean>(result.filter, !beautyEnabled);
    }

    /**
     * Cancels a pending closeRunnable on the main handler.
     */
    protected void removeFilterCallbacks() {
        mainHandler.removeCallbacks(closeRunnable);
    }

    protected void cancelOpenRunnable() {
        mainHandler.removeCallbacks(openCameraRunnable);
    }

    /**
     * Shows the view, cancels any pending open or close, and schedules the open, so repeated calls
     * leave only the last one pending.
     */
    public void openCameraDelayed(long delayed) {
        if (cameraView != null) {
            cameraView.setVisibility(View.VISIBLE);
        }

        cancelOpenRunnable();
        removeFilterCallbacks();
        mainHandler.postDelayed(openCameraRunnable, delayed);
    }

    public void setCameraZoom(float zoomValue) {
        if (cameraView != null) {
            cameraView.getFuCameraCore().getCameraInfo().setZoom(zoomValue);
        }
    }

    /**
     * Focuses at the touch's raw screen position, measured against the container's size; nothing
     * happens when touch focus is disabled.
     */
    public void focusAt(MotionEvent event) {
        if (!isTouchAutoFocusEnabled()) return;

        Point focus = new Point((int) event.getRawX(), (int) event.getRawY());
        cameraView.getFuCameraCore().getCameraInfo().focus(focus,
                cameraContainer.getWidth(), cameraContainer.getHeight());
        AnalyticsReporter.reportEvent("touch_auto_focus");
    }

    public void setCameraOption(boolean isVideoOn) {
        if (cameraView != null) {
            cameraView.getFuCameraCore().getCameraInfo().setVideoMode(isVideoOn);
        }
    }

    /**
     * Hiding also clears a visible no-face tip; refreshFaceTip will not show it again until this
     * is false.
     */
    public void setFaceHidden(boolean hidden) {
        faceNotFoundHidden = hidden;
        if (faceNotFoundHidden && null != noFaceTipView) {
            noFaceTipView.setVisibility(View.GONE);
            noFaceTipView.clearAnimation();
        }
    }

    /**
     * While true, showTipFor hides every gesture tip.
     */
    public void setPausedPreview(boolean pause) {
        tipSuppressed = pause;
    }

    protected void onFaceDetectUpdated() {
    }

    protected void onFaceStateChanged(boolean enabled) {
    }

    @Override
    protected void onFragmentVisible() {
        // Re-enables tips and routes FuPi tips here; the effect is resumed on the render thread
        // only while the camera runs. Once initialized, a stopped camera reopens after 300 ms and
        // a running one is resumed. The first time, a missing permission reopens at once and a
        // stopped camera after 300 ms.
        super.onFragmentVisible();
        setFaceHidden(false);
        setPausedPreview(false);
        FuPi.setOnShowTipsListener(this);

        if (null != cameraView) {
            cameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filterChain != null && !cameraStopped) {
                        filterChain.resumeEffect();
                    }
                }
            });
        }

        if (cameraInitialized) {
            if (cameraStopped) {
                openCameraDelayed(300L);
            } else {
                resumeCamera();
            }
        } else {
            if (!hasCameraPermission) {
                openCameraDelayed(0L);
            } else if (cameraStopped) {
                openCameraDelayed(300L);
            }
            cameraInitialized = true;
        }
    }

    @Override
    protected void onFragmentInvisible(FragmentShowState state) {
        super.onFragmentInvisible(state);

        // Pauses the effect on the render thread and hides and suppresses tips while the fragment
        // is not shown; launch timing is reported when any has been recorded.
        if (null != cameraView) {
            cameraView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (filterChain != null) {
                        filterChain.pauseEffect();
                    }
                }
            });
        }

        setFaceHidden(true);
        setPausedPreview(true);

        HashMap<String, Object> launchParams = PerfStats.getLaunchParams();
        if (launchParams != null) {
            AnalyticsReporter.reportObjects("launch_app_time", launchParams,
                    new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        }
    }

    /**
     * Stores the id of the first category-2 item, in ascending subCategory order, as the last
     * adjust id; an empty or null array stores nothing.
     */
    void saveEffectIds(SparseArray<CameraRegion> effects) {
        if (effects == null || effects.size() == 0) {
            return;
        }

        for (int i = 0; i < effects.size(); i++) {
            CameraRegion item = effects.valueAt(i);
            if (item != null && item.category == 2) {
                DisplayUtil.setLastAdjustId(item.id);
                return;
            }
        }
    }

    protected boolean isTouchAutoFocusEnabled() {
        return touchAutoFocusEnabled;
    }

    /**
     * Applies only while createDistortionFilter has set a deform filter.
     */
    public void setFaceDetectFilterDeform(int level, int which) {
        if (null != deformFilter) {
            deformFilter.setDeform(level, which);
        }
    }

    public static boolean isHdCameraEnabled() {
        return CompatConfig.cameraCompat.hdPreview;
    }

    /**
     * Setting 20171 is read with an unused default to detect that it is unset: then only scene
     * type 2 uses app beauty. Once set, only the value 1 does, e.g. 0 with scene type 2 gives
     * false.
     */
    public static boolean useAppBeauty(int sceneType) {
        if (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20171, Integer.MAX_VALUE) == Integer.MAX_VALUE) {
            if (sceneType == 2)
                return true;
        } else if (GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20171, 0) == 1) {
            return true;
        }
        return false;
    }

    /**
     * The touch layer is shown only for an effect other than -413 whose repository item exists and
     * has touch mode 1.
     */
    private void updateTouchableEffect() {
        boolean visible = true;
        FilterItem item;
        if (effectId == -413L
                || (item = GlobalEnv.getInstance().getEffectRepository().getItem(effectId)) == null
                || item.getTouchMode() != 1) {
            visible = false;
        }
        setTouchableEffectVisible(touchableEffectLayout, visible);
    }

    public void setTouchableEffectVisible(TouchableEffectBgLayout layout, boolean isShow) {
        if (null != layout)
            if (isShow)
                layout.setVisibility(View.VISIBLE);
            else
                layout.setVisibility(View.GONE);
    }

    /**
     * Passes the bounds to the touch layer when it exists.
     */
    public void setTouchableEffectPoint(int top, int bottom) {
        if (null != touchableEffectLayout)
            touchableEffectLayout.setTouchPoint(top, bottom);
    }

    protected boolean isEffectPending() {
        return this.effectPending;
    }

    protected void onFrameDataReady(int hasFace) {
    }

    /**
     * Forwards the face detector's per-frame result to onFrameDataReady on the detector's calling
     * thread.
     */
    DetectCallbacks.FrameDataListener cameraDataCallback = new DetectCallbacks.FrameDataListener() {
        @Override
        public void onFrameData(int hasFace) {
            onFrameDataReady(hasFace);
        }
    };

    /**
     * Posts to the main thread, so effectPending is set and the hook runs on the UI thread.
     */
    EventListener faceDataListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    effectPending = true;
                    onFilterUpdateDone();
                }
            });
            return false;
        }
    };

    /**
     * Refreshes device compat settings when device info arrives, covering the case where initView
     * had no device id.
     */
    private EventListener deviceInfoListener = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            DeviceCompat.updateCompat();
            return false;
        }
    };

    /**
     * Takes effect at the next refreshEffectVisibility, which runs from applyEffectItems and
     * useEffect.
     */
    public void setEffectFilterLocked(boolean lock) {
        effectFilterLocked = lock;
    }

    // Adjust items, except type 4, are switched off while the effect filter is locked.
    private void refreshEffectVisibility() {
        // Items are changed in place, so buildFilterState skips them through its enabled check,
        // and unlocking re-enables them.
        for (int i = 0; i < touchEffects.size(); i++) {
            int key = touchEffects.keyAt(i);
            CameraRegion item = touchEffects.get(key);
            if (item.category == 2 && item.type != 4) {
                item.enabled = !effectFilterLocked;
            }
        }
    }

    /**
     * Reads the camera's current ISO parameter; any RuntimeException, including a missing view, is
     * reported and gives an empty string.
     */
    public String getIso() {
        String iso;
        try {
            iso = (String) cameraView.getFuCameraCore().getCameraInfo().getParameter("cur-iso");
        } catch (RuntimeException e) {
            CrashReport.postCatchedException(new Exception("getISO() exception"));
            iso = "";
        }
        return iso;
    }

    /**
     * Searches only the current chain's own filter list, unwrapping PiFilter holders, and returns
     * the first PiFilter or ShaderFilter of the given type; null when none matches.
     */
    public GpuFilterInfo findFilterByType(int filterType) {
        if (null != filterChain) {
            List<GpuFilter> filterList = filterChain.getFilters();
            if (null != filterList) {
                for (GpuFilter gpuFilter : filterList) {
                    if (gpuFilter instanceof PiFilterHolder) {
                        gpuFilter = ((PiFilterHolder) gpuFilter).getPiFilter();
                    }
                    if (gpuFilter instanceof PiFilter) {
                        if (filterType == ((PiFilter) gpuFilter).getType()) {
                            return (GpuFilterInfo) gpuFilter;
                        }
                    } else if (gpuFilter instanceof ShaderFilter) {
                        if (filterType == ((ShaderFilter) gpuFilter).getType()) {
                            return (GpuFilterInfo) gpuFilter;
                        }
                    }

                }
            }
        }
        return null;
    }

    /**
     * Subclasses return true to pass beauty-only mode into the camera config's quality flags.
     */
    protected boolean isBeautyOnlyMode() {
        return false;
    }
}
