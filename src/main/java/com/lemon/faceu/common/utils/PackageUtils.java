/*
 * Checks whether a package is installed by asking the package manager for its info; a null
 * argument counts as not installed.
 */
package com.lemon.faceu.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Other apps on the device.
 */
public class PackageUtils {

    /** Whether the app with this package name is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flags 0 requests no extra info; only the exception signals that the package is
            // absent, as in AssistHelper.hasAssist.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
