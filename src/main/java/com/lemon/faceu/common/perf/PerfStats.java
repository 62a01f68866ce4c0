/*
 * Turns the launch times and the camera-open times into one map of durations, handed out at most
 * once per process. The synchronized getter and its launchReported flag keep two callers from both
 * getting the report.
 */
package com.lemon.faceu.common.perf;

import java.util.HashMap;

/**
 * Timings of the camera screen's first open, and the launch report made of them.
 */
public class PerfStats {
    public static volatile long cameraOpenStartTime;
    public static volatile long cameraOpenedTime;
    private static boolean launchReported;

    /**
     * The launch's durations in ms (app create, launch init, loading page to main, camera open,
     * and from app start to camera opened), once per process after the camera opened; null before
     * that and after it was handed out.
     */
    public static synchronized HashMap<String, Object> getLaunchParams() {
        if (launchReported || cameraOpenedTime == 0 || LaunchTimes.appCreateStart == 0) {
            return null;
        }
        // Set under the lock before the map is built, so any later caller gets null even if the
        // first caller drops the map.
        launchReported = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_create", span(LaunchTimes.appCreateStart, LaunchTimes.appCreateEnd));
        params.put("launch_init", span(LaunchTimes.initStartTime, LaunchTimes.initEndTime));
        params.put("loading_to_main", span(LaunchTimes.loadingCreateTime, LaunchTimes.goToMainTime));
        params.put("camera_open", span(cameraOpenStartTime, cameraOpenedTime));
        params.put("total", span(LaunchTimes.appCreateStart, cameraOpenedTime));
        return params;
    }

    private static long span(long start, long end) {
        // A span whose start never happened, or whose end is missing or earlier, gives -1; e.g.
        // start 1000 and end 3500 give 2500, while end 0 gives -1.
        return start > 0 && end >= start ? end - start : -1;
    }
}
