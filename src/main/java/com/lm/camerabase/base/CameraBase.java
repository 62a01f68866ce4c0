/*
 * Static setup of the camera library: init stores the context in ContextHolder, which returns null
 * until init runs, and the logger setters pass their sinks to Logger. The private constructor
 * keeps the class static-only.
 */
package com.lm.camerabase.base;

import android.content.Context;

import com.lm.camerabase.core.ContextHolder;
import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.Logger;

/**
 * Entry point of the camera library: the application context and the log sinks.
 */
public class CameraBase {
    private CameraBase() {
    }

    public static void init(Context context) {
        ContextHolder.setContext(context);
    }

    public static void setLogger(CameraLogger logger) {
        Logger.setLogger(logger);
    }

    /**
     * The logger gets a copy of every line; the reporter gets the Throwables logged with them.
     */
    public static void setCrashReporter(CameraLogger logger, ExceptionReporter reporter) {
        Logger.setCrashReporter(logger, reporter);
    }
}
