/*
 * Robolectric tests that start MainActivity, look up its camera page fragment by tag, and drive it
 * through clicks and hand-built touch events. Each test then checks the parameters of the shadowed
 * android.hardware.Camera, the app's stored settings, or files written to a temporary folder.
 * setUp registers a back camera (id 0) and a front camera (id 1), grants only the camera
 * permission, resets static state, and points Paths.cameraPath at a fresh folder. The main looper
 * advances only through idle and idleFor, so a test must idle after any action whose effect is
 * posted. The package-visible static helpers are shared with other tests in this package.
 */
package com.cyvolin.selfieplus.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.widget.RecyclerView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter2;
import com.cyvolin.selfieplus.basisplatform.appsetting.AppSettingsActivity;
import com.cyvolin.selfieplus.beauty.BeautyBaseFragment;
import com.cyvolin.selfieplus.capture.VideoParams;
import com.cyvolin.selfieplus.decorate.OriginalSoundFragment;
import com.cyvolin.selfieplus.effect.EffectFilterFragment;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.cyvolin.selfieplus.stats.report.SentReports;
import com.cyvolin.selfieplus.style.StyleFragment;
import com.cyvolin.selfieplus.uimodule.view.common.CommonButton;
import com.cyvolin.selfieplus.view.CameraBgView;
import com.cyvolin.selfieplus.view.CameraFocusView;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.HqCaptureSwitchEvent;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.openglfilter.gpuimage.group.SlotFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilter;
import com.lemon.faceu.plugin.camera.misc.FaceView;
import com.lm.camera.device.CameraDevice;
import com.lm.camerabase.core.ContextHolder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The camera screen, MainActivity started directly.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MultiCameraFragmentTest.OpenedCamera.class)
public class MultiCameraFragmentTest {
    /** RecyclerView reads its attributes from this R at run time; naming it here has it compiled. */
    static final Class<?> RECYCLER_VIEW_ATTRS = android.support.v7.recyclerview.R.styleable.class;

    /**
     * A new folder for each test becomes Paths.cameraPath, so photos() counts only the files
     * written by the running test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Robolectric's camera, noting the one the app opened last. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera {
        /**
         * Overwritten on every open, so after a camera flip it refers to the newly opened camera;
         * params() and feedFrame read the camera through it.
         */
        private static Camera last;

        /**
         * Shadows Camera.open for the app's code and the tests' code alike, delegating to
         * ShadowCamera.open so Robolectric's behaviour is kept and only the returned camera is
         * recorded.
         */
        @Implementation
        protected static Camera open(int cameraId) {
            last = ShadowCamera.open(cameraId);
            return last;
        }

