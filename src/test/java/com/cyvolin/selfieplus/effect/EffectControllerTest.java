/*
 * Robolectric tests that drive the looks filter bar through the host's EffectController: opening
 * it, tapping rows, retrying a failed download, swiping to neighbouring looks, storing a level,
 * rebuilding the bar, and confirming or cancelling. FilterSelectEvent and AnimDirection events go
 * into one shared list, and lastEventName reads the newest name of either kind from it. Selections
 * are checked in four places: the host's last filter id and regions, the bar's selected id, the
 * ids kept by CameraMode, and FilterValueStore. setUp marks 10002.zip as failing before the server
 * starts, so every test begins with that download failing.
 */
package com.cyvolin.selfieplus.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.basic.filter.FilterAdapter2;
import com.cyvolin.selfieplus.basic.filter.looks.LooksFilterFragment;
import com.cyvolin.selfieplus.manager.CameraMode;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.event.FilterSelectEvent;
import com.lemon.faceu.common.events.AnimDirection;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The looks bar through EffectController: open, tap, download, swipe, level, rebuild, confirm and
 * cancel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectControllerTest {

    private final PanelsHost host = new PanelsHost();
    private final List<Event> events = new ArrayList<>();
    private final EventListener recorder = new EventListener() {
        @Override
        public boolean onEvent(Event event) {
            // Both event kinds share one list in arrival order; lastEventName tells them apart by
            // id.
            events.add(event);
            return false;
        }
    };

    @Before
    public void setUp() throws Exception {
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        com.cyvolin.selfieplus.mode.CameraMode.setActive(true);
        // Must be added before startServer so that the first fetches of 10002.zip at start-up
        // fail.
        host.failing.add("10002.zip");
        host.startServer();
        EventCenter.getInstance().addListener(FilterSelectEvent.ID, recorder);
        EventCenter.getInstance().addListener(AnimDirection.ID, recorder);
    }

    @After
    public void tearDown() throws Exception {
        EventCenter.getInstance().removeListener(FilterSelectEvent.ID, recorder);
        EventCenter.getInstance().removeListener(AnimDirection.ID, recorder);
        host.stop();
    }

    /**
     * Calls host.open each time, so a second call builds the bar again; this is how the swipe test
     * checks what was kept.
     */
    private LooksFilterFragment openLooksBar() {
        host.open();
        EffectFilterFragment filterPanel = (EffectFilterFragment) host.screen.getChildFragmentManager()
                .findFragmentById(R.id.filter_container);
        filterPanel.getFilterBtnView().getBtnSwitchFilter().performClick();
        PanelsHost.idle();
        assertTrue(host.controller.isFilterPanelShown());
        return (LooksFilterFragment) filterPanel.getFilterFragment();
    }

    private static RecyclerView list(LooksFilterFragment bar) {
        return (RecyclerView) bar.getView().findViewById(R.id.recyclerview_choose_filter);
    }

    private long lastStored() {
        List<Long> ids = new CameraMode().getSelectedFilterIds();
        // Returns -1 when nothing is kept, otherwise the last kept id.
        return ids.isEmpty() ? -1 : ids.get(ids.size() - 1);
    }

    private String lastEventName(String id) {
        // Scans from the newest event back, so the latest event with this id wins. The cast is
        // chosen by type because both kinds carry filterName.
        for (int i = events.size() - 1; i >= 0; i--) {
            Event e = events.get(i);
            if (e.getId().equals(id)) {
                return e instanceof AnimDirection ? ((AnimDirection) e).filterName : ((FilterSelectEvent) e).filterName;
            }
        }
        return null;
    }

    private void tap(LooksFilterFragment bar, long filterId) {
        PanelsHost.readyRow(list(bar), filterId).contentLayout.performClick();
        PanelsHost.idle();
    }

    @Test
    public void filterButtonShowsTheGroupAndATapSelectsStoresAndApplies() {
        LooksFilterFragment bar = openLooksBar();
        RecyclerView list = list(bar);
        // Waits until the list holds three rows, so the tap finds a bound row.
        PanelsHost.waitFor("rows", () -> list.getAdapter().getItemCount() == 3);

        tap(bar, 10001);

        assertEquals(10001, host.lastFilterId);
        CameraRegion region = host.lastRegions[0];
        assertEquals(10001, region.effectId);
        // The region's dataPath must point to a file that exists on disk, not only to an id.
        assertTrue(new java.io.File(region.dataPath).isFile());
        // The bar's selected id for group 3 follows the tap.
        assertEquals(10001, bar.getSelectedFilterId(3));
        assertEquals(10001, lastStored());
        assertEquals("Film", lastEventName(FilterSelectEvent.ID));
    }

    @Test
    public void theNewEffectTipIsClearedOnceTheBarShows() {
        GlobalEnv.getInstance().getUserStorage().getSettings().setInt(20053, 1);
        openLooksBar();
        // Showing the bar sets the setting that was 1 to 0; 0 is also the fallback passed to
        // getInt.
        assertEquals(0, GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20053, 0));
    }

    @Test
    public void tapOnAFailedFilterDownloadsItFromTheServerAndTheNextTapSelectsIt() {
        LooksFilterFragment bar = openLooksBar();
        // both lists (kept, then loaded) try it at start; both tries are answered and fail
        PanelsHost.waitFor("downloads failed", () -> host.hits.containsKey("10002.zip") && host.hits.get("10002.zip").get() >= 2
                && GlobalEnv.getInstance().getFilterStorage().getItem(10002).getStatus() == 2);
        FilterAdapter2.FilterViewHolder[] row = new FilterAdapter2.FilterViewHolder[1];
        PanelsHost.waitFor("failed row", () -> {
            RecyclerView list = list(bar);
            for (int i = 0; i < list.getChildCount(); i++) {
                FilterAdapter2.FilterViewHolder h = (FilterAdapter2.FilterViewHolder) list.getChildViewHolder(list.getChildAt(i));
                // A failed row is found by its id tag and its visible refresh icon.
                if (Long.valueOf(10002).equals(h.iconImage.getTag(R.id.filter_id_key)) && h.refreshIcon.getVisibility() == View.VISIBLE) {
                    row[0] = h;
                    return true;
                }
            }
            return false;
        });

        // Cleared first, so the retry started by the click below is served normally.
        host.failing.clear();
        row[0].contentLayout.performClick();
        PanelsHost.waitFor("downloaded", () -> GlobalEnv.getInstance().getFilterStorage().getItem(10002).getStatus() == 3);
        // The click on the failed row only downloads it; a second tap is needed to select it.
        tap(bar, 10002);

        assertEquals(10002, host.lastFilterId);
        assertEquals(10002, host.lastRegions[0].effectId);
        assertTrue(new java.io.File(host.lastRegions[0].dataPath).isFile());
        assertEquals(10002, lastStored());
    }

    @Test
    public void swipesChooseNeighboursPostTheirNamesAndTheLevelBarStoresTheLevel() {
        LooksFilterFragment bar = openLooksBar();
        // Waits for the starting row 10026 so the swipes below start from it.
        PanelsHost.readyRow(list(bar), 10026);

        host.controller.selectNextFilter();
        // A swipe selects asynchronously, so the test waits for the host to see the next id.
        PanelsHost.waitFor("next filter", () -> host.lastFilterId == 10001);
        assertEquals("Film", lastEventName(AnimDirection.ID));
        assertEquals(10001, bar.getSelectedFilterId(3));
        assertEquals(10001, lastStored());

        SeekBar seekBar = PanelsHost.slider(bar);
        SeekBar.OnSeekBarChangeListener drag = org.robolectric.Shadows.shadowOf(seekBar).getOnSeekBarChangeListener();
        // Unlike drag in the beauty tests, no onProgressChanged is sent; the level must be stored
        // from start and stop tracking alone.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(37);
        drag.onStopTrackingTouch(seekBar);
        // Level 37 is stored for group 3 under key "10001".
        assertEquals(37, FilterValueStore.getInstance().read(3, "10001", 5));

        host.controller.selectPreviousFilter();
        PanelsHost.waitFor("previous filter", () -> host.lastFilterId == 10026);
        // Swiping back posts the name of 10026, "Original".
        assertEquals("Original", lastEventName(AnimDirection.ID));

        // the bar built again shows the kept choice and level
        host.controller.selectNextFilter();
        PanelsHost.waitFor("next filter again", () -> host.lastFilterId == 10001);
        LooksFilterFragment rebuilt = openLooksBar();
        assertEquals(10001, rebuilt.getSelectedFilterId(3));
        PanelsHost.readyRow(list(rebuilt), 10001);
        // The rebuilt bar must not overwrite the stored level 37.
        assertEquals(37, FilterValueStore.getInstance().read(3, "10001", 5));
    }

    @Test
    public void cancelUndoesAndConfirmKeepsTheBarsChanges() {
        LooksFilterFragment bar = openLooksBar();
        tap(bar, 10001);

        // cancelChanges returns true and undoes the tap: the bar, the kept ids and the host are
        // all back at 10026.
        assertTrue(host.controller.cancelChanges());
        assertEquals(10026, bar.getSelectedFilterId(3));
        assertEquals(10026, lastStored());
        assertEquals(10026, host.lastFilterId);

        tap(bar, 10001);
        // After a confirm, a cancel no longer undoes anything: 10001 stays selected, kept and
        // applied with at least one region.
        assertTrue(host.controller.confirmChanges(false));
        host.controller.cancelChanges();
        assertEquals(10001, bar.getSelectedFilterId(3));
        assertEquals(10001, lastStored());
        assertNotNull(host.lastRegions);
        assertFalse(host.lastRegions.length == 0);
    }
}
