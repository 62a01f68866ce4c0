/*
 * Drives LoadingPageActivity under Robolectric and checks what it leaves behind: the intent it
 * starts for MainActivity, the link kept in preferences, and a copy of the data folder. Each test
 * launches through launch(), which runs the activity through its setup lifecycle, requires that it
 * is already finishing, and returns the intent it started. setUp initialises GlobalEnv on the test
 * application and clears the static sFirstLaunchDone flag by reflection, so the first launch in
 * every test counts as a first launch. The data-folder test relies on the flag staying set between
 * its own two launches.
 */
package com.cyvolin.selfieplus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The splash screen hands its link and extras on to MainActivity and finishes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadingPageActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        // The flag is static, so a value set by an earlier launch would otherwise carry into this
        // test; setBoolean is given null as the target because the field belongs to the class, not
        // to an instance.
        Field done = LoadingPageActivity.class.getDeclaredField("sFirstLaunchDone");
        done.setAccessible(true);
        done.setBoolean(null, false);
    }

    private Intent launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so finish() must already
        // have been called by then. getNextStartedActivity removes the intent from the shadow's
        // queue, so each call returns only the intent from this launch.
        LoadingPageActivity page = Robolectric.buildActivity(LoadingPageActivity.class, intent).setup().get();
        assertTrue(page.isFinishing());
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void handsTheLinkAndExtrasToMainActivity() {
        Uri link = Uri.parse("faceu://main/effect?action=open");
        Intent main = launch(new Intent(Intent.ACTION_VIEW, link));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("launch_app", main.getStringExtra("launch_case"));
        assertEquals(link, main.getParcelableExtra("uri_cmd_full"));
        assertEquals("open", main.getStringExtra("uri_cmd_action"));
        assertEquals("deeplink", main.getStringExtra("enter_case"));

        // without data, the "open_url" extra is the link; an http link is not a faceu deep link
        Intent withExtra = new Intent(Intent.ACTION_MAIN).putExtra("open_url", "https://example.org/p?action=a");
        main = launch(withExtra);
        // The open_url string is parsed into a Uri, so the extra equals Uri.parse of the same
        // text.
        assertEquals(Uri.parse("https://example.org/p?action=a"), main.getParcelableExtra("uri_cmd_full"));
        assertNull(main.getStringExtra("enter_case"));
    }

    @Test
    public void keepsTheLaunchLinkOnlyForALoggedInUser() {
        String link = "faceu://web?url=https%3A%2F%2Fexample.org";
        // With the user logged in, a faceu link is stored as the exact string under preference key
        // 48.
        GlobalEnv.getInstance().setLoggedIn(true);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, GlobalEnv.getInstance().getPreferences().getString(48, null));

        // A later launch with a non-faceu link clears key 48 instead of leaving the earlier value
        // in place.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org")));
        assertNull(GlobalEnv.getInstance().getPreferences().getString(48, null));

        // Key 48 is filled directly, so the logged-out launch below is shown to clear an existing
        // value rather than merely leave it empty.
        GlobalEnv.getInstance().getPreferences().setString(48, link);
        GlobalEnv.getInstance().setLoggedIn(false);
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertNull(GlobalEnv.getInstance().getPreferences().getString(48, null));
    }

    @Test
    public void copiesTheDataFolderOnce() throws Exception {
        // A one-byte user.db in DATA_DIR serves as the marker, and the backup folder is deleted
        // first so that its appearance proves a copy was made.
        File data = new File(Paths.DATA_DIR);
        data.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(data, "user.db"));
        out.write(1);
        out.close();
        File backup = new File(Paths.DATA_BACKUP_DIR);
        com.lemon.faceu.common.file.FileUtils.deleteFile(Paths.DATA_BACKUP_DIR);
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(new File(backup, "user.db").isFile());

        // sFirstLaunchDone is still set from the launch above, so this second launch copies
        // nothing and the deleted backup folder stays absent.
        com.lemon.faceu.common.file.FileUtils.deleteFile(Paths.DATA_BACKUP_DIR);
        launch(new Intent(Intent.ACTION_MAIN));
        assertFalse("copied once per process", backup.exists());
    }
}
