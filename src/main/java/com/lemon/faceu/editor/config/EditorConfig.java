/*
 * Keeps the sticker editor's current filter in one static field. The class cannot be instantiated,
 * and reads are synchronized on the class.
 */
package com.lemon.faceu.editor.config;

import android.support.v4.util.Pair;

/**
 * The developer sticker editor's current filter: its folder and its description (a FilterConfig
 * or an EditorFilterSpec). Null while the editor has none.
 */
public final class EditorConfig {

    /**
     * The Pair's second value is typed Object, so callers must check which description class it
     * holds before casting.
     */
    private static Pair<String, Object> currentFilter;

    private EditorConfig() {
    }

    public static synchronized Pair<String, Object> getCurrentFilter() {
        return currentFilter;
    }
}
