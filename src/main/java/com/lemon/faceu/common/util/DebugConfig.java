/*
 * Holds process-wide debug switches in a static map whose reads are synchronized on the class, so
 * any thread may look a switch up.
 */
package com.lemon.faceu.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Debug switches, by key, for this process. None is set in a normal run: get gives null.
 */
public class DebugConfig {
    private static final Map<String, String> values = new HashMap<>();

    /** The value of the switch, or null when it is not set. */
    public static synchronized String get(String key) {
        return values.get(key);
    }
}
