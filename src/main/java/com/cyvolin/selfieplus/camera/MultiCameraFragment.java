/*
 * Drives the camera screen's capture flow. The shutter's touch listener runs a small state machine
 * on the main handler: a press arms holdRunnable, a release before it fires takes a photo, and a
 * release after it has started recording stops the video. Photos pass through takePhoto,
 * capturePhoto and one of two camera paths into photoTaken, which saves them or opens the decorate
 * page; videos pass through startVideo and stopVideo into onRecordCompleted. isCapturing and
 * isRecording keep the two paths apart, and the stored ratio is shared across instances through
 * static fields read in onCreate.
 */
package com.cyvolin.selfieplus.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basisplatform.appsetting.SettingsPresenter;
import com.cyvolin.selfieplus.camera.module.component.exposure.ExposureBarController;
import com.cyvolin.selfieplus.camera.module.component.permission.AudioPermissionController;
import com.cyvolin.selfieplus.camera.module.component.recorder.VideoRecorderController;
import com.cyvolin.selfieplus.camera.setting.CameraSettingCallback;
import com.cyvolin.selfieplus.camera.setting.CameraSettingsManager;
import com.cyvolin.selfieplus.camera.setting.MultiGridPanel;
import com.cyvolin.selfieplus.capture.CaptureSettings;
import com.cyvolin.selfieplus.capture.PictureParams;
import com.cyvolin.selfieplus.capture.VideoParams;
import com.cyvolin.selfieplus.decorate.BaseDecorateFragment;
import com.cyvolin.selfieplus.decorate.DecorateEventReporter;
import com.cyvolin.selfieplus.decorate.OriginalSoundFragment;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.sdk.utils.Logger;
import com.lm.camera.capture.Effect;
import com.lm.camera.render.BitmapSource;
import com.lm.camera.render.Camera2;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The camera screen. On top of CameraFilterBase it owns the settings panel (flash, touch capture,
 * time-lapse, HQ, app settings) and the ratio panel, the exposure bar, the shutter (a tap takes a
 * photo, the camera's still with HQ on, else the preview's; holding it records a video into the
 * record folder) and the decorate page shown after a recording, and after a photo when auto-save
 * is off. The chosen camera ratio is stored under app config key 25 and read back when the screen
 * starts.
 */
