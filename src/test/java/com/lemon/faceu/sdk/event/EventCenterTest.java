/*
 * Checks EventCenter's dispatch: an event reaches only the listeners registered under its id, in
 * the order they were added, stops at the first listener that returns true, and with publishAsync
 * is delivered later on the given looper. Each test uses its own event id and removes its
 * listeners at the end, because the singleton outlives the test instance while heard is new for
 * each instance.
 */
package com.lemon.faceu.sdk.event;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EventCenterTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * The listener records "name:id" in heard and returns consume, so a value of true ends
     * delivery to the listeners after it.
     */
    private EventListener listener(final String name, final boolean consume) {
        return new EventListener() {
            @Override
            public boolean onEvent(Event event) {
                heard.add(name + ":" + event.getId());
                return consume;
            }
        };
    }

    @Test
    public void deliversToTheListenersOfTheEventsIdUntilRemoved() {
        EventCenter center = EventCenter.getInstance();
        EventListener a = listener("a", false);
        EventListener other = listener("other", false);
        center.addListener("BaseTestSwitchEvent", a);
        center.addListener("BaseTestStyleEvent", other);
        // post delivers synchronously: right after the call, heard holds an entry from a and
        // nothing from the listener for BaseTestStyleEvent.
        center.post(new Event("BaseTestSwitchEvent"));
        assertEquals("[a:BaseTestSwitchEvent]", heard.toString());

        center.removeListener("BaseTestSwitchEvent", a);
        // Once a is removed, the same post reaches no one, so heard keeps its single entry.
        center.post(new Event("BaseTestSwitchEvent"));
        assertEquals(1, heard.size());
        center.removeListener("BaseTestStyleEvent", other);
    }

    @Test
    public void aListenerThatConsumesStopsTheLaterOnes() {
        EventCenter center = EventCenter.getInstance();
        EventListener first = listener("first", true);
        EventListener second = listener("second", false);
        center.addListener("BaseTestEncodeEvent", first);
        center.addListener("BaseTestEncodeEvent", second);
        // first was added before second and returns true, so second never runs.
        center.post(new Event("BaseTestEncodeEvent"));
        assertEquals("[first:BaseTestEncodeEvent]", heard.toString());
        center.removeListener("BaseTestEncodeEvent", first);
        center.removeListener("BaseTestEncodeEvent", second);
    }

    @Test
    public void publishAsyncDeliversOnTheLooperLater() {
        EventCenter center = EventCenter.getInstance();
        EventListener a = listener("a", false);
        center.addListener("BaseTestLoginEvent", a);
        center.publishAsync(new Event("BaseTestLoginEvent"), Looper.getMainLooper());
        // Nothing is heard until the main looper runs; idling it then delivers the event once.
        assertEquals(0, heard.size());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a:BaseTestLoginEvent]", heard.toString());
        center.removeListener("BaseTestLoginEvent", a);
    }
}
