package com.lemon.faceu.stats;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Reports the spans StatsCenter times: to the log, and kept under the app's "stats" preferences
 * (the last duration of each span, in ms).
 */
public class StatsReporter {
    private final Context context;

    private StatsReporter(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static StatsReporter create(Context context) {
        return new StatsReporter(context);
    }

    public void reportTiming(String key, long durationMs) {
        Logger.i("StatsReporter", "%s: %d ms", key, durationMs);
        context.getSharedPreferences("stats", Context.MODE_PRIVATE).edit().putLong(key, durationMs).apply();
    }
}
