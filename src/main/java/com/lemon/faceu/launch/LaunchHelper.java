/*
 * init compares the installed version code with the one saved under "version_code" in the "launch"
 * preferences and records the launch kind in a static field. It then saves the current code, so
 * the next launch compares against it. A second init in the same process sees the freshly saved
 * code and reports a normal launch.
 */
package com.lemon.faceu.launch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Tells the kind of this launch: the first after install, the first after an upgrade, or a
 * normal one, by the version code kept from the last launch.
 */
public class LaunchHelper {
    public static final int LAUNCH_NORMAL = 0;
    public static final int LAUNCH_FIRST_INSTALL = 1;
    public static final int LAUNCH_UPGRADE = 2;

    private static int launchType = LAUNCH_NORMAL;

    public static void init(Context context) {
        // If the package info can't be read, the code stays 0 and is saved as 0, so the next
        // successful read looks like an upgrade.
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Logger.e("LaunchHelper", "no package info", e);
        }
        SharedPreferences prefs = context.getSharedPreferences("launch", Context.MODE_PRIVATE);
        // Whether the key exists, not its value, marks a first install, because a saved 0 is a
        // real value. A missing key means first install; 5 saved with 6 installed means upgrade,
        // and a downgrade from 6 to 5 also counts as an upgrade.
        if (!prefs.contains("version_code")) {
            launchType = LAUNCH_FIRST_INSTALL;
        } else if (prefs.getInt("version_code", 0) != versionCode) {
            launchType = LAUNCH_UPGRADE;
        } else {
            launchType = LAUNCH_NORMAL;
        }
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a later read in this process already sees the new code.
        prefs.edit().putInt("version_code", versionCode).apply();
        Logger.i("LaunchHelper", "launch type %d, version %d", launchType, versionCode);
    }
}
