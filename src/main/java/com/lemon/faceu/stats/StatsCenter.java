package com.lemon.faceu.stats;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Times named spans of the app's work (application_oncreate_time, loadingActivity_oncreate_time,
 * ...) and hands each finished span to its reporters. A span ended without a begin is dropped.
 */
public class StatsCenter {
    private static final StatsCenter INSTANCE = new StatsCenter();

    private final Map<String, Long> starts = new HashMap<>();
    private final List<StatsReporter> reporters = new ArrayList<>();

    public static StatsCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void addReporter(StatsReporter reporter) {
        if (reporter != null && !reporters.contains(reporter)) {
            reporters.add(reporter);
        }
    }

    public synchronized void beginTiming(String key) {
        starts.put(key, SystemClock.elapsedRealtime());
    }

    public void endTiming(String key) {
        List<StatsReporter> targets;
        long duration;
        synchronized (this) {
            Long start = starts.remove(key);
            if (start == null) {
                return;
            }
            duration = SystemClock.elapsedRealtime() - start;
            targets = new ArrayList<>(reporters);
        }
        for (StatsReporter reporter : targets) {
            reporter.reportTiming(key, duration);
        }
    }
}
