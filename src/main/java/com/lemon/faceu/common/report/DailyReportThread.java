/*
 * Runs on its own thread named "daily-report" once started, and sends info's map as the
 * "daily_device_info" analytics event.
 */
package com.lemon.faceu.common.report;

import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.common.compatibility.CompatibilityInfo;

/**
 * Sends the once-a-day device report, off the caller's thread.
 */
public class DailyReportThread extends Thread {
    private final CompatibilityInfo info;

    public DailyReportThread(CompatibilityInfo info) {
        super("daily-report");
        this.info = info;
    }

    @Override
    public void run() {
        // info.toMap() runs here, on this thread, not when the thread is built.
        AnalyticsReporter.report("daily_device_info", info.toMap());
    }
}
