/*
 * An immutable record of one pipeline event, with a success flag and the wall-clock time it was
 * created.
 */
package com.lm.camerabase.report;

/**
 * A point in the camera pipeline reached by a frame (13 preview frame, 14 frame taken, 22 first
 * frame, 15 face present, 16 detection started, 17 detection finished with its result).
 */
public class TrackEvent {
    public final int id;
    public final boolean result;
    public final long time;

    private TrackEvent(int id, boolean result) {
        this.id = id;
        this.result = result;
        // Stamped at creation in milliseconds, so create the event when the point is reached, not
        // later.
        this.time = System.currentTimeMillis();
    }

    public static TrackEvent of(int id) {
        // Events without an outcome count as successful.
        return new TrackEvent(id, true);
    }

    public static TrackEvent withResult(int id, boolean result) {
        return new TrackEvent(id, result);
    }
}
