/*
 * Answers whether the app is debuggable by reading the application flags through GlobalEnv's
 * context.
 */
package com.lemon.faceu.common.env;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * How the app was built.
 */
public class AppEnv {
    /** True for a debuggable build. */
    public static boolean isDebug() {
        Context context = GlobalEnv.getInstance() == null ? null : GlobalEnv.getInstance().getContext();
        // False whenever GlobalEnv or its context is not yet available, so early calls see a
        // non-debug build.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
