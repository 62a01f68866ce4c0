/*
 * Builds one log line from Build: manufacturer, model, Android release, SDK level and primary ABI.
 */
package com.lemon.faceu.common.device;

import android.os.Build;

/**
 * The device, in one line for the log.
 */
public class DeviceInfo {
    public static String info() {
        // The first SUPPORTED_ABIS entry is the preferred ABI; an empty array gives an empty
        // string there.
        return "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", android " + Build.VERSION.RELEASE
                + " (sdk " + Build.VERSION.SDK_INT + "), abi " + (Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "");
    }
}
