/*
 * A singleton that hands out one reporter for pipeline events.
 */
package com.lm.camerabase.report;

/**
 * Takes the pipeline's TrackEvents; this build sends them nowhere.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    /**
     * A no-op lambda, so callers can report without null checks and nothing is kept.
     */
    private final Reporter reporter = event -> { };

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public interface Reporter {
        void report(TrackEvent event);
    }
}
