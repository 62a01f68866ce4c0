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
        center.addListener("FilterSwitchEvent", a);
        center.addListener("OriginalStyleEvent", other);
        center.post(new Event("FilterSwitchEvent"));
        assertEquals("[a:FilterSwitchEvent]", heard.toString());

        center.removeListener("FilterSwitchEvent", a);
        center.post(new Event("FilterSwitchEvent"));
        assertEquals(1, heard.size());
        center.removeListener("OriginalStyleEvent", other);
    }

    @Test
    public void aListenerThatConsumesStopsTheLaterOnes() {
        EventCenter center = EventCenter.getInstance();
        EventListener first = listener("first", true);
        EventListener second = listener("second", false);
        center.addListener("FFmpegEncodeCompletedEvent", first);
        center.addListener("FFmpegEncodeCompletedEvent", second);
        center.post(new Event("FFmpegEncodeCompletedEvent"));
        assertEquals("[first:FFmpegEncodeCompletedEvent]", heard.toString());
        center.removeListener("FFmpegEncodeCompletedEvent", first);
        center.removeListener("FFmpegEncodeCompletedEvent", second);
    }

    @Test
    public void publishAsyncDeliversOnTheLooperLater() {
        EventCenter center = EventCenter.getInstance();
        EventListener a = listener("a", false);
        center.addListener("LoginEvent", a);
        center.publishAsync(new Event("LoginEvent"), Looper.getMainLooper());
        assertEquals(0, heard.size());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[a:LoginEvent]", heard.toString());
        center.removeListener("LoginEvent", a);
    }
}
