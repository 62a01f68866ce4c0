/*
 * Stores a shown flag per red-dot key in the private SharedPreferences file "red_dot", reached
 * through a lazily made singleton and the app context from GlobalEnv.
 */
package com.lemon.faceu.common.reddot;

import android.content.Context;
import android.content.SharedPreferences;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * Red dots that mark something new for the user, by key ("KEY_CAMERA_SETTING"). Kept in
 * SharedPreferences so a dot cleared once stays cleared.
 */
public class RedDotManager {

    private static final String PREFS = "red_dot";

    /**
     * Volatile so that the double-checked locking in getInstance hands out a fully built instance.
     */
    private static volatile RedDotManager instance;

    public static RedDotManager getInstance() {
        if (instance == null) {
            synchronized (RedDotManager.class) {
                if (instance == null) {
                    instance = new RedDotManager();
                }
            }
        }
        return instance;
    }

    public void setRedDot(String key, boolean shown) {
        // apply writes to memory at once and to disk in the background.
        prefs().edit().putBoolean(key, shown).apply();
    }

    private SharedPreferences prefs() {
        return GlobalEnv.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