        /** The android.hardware.Camera the app has open. */
        public static Camera opened() {
            return last;
        }
    }

    /**
     * The fields are filled by start(); tests that build the activity themselves still assign
     * controller, so tearDown closes their activity too.
     */
    private Application app;
    private ActivityController<MainActivity> controller;
    private MultiCameraFragment fragment;
    private View root;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The global environment and context holder are set up before any activity exists, because
        // the screen's code reaches them through their static accessors.
        GlobalEnv.init(app);
        ContextHolder.setContext(app);
        // Resets a private static flag through reflection so every test begins with it false,
        // whatever an earlier test in the same JVM left there.
        setStatic(Class.forName("com.lemon.faceu.plugin.camera.cutecamera.CuteCameraFragment"), "cameraInitialized", false);
        // Two cameras make the switch button meaningful; addCamera gives the front one orientation
        // 270 and the back one 90.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Only CAMERA is granted, so each test that records video decides for itself whether
        // RECORD_AUDIO is granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MultiCameraFragment.resetSettingsFlags();
        Paths.cameraPath = tmp.newFolder("camera").getAbsolutePath();
        // Called before any screen starts, so reported() can see events sent at any point in the
        // test.
        SentReports.listen();
    }

    @After
    public void tearDown() {
        close(controller);
    }

    /** Ends the screen, if still there, and forgets the cameras (PhotoCaptureTest's too). */
    static void close(ActivityController<MainActivity> main) {
        // Skipped when the activity is already destroyed, for example by a test that restarts the
        // screen; idle() then runs whatever the teardown posted.
        if (main != null && !main.get().isDestroyed()) {
            main.pause().stop().destroy();
            idle();
        }
        // Runs even when no activity was started, so the next setUp's addCamera calls start from
        // an empty camera list.
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private void start() {
        controller = startMain();
        fragment = cameraPage(controller);
        root = fragment.getView();
    }

    /** Starts the main screen and lets its camera page come up (PhotoCaptureTest starts it so too). */
    static ActivityController<MainActivity> startMain() {
        // setup() runs create, start and resume; the extra 400 ms of looper time covers the page's
        // delayed camera open, which a test comment puts at 100 ms after the page shows.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(400);
        return main;
    }

    static MultiCameraFragment cameraPage(ActivityController<MainActivity> main) {
        // Returns null when no fragment with this tag has been added, and the cast then passes the
        // null through.
        return (MultiCameraFragment) main.get().getSupportFragmentManager().findFragmentByTag("multi_camera");
    }

    static void idle() {
        // The main looper is paused in these tests: idle() runs only tasks that are already due
        // and never moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward and runs every task that becomes due within the given
        // time, such as delayed camera opens and timers.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static CameraDevice camera() {
        return CameraDevice.getInstance();
    }

    private static Camera.Parameters params() {
        return OpenedCamera.opened().getParameters();
    }

    private View view(int id) {
        return root.findViewById(id);
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and event time are both now, with meta state 0; the event goes straight to
        // the view, bypassing the window.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void tap(View v, float x, float y) {
        // Down and up are sent with no time between them, so two taps in a row count as a double
        // tap.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
    }

    /** A preview frame reaches the camera pipeline, so a still can be taken from it. */
    static void feedFrame() {
        // The preview size is read from the camera the app last opened, so the buffer matches
        // whichever camera is active after a flip.
        Camera.Size size = params().getPreviewSize();
        idleFor(40);
        // width*height*3/2 bytes is the size of a YUV 4:2:0 frame; a 640x480 preview would need
        // 460800 bytes.
        shadowOf(OpenedCamera.opened()).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();
    }

    private static int setting(int key) {
        // An unset key reads as 0, so the asserts of 1 show that the screen actually wrote the
        // value.
        return GlobalEnv.getInstance().getUserStorage().getSettings().getInt(key, 0);
    }

    static Object field(Object target, String name) throws Exception {
        // getDeclaredField sees only one class's own fields, so the loop climbs the superclass
        // chain; a private field declared in a base class is still found, and the field nearest
        // the runtime class wins.
        Class<?> c = target.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        // Reached only after Object's superclass, null, ends the walk with no match.
        throw new NoSuchFieldException(name);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // Unlike field(), this looks only in the given class itself; the null target works because
        // the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static File[] photos() {
        // listFiles returns null when the folder does not exist, so the empty array lets length
        // checks read 0.
        File[] files = new File(Paths.cameraPath).listFiles();
        return files == null ? new File[0] : files;
    }

    private boolean reported(String event) {
        // True once at least one event with this name has been recorded since setUp.
        return !SentReports.of(event).isEmpty();
    }

    @Test
    public void cameraOpensAndSwitchesAndATapFocuses() throws Exception {
        start();
        assertTrue(camera().isOpened());
        // The facing is recorded before the flip, so the assert holds whichever camera the page
        // opened first.
        boolean front = camera().isFrontCamera();

        view(R.id.btn_switch_camera).performClick();
        idle();
        assertNotEquals(front, camera().isFrontCamera());
        // The stored value follows the flip: 1 when the front camera is now open, 0 when the back
        // camera is.
        assertEquals(camera().isFrontCamera() ? 1 : 0, setting(20001));

        // a tap puts the focus ring there and focuses the camera
        Camera.Parameters p = params();
        // Allowing one focus area lets the app set a focus area for the tap; the parameters are
        // written back so the opened camera reports the change.
        shadowOf(p).setMaxNumFocusAreas(1);
        OpenedCamera.opened().setParameters(p);
        View gestures = view(R.id.rl_empty_background);
        tap(gestures, 120, 200);
        View ring = view(R.id.iv_focus_anim_view);
        // The focus ring's state is private, so it is read through reflection; its centre must
        // equal the tap point.
        assertTrue((Boolean) field(ring, "visible"));
        assertEquals(120f, (Float) field(ring, "focusX"), 0.1f);
        assertEquals(200f, (Float) field(ring, "focusY"), 0.1f);
        assertNotNull(params().getFocusAreas());
        // while it shrinks, the ring stays centred on the tap
        ((CameraFocusView) ring).setScale(1.75f);
        ring.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        float[] centre = {(Float) field(ring, "width") / 2, (Float) field(ring, "height") / 2};
        ((Matrix) field(ring, "mMatrix")).mapPoints(centre);
        assertEquals(120f, centre[0], 0.5f);
        assertEquals(200f, centre[1], 0.5f);
    }

    @Test
    public void anHqSwitchBeforeTheCameraOpensLetsItOpen() {
        // the camera page opens its camera 100 ms after it shows
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        fragment = cameraPage(controller);
        EventCenter.getInstance().post(new HqCaptureSwitchEvent());
        idleFor(400);
        // The 400 ms of looper time then runs the delayed open, and the camera must still open
        // after the event.
        assertTrue(camera().isOpened());
    }

    @Test
    public void aTapOnPreviewKeepsTheCameraADoubleTapFlipsItOnce() {
        start();
        View gestures = view(R.id.rl_empty_background);
        boolean front = camera().isFrontCamera();
        tap(gestures, 120, 200);
        // After a single tap and 100 ms of looper time the camera must still be the same one.
        idleFor(100);
        assertEquals(front, camera().isFrontCamera());
        // Two back-to-back taps must flip the camera exactly once; flipping twice would bring back
        // the original facing and fail the assert.
        tap(gestures, 120, 200);
        tap(gestures, 120, 200);
        idleFor(100);
        assertNotEquals(front, camera().isFrontCamera());
    }

    @Test
    public void pinchZoomsFromTheZoomItStartedAt() {
        start();
        Camera.Parameters p = params();
        // Zoom ratios are in hundredths, so zoom indexes 0 to 3 mean 1x to 4x.
        p.set("zoom-supported", "true");
        p.set("max-zoom", "3");
        p.set("zoom-ratios", "100,200,300,400");
        OpenedCamera.opened().setParameters(p);
        View gestures = view(R.id.rl_empty_background);
        // Pinching from 100 to 300 px triples the span, so starting at zoom 0 (1x) the target is
        // 3x, which is index 2.
        pinch(gestures, 100, 300);
        assertEquals(2, params().getZoom());
        // The second pinch starts from index 2 (3x); a span change from 300 to 200 scales by two
        // thirds, giving 2x, which is index 1, so the zoom is measured from where the gesture
        // began.
        pinch(gestures, 300, 200);
        assertEquals(1, params().getZoom());
    }

    private static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // The first finger goes down alone at 100,100; the second pointer's index 1 is encoded
        // into the action bits of POINTER_DOWN.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), from));
        // Moving through the midpoint span before the final span gives the scale detector two
        // updates, and the gesture ends with CANCEL rather than pointer-up events.
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, (from + to) / 2));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, to));
        v.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_CANCEL, to));
    }

    @Test
    public void flashSettingReachesTheCameraOpenedByAFlip() {
        // Both cameras get off and torch as supported flash modes, then are released before the
        // screen opens either of them.
        for (int id = 0; id < 2; id++) {
            Camera c = Camera.open(id);
            shadowOf(c.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
            c.release();
        }
        start();
        view(R.id.btn_camera_setting).performClick();
        view(R.id.btn_camera_light).performClick();
        view(R.id.btn_switch_camera).performClick();
        idle();
        // The torch is switched on before the flip, so this checks that the flash choice is
        // applied again to the camera opened afterwards.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
    }

    @Test
    public void hqSwitchResizesTheOpenCamerasPicture() {
        start();
        Camera.Parameters p = params();
        // A small picture size is set first, so a width of 800 afterwards can come only from the
        // HQ switch.
        p.setPictureSize(320, 240);
        OpenedCamera.opened().setParameters(p);
        view(R.id.btn_camera_setting).performClick();
        view(R.id.switch_hq_btn).performClick();
        assertEquals(800, params().getPictureSize().width);
    }

    @Test
    public void faceViewFramesTheDetectedFaceUntilItIsLost() throws Exception {
        start();
        // Reaches the face listener through private fields (cameraView, its camera core's
        // provider, then faceCallback) and calls it directly, as the camera core would.
        Object provider = field(((com.lm.camera.render.CameraView) field(fragment, "cameraView")).getFuCameraCore(), "provider");
        com.lm.camera.render.Camera2.FaceDetectListener listener =
                (com.lm.camera.render.Camera2.FaceDetectListener) field(provider, "faceCallback");
        FaceView face = (FaceView) view(R.id.fv_face_detect);
        listener.onFaceDetected(new Rect(10, 20, 110, 140), new PointF[0]);
        idle();
        // The rectangle detected at 10,20 to 110,140 is passed to the face view unchanged.
        assertEquals(new Rect(10, 20, 110, 140), face.getFaceRect());
        listener.onFaceLost();
        idle();
        // A lost face clears the rectangle to null instead of keeping the last one.
        assertNull(face.getFaceRect());
    }

    private static MotionEvent twoFingers(long down, int action, float span) {
        // Finger 0 stays fixed at 100,100 and finger 1 sits span pixels to its right on the same
        // row, so span is the distance the scale detector measures.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 100;
        coords[0].y = 100;
        coords[1].x = 100 + span;
        coords[1].y = 100;
        // The event uses two pointers, a precision of 1 and no meta state, buttons, device, edge
        // flags, source or flags; its time is 10 ms after the down time.
        return MotionEvent.obtain(down, down + 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void settingsPanelChangesAndStoresSettingsAndBackClosesItFirst() {
        start();
        View content = view(R.id.rl_camera_setting_content);
        view(R.id.btn_camera_setting).performClick();
        assertEquals(View.VISIBLE, content.getVisibility());

        Camera.Parameters p = params();
        // Torch support is added to the open camera before the light button is clicked, so the
        // click can switch to it.
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        OpenedCamera.opened().setParameters(p);
        view(R.id.btn_camera_light).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, params().getFlashMode());
        view(R.id.btn_camera_touch).performClick();
        view(R.id.btn_camera_time_lapse).performClick();
        view(R.id.switch_hq_btn).performClick();
        // The touch, time-lapse and HQ buttons each store 1 under their own settings key.
        assertEquals(1, setting(20092));
        assertEquals(1, setting(20093));
        assertEquals(1, setting(20171));

        // With the panel open, the back key must be consumed: it hides the panel, and the activity
        // must not start finishing.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, content.getVisibility());
        assertFalse(controller.get().isFinishing());

        view(R.id.btn_camera_setting).performClick();
        view(R.id.btn_camera_settings).performClick();
        // getNextStartedActivity returns the intent that the settings entry sent to startActivity.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AppSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void ratioChoiceChangesCameraAndBarsIsStoredAndUsedAtNextStart() {
        start();
        view(R.id.btn_camera_ratio).performClick();
        assertEquals(View.VISIBLE, view(R.id.ll_camera_ratio_content).getVisibility());
        view(R.id.tv_camera_ratio_1_1).performClick();
        // The ratio change runs through posted work, so 500 ms of looper time is given before the
        // checks.
        idleFor(500);
        assertEquals(2, fragment.cameraRatio);
        assertEquals(2, ((CameraBgView) view(R.id.view_camera_bg)).getCurCameraRatio());
        assertTrue(((CameraBgView) view(R.id.view_camera_bg)).getTargetRectTopHeight() > 0);
        // The choice is also stored under preferences key 25, which the restarted screen below
        // reads.
        assertEquals(2, GlobalEnv.getInstance().getPreferences().getInt(25, 0));
        assertTrue(camera().isOpened());

        // The first activity is destroyed here; start() then replaces controller, so tearDown
        // closes only the second one.
        controller.pause().stop().destroy();
        MultiCameraFragment.resetSettingsFlags();
        start();
        // The new page starts with ratio 2 from storage, although nothing chose it again.
        assertEquals(2, fragment.cameraRatio);
        assertEquals(2, ((CameraBgView) view(R.id.view_camera_bg)).getCurCameraRatio());
    }

    @Test
    public void exposureBarChangesCameraExposure() {
        start();
        View bar = view(R.id.exposure_adjust_bar);
        // A touch at the top of the bar raises exposure compensation above zero.
        touch(bar, MotionEvent.ACTION_DOWN, 10, 0);
        touch(bar, MotionEvent.ACTION_UP, 10, 0);
        assertTrue(params().getExposureCompensation() > 0);
        // A single DOWN at the bottom edge must already lower compensation below zero, without an
        // UP.
        touch(bar, MotionEvent.ACTION_DOWN, 10, bar.getHeight());
        assertTrue(params().getExposureCompensation() < 0);
    }

    @Test
    public void shutterTapSavesPhotoAndReportsPayloadTimeLapseWaitsTouchCaptureTakesOnTap() {
        // The auto-save setting is stored before the screen starts, so a shutter tap writes a file
        // into the temporary folder.
        GlobalEnv.getInstance().getAccount().getSettingStore().setInt(20098, 1); // auto-save
        start();
        // Without a preview frame in the pipeline there is nothing to take a still from.
        feedFrame();
        View shutter = view(R.id.btn_camera_shutter);
        tap(shutter, 10, 10);
        assertEquals(1, photos().length);
        assertTrue(photos()[0].length() > 0);
        assertTrue(reported("take_picture"));

        // With 20093 set, a shutter tap saves nothing at once; the second file appears only after
        // 3.1 s of looper time.
        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20093, 1);
        feedFrame();
        tap(shutter, 10, 10);
        assertEquals(1, photos().length);
        idleFor(3100);
        assertEquals(2, photos().length);

        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20093, 0);
        // With 20093 off and 20092 on, a tap on the preview area rather than the shutter takes the
        // third photo.
        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20092, 1);
        feedFrame();
        tap(view(R.id.rl_empty_background), 150, 150);
        assertEquals(3, photos().length);
    }

    @Test
    public void holdingShutterWithoutMicAsksForItAndShowsTheMicDialog() {
        // RECORD_AUDIO is not granted, and the rationale flag is set for it.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        start();
        feedFrame();
        View shutter = view(R.id.btn_camera_shutter);
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        // Holding the shutter for 600 ms is treated as a video press, which asks for the
        // microphone.
        idleFor(600);
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);

        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // -1 is PackageManager.PERMISSION_DENIED; the refusal must show a dialog and must not open
        // the decorate page.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(fragment.getChildFragmentManager().findFragmentByTag(MultiCameraFragment.DECORATE_TAG));
    }

    @Test
    public void holdingShutterWithMicRecordsVideoAndShowsOriginalSoundPage() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start();
        feedFrame();
        View shutter = view(R.id.btn_camera_shutter);
        touch(shutter, MotionEvent.ACTION_DOWN, 10, 10);
        // With the microphone granted, holding for 1600 ms records a clip that is handed on when
        // the shutter is released.
        idleFor(1600);
        touch(shutter, MotionEvent.ACTION_UP, 10, 10);
        idle();

        Fragment page = fragment.getChildFragmentManager().findFragmentByTag(MultiCameraFragment.DECORATE_TAG);
        assertTrue(page instanceof OriginalSoundFragment);
        // The decorate page receives the recorded file's path as its video_path argument, and the
        // file must exist.
        String path = page.getArguments().getString("video_path");
        assertTrue(new File(path).isFile());
        assertTrue(reported("take_video"));

        CommonButton sound = null;
        ViewGroup pageRoot = (ViewGroup) page.getView();
        // Only direct children of the page root are searched, and the last CommonButton found is
        // kept.
        for (int i = 0; i < pageRoot.getChildCount(); i++) {
            if (pageRoot.getChildAt(i) instanceof CommonButton) {
                sound = (CommonButton) pageRoot.getChildAt(i);
            }
        }
        sound.performClick();
        // After the click, the stored flag is "1" or "0" as the button's selected state, and it
        // must end as "1".
        assertEquals(sound.isSelected() ? "1" : "0", VideoParams.getInstance().isOriginalSound);
        assertEquals("1", VideoParams.getInstance().isOriginalSound);
    }
    @Test
    public void effectButtonsOpenTheirPanelsAndAChoiceReachesTheFilterChain() throws Exception {
        // The app's own PNG is the response body for every request that is neither groups.json nor
        // a zip, such as the icon URLs.
        final byte[] png = java.nio.file.Files.readAllBytes(new File("src/main/res/drawable/ic_camera_type_point.png").toPath());
        // Port 0 on the loopback address lets the system pick a free port; the base URL is built
        // from the port actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Four groups, 1, 2, 3 and 10, each with a default filter; group 3 lists a second look,
        // 10001, the one the test later taps.
        final String groups = "{\"urlPrefix\":\"" + base + "\",\"groups\":[" + group(1, 81001, item(81001, 3, "Smooth", 3)) + ","
                + group(2, 60006, item(60006, 3, "Rose", 6)) + ","
                + group(3, 10026, item(10026, 5, "Original", 5) + "," + item(10001, 5, "Film", 5)) + ","
                + group(10, 70001, item(70001, 5, "Retro", 5)) + "]}";
        server.createContext("/", exchange -> {
            // The leading slash is dropped so the path can be compared with the names the JSON
            // uses.
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] body = png;
            if (path.equals("groups.json")) {
                body = groups.getBytes("UTF-8");
            } else if (path.endsWith(".zip")) {
                // Every zip is built on each request with a config.json and a params entry,
                // whatever package was asked for.
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry("config.json"));
                out.write("{\"type\":4,\"key\":\"lut\"}".getBytes("UTF-8"));
                // beauty and makeup packages describe their engine filter in "params"
                out.putNextEntry(new ZipEntry("params"));
                out.write("{}".getBytes("UTF-8"));
                out.close();
                body = zip.toByteArray();
            }
            // The exact body length is sent as the content length before the body is written, and
            // close() ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Both the URL and a cached copy of the group list are stored before the screen
            // starts, so it reads them during startup.
            GlobalEnv.getInstance().getSettings().setString("filter_info_url", base + "groups.json");
            GlobalEnv.getInstance().getSettings().setString("filter_info_cache", groups);
            start();
            // The downloads run off the main thread, so this waits in real time until item 10001
            // exists with status 3.
            waitFor(() -> GlobalEnv.getInstance().getFilterStorage().getItem(10001) != null
                    && GlobalEnv.getInstance().getFilterStorage().getItem(10001).getStatus() == 3);

            ((BeautyBaseFragment) panel(R.id.beauty_container)).getBeautyBtnView().getBtnSwitchFilter().performClick();
            idle();
            // Each switch button opens its own panel, and effectController must report each one as
            // shown.
            assertTrue(fragment.effectController.isBeautyPanelShown());
            ((StyleFragment) panel(R.id.style_container)).getStyleBtnView().getBtnSwitchFilter().performClick();
            idle();
            assertTrue(fragment.effectController.isStylePanelShown());
            EffectFilterFragment filters = (EffectFilterFragment) panel(R.id.filter_container);
            filters.getFilterBtnView().getBtnSwitchFilter().performClick();
            idle();
            assertTrue(fragment.effectController.isFilterPanelShown());

            final RecyclerView list = (RecyclerView) filters.getFilterFragment().getView().findViewById(R.id.recyclerview_choose_filter);
            // A one-element array carries the found row out of the lambda, which can only capture
            // effectively final variables.
            final FilterAdapter2.FilterViewHolder[] row = new FilterAdapter2.FilterViewHolder[1];
            waitFor(() -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                    // A row counts as 10001's only when its icon carries both the filter id tag
                    // and the filter data tag.
                    if (h instanceof FilterAdapter2.FilterViewHolder
                            && Long.valueOf(10001).equals(((FilterAdapter2.FilterViewHolder) h).iconImage.getTag(R.id.filter_id_key))
                            && ((FilterAdapter2.FilterViewHolder) h).iconImage.getTag(R.id.filter_data_key) != null) {
                        row[0] = (FilterAdapter2.FilterViewHolder) h;
                    }
                }
                // a row takes taps once its icon has loaded
                return row[0] != null && iconLoaded(list, 10001L);
            });
            // Clicking the row's content layout selects the look, and the idle runs what the click
            // posted.
            row[0].contentLayout.performClick();
            idle();
            SlotFilterChain chain = (SlotFilterChain) field(fragment, "filterChain");
            // the tapped look is in the chain's filter slot
            assertEquals(10001, ((ToggleFilter) chain.getFilter(10)).getFilterId());
        } finally {
            // In finally, so the server stops at once, with no delay, even when an assert fails.
            server.stop(0);
        }
    }

    private static boolean iconLoaded(RecyclerView list, long filterId) {
        try {
            // The adapter's private set is read through reflection; checked exceptions are wrapped
            // in AssertionError because a BooleanSupplier cannot throw them.
            return ((java.util.Set<?>) field(list.getAdapter(), "downloadedIds")).contains(filterId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Fragment panel(int container) {
        // Returns the child fragment held in that container, or null when there is none.
        return fragment.getChildFragmentManager().findFragmentById(container);
    }

    private static String group(long id, long def, String items) {
        // The JSON is built by plain concatenation with no escaping, so names passed here must not
        // contain quotes or backslashes.
        return "{\"groupId\":" + id + ",\"defaultFilterId\":" + def + ",\"filters\":[" + items + "]}";
    }

    private static String item(long id, int type, String name, int detail) {
        // Icon URLs are relative (icon/<id>.png) and are resolved against urlPrefix, so they go to
        // the local server's PNG branch.
        return "{\"id\":" + id + ",\"type\":" + type + ",\"name\":\"" + name + "\",\"iconUrl\":\"icon/" + id
                + ".png\",\"params\":{\"detail_type\":" + detail + "}}";
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10 s deadline on the wall clock, not the looper clock, because the work being waited
        // on runs on real threads.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so a condition that is already true returns at once
        // without idling.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // Idling and then sleeping 15 ms lets background threads post their results and the
            // main looper run them.
            Thread.sleep(15);
        }
    }
}
