/*
 * An event with no data that is posted under the id "CamerPreviewSizeChange" rather than its own
 * class name.
 */
package com.lemon.faceu.common.event;

import com.lemon.faceu.sdk.event.Event;

/**
 * The high-quality capture setting (account setting 20171) was switched; the camera screen hears
 * it under the id it listens to, "CamerPreviewSizeChange".
 */
public class HqCaptureSwitchEvent extends Event {
    public static final String ID = "CamerPreviewSizeChange";

    public HqCaptureSwitchEvent() {
        super(ID);
    }
}
