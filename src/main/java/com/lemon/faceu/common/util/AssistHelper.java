/*
 * Detects whether the assist companion package is installed by asking the package manager for its
 * info. It also reads and writes string values in a private preferences file kept apart from the
 * app-wide store. The three static methods share no state beyond that file.
 */
package com.lemon.faceu.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The developer assist tool: a companion app that, when installed, turns on verbose logs, and the
 * debug preferences it sets ("beauty_pref_*", kept in the "assist_prefs" preferences).
 */
public class AssistHelper {
    public static final String ASSIST_PACKAGE = "com.cyvolin.selfieplus.assist";
    static final String PREFS = "assist_prefs";

    /**
     * Only installation is checked: a NameNotFoundException means the package is absent, and its
     * version or signature is never looked at.
     */
    public static boolean hasAssist(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ASSIST_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The debug preference's value, or null when unset. */
    public static String getPref(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPref(Context context, String key, String value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
