/*
 * Finds the status bar height from the platform's status_bar_height dimension, looked up by name
 * at run time.
 */
package com.lemon.faceu.common.util;

import android.content.Context;

/**
 * The status bar.
 */
public class StatusBarUtil {

    /** The status bar's height in px (from the system dimension; 24dp when there is none). */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // getIdentifier gives 0 when no such resource exists, so only a positive id is used;
        // otherwise 24dp is converted, for example 72px at density 3.0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return context.getResources().getDimensionPixelSize(id);
        }
        return Math.round(24 * context.getResources().getDisplayMetrics().density);
    }
}
