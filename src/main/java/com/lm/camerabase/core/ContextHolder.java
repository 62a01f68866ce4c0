/*
 * Holds one process-wide Context that any thread may read.
 */
package com.lm.camerabase.core;

import android.content.Context;

/**
 * The application context the camera library works with, set by CameraBase.init.
 */
public class ContextHolder {
    private static volatile Context context;

    private ContextHolder() {
    }

    public static void setContext(Context ctx) {
        // The application context is preferred so a stored Activity is not kept alive; ctx itself
        // is the fallback when getApplicationContext returns null, and null clears the holder.
        context = ctx == null ? null : (ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx);
    }

    public static Context getContext() {
        return context;
    }
}
