/*
 * Drives the camera screen's looks bar under Robolectric, against a PanelsHost server on
 * 127.0.0.1. Each test builds MainActivity and waits until look 10001 is in filter storage with
 * status 3. It then opens the bar through the Filter button and waits for a row to be ready before
 * it taps, swipes or touches the slider. The applied look is read by reflection from slot 10 of
 * the camera fragment's filterChain, and levels are checked against that ToggleFilter, the slider
 * and FilterValueStore. setUp must run before any screen is built, because it resets the static
 * camera flag, registers two cameras and points Paths.cameraPath at a temporary folder.
 */
package com.cyvolin.selfieplus.effect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.looks.LooksFilterFragment;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.openglfilter.gpuimage.group.SlotFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.group.ToggleFilter;
import com.lemon.faceu.plugin.camera.cutecamera.CuteCameraFragment;
import com.lm.camerabase.core.ContextHolder;

import org.junit.After;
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

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The looks bar on the camera screen (MainActivity): swipes on the preview, the level slider and
 * the level a chosen look shows and is applied at. The group list and packages come from the
 * panels' 127.0.0.1 server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LooksBarTest {

    /**
     * Gives each test its own empty folder for Paths.cameraPath, deleted once the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A new host per test instance, so its failing set starts empty and moreLooks starts at 0 in
     * every test.
     */
    private final PanelsHost host = new PanelsHost();
    /**
     * Set by buildScreen; tearDown calls pause on it, so every test must build a screen before
     * tearDown runs.
     */
    private ActivityController<MainActivity> activity;
    private MultiCameraFragment camera;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        ContextHolder.setContext(app);
        // The flag is static and outlives a test in the same JVM, so it is reset before any screen
        // is built.
        cameraNotYetOpened();
        // Ids 0 and 1 get facing 0 and 1, the values of Camera.CameraInfo.CAMERA_FACING_BACK and
        // CAMERA_FACING_FRONT.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MultiCameraFragment.resetSettingsFlags();
        // A static path, so each test repoints it at its own temporary folder.
        Paths.cameraPath = tmp.newFolder("camera").getAbsolutePath();
        // startServer also writes filter_info_url and filter_info_cache into the settings, so it
        // must run before the screen is built.
        host.startServer();
        // served looks, like the bundled one, name their type and the key their level is kept under
        for (String id : new String[]{"10001", "10002"}) {
            // HttpServer picks the longest matching context, so these handlers answer /10001.zip
            // and /10002.zip instead of the host's "/" handler, and their requests are not counted
            // in host.hits.
            host.server.createContext("/" + id + ".zip", exchange -> {
                ByteArrayOutputStream zip = new ByteArrayOutputStream();
                ZipOutputStream out = new ZipOutputStream(zip);
                out.putNextEntry(new ZipEntry("config.json"));
                // For 10001 this writes {"id":10001,"type":5,"key":"10001"}; the level test reads
                // FilterValueStore back under that key, group 3 and type 5.
                out.write(("{\"id\":" + id + ",\"type\":5,\"key\":\"" + id + "\"}").getBytes("UTF-8"));
                // Closing writes the zip's central directory, so it has to come before zip.size()
                // sets the Content-Length.
                out.close();
                exchange.sendResponseHeaders(200, zip.size());
                exchange.getResponseBody().write(zip.toByteArray());
                exchange.close();
            });
        }
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed first, then the main looper is idled so work it posted runs
        // while the camera info still exists.
        activity.pause().stop().destroy();
        PanelsHost.idle();
        // ShadowCamera keeps its camera list statically, so it is cleared for the next setUp.
        ShadowCamera.clearCameraInfo();
        // stop drains the app's background queue before shutting the server, so a queued download
        // cannot land in the next test.
        host.stop();
    }

    /** As in a new process: the camera screen has not opened its camera yet. */
    private static void cameraNotYetOpened() throws ReflectiveOperationException {
        // Set through set(null, …), which works only because the field is static.
        Field opened = CuteCameraFragment.class.getDeclaredField("cameraInitialized");
        opened.setAccessible(true);
        opened.set(null, false);
    }

    /** Builds the camera screen and lets its camera open. */
    private void buildScreen() {
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper 400 ms, past the 100 ms after which the camera opens and the
        // panels are made.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        camera = (MultiCameraFragment) activity.get().getSupportFragmentManager().findFragmentByTag("multi_camera");
    }

    /** Starts the camera screen, once the group list has landed. */
    private void startScreen() {
        buildScreen();
        // waitFor idles the main looper every 15 ms for up to 10 s; PanelsHost.open and
        // cameraOpens wait on the same condition.
        PanelsHost.waitFor("group list", () -> GlobalEnv.getInstance().getFilterStorage().getItem(10001) != null
                && GlobalEnv.getInstance().getFilterStorage().getItem(10001).getStatus() == 3);
    }

    /** Opens the looks bar with its Filter button. */
    private LooksFilterFragment tapFilterButton() {
        EffectFilterFragment panel = (EffectFilterFragment) camera.getChildFragmentManager().findFragmentById(R.id.filter_container);
        panel.getFilterBtnView().getBtnSwitchFilter().performClick();
        // Lets the click's posted work and fragment transactions run before the bar fragment is
        // read.
        PanelsHost.idle();
        return (LooksFilterFragment) panel.getFilterFragment();
    }

    /** Starts the camera screen and opens the looks bar with its Filter button. */
    private LooksFilterFragment openLooksBar() {
        startScreen();
        LooksFilterFragment bar = tapFilterButton();
        // 10026 heads group 3 and is its default, so the bar counts as loaded once that row has
        // its icon and region.
        PanelsHost.readyRow(list(bar), 10026);
        return bar;
    }

    private static RecyclerView list(LooksFilterFragment bar) {
        return (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
    }

    private static void tap(LooksFilterFragment bar, long filterId) {
        // readyRow waits for the row first, so the click never lands on a row that is still
        // downloading.
        PanelsHost.readyRow(list(bar), filterId).contentLayout.performClick();
        PanelsHost.idle();
    }

    /** The look in the camera's filter chain (slot 10). */
    private ToggleFilter look() {
        try {
            Field chain = CuteCameraFragment.class.getDeclaredField("filterChain");
            chain.setAccessible(true);
            // Slot 10 is where the look sits; a null slot gives null, which the waitFor conditions
            // check before reading the id.
            return (ToggleFilter) ((SlotFilterChain) chain.get(camera)).getFilter(10);
        } catch (ReflectiveOperationException e) {
            // Reflection errors become AssertionError, so look() can be called inside
            // BooleanSupplier lambdas that cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void touch(View v, long down, int action, float x) {
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): y is fixed at 10 and
        // the shared down time ties the events into one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    private static void fling(View v, float from, float to) {
        // fling(preview, 600, 100) sends DOWN at 600, MOVE at 350 and UP at 100, with 20 ms
        // between them.
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, from);
        SystemClock.sleep(20);
        touch(v, t, MotionEvent.ACTION_MOVE, (from + to) / 2);
        SystemClock.sleep(20);
        touch(v, t, MotionEvent.ACTION_UP, to);
    }

    /** Where on the slider a level lies. */
    private static float at(SeekBar slider, int level) {
        // Only the track between the paddings maps to levels 0 to 100; for example, width 300 with
        // 20 padding on each side gives a 260 track, and level 30 lies at 20 + 78 = 98.
        int width = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        return slider.getPaddingLeft() + width * level / 100f;
    }

    /** Taps the slider where a level lies, as a user sets it; gives the slider. */
    private static SeekBar tapSlider(LooksFilterFragment bar, int level) {
        SeekBar slider = PanelsHost.slider(bar);
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same x make a tap rather than a drag.
        touch(slider, t, MotionEvent.ACTION_DOWN, at(slider, level));
        touch(slider, t, MotionEvent.ACTION_UP, at(slider, level));
        return slider;
    }

    @Test
    public void aFlingOnThePreviewAppliesTheNextOrPreviousLookAndShowsItsName() {
        openLooksBar();
        View preview = camera.getView().findViewById(R.id.rl_empty_background);
        TextView name = (TextView) camera.getView().findViewById(R.id.tv_choose_filter_filter_name);

        // A right-to-left swipe moves from the default Original (10026) to the next look in group
        // 3, Film (10001).
        fling(preview, 600, 100);
        PanelsHost.waitFor("next look", () -> look() != null && look().getFilterId() == 10001);
        PanelsHost.idle();
        assertEquals("Film", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());

        // The reverse swipe goes back to 10026, whose name in the group list is Original.
        fling(preview, 100, 600);
        PanelsHost.waitFor("previous look", () -> look().getFilterId() == 10026);
        PanelsHost.idle();
        assertEquals("Original", name.getText().toString());
    }

    @Test
    public void theLevelSliderSetsTheLookInTheChainWhileDraggingAndOnRelease() {
        LooksFilterFragment bar = openLooksBar();
        tap(bar, 10001);
        ToggleFilter look = look();
        assertEquals(10001, look.getFilterId());

        SeekBar slider = PanelsHost.slider(bar);
        long t = SystemClock.uptimeMillis();
        // The DOWN alone already sets strength 30 on the look in the chain, before any release.
        touch(slider, t, MotionEvent.ACTION_DOWN, at(slider, 30));
        assertEquals(30, look.getStrength());
        touch(slider, t, MotionEvent.ACTION_UP, at(slider, 45));
        assertEquals(45, look.getStrength());
        // On release the level is also stored for group 3 under key "10001" and type 5.
        assertEquals(45, FilterValueStore.getInstance().read(3, "10001", 5));
    }

    @Test
    public void choosingALookShowsItsOwnStoredLevel() {
        // A stored level for 10001 only; 10002 has none and shows 80.
        GlobalEnv.getInstance().getSettings().setInt("filter_level_3_10001", 30);
        LooksFilterFragment bar = openLooksBar();

        tap(bar, 10001);
        assertEquals(30, PanelsHost.slider(bar).getProgress());
        tap(bar, 10002);
        assertEquals(80, PanelsHost.slider(bar).getProgress());
    }

    @Test
    public void theBundledOriginalLookIsAppliedAtItsStoredLevel() {
        // the bundled package is the one used
        host.failing.add("10026.zip");
        FilterValueStore store = FilterValueStore.getInstance();
        // Presets a level of 40 for 10026 in group 3, before the screen reads the store.
        store.setCurrentGroup(3);
        store.get("10026", 5);
        store.saveLevel(40);
        LooksFilterFragment bar = openLooksBar();

        tap(bar, 10001);
        // Choosing 10001 and then back to 10026 reapplies the bundled look, so its level is read
        // again.
        tap(bar, 10026);
        assertEquals(10026, look().getFilterId());
        assertEquals(40, look().getLevel());
    }

    @Test
    public void choosingTheBundledOriginalLookShowsItsOwnLevelNotThePreviousLooks() {
        host.failing.add("10026.zip");
        LooksFilterFragment bar = openLooksBar();
        tap(bar, 10002);
        // Level 30 is set on Fresh; the check below is that it does not carry over to Original.
        SeekBar slider = tapSlider(bar, 30);
        assertEquals(30, slider.getProgress());

        tap(bar, 10026);
        assertEquals(80, look().getLevel());
        assertEquals(80, slider.getProgress());
    }

    @Test
    public void aLookPastTheFirstSixDownloadsOnceTheBarOpensAndCanThenBeChosen() {
        // eight looks in group 3: the first six download at start, the manager holds back two
        host.moreLooks = 5;
        // startServer cached the list while moreLooks was still 0, so the cache is rewritten with
        // the longer list.
        GlobalEnv.getInstance().getSettings().setString("filter_info_cache", host.groupList());
        LooksFilterFragment bar = openLooksBar();
        // readyRow sees only rows the RecyclerView holds as children, so the list is scrolled to
        // the eighth row, 10007, first.
        list(bar).scrollToPosition(7);
        PanelsHost.idle();
        tap(bar, 10007);
        assertEquals(10007, look().getFilterId());
    }

    @Test
    public void aLooksGroupWithNoLooksOpensAnEmptyBar() {
        // the kept group list's looks group lists no look and names no default; the server has no
        // fresher list, and the camera screen has not shown its effects yet
        host.failing.add("groups.json");
        GlobalEnv.getInstance().getSettings().setString("filter_info_cache",
                host.groupList().replaceFirst("\\{\"groupId\":3,[^\\]]*\\]\\}", "{\"groupId\":3,\"filters\":[]}"));
        com.cyvolin.selfieplus.mode.CameraMode.setActive(false);
        // buildScreen rather than startScreen: with no looks in group 3 there is no 10001 to wait
        // for.
        buildScreen();
        assertEquals(0, list(tapFilterButton()).getAdapter().getItemCount());
    }

    @Test
    public void afterARestartTheChosenLookIsAppliedAtItsSavedLevel() throws Exception {
        LooksFilterFragment bar = openLooksBar();
        tap(bar, 10002);
        tapSlider(bar, 30);

        // a new process: the screen again, with a fresh level store
        activity.pause().stop().destroy();
        // Lets background work from the destroyed screen finish, so the saved level is written
        // before the store is read again.
        PanelsHost.drain();
        Field store = FilterValueStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        // Clears the static FilterValueStore instance, so the next getInstance builds a new one
        // from what was saved.
        store.set(null, null);
        cameraNotYetOpened();
        startScreen();
        PanelsHost.waitFor("Fresh applied", () -> look() != null && look().getFilterId() == 10002);
        // 30 is the level set with tapSlider before the restart.
        assertEquals(30, look().getLevel());
    }
}
