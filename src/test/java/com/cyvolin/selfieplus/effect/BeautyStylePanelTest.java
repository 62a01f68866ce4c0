/*
 * Robolectric tests that drive the beauty and style panels of a PanelsHost screen the way a user
 * would: they open a panel's filter bar, click rows in its RecyclerViews, drag its slider through
 * the slider's own listener, and press reset and dialog buttons. Each test then checks the saved
 * levels in FilterValueStore and FaceModelUtils, the StyleChangeEvents gathered by the recorder,
 * the regions and ids the host recorded, and the filters placed in fixed slots of the host's
 * chain. setUp must initialise GlobalEnv and register the recorder before any test runs, and
 * tearDown undoes both. The helpers poll with PanelsHost.waitFor and drain with PanelsHost.idle
 * because rows and clicks settle on the main looper, not at once.
 */
package com.cyvolin.selfieplus.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter2;
import com.cyvolin.selfieplus.basic.filter.FilterBarFragment;
import com.cyvolin.selfieplus.basic.filter.data.FilterDataFactory;
import com.cyvolin.selfieplus.basic.filter.view.NormalFilterViewHolder;
import com.cyvolin.selfieplus.basic.filter.view.StartDotFilterViewHolder;
import com.cyvolin.selfieplus.beauty.BeautyBaseFragment;
import com.cyvolin.selfieplus.manager.CameraMode;
import com.cyvolin.selfieplus.manager.FaceModelManager;
import com.cyvolin.selfieplus.style.StyleFragment;
import com.cyvolin.selfieplus.uimodule.view.FaceModeLevelAdjustBar;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.StyleChangeEvent;
import com.lemon.faceu.common.facemodel.FaceModelUtils;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.openglfilter.gpuimage.lut.LutFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterHolder;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The beauty and style panels through EffectController.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeautyStylePanelTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own host and
     * its own styles list.
     */
    private final PanelsHost host = new PanelsHost();
    /**
     * Events are appended in arrival order, so the tests read the newest one at index size() - 1.
     */
    private final List<StyleChangeEvent> styles = new ArrayList<>();
    private final EventListener recorder = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // The cast holds because this listener is registered only under StyleChangeEvent.ID.
            styles.add((StyleChangeEvent) event);
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        // Runs first because the tests and helpers read state through GlobalEnv.getInstance().
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        // This is the mode.CameraMode class, not the imported manager.CameraMode that the tests
        // use to read the selected filter ids.
        com.cyvolin.selfieplus.mode.CameraMode.setActive(true);
        host.startServer();
        EventCenter.getInstance().addListener(StyleChangeEvent.ID, recorder);
    }

    @After
    public void tearDown() throws Exception {
        // EventCenter is a shared singleton, so a listener left registered would keep adding
        // events to a finished test's list.
        EventCenter.getInstance().removeListener(StyleChangeEvent.ID, recorder);
        host.stop();
    }

    /**
     * Takes R.id.beauty_container or R.id.style_container, shows that panel and returns its bar;
     * it fails the test if the panel is not shown after the looper drains.
     */
    private FilterBarFragment openBar(int container) {
        com.cyvolin.selfieplus.effect.BaseFilterFragment panel = (com.cyvolin.selfieplus.effect.BaseFilterFragment)
                host.panels().findFragmentById(container);
        // Passes a null view, which works only while the listener ignores its argument.
        panel.filterBtnClickListener.onClick(null);
        PanelsHost.idle();
        assertTrue(panel.isPanelShown());
        return panel.getFilterFragment();
    }

    /**
     * Replays a whole touch on the bar's slider: start tracking, the new progress reported as
     * coming from the user, then stop tracking. Code that acts at either end of a drag sees the
     * same order it would get from a real finger.
     */
    private static void drag(FilterBarFragment bar, int level) {
        SeekBar seekBar = PanelsHost.slider(bar);
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(level);
        // as the user's finger moves it
        listener.onProgressChanged(seekBar, level, true);
        listener.onStopTrackingTouch(seekBar);
    }

    /**
     * Polls the visible rows until a StartDotFilterViewHolder is tagged with this id and returns
     * the first match. The single-element array lets the lambda hand the holder back. With
     * withRegion set, the row must also carry its filter_data_key tag, so a click on it has data
     * to apply.
     */
    private static StartDotFilterViewHolder groupRow(RecyclerView list, long id, boolean withRegion) {
        StartDotFilterViewHolder[] found = new StartDotFilterViewHolder[1];
        PanelsHost.waitFor("beauty row " + id, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                // The id is boxed to Long, so a row matches only when its tag is a Long. Rows
                // scrolled out of view are not children and can never match.
                if (h instanceof StartDotFilterViewHolder && Long.valueOf(id).equals(((StartDotFilterViewHolder) h).getTag(R.id.filter_id_key))
                        && (!withRegion || ((StartDotFilterViewHolder) h).getTag(R.id.filter_data_key) != null)) {
                    found[0] = (StartDotFilterViewHolder) h;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A row inside an opened node (a thin-face or makeup item), once its region is there. */
    private static NormalFilterViewHolder itemRow(RecyclerView list, long id) {
        // Unlike groupRow, this keeps scanning and returns the last matching row, and it always
        // waits for the data tag.
        NormalFilterViewHolder[] found = new NormalFilterViewHolder[1];
        PanelsHost.waitFor("item row " + id, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof NormalFilterViewHolder && Long.valueOf(id).equals(((NormalFilterViewHolder) h).getTag(R.id.filter_id_key))
                        && ((NormalFilterViewHolder) h).getTag(R.id.filter_data_key) != null) {
                    found[0] = (NormalFilterViewHolder) h;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the node of a beauty group's item (90001 thin face, 201 lipstick) and chooses an item in it. */
    private static void choose(RecyclerView list, long node, long item) {
        // The node row needs no data tag because clicking it only opens the node. The item row
        // shows up only after that click has been drained.
        groupRow(list, node, false).contentLayout.performClick();
        PanelsHost.idle();
        itemRow(list, item).contentLayout.performClick();
        PanelsHost.idle();
    }

    @Test
    public void beautyPanelShowsGroupsAndAppliesItemsWithTheirStoredLevels() {
        host.open();
        FilterValueStore store = FilterValueStore.getInstance();
        // Saves level 64 for entry "81001" of group 1 before the bar exists, so the bar must load
        // the stored level rather than a value it sets itself. read(1, "81001", 3) at the end
        // reads the same entry back.
        store.setCurrentGroup(1);
        store.get("81001", 3);
        store.saveLevel(64);

        FilterBarFragment bar = openBar(R.id.beauty_container);
        View view = bar.getView();
        RecyclerView tabs = (RecyclerView) view.findViewById(R.id.recyclerview_choose_type_bar);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview_choose_filter);
        // The beauty bar is expected to open with exactly two group tabs.
        assertEquals(2, tabs.getAdapter().getItemCount());

        groupRow(list, 81001, true).contentLayout.performClick();
        PanelsHost.idle();

        assertEquals(64, PanelsHost.slider(bar).getProgress());
        CameraRegion region = host.lastRegions[0];
        assertEquals(81001, region.effectId);
        // getSelectedFilterIds holds Long values, so the id is checked as 81001L.
        assertTrue(new CameraMode().getSelectedFilterIds().contains(81001L));

        drag(bar, 22);
        // The drag must overwrite the stored 64 with 22.
        assertEquals(22, store.read(1, "81001", 3));
    }

    @Test
    public void resetAfterItsDialogRestoresTheFaceShapeDefaults() {
        host.open();
        List<Long> extra = new CameraMode().getExtraFilterIds();
        // Uses the fifth extra filter id as the face-model config id, or -1 when there are fewer
        // than five.
        long configId = extra.size() > 4 ? extra.get(4) : -1L;
        FaceModelUtils.FaceModelConfig config = FaceModelUtils.getConfig(configId);
        config.setLevel(90001, 77);
        FaceModelUtils.saveConfig(configId, config);

        FilterBarFragment bar = openBar(R.id.beauty_container);
        bar.getView().findViewById(R.id.btn_face_adjust_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Showing the dialog alone must not reset anything; the level is still 77 until confirm is
        // pressed.
        assertEquals(77, FaceModelUtils.getConfig(configId).getLevel(90001));
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();

        // Confirm must write back the default level for this config and item 90001, and then close
        // the dialog.
        assertEquals(FaceModelUtils.getDefaultLevel((int) configId, 90001), FaceModelUtils.getConfig(configId).getLevel(90001));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void originalStyleGreysOutTheMakeupGroup() {
        host.open();
        FilterBarFragment bar = openBar(R.id.beauty_container);
        View view = bar.getView();
        // The style is switched after the bar is open, so the bar has to react to the change
        // rather than read it when it is built.
        FaceModelManager.getInstance().selectStyle(FaceModelManager.ORIGINAL_STYLE_ID);
        RecyclerView tabs = (RecyclerView) view.findViewById(R.id.recyclerview_choose_type_bar);
        // Tab index 1 is the makeup group.
        tabs.getChildAt(1).performClick();
        PanelsHost.idle();

        assertEquals(View.VISIBLE, view.findViewById(R.id.tip_beautymakeups_disable).getVisibility());
        FaceModeLevelAdjustBar levelBar = (FaceModeLevelAdjustBar) view.findViewById(R.id.lv_face_model_adjustor_bar);
        levelBar.showBar();
        // showBar is called on purpose: the bar must stay hidden even when asked to show.
        assertFalse("the bar is kept hidden", levelBar.getVisibility() == View.VISIBLE);
        StartDotFilterViewHolder lipstick = groupRow((RecyclerView) view.findViewById(R.id.recyclerview_choose_filter), 201, false);
        assertFalse(lipstick.contentLayout.isEnabled());
    }

    @Test
    public void stylePresetsPostTheStyleAndApplyTheirLevels() {
        host.open();
        FilterValueStore store = FilterValueStore.getInstance();
        // Saves level 45 for preset "500001" in group 15 before the style bar opens.
        store.setCurrentGroup(15);
        store.get("500001", 15);
        store.saveLevel(45);

        FilterBarFragment bar = openBar(R.id.style_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        // The preset at adapter position 1 has no view holder until the list has bound it.
        PanelsHost.waitFor("presets", () -> list.findViewHolderForAdapterPosition(1) != null);
        ((FilterAdapter2.FilterViewHolder) list.findViewHolderForAdapterPosition(1)).iconImage.performClick();
        PanelsHost.idle();

        // Choosing a preset posts a StyleChangeEvent with styled set and applies the preset's
        // stored level 45.
        assertTrue(styles.get(styles.size() - 1).styled);
        assertEquals(45, PanelsHost.slider(bar).getProgress());
        assertEquals(500001L, host.clearedEffect);
        assertEquals(500001L, FaceModelManager.getInstance().getCurrentFilterId());

        ((FilterAdapter2.FilterViewHolder) list.findViewHolderForAdapterPosition(0)).iconImage.performClick();
        PanelsHost.idle();
        // Position 0 switches back to the original style: the event has styled cleared and the
        // slider is disabled.
        assertFalse(styles.get(styles.size() - 1).styled);
        assertTrue(FaceModelManager.getInstance().isOriginalStyle());
        assertFalse(PanelsHost.slider(bar).isEnabled());
    }

    private PiFilter engineFilter(int slot) throws Exception {
        // Throws ClassCastException if the slot holds anything other than a PiFilterHolder.
        return ((PiFilterHolder) host.chain().getFilter(slot)).getPiFilter();
    }

    private static String dir(Object lutFilter) {
        // Returns only the last path part of the LUT filter's directory, for example "500001" for
        // a directory ending in 500001.
        return new java.io.File(((LutFilter) lutFilter).getDir()).getName();
    }

    @Test
    public void beautySliderShowsTheChainsLevelAndDraggingReachesIt() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.beauty_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        groupRow(list, 81001, true).contentLayout.performClick();
        PanelsHost.idle();

        // The slider must show the strength already held by slot 4, not just the stored level.
        assertEquals(engineFilter(4).getStrength(), PanelsHost.slider(bar).getProgress());
        drag(bar, 22);
        assertEquals(22, engineFilter(4).getStrength());
    }

    @Test
    public void thinFaceLevelAndResetReachTheDeformFilter() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.beauty_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        StartDotFilterViewHolder thinFace = groupRow(list, 90001, false);
        int rows = list.getAdapter().getItemCount();
        thinFace.contentLayout.performClick();
        PanelsHost.idle();
        // Opening the thin-face node adds exactly two rows to the adapter.
        assertEquals("the thin-face group opens on its two items", rows + 2, list.getAdapter().getItemCount());
        itemRow(list, 82001).contentLayout.performClick();
        PanelsHost.idle();

        drag(bar, 70);
        assertEquals(Integer.valueOf(70), engineFilter(8).getDeformLevel(90001));
        bar.getView().findViewById(R.id.btn_face_adjust_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
        // After reset, the slider and slot 8's deform level for 90001 must agree on the same
        // value.
        assertEquals(Integer.valueOf(PanelsHost.slider(bar).getProgress()), engineFilter(8).getDeformLevel(90001));
    }

    @Test
    public void stylePresetsAndStyleFiltersGoIntoTheEffectSlot() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.style_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        PanelsHost.waitFor("presets", () -> list.findViewHolderForAdapterPosition(1) != null);
        ((FilterAdapter2.FilterViewHolder) list.findViewHolderForAdapterPosition(1)).iconImage.performClick();
        PanelsHost.idle();
        // Both presets and style filters go into slot 3, and a later choice replaces the earlier
        // one.
        assertEquals("500001", dir(host.chain().getFilter(3)));

        PanelsHost.readyRow(list, 70001).contentLayout.performClick();
        PanelsHost.idle();
        assertEquals("70001", dir(host.chain().getFilter(3)));
    }

    @Test
    public void aStyleWithATipShowsItsTip() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.style_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        // No idle here; the waitFor below lets the tip appear on its own schedule.
        PanelsHost.readyRow(list, 70001).contentLayout.performClick();

        TextView tip = (TextView) host.camera.getView().findViewById(R.id.tv_open_mouth);
        PanelsHost.waitFor("tip shown", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals("tip 70001", tip.getText().toString());
    }

    @Test
    public void aStyleWhoseDownloadEndsWhileAnotherRowIsLookedUpCanBeChosen() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.style_container);
        RecyclerView list = (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
        PanelsHost.readyRow(list, 70001);
        UpdateNotifier notifier = GlobalEnv.getInstance().getUpdateNotifier();
        FilterItem retro = GlobalEnv.getInstance().getStyleFilterStorage().getItem(70001);
        retro.setStatus(FilterItem.STATUS_DOWNLOADING);
        // The download notice only tells the bar to look at 70001 again; its status is read from
        // storage.
        notifier.notify(UpdateNotifier.TYPE_FILTER, 70001, UpdateNotifier.FLAG_DOWNLOAD_STATE);
        PanelsHost.idle();

        // another item's download state is looked up, and 70001's download ends before that
        // lookup has finished
        retro.setStatus(FilterItem.STATUS_DOWNLOADED);
        notifier.notify(UpdateNotifier.TYPE_FILTER, 10001, UpdateNotifier.FLAG_DOWNLOAD_STATE);
        // Runs only the next main-looper task and leaves the rest queued. This is how the 10001
        // lookup is still unfinished when 70001's finished notice arrives.
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        notifier.notify(UpdateNotifier.TYPE_FILTER, 70001, UpdateNotifier.FLAG_DOWNLOAD_STATE);
        PanelsHost.idle();

        PanelsHost.readyRow(list, 70001).contentLayout.performClick();
        PanelsHost.idle();
        // The row must still be choosable, proving the late notice was not lost behind the other
        // lookup.
        assertEquals("70001", dir(host.chain().getFilter(3)));
    }

    @Test
    public void slimReachesTheCameraWhenNaturalsPackageIsTheLastChosenExtraToLand() throws Exception {
        // A first launch whose packages land before the camera opens and the panels are made. No
        // fresher list or makeup package is served, the bundled look is the one used, and
        // Natural's package (82001, the kept thin face) fails once: it lands from the later of
        // its two start-up downloads, after every other chosen item.
        host.failing.addAll(java.util.Arrays.asList("groups.json", "60006.zip", "61001.zip", "10026.zip"));
        // no beauty data is cached yet, so the kept choices are written from the list
        Field cache = Class.forName(FilterDataFactory.class.getName() + "$FilterDataCache").getDeclaredField("instance");
        // The static field is written through reflection, with setAccessible allowing the write
        // even though it is not public; set(null, null) clears it because a static field has no
        // instance.
        cache.setAccessible(true);
        cache.set(null, null);
        // The handler removes itself on its first request, so only the first fetch of 82001.zip
        // gets a 404 and later fetches are not caught by it.
        host.server.createContext("/82001.zip", exchange -> {
            host.server.removeContext("/82001.zip");
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        host.startCameraScreen();
        // Status 3 is the value the other tests wait on as downloaded, so this waits for the
        // second fetch to land.
        PanelsHost.waitFor("Natural's package", () -> GlobalEnv.getInstance().getFilterStorage().getItem(82001).getStatus() == 3);
        PanelsHost.drain();
        // The camera opens only after every queued task is drained, so all packages have landed
        // before the chain is built.
        host.cameraOpens();
        FilterBarFragment bar = openBar(R.id.beauty_container);
        choose((RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter), 90001, 82002);

        // The chosen thin face must reach slot 8 of the chain, even though its own package landed
        // last.
        assertEquals(82002, engineFilter(8).getId());
    }

    @Test
    public void aThinFaceLevelStaysWhenAMakeupChoiceBuildsTheChainAgain() throws Exception {
        host.openCamera();
        FilterBarFragment bar = openBar(R.id.beauty_container);
        View view = bar.getView();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.recyclerview_choose_filter);
        choose(list, 90001, 82002);
        drag(bar, 80);
        // Keeps a reference to the current slot-8 filter so the rebuild can be detected by
        // identity.
        PiFilter slim = engineFilter(8);
        assertEquals(Integer.valueOf(80), slim.getDeformLevel(90001));

        ((RecyclerView) view.findViewById(R.id.recyclerview_choose_type_bar)).getChildAt(1).performClick();
        PanelsHost.idle();
        // Picks lipstick item 60006 in the makeup group; this choice makes the chain be built
        // again.
        choose(list, 201, 60006);

        // Compares references: a new filter object proves the chain was built again.
        assertTrue("the chain was built again", slim != engineFilter(8));
        assertEquals(82002, engineFilter(8).getId());
        // The new filter keeps both the chosen thin face and the level of 80 dragged before the
        // rebuild.
        assertEquals(Integer.valueOf(80), engineFilter(8).getDeformLevel(90001));
    }
}
