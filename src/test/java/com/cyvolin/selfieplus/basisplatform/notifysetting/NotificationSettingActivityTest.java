/*
 * Walks the seven notification rows of the settings screen and checks that each toggle starts off,
 * turns on with a row click and turns off again with a second click. It then checks that the title
 * bar's navigation view closes the screen.
 */
package com.cyvolin.selfieplus.basisplatform.notifysetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;

import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.uimodule.view.SettingItem;
import com.lemon.faceu.common.core.GlobalEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these screens need no app start, only GlobalEnv where they read it
@Config(application = Application.class)
public class NotificationSettingActivityTest {

    /**
     * Each id must find a SettingItem that holds a toggle.
     */
    private static final int[] ROWS = {R.id.item_friend_notification, R.id.item_follow_notification,
            R.id.item_fans_notification, R.id.item_live_notification, R.id.item_sound_notification,
            R.id.item_shake_notification, R.id.item_night_notification};

    @Test
    public void eachToggleChangesStateAndCarriesItsRowTag() {
        // Done before setup, so the activity finds GlobalEnv ready.
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        for (int id : ROWS) {
            SettingItem item = activity.findViewById(id);
            CompoundButton toggle = item.findViewById(R.id.setting_item_toggle);
            // the shared listener tells the rows apart by the tag of the toggle it is given
            assertEquals(item.getTag(), toggle.getTag());
            // Every toggle is off when nothing has been stored.
            assertFalse(toggle.isChecked());
            // A click on the row itself, not on the toggle, must switch the toggle.
            item.performClick();
            assertTrue(toggle.isChecked());
            item.performClick();
            assertFalse(toggle.isChecked());
        }
        activity.findViewById(R.id.title_bar_navigation).performClick();
        assertTrue(activity.isFinishing());
    }
}
