package com.lm.camerabase.report;

import android.util.SparseIntArray;

/**
 * Counts the pipeline's TrackEvents by id; an app may set its own Reporter to send them on.
 */
public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private volatile Reporter reporter = new CountingReporter();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter == null ? new CountingReporter() : reporter;
    }

    public interface Reporter {
        void report(TrackEvent event);
    }

    /**
     * Keeps how often each id was reported, and how often with a false result.
     */
    public static class CountingReporter implements Reporter {
        private final SparseIntArray counts = new SparseIntArray();
        private final SparseIntArray failures = new SparseIntArray();

        @Override
        public synchronized void report(TrackEvent event) {
            counts.put(event.id, counts.get(event.id) + 1);
            if (!event.result) {
                failures.put(event.id, failures.get(event.id) + 1);
            }
        }

        public synchronized int count(int id) {
            return counts.get(id);
        }

        public synchronized int failures(int id) {
            return failures.get(id);
        }
    }
}
