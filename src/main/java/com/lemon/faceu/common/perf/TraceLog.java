/*
 * Measures named sections with System.nanoTime: begin stores a start per name in a shared map, and
 * end removes it and logs the elapsed milliseconds, so each begin pairs with exactly one end.
 */
package com.lemon.faceu.common.perf;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Times named sections: begin(name) starts one, end(name) logs how long it took.
 */
public class TraceLog {
    private static final Map<String, Long> starts = new HashMap<>();

    public static synchronized void begin(String name) {
        // Beginning a name that is already running restarts it.
        starts.put(name, System.nanoTime());
    }

    /** Ends the section and returns its length in ms, or -1 when it was not begun. */
    public static long end(String name) {
        Long start;
        synchronized (TraceLog.class) {
            start = starts.remove(name);
        }
        if (start == null) {
            return -1;
        }
        // Whole milliseconds, rounded down: 2,500,000 ns gives 2.
        long ms = (System.nanoTime() - start) / 1000000L;
        Logger.d("TraceLog", "%s took %d ms", name, ms);
        return ms;
    }
}
