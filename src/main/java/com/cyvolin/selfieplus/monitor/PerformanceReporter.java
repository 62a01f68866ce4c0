package com.cyvolin.selfieplus.monitor;

import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;

/**
 * Reports failures of the media pipeline (e.g. a video encoder that cannot be configured) with the
 * size it was asked for, so devices that fail can be told apart.
 */
public class PerformanceReporter {
    public static final PerformanceReporter instance = new PerformanceReporter();

    private PerformanceReporter() {
    }

    public void reportError(int width, int height, String stage, String errorClass, String message) {
        Logger.e("PerformanceReporter", stage + " failed at " + width + "x" + height + ": " + errorClass + " " + message);
        HashMap<String, String> params = new HashMap<>();
        params.put("size", width + "x" + height);
        params.put("stage", stage);
        params.put("error", errorClass);
        params.put("message", message == null ? "" : message);
        AnalyticsReporter.reportEvent("media_performance_error", params, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
    }
}
