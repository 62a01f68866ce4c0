/*
 * Decides whether the device counts as low-end from the ActivityManager: the low-RAM flag first,
 * then total memory.
 */
package com.cyvolin.selfieplus.device;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Device class checks.
 */
public class DeviceUtils {

    /**
     * A device the system calls low-RAM, or one with less than 1.5 GB of memory.
     */
    public static boolean isLowEndDevice(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        if (am.isLowRamDevice()) {
            return true;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // The limit is 1536 MiB, so a 1 GiB device gives true and a 2 GiB device gives false. A
        // totalMem of 0 is treated as unknown and gives false.
        return info.totalMem > 0 && info.totalMem < 1536L * 1024 * 1024;
    }
}