public class MultiCameraFragment extends CameraFilterBase implements CameraSettingCallback,
        VideoRecorderController.RecorderCallback, ExposureBarController.ExposureChangeListener,
        OriginalSoundFragment.OriginalSoundListener {
    private static final String TAG = "MultiCameraFragment";

    /** Argument: the app was opened by a link this version cannot handle. */
    public static final String ARG_APP_INVALID_NOTIFY = "app_invalid_notify";
    /** Decorate page's tag in the child fragment manager. */
    public static final String DECORATE_TAG = "decorate_original_sound";

    /**
     * Key 25 is read from the app preferences, while the touch-capture and time-lapse keys are
     * read from user storage settings, where 1 means on and a missing value counts as off.
     */
    static final int KEY_CAMERA_RATIO = 25;
    static final int KEY_TOUCH_CAPTURE = 20092;
    static final int KEY_TIME_LAPSE = 20093;
    /** Time-lapse delay before the photo is taken. */
    static final long TIME_LAPSE_DELAY_MS = 3000;
    /** How long the shutter must be held before it records. */
    static final long HOLD_TO_RECORD_MS = 500;
    /**
     * Passed to startRecord as the longest recording, 15 s.
     */
    static final int VIDEO_MAX_LENGTH_MS = 15000;

    /**
     * The camera ratio read from key 25 once per launch; resetSettingsFlags makes the next screen
     * read it again.
     */
    private static boolean settingsLoaded = false;
    /**
     * Static, so a recreated screen in the same process starts from the last saved ratio without
     * reading preferences again.
     */
    private static int savedRatio = 0;

    private CameraSettingsManager settingsManager;
    private ExposureBarController exposureBarController;
    private VideoRecorderController recorderController;
    private AudioPermissionController audioPermissionController;
    private MediaActionSound shutterSound;

    private View shutterButton;
    private boolean flashEnabled = false;
    /**
     * True from takePhoto until the photo arrives or the capture gives up; while it is set,
     * further taps and holds do nothing.
     */
    private boolean isCapturing = false;
    private boolean isRecording = false;
    /**
     * True only between a press and either its release or holdRunnable, whichever comes first.
     */
    private boolean holdPending = false;
    private long recordStartTime;
    /**
     * A level, turned into a rate by dividing by 100: the default 50 gives 0.5.
     */
    private int exposureLevel = 50;
    private String captureWay = "";

    /**
     * Called once at launch (LaunchInitManager): the stored settings are read afresh by the next
     * camera screen.
     */
    public static void resetSettingsFlags() {
        settingsLoaded = false;
        savedRatio = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!settingsLoaded) {
            // A ratio that was never stored reads as 0, which ratioName calls "full".
            savedRatio = GlobalEnv.getInstance().getPreferences().getInt(KEY_CAMERA_RATIO, 0);
            settingsLoaded = true;
        }
        // Set before super.onCreate so the base class already has the stored ratio while it
        // creates itself.
        cameraRatio = savedRatio;
        super.onCreate(savedInstanceState);
        recorderController = new VideoRecorderController(this);
        audioPermissionController = new AudioPermissionController();
        // One sound per instance, released in onDestroy.
        shutterSound = new MediaActionSound();
    }

    @Override
    public void onDestroy() {
        shutterSound.release();
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_multi_camera_fragment;
    }

    /**
     * The camera opens once the screen is visible (CuteCameraFragment.onFragmentVisible), not from
     * within initView: the camera device answers at once, and the camera-ready work needs the views
     * this screen and CameraFilterBase set up after their super.initView.
     */
    @Override
    protected boolean shouldOpenCameraOnStart() {
        return false;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        settingsManager = new CameraSettingsManager(view, this);
        settingsManager.setGridMode(cameraRatio);
        settingsManager.setFrontCameraFlash(isFrontCamera());
        exposureBarController = new ExposureBarController(view, 0, this);
        shutterButton = view.findViewById(R.id.btn_camera_shutter);
        shutterButton.setOnTouchListener(shutterTouchListener);
        // Ratio 0 keeps the layout as inflated; any other ratio needs the camera layout redone.
        if (cameraRatio != 0) {
            updateCameraLayout();
        }
        // Capture reports made before any ratio change still carry the ratio in use.
        CaptureSettings.setAspectRatio(ratioName(cameraRatio));
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null && args.getBoolean(ARG_APP_INVALID_NOTIFY, false)) {
            // The argument is removed so the notice shows on one resume only, not again after the
            // next pause.
            args.remove(ARG_APP_INVALID_NOTIFY);
            Toast.makeText(getContext(), R.string.str_app_invalid_notify, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Recording stops and both pending runnables are removed before the base pauses, so no
        // photo or recording starts on a paused screen.
        if (isRecording) {
            stopVideo();
        }
        mainHandler.removeCallbacks(holdRunnable);
        mainHandler.removeCallbacks(timeLapseRunnable);
        recorderController.onPause();
        settingsManager.flushCameraSettings();
        super.onPause();
    }

    /**
     * Before the filter group shows, the setting and ratio panels close.
     */
    @Override
    protected void initFilterPanel() {
        if (settingsManager != null) {
            settingsManager.dismissPanel();
        }
    }

    @Override
    protected void updateCameraRatio(int ratio, boolean needSave) {
        super.updateCameraRatio(ratio, needSave);
        // Only saved changes update savedRatio; an unsaved one lasts for this screen, and the next
        // screen's onCreate starts from the saved ratio again.
        if (needSave) {
            savedRatio = ratio;
        }
        settingsManager.setGridMode(ratio);
        CaptureSettings.setAspectRatio(ratioName(ratio));
    }

    static String ratioName(int ratio) {
        // 1 gives "3:4", 2 gives "1:1", and 0 or any other value, such as 3, gives "full".
        return ratio == 1 ? "3:4" : ratio == 2 ? "1:1" : "full";
    }

    /**
     * The filter in use is what the decorate reports name (DisplayUtil.getCurrentFilterId).
     */
    @Override
    public void onFilterApplied(int index, String gpuFilterIndex, int filterNameId, int filterNameHintId, String jsonStr, GpuFilter gpuFilter) {
        super.onFilterApplied(index, gpuFilterIndex, filterNameId, filterNameHintId, jsonStr, gpuFilter);
        DisplayUtil.setCurrentFilterId(index);
    }

    /** The flash setting is applied to each camera as it opens (front and rear alike). */
    @Override
    protected void onCameraReady() {
        super.onCameraReady();
        setFlashEnabled(flashEnabled);
    }

    @Override
    protected void onCameraSwitched() {
        super.onCameraSwitched();
        // After a switch the panel learns whether the front camera is in use, and the flash flag
        // is put on the new camera.
        if (settingsManager != null) {
            settingsManager.setFrontCameraFlash(isFrontCamera());
        }
        setFlashEnabled(flashEnabled);
    }

    // ---- keys and touches ----

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys go first to an added decorate page, then to the settings panels, then to the base
        // class; the first that handles a key ends the chain.
        Fragment decorate = getChildFragmentManager().findFragmentByTag(DECORATE_TAG);
        if (decorate instanceof BaseDecorateFragment && decorate.isAdded()
                && ((BaseDecorateFragment) decorate).handleKeyDown(keyCode)) {
            return true;
        }
        if (settingsManager != null && settingsManager.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A tap first closes an open panel; with touch capture on, it takes a photo.
     */
    @Override
    protected boolean onTouchCustom(MotionEvent event) {
        // The settings see the touch first, so a tap that closes a panel never also takes a photo.
        if (settingsManager.onTouchSettings(event)) {
            return true;
        }
        if (isTouchCaptureOn()) {
            takePhoto("touch");
            return true;
        }
        return false;
    }

    @Override
    public void focusAt(MotionEvent event) {
        super.focusAt(event);
        // The exposure bar appears after each focus tap; before initView the controller is null
        // and nothing shows.
        if (exposureBarController != null) {
            exposureBarController.show();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener shutterTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Trace: a press at 0 ms posts holdRunnable for 500 ms; a release at 300 ms finds
            // holdPending and takes a photo, while a release at 800 ms finds the recording
            // holdRunnable started and stops it. If startVideo refused, a release at 800 ms does
            // nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    holdPending = true;
                    mainHandler.postDelayed(holdRunnable, HOLD_TO_RECORD_MS);
                    // Returning true for the press keeps the rest of the gesture coming to this
                    // listener.
                    return true;
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    if (isRecording) {
                        stopVideo();
                    } else if (holdPending) {
                        holdPending = false;
                        mainHandler.removeCallbacks(holdRunnable);
                        takePhoto("click");
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture drops any pending hold and stops a running recording,
                    // but never takes a photo.
                    v.setPressed(false);
                    holdPending = false;
                    mainHandler.removeCallbacks(holdRunnable);
                    if (isRecording) {
                        stopVideo();
                    }
                    return true;
                default:
                    return true;
            }
        }
    };

    private final Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            if (holdPending) {
                // holdPending is cleared before starting, so the release stops the video instead
                // of taking a photo.
                holdPending = false;
                startVideo();
            }
        }
    };

    // ---- photo ----

    private final Runnable timeLapseRunnable = new Runnable() {
        @Override
        public void run() {
            capturePhoto();
        }
    };

    /**
     * Takes a photo, after the time-lapse delay when that setting is on.
     */
    void takePhoto(String way) {
        // One capture at a time: isCapturing is set before the time-lapse wait, so taps during the
        // 3 s are ignored.
        if (isCapturing || isRecording) {
            return;
        }
        isCapturing = true;
        captureWay = way;
        if (isTimeLapseOn()) {
            // Recorded as "on" or "off" in the picture parameters for the capture report.
            PictureParams.getInstance().delayTake = "on";
            mainHandler.postDelayed(timeLapseRunnable, TIME_LAPSE_DELAY_MS);
        } else {
            PictureParams.getInstance().delayTake = "off";
            capturePhoto();
        }
    }

    private void capturePhoto() {
        // Without a camera core nothing is taken, and isCapturing is cleared so the next tap can
        // try again.
        if (cameraView == null || cameraView.getFuCameraCore() == null) {
            isCapturing = false;
            return;
        }
        fillCaptureSettings();
        PictureParams.getInstance().captureWay = captureWay;
        // Photos report buildParams(1), and videos report buildParams(2) in stopVideo.
        reportCapture("take_picture", CaptureSettings.buildParams(1));
        // A shutter-sound setting that was never stored reads as 1, so the sound plays by default.
        if (GlobalEnv.getInstance().getPreferences().getInt(SettingsPresenter.KEY_SHUTTER_SOUND, 1) == 1) {
            shutterSound.play(MediaActionSound.SHUTTER_CLICK);
        }
        if (useAppBeauty(CompatConfig.cameraCompat.sceneType)) {
            // HQ: the camera's still at the picture size HQ set, drawn with the filters
            cameraView.getFuCameraCore().takePicture(hqCapture);
        } else {
            // On the preview path, photoListener receives the photo, or in onShutter the word that
            // no frame was there.
            cameraView.getFuCameraCore().setPhotoListener(photoListener);
        }
    }

    private final Camera2.PhotoListener photoListener = new Camera2.PhotoListener() {
        @Override
        public void onShutter() {
            // no frame to take the photo from
            Logger.w(TAG, "no preview frame, the photo is not taken");
            // Clearing isCapturing here frees the shutter, since photoTaken is not called on this
            // path.
            isCapturing = false;
        }

        @Override
        public void onPhotoTaken(Bitmap bitmap) {
            photoTaken(bitmap);
        }
    };

    /**
     * The HQ still comes from the render thread; the capture paused the preview, which resumes.
     */
    private final Effect hqCapture = new Effect() {
        @Override
        public void onFrame(BitmapSource frame) {
            // The bitmap is taken on the render thread, while the preview resume and photoTaken
            // run on the main thread through mainHandler.
            final Bitmap bitmap = frame.getBitmap();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (cameraView != null) {
                        cameraView.getFuCameraCore().resume();
                    }
                    photoTaken(bitmap);
                }
            });
        }
    };

    /**
     * Reports the photo and, with the watermark on, marks it. With auto-save on it is saved at
     * once; otherwise it opens on the decorate page, which saves it or drops it.
     */
    private void photoTaken(Bitmap bitmap) {
        // isCapturing is cleared before the null and liveness checks, so a lost photo never blocks
        // the shutter.
        isCapturing = false;
        if (bitmap == null || !isFragmentAlive()) {
            return;
        }
        String effectName = PictureParams.getInstance().filter;
        DecorateEventReporter.reportWithoutEffects(1, effectName);
        DecorateEventReporter.reportTakePhoto(effectName, 1, effectName != null);
        // The watermark setting is a string defaulting to "true", so the mark is drawn until the
        // setting holds another value.
        if ("true".equals(GlobalEnv.getInstance().getPreferences().getString(SettingsPresenter.KEY_WATERMARK, "true"))) {
            drawWatermark(bitmap);
        }
        if (isAutoSaveOn()) {
            // Auto-save writes into the camera folder and shows a toast only on success; no
            // decorate page opens.
            if (savePhoto(bitmap, Paths.cameraPath) != null) {
                Toast.makeText(getContext(), R.string.str_photo_saved, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        File photo = savePhoto(bitmap, Paths.imageCacheDir);
        // The cache copy goes to the decorate page; once the state is saved, commitNow would
        // throw, so the page is skipped then.
        if (photo != null && !isStateSaved()) {
            Bundle args = new Bundle();
            args.putString(BaseDecorateFragment.ARG_PHOTO_PATH, photo.getPath());
            args.putString(BaseDecorateFragment.ARG_EFFECT_NAME, effectName);
            showDecoratePage(new BaseDecorateFragment(), args);
        }
    }

    /**
     * The app's name as plain text in the photo's bottom right corner.
     */
    private void drawWatermark(Bitmap bitmap) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Text size is a sixteenth of the width: a 1080 px wide photo gets 67.5 px text with a
        // 33.75 px margin, drawn right-aligned at x 1046.25 on a baseline 33.75 px above the
        // bottom.
        paint.setTextSize(bitmap.getWidth() / 16f);
        float margin = paint.getTextSize() / 2;
        new Canvas(bitmap).drawText(getString(R.string.app_name), bitmap.getWidth() - margin,
                bitmap.getHeight() - margin, paint);
    }

    /**
     * Writes the photo as a JPEG into the folder; null when it cannot be written.
     */
    File savePhoto(Bitmap bitmap, String folder) {
        File dir = new File(folder);
        // An existing folder is used as is; only a folder that does not exist and cannot be made
        // stops the save.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "cannot create " + dir);
            return null;
        }
        // Named after the current time in milliseconds.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // JPEG quality 95; the file is returned once the stream has opened, and an error when
            // closing it is ignored.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            return file;
        } catch (IOException e) {
            Logger.e(TAG, "save photo failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void fillCaptureSettings() {
        CaptureSettings.setFlash(flashEnabled);
        CaptureSettings.setTouchingScreen(isTouchCaptureOn());
        CaptureSettings.setCamera(isFrontCamera() ? "front" : "rear");
        CaptureSettings.setTimestamp(System.currentTimeMillis());
        CaptureSettings.setAspectRatio(ratioName(cameraRatio));
        CaptureSettings.setExposureRate(exposureLevel / 100f);
    }

    // ---- video ----

    void startVideo() {
        // A photo in progress, a running recording or no camera view makes the hold do nothing.
        if (isCapturing || isRecording || cameraView == null) {
            return;
        }
        fillCaptureSettings();
        VideoParams.getInstance().captureWay = "hold";
        boolean failed = recorderController.startRecord(getContext(), cameraView, VIDEO_MAX_LENGTH_MS, false);
        // isRecording and the start time are set only when startRecord returns false.
        if (!failed) {
            isRecording = true;
            recordStartTime = SystemClock.elapsedRealtime();
        }
    }

    void stopVideo() {
        if (!isRecording) {
            return;
        }
        // isRecording is cleared first, so a second call, for example from onPause after the
        // release, returns at once.
        isRecording = false;
        // Duration in ms of elapsed realtime: a start at 10 000 and a stop at 12 500 give 2500.
        VideoParams.getInstance().duration = SystemClock.elapsedRealtime() - recordStartTime;
        String output = recorderController.stopRecord(cameraView, null);
        reportCapture("take_video", CaptureSettings.buildParams(2));
        // The FFmpeg encoder finishes later and says so through onRecordCompleted.
        if (output != null && !recorderController.isRecording()) {
            onRecordCompleted(output);
        }
    }

    @Override
    public void onRecordCompleted(String output) {
        // A completion that arrives after the screen is gone or its state is saved is dropped, so
        // no transaction runs then.
        if (!isFragmentAlive() || isStateSaved()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(BaseDecorateFragment.ARG_VIDEO_PATH, output);
        args.putString(BaseDecorateFragment.ARG_EFFECT_NAME, VideoParams.getInstance().filter);
        // The decorate page gets the auto-save flag and acts on it, unlike photos, which are saved
        // here.
        args.putBoolean(BaseDecorateFragment.ARG_AUTO_SAVE, isAutoSaveOn());
        showDecoratePage(new OriginalSoundFragment(), args);
    }

    private void showDecoratePage(BaseDecorateFragment fragment, Bundle args) {
        fragment.setArguments(args);
        // Replacing under DECORATE_TAG keeps at most one decorate page, the one onKeyDown finds;
        // commitNow puts it in place before this method returns.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fl_decorate_container, fragment, DECORATE_TAG)
                .commitNow();
    }

    @Override
    public void onOriginalSoundChanged(boolean originalSoundChanged) {
        // Stored as the string "1" or "0".
        VideoParams.getInstance().isOriginalSound = originalSoundChanged ? "1" : "0";
    }

    @Override
    public void onConfigureError(Throwable throwable) {
        Logger.e(TAG, "recorder configure failed", throwable);
        // Clearing isRecording on any recorder error lets the next hold start a recording again.
        isRecording = false;
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        VideoParams.getInstance().audioOn = enabled;
    }

    @Override
    public void onIOError(Throwable e) {
        Logger.e(TAG, "record failed", e);
        isRecording = false;
    }

    @Override
    public void onAudioError(Throwable e) {
        Logger.w(TAG, "no microphone: " + e.getMessage());
        isRecording = false;
        // After the flag is cleared, the audio permission is checked again, because a missing
        // microphone is reported here.
        audioPermissionController.checkAudioPermission(getActivity());
    }

    // ---- settings panels ----

    @Override
    public void setFlashEnabled(boolean enabled) {
        // Kept even without a camera, so onCameraReady can apply it once one opens.
        flashEnabled = enabled;
        CaptureSettings.setFlash(enabled);
        if (cameraView != null && cameraView.getFuCameraCore() != null) {
            cameraView.getFuCameraCore().getCameraInfo().setFlashEnabled(enabled);
        }
    }

    @Override
    public boolean isCapturing() {
        return isCapturing;
    }

    @Override
    public boolean isRecordingVideo() {
        return isRecording;
    }

    @Override
    public void onCameraParamChanged(int action, int value) {
        // Only the ratio change is handled, and it is saved; other actions are ignored.
        if (action == MultiGridPanel.PARAM_CAMERA_RATIO) {
            updateCameraRatio(value, true);
        }
    }

    @Override
    public void onExposureChanged(float exposure, int level) {
        // The level goes into the next capture report and the exposure value to the camera.
        exposureLevel = level;
        CaptureSettings.setExposureRate(level / 100f);
        if (cameraView != null && cameraView.getFuCameraCore() != null) {
            cameraView.getFuCameraCore().getCameraInfo().setExposureCompensation(exposure);
        }
    }

    boolean isTouchCaptureOn() {
        // Each setting is read fresh at every call, so a panel change counts from the next tap;
        // auto-save is read from the account's setting store instead.
        return GlobalEnv.getInstance().getUserStorage().getSettings().getInt(KEY_TOUCH_CAPTURE, 0) == 1;
    }

    boolean isTimeLapseOn() {
        return GlobalEnv.getInstance().getUserStorage().getSettings().getInt(KEY_TIME_LAPSE, 0) == 1;
    }

    boolean isAutoSaveOn() {
        return GlobalEnv.getInstance().getAccount().getSettingStore().getInt(SettingsPresenter.KEY_AUTO_SAVE_MEDIA, 0) == 1;
    }

    /**
     * Sends a capture payload (CaptureSettings.buildParams) as an analytics event.
     */
    static void reportCapture(String event, JSONObject payload) {
        // Top-level keys are copied one to one; nested objects stay JSON values, and an empty
        // payload sends the event with no parameters.
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> keys = payload.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, payload.opt(key));
        }
        AnalyticsReporter.report(event, params);
    }
}
