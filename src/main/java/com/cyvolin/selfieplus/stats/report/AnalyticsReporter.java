package com.cyvolin.selfieplus.stats.report;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics: every report is an event name with string parameters, sent to one or more
 * {@link AnalyticsChannel}s (the default one when none is given). This build has no analytics
 * back end: a report is logged.
 */
public class AnalyticsReporter {
    private static final String TAG = "AnalyticsReporter";

    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();
    private static volatile Context appContext;

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    /** Starts reporting for this app. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ---- the forms the callers use ----

    public static void report(String event, Map<String, ?> params, AnalyticsChannel[] channels) {
        send(event, params, channels);
    }

    public static void report(String event, Map<String, ?> params) {
        send(event, params, null);
    }

    /** Reports to the channel of this code ({@link AnalyticsChannel#code}). */
    public static void report(String event, Map<String, ?> params, int channelCode) {
        send(event, params, new AnalyticsChannel[]{AnalyticsChannel.fromCode(channelCode)});
    }

    public static void report(String event, AnalyticsChannel channel) {
        send(event, null, new AnalyticsChannel[]{channel});
    }

    /** Reports one parameter. */
    public static void report(String event, String key, String value) {
        send(event, Collections.singletonMap(key, value), null);
    }

    public static void reportWithChannels(String event, Map<String, ?> params, AnalyticsChannel[] channels) {
        send(event, params, channels);
    }

    public static void reportEvent(String event) {
        send(event, null, null);
    }

    public static void reportEvent(String event, Map<String, ?> params, AnalyticsChannel[] channels) {
        send(event, params, channels);
    }

    public static void reportObjects(String event, Map<String, ?> params, AnalyticsChannel[] channels) {
        send(event, params, channels);
    }

    public static void reportWithParam(String event, String key, String value) {
        send(event, Collections.singletonMap(key, value), null);
    }

    public static void reportWithParam(String event, String key, String value, AnalyticsChannel channel) {
        send(event, Collections.singletonMap(key, value), new AnalyticsChannel[]{channel});
    }

    public static void reportToChannel(String event, AnalyticsChannel channel) {
        send(event, null, new AnalyticsChannel[]{channel});
    }

    public static void logEvent(String event) {
        send(event, null, null);
    }

    public static void logEventWithParams(String event, Map<String, ?> params, int channelCode) {
        report(event, params, channelCode);
    }

    private static void send(String event, Map<String, ?> params, AnalyticsChannel[] channels) {
        Map<String, String> values = new LinkedHashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                values.put(entry.getKey(), entry.getValue() == null ? null : String.valueOf(entry.getValue()));
            }
        }
        List<AnalyticsChannel> to = channels == null || channels.length == 0
                ? Collections.singletonList(AnalyticsChannel.TOUTIAO)
                : Collections.unmodifiableList(Arrays.asList(channels.clone()));
        Logger.i(TAG, "%s %s -> %s", event, values, to);
    }
}
