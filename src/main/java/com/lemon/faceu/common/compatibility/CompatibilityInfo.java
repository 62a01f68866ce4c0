/*
 * Collects the device model, maker and SDK level, together with the compatibility read status,
 * render mode and self-install status, into a string map at the moment get is called.
 */
package com.lemon.faceu.common.compatibility;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of the device and the compatibility config in force, for the daily report.
 */
public class CompatibilityInfo {
    private final Map<String, String> values = new HashMap<>();

    /**
     * Values are read now; later config changes do not alter this object.
     */
    public static CompatibilityInfo get() {
        CompatibilityInfo info = new CompatibilityInfo();
        info.values.put("model", Build.MODEL);
        info.values.put("manufacturer", Build.MANUFACTURER);
        info.values.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        info.values.put("compat_status", String.valueOf(DeviceCompat.getStatus()));
        info.values.put("render_mode", String.valueOf(DeviceCompat.config.renderMode));
        info.values.put("self_install", String.valueOf(Compatibility.getStatus()));
        return info;
    }

    /**
     * Returns a copy, so callers may change the map without touching the snapshot.
     */
    public Map<String, String> toMap() {
        return new HashMap<>(values);
    }
}
