/*
 * Reads one string from the app-wide store held by GlobalEnv, giving null while GlobalEnv is not
 * yet set up.
 */
package com.lemon.faceu.common.util;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * The app-wide store (GlobalEnv.getPreferences()) by String key, for code that only reads it.
 */
public class Prefs {

    /** The stored text, or null when unset. */
    public static String getString(String key) {
        GlobalEnv env = GlobalEnv.getInstance();
        return env == null ? null : env.getPreferences().getString(key);
    }
}
