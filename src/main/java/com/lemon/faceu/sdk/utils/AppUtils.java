package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Facts about this app's process.
 */
public class AppUtils {
    private static volatile long launchTime;

    public static void setLaunchTime(long time) {
        launchTime = time;
    }

    /** The name of this process ("com.x.y" for the main one, "com.x.y:push" for others). */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    /** Whether this is the named process of the app. */
    public static boolean isProcess(Context context, String processName) {
        return processName != null && processName.equals(getProcessName(context));
    }
}
