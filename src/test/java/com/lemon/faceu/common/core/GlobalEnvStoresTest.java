/*
 * Checks two services shared through GlobalEnv. The first test writes a value through the account
 * config and, after GlobalEnv.init runs again, reads it back from both the user storage and the
 * plain settings. The second test confirms that EventCenter receives a GoBackgroundEvent when the
 * only running activity stops. setUp initialises GlobalEnv on the Robolectric application before
 * each test.
 */
package com.lemon.faceu.common.core;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalEnvStoresTest {

    @Before
    public void setUp() {
        GlobalEnv.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void accountSettingWrittenByOneScreenIsReadByAnotherAfterRestart() {
        // CameraFilterBase:189 writes the camera side, CuteCameraFragment:218 reads it
        GlobalEnv.getInstance().getAccount().getConfig().setInt(20001, 0);
        // Both reads come after a second init and use the default 1, which differs from the 0
        // written, so a value that was not found again would fail the test; user storage is read
        // under the int key 20001 and the settings under the string key "20001".
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        GlobalEnv env = GlobalEnv.getInstance();
        assertEquals(0, env.getUserStorage().getSettings().getInt(20001, 1));
        assertEquals(0, env.getSettings().getInt("20001", 1));
    }

    @Test
    public void goingToTheBackgroundIsPostedWhenTheLastActivityStops() {
        // A one-element array lets the anonymous listener increment a counter captured from the
        // enclosing method.
        final int[] heard = new int[1];
        EventListener l = new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                heard[0]++;
                // Returning false leaves the event unconsumed, so other listeners of the same id
                // still receive it.
                return false;
            }
        };
        EventCenter.getInstance().addListener("GoBackgroundEvent", l);
        org.robolectric.android.controller.ActivityController<?> c =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        assertEquals(0, heard[0]);
        // After setup the activity is resumed and nothing has been heard; pausing and stopping it,
        // the last running activity, posts exactly one event.
        c.pause().stop();
        assertEquals(1, heard[0]);
        // EventCenter is a singleton, so the listener is removed to keep it from counting events
        // in later tests.
        EventCenter.getInstance().removeListener("GoBackgroundEvent", l);
    }
}
