/*
 * Exercises CuteCameraFragment inside a plain FragmentActivity under Robolectric. It covers
 * opening and closing the camera across the lifecycle, the starting facing taken from stored
 * settings, the permission-denied dialog, effect and beauty filters placed in a SlotFilterChain,
 * face and engine tips, and gesture dispatch. setUp resets GlobalEnv, the static cameraInitialized
 * flag and the choreographer, registers back camera 0 and front camera 1, and grants CAMERA.
 * start() then adds the fragment with commitNow and idles. Helpers read the open camera through
 * cameraView's core and write effect folders into a temporary folder.
 */
package com.lemon.faceu.plugin.camera.cutecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvolin.selfieplus.uimodule.widget.PermissionDialog;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.openglfilter.gpuimage.group.SlotFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lm.camera.device.CameraInfo;
import com.lm.camerabase.core.ContextHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CuteCameraFragmentTest {

    /** The camera screen with its gesture hooks recorded. */
    public static class TestCameraFragment extends CuteCameraFragment {
        /**
         * Hook names are recorded in call order so a test can check both the first gesture and the
         * last; lastScale keeps only the most recent scale factor.
         */
        final List<String> gestures = new ArrayList<>();
        float lastScale;

        @Override
        protected boolean onGestureTap(MotionEvent motionEvent) {
            // Returning true marks the tap as handled.
            gestures.add("tap");
            return true;
        }

        @Override
        protected void onGestureScale(float v) {
            gestures.add("scale");
            lastScale = v;
        }

        @Override
        protected void onGestureFlingLeft() {
            gestures.add("flingLeft");
        }

        @Override
        protected void onGestureFlingRight() {
            gestures.add("flingRight");
        }
    }

    /**
     * A fresh temporary folder is made for each test and removed afterwards, so effect folders
     * never collide between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<FragmentActivity> controller;
    private TestCameraFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        ContextHolder.setContext(app);
        // cameraInitialized is static and would carry over from an earlier test, or from an
        // earlier start() in the same test, so it is reset to give each start a first
        // initialisation.
        CuteCameraFragment.cameraInitialized = false;
        // Frames only as the clock moves, so the no-face tip's endless blink cannot spin the looper.
        ShadowChoreographer.setPaused(true);
        // Registering two facings gives switchCamera a second camera to open.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Adds the camera to ShadowCamera, so the camera count and getCameraInfo include it with the
     * given facing and orientation.
     */
    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90;
        ShadowCamera.addCameraInfo(id, info);
    }

    private TestCameraFragment start() {
        // setup() leaves the activity resumed, so commitNow takes the new fragment straight
        // through to resumed.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        fragment = new TestCameraFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Idling lets work posted during view creation and layout run before the test checks the
        // camera.
        idle();
        return fragment;
    }

    /** Runs what is due, with a few frames so that layout passes (and the posts behind them) go. */
    private static void idle() {
        // With the choreographer paused, only advancing the clock produces frames; 50 ms gives
        // about three 16 ms frames, enough for layout passes and the posts queued behind them.
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private CameraInfo camera() {
        return fragment.cameraView.getFuCameraCore().getCameraInfo();
    }

    /**
     * Writes one file holding the given JSON into a new folder called name, and returns the
     * folder's absolute path for use with setLocalPath or CameraRegion.
     */
    private String dir(String name, String file, String json) throws IOException {
        File d = tmp.newFolder(name);
        FileWriter w = new FileWriter(new File(d, file));
        w.write(json);
        w.close();
        return d.getAbsolutePath();
    }

    @Test
    public void opensOnStartClosesOnPauseAndReopensOnResume() {
        start();
        assertTrue(camera().isOpened());

        controller.pause();
        // Pausing closes the camera straight away, since the assertion follows without any idling.
        assertFalse(camera().isOpened());

        controller.resume();
        // Reopening after resume is not immediate, so 300 ms of looper time runs before the check.
        idleFor(300);
        assertTrue(camera().isOpened());
    }

    @Test
    public void storedFacingIsUsedAtStartAndSwitchOpensTheOtherCamera() {
        // A value of 0 for setting 20001 starts the back camera; the value 1 written below starts
        // the front one.
        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20001, 0);
        start();
        assertFalse(camera().isFrontCamera());

        // switchCamera(true) has the other facing open as soon as it returns, with no idling
        // needed.
        fragment.switchCamera(true);
        assertTrue(camera().isOpened());
        assertTrue(camera().isFrontCamera());

        // The activity is torn down and the flag is reset so that the next start() reads setting
        // 20001 afresh instead of keeping the previous camera.
        controller.pause().stop().destroy();
        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20001, 1);
        CuteCameraFragment.cameraInitialized = false;
        start();
        assertTrue(camera().isFrontCamera());
    }

    @Test
    public void withoutPermissionAsksThenShowsClosedDialogWhoseButtonOpensSettingsAndReopensOnReturn() {
        // With CAMERA denied, the camera stays closed and the fragment asks the activity for the
        // permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        start();
        assertFalse(camera().isOpened());

        FragmentActivity activity = controller.get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // The denial is fed back through the activity using the request's own code, so it is
        // routed to the fragment that asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();

        // The dialog shown is the PermissionDialog carrying the "camera permission closed" text.
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = (TextView) dialog.findViewById(com.cyvolin.selfieplus.R.id.tv_permission_dialog_content);
        assertEquals(app.getString(com.cyvolin.selfieplus.R.string.str_camera_permission_closed), content.getText().toString());
        // The positive button opens the app-details settings screen and writes 1 to preference 63.
        dialog.findViewById(com.cyvolin.selfieplus.R.id.btn_permission_dialog_positive).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(1, GlobalEnv.getInstance().getPreferences().getInt(63, 0));

        // Granting the permission and then pausing and resuming, as happens on return from
        // settings, dismisses the dialog and reopens the camera within 300 ms.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().resume();
        idleFor(300);
        assertFalse(dialog.isShowing());
        assertTrue(camera().isOpened());
    }

    @Test
    public void useEffectBuildsChainWithEffectInItsSlotAndHandsItToTheRenderPath() throws IOException {
        start();
        FilterItem item = new FilterItem(5001, 0);
        // useEffect receives only id 5001, so the item and its folder path must already be saved
        // in the effect repository; the folder's config.json has type 4 and key sticker_cat.
        item.setLocalPath(dir("cat", "config.json",
                "{\"type\":4,\"key\":\"sticker_cat\",\"tipText\":\"Open your mouth\",\"options\":{\"7\":\"cat\"}}"));
        GlobalEnv.getInstance().getEffectRepository().save(item);

        fragment.useEffect(5001);

        // useEffect rebuilds fragment.filterChain as a SlotFilterChain in which the effect takes
        // slot 3 and the fragment's own basicFilter keeps slot 1.
        SlotFilterChain chain = (SlotFilterChain) fragment.filterChain;
        ToggleFilter effect = (ToggleFilter) chain.getFilter(3);
        assertEquals("sticker_cat", effect.getKey());
        assertSame(fragment.basicFilter, chain.getFilter(1));
        // the view's GL thread, its surface made, sets up the render path
        GLSurfaceView.Renderer render = ReflectionHelpers.getField(fragment.cameraView, "mRenderer");
        // Calling onSurfaceCreated on the test thread does what the GL thread would do and
        // initialises the effect filter, with null passed for the GL and config arguments.
        render.onSurfaceCreated(null, null);
        assertTrue(effect.isInitialized());
    }

    @Test
    public void useEffectWithBrokenFolderMarksItemNotDownloaded() throws IOException {
        start();
        FilterItem item = new FilterItem(5002, 0);
        item.setStatus(3);
        // The folder is empty, with no config.json, while the item's status is set to 3
        // beforehand.
        item.setLocalPath(tmp.newFolder("empty").getAbsolutePath());
        GlobalEnv.getInstance().getEffectRepository().save(item);

        fragment.useEffect(5002);

        // After failing to load the folder, useEffect resets the stored item to download status 0
        // with an empty local path.
        FilterItem stored = GlobalEnv.getInstance().getEffectRepository().getItem(5002);
        assertEquals(0, stored.getDownloadStatus());
        assertEquals("", stored.getLocalPath());
    }

    @Test
    public void applyEffectItemsPutsBeautyFilterAndMakeupInTheirSlotsWithStoredStrengths() throws IOException {
        start();
        // Strength levels are stored under the region id as a string: 40 for "301" and 65 for
        // "601".
        FilterValueStore.getInstance().setItemLevel("301", 40);
        FilterValueStore.getInstance().setItemLevel("601", 65);
        // The beauty and lips folders hold only a params file containing "{}", and the filter
        // folder holds a config.json with key lut.
        CameraRegion beauty = new CameraRegion(301, 3, 1, 3, dir("beauty", "params", "{}"));
        CameraRegion filter = new CameraRegion(401, 5, 3, 5, dir("lut", "config.json", "{\"type\":4,\"key\":\"lut\"}"));
        CameraRegion lips = new CameraRegion(601, 6, 2, 6, dir("lips", "params", "{}"));

        fragment.applyEffectItems(new CameraRegion[]{beauty, filter, lips}, 1);

        SlotFilterChain chain = (SlotFilterChain) fragment.filterChain;
        // Beauty lands in slot 4, the lut filter in slot 10 and lips in slot 13. The strengths of
        // 40 and 65 come from FilterValueStore by region id, since the params files contain none.
        PiFilterHolder b = (PiFilterHolder) chain.getFilter(4);
        assertEquals("Internal_Beauty", b.getPiFilter().getKey());
        assertEquals(40, b.getPiFilter().getStrength());
        assertEquals("lut", ((ToggleFilter) chain.getFilter(10)).getKey());
        PiFilterHolder l = (PiFilterHolder) chain.getFilter(13);
        assertEquals("Internal_Lips", l.getPiFilter().getKey());
        assertEquals(65, l.getPiFilter().getStrength());
    }

    @Test
    public void noFaceTipBlinksWhileNoFaceAndEngineTipShowsThenFades() throws IOException {
        start();
        FilterItem item = new FilterItem(5003, 0);
        // A config holding only type 4 is enough for useEffect to load the item.
        item.setLocalPath(dir("face", "config.json", "{\"type\":4}"));
        GlobalEnv.getInstance().getEffectRepository().save(item);
        fragment.useEffect(5003);
        idle();
        // no face seen for more than a second
        fragment.lastFaceSeenTime = System.currentTimeMillis() - 1500;

        // With the last face seen 1500 ms ago, onFaceLost shows noFaceTipView with a blink
        // animation attached, and onFaceDetected sets it back to GONE.
        fragment.faceDetectListener.onFaceLost();
        idle();
        assertEquals(View.VISIBLE, fragment.noFaceTipView.getVisibility());
        assertNotNull(fragment.noFaceTipView.getAnimation());
        fragment.faceDetectListener.onFaceDetected(new android.graphics.Rect(), null);
        idle();
        assertEquals(View.GONE, fragment.noFaceTipView.getVisibility());

        // the engine hands a sticker's tip to its listener
        fragment.onShowTips("Smile", 2f);
        idle();
        assertEquals(View.VISIBLE, fragment.openMouthText.getVisibility());
        assertEquals("Smile", fragment.openMouthText.getText().toString());
        idleFor(2100);
        assertEquals(View.GONE, fragment.openMouthText.getVisibility());
    }

    @Test
    public void tapPinchAndFlingReachTheGestureHooks() {
        start();
        View layer = fragment.gestureLayout;
        // Three gestures go to gestureLayout in sequence from one base time t: a tap that is down
        // and up at the same point within 50 ms, a two-finger pinch, and a fling.
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));

        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // The action carries pointer index 1 in its index bits. The span grows from 100 (x 100 and
        // 200) to 200 (x 100 and 300), so the scale reported is 2.
        layer.dispatchTouchEvent(twoFingers(t, t + 110, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        layer.dispatchTouchEvent(twoFingers(t, t + 150, MotionEvent.ACTION_MOVE, 200));
        layer.dispatchTouchEvent(twoFingers(t, t + 160, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 170, MotionEvent.ACTION_UP, 100, 100, 0));

        // The finger moves from x 600 to 100 in 50 ms, about 10000 px/s to the left, so the last
        // hook recorded is flingLeft.
        layer.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_DOWN, 600, 300, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 220, MotionEvent.ACTION_MOVE, 400, 300, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 250, MotionEvent.ACTION_UP, 100, 300, 0));

        assertEquals("tap", fragment.gestures.get(0));
        assertTrue(fragment.gestures.contains("scale"));
        assertEquals(2f, fragment.lastScale, 0.01f);
        assertEquals("flingLeft", fragment.gestures.get(fragment.gestures.size() - 1));
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at y 100 and x 100 and 100 + span. The trailing
     * arguments set metaState and buttonState to 0, x and y precision to 1, and deviceId,
     * edgeFlags, source and flags to 0.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + i * span;
            coords[i].y = 100;
        }
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
