/*
 * Each test starts from the same stored filter list and a list URL where nothing answers, so
 * everything runs offline against the cached groups. Group 3 holds 10026, its default, and 10002,
 * and group 10 holds the style filter 70001. chosenLook stores kept choices through CameraMode,
 * loads an EffectManager and reads back the choice for group 3.
 */
package com.cyvolin.selfieplus.basic.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvolin.selfieplus.loader.FilterFiles;
import com.cyvolin.selfieplus.manager.CameraMode;
import com.cyvolin.selfieplus.manager.FilterInfoLoader;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterGroupsInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The rules the panels' data rests on: kept choices, the group list's download states, load
 * errors.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterDataRulesTest {

    private static final String LIST = "{\"urlPrefix\":\"http://127.0.0.1:1/\",\"groups\":[{\"groupId\":3,"
            + "\"defaultFilterId\":10026,\"filters\":[{\"id\":10026,\"type\":5},{\"id\":10002,\"type\":5,\"status\":3}]},"
            + "{\"groupId\":10,\"filters\":[{\"id\":70001,\"type\":5}]}]}";

    @Before
    public void setUp() {
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        // nothing answers on port 1: list loads and downloads fail at once
        GlobalEnv.getInstance().getSettings().setString(FilterInfoLoader.KEY_INFO_URL, "http://127.0.0.1:1/groups.json");
        // The cached list every test starts from.
        GlobalEnv.getInstance().getSettings().setString("filter_info_cache", LIST);
    }

    private static long chosenLook(long... kept) {
        java.util.List<Long> ids = new java.util.ArrayList<>();
        for (long id : kept) {
            ids.add(id);
        }
        new CameraMode().saveSelectedFilterIds(ids);
        EffectManager manager = new EffectManager();
        manager.loadFilters(RuntimeEnvironment.getApplication(), false);
        // Only group 3 is asked for, and the result map is keyed by group id.
        return manager.getSelectedFilters(new long[]{3}).get(3L);
    }

    @Test
    public void aKeptChoiceInItsGroupWinsAndOneOutsideFallsBackToTheDefault() {
        // 99999 is in no group, so group 3 falls back to its defaultFilterId 10026; 10002 is in
        // group 3, so it is kept.
        assertEquals(10026L, chosenLook(99999L));
        assertEquals(10002L, chosenLook(10002L));
    }

    @Test
    public void aShortMakeupChoiceListIsNotReadPastItsEnd() {
        // The stored makeup choices hold one id and a trailing separator; filling must stop there
        // and leave the style ids empty.
        GlobalEnv.getInstance().getSettings().setString("user_makeups_select_id", "61001;");
        EffectManager manager = new EffectManager();
        manager.loadFilters(RuntimeEnvironment.getApplication(), false);
        manager.fillStyleFilterMap();
        assertTrue(manager.getStyleFilterIds().isEmpty());
    }

    @Test
    public void anItemCountsAsDownloadedOnlyWithItsPackageHere() throws Exception {
        // A package folder holding a config file is what makes 10026 count as present.
        File dir = FilterFiles.packageDir(10026);
        dir.mkdirs();
        FileWriter config = new FileWriter(new File(dir, FilterFiles.CONFIG_NAME));
        config.write("{}");
        config.close();

        FilterGroupsInfo info = FilterInfoLoader.parse(LIST);

        // The status is 3 for the item whose package exists and 0 for 10002, even though the list
        // gives 10002 status 3, because its package is missing.
        assertEquals(3, GlobalEnv.getInstance().getFilterStorage().getItem(10026).getStatus());
        assertEquals(0, GlobalEnv.getInstance().getFilterStorage().getItem(10002).getStatus());
        // Parsing also fills the style storage with the same item object, not a copy.
        assertSame(info.getGroups().get(1).getItems().get(0), GlobalEnv.getInstance().getStyleFilterStorage().getItem(70001));
        assertEquals("http://127.0.0.1:1/", info.getUrlPrefix());
    }

    @Test
    public void aFailedListLoadKeepsTheGroupsThere() throws Exception {
        EffectManager manager = new EffectManager();
        manager.loadFilters(RuntimeEnvironment.getApplication(), false);
        FilterGroupsInfo before = manager.getFilterInfo();
        final CountDownLatch failed = new CountDownLatch(1);
        // Binding starts a load from the unreachable URL, and its failure arrives through onError,
        // which the latch waits for.
        manager.bindRepository(new FilterInfoLoader.Listener() {
            @Override
            public void onError(int errCode) {
                failed.countDown();
            }

            @Override
            public void onLoaded(FilterGroupsInfo filterInfo) {
            }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // Still the same object as before, so a failed load must not clear or replace the groups.
        assertSame(before, manager.getFilterInfo());
    }
}
