/*
 * Drives the settings screen the way a user does: open builds the activity and idles the looper,
 * position finds a preference row by key in the list adapter, row builds that row's view afresh,
 * and click performs an item click on it and idles again. Each test opens its own activity over a
 * freshly initialised GlobalEnv. It then checks what the rows show, what they store and which
 * intents they start.
 */
package com.cyvolin.selfieplus.basisplatform.appsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.basisplatform.log.LogSharerActivity;
import com.cyvolin.selfieplus.basisplatform.notifysetting.NotificationSettingActivity;
import com.cyvolin.selfieplus.command.CommandManager;
import com.lemon.faceu.common.core.GlobalEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these screens need no app start, only GlobalEnv where they read it
@Config(application = Application.class)
public class AppSettingsActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Must run before open, as the activities read GlobalEnv.
        GlobalEnv.init(context);
    }

    private AppSettingsActivity open() {
        ActivityController<AppSettingsActivity> controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        // Runs what the activity posted while it was set up, so the rows show their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Returns the adapter index of the Preference with this key, or -1 when no row has it; items
     * that are not a Preference are skipped.
     */
    private static int position(AppSettingsActivity activity, String key) {
        ListAdapter adapter = activity.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** The row's view as the list shows it. */
    private static View row(AppSettingsActivity activity, String key) {
        ListView list = activity.getListView();
        // A null convertView makes the adapter build a new view on each call, so the view reflects
        // the current preference state rather than a recycled row.
        return list.getAdapter().getView(position(activity, key), null, list);
    }

    private static void click(AppSettingsActivity activity, String key) {
        ListView list = activity.getListView();
        int pos = position(activity, key);
        // Fails with the key as the message when the row is missing, instead of clicking position
        // -1.
        assertTrue(key, pos >= 0);
        list.performItemClick(row(activity, key), pos, list.getAdapter().getItemId(pos));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CompoundButton switchOf(AppSettingsActivity activity, String key) {
        // The switch belongs to a freshly built row, yet setting it still reaches the preference's
        // listener, as the store checks in the switch test show.
        return (CompoundButton) row(activity, key).findViewById(R.id.pref_switch);
    }

    @Test
    public void listsItsRowsWithoutTheHiddenOnes() {
        AppSettingsActivity activity = open();
        // 16 keys; the count check below makes the list exactly these and nothing more.
        String[] shown = {"notify_set", "camera_set", "camera_shutter_sound", "auto_save_media", "water_mark",
                "chat_end_not_share", "media_save", "photo_album", "black_number", "clear_cache", "feedback",
                "send_log", "market_score", "service", "open_source", "about"};
        for (String key : shown) {
            assertTrue(key, position(activity, key) >= 0);
        }
        assertEquals(shown.length, activity.getListView().getAdapter().getCount());
        // Hidden while the developer_mode preference is unset.
        assertEquals(-1, position(activity, "developer_mode"));
    }

    @Test
    public void aboutShowsTheAppVersion() {
        TextView info = (TextView) row(open(), "about").findViewById(R.id.pref_info);
        assertEquals("1.0.0", info.getText().toString());
        assertEquals(View.VISIBLE, info.getVisibility());
    }

    @Test
    public void developerEntryOpensTheCommandScreenWhoseCommandsTakeEffect() {
        // Stored before the activity is built, so the developer row is listed from the start.
        GlobalEnv.getInstance().getPreferences().setInt("developer_mode", 1);
        ActivityController<AppSettingsActivity> controller = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AppSettingsActivity activity = controller.get();
        click(activity, "developer_mode");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Resolved through the package manager, so the intent may be implicit.
        assertEquals(CommandInputActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        // Initialised before the command screen runs a command.
        CommandManager.init();
        CommandInputActivity command = Robolectric.buildActivity(CommandInputActivity.class, intent).setup().get();
        ((EditText) command.findViewById(R.id.command_input)).setText("developer_mode 0");
        command.findViewById(R.id.command_run).performClick();
        assertFalse(GlobalEnv.getInstance().isDeveloperMode());
        // Pausing and resuming makes the screen read the flag again, and the developer row
        // disappears.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, position(activity, "developer_mode"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolderAndUpdatesTheSize() throws Exception {
        File sub = new File(context.getCacheDir(), "img");
        assertTrue(sub.mkdirs());
        // 3 × 1024 × 1024 = 3,145,728 bytes in a subfolder shows as "3.00M", so the size counts
        // nested files and uses 1024-based megabytes with two decimals.
        write(new File(sub, "a.jpg"), 3 * 1024 * 1024);
        AppSettingsActivity activity = open();
        TextView summary = (TextView) row(activity, "clear_cache").findViewById(android.R.id.summary);
        assertEquals("3.00M", summary.getText().toString());

        click(activity, "clear_cache");
        // The clearing finishes in the background: poll up to 200 times at 10 ms, about 2 s,
        // idling the main looper each time, until the summary is empty.
        for (int i = 0; i < 200 && activity.findPreference("clear_cache").getSummary().length() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The subfolder is removed too, not only its file.
        assertEquals(0, context.getCacheDir().listFiles().length);
        View cleared = row(activity, "clear_cache");
        assertEquals(View.GONE, cleared.findViewById(android.R.id.summary).getVisibility());
        assertEquals(View.GONE, cleared.findViewById(R.id.pref_progress).getVisibility());
    }

    @Test
    public void eachSwitchStoresItsValueAndShowsItAfterRecreation() {
        AppSettingsActivity activity = open();
        // Defaults: auto-save off, watermark on, shutter sound on, chat_end_not_share off.
        assertFalse(switchOf(activity, "auto_save_media").isChecked());
        assertTrue(switchOf(activity, "water_mark").isChecked());
        assertTrue(switchOf(activity, "camera_shutter_sound").isChecked());
        assertFalse(switchOf(activity, "chat_end_not_share").isChecked());

        switchOf(activity, "auto_save_media").setChecked(true);
        switchOf(activity, "water_mark").setChecked(false);
        switchOf(activity, "camera_shutter_sound").setChecked(false);
        switchOf(activity, "chat_end_not_share").setChecked(true);
        // Auto-save is stored as int 1 under key 20098 in the account's setting store, and the
        // watermark as the string "false" in the preferences.
        assertEquals(1, GlobalEnv.getInstance().getAccount().getSettingStore().getInt(20098, 0));
        assertEquals("false", GlobalEnv.getInstance().getPreferences().getString("sys_setting_watermark_click", "true"));

        // A second activity must read the stored values back rather than rely on the first one's
        // state.
        activity = open();
        assertTrue(switchOf(activity, "auto_save_media").isChecked());
        assertFalse(switchOf(activity, "water_mark").isChecked());
        assertFalse(switchOf(activity, "camera_shutter_sound").isChecked());
        assertTrue(switchOf(activity, "chat_end_not_share").isChecked());
    }

    @Test
    public void notificationsRowOpensNotificationSettings() {
        AppSettingsActivity activity = open();
        click(activity, "notify_set");
        // An explicit intent, so its component is checked directly.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void rowsStartTheIntentsTheirCodeBuilds() {
        // getNextStartedActivity consumes the intent it returns, so after each click it yields
        // that click's intent only.
        AppSettingsActivity activity = open();
        click(activity, "send_log");
        assertEquals(LogSharerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(activity, "feedback");
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:", feedback.getDataString());

        click(activity, "market_score");
        assertEquals("https://play.google.com/store/apps/details?id=com.cyvolin.selfieplus",
                shadowOf(activity).getNextStartedActivity().getDataString());

        click(activity, "photo_album");
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());

        click(activity, "black_number");
        assertEquals(SettingsPresenter.ACTION_BLACK_LIST, shadowOf(activity).getNextStartedActivity().getAction());

        // This row opens a dialog instead of an activity.
        click(activity, "open_source");
        assertNotNull(ShadowDialog.getLatestDialog());

        click(activity, "camera_set");
        // This row only closes the settings screen, and no activity is started for it.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void write(File file, int size) throws IOException {
        // Writes size zero bytes; only the length matters to the cache size.
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }
}
