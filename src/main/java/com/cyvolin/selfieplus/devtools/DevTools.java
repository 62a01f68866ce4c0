/*
 * Turns on verbose logging and StrictMode for debug work: every thread check on the calling thread
 * and leaked-closeable checks for the process, each only written to the log.
 */
package com.cyvolin.selfieplus.devtools;

import android.content.Context;
import android.os.StrictMode;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Developer aids for debug builds: verbose logs and StrictMode warnings in the log.
 */
public class DevTools {
    public static void init(Context context) {
        Logger.setLogLevel(Logger.LEVEL_VERBOSE);
        // A thread policy covers only the thread that calls init.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedClosableObjects().penaltyLog().build());
        Logger.i("DevTools", "developer tools on for %s", context.getPackageName());
    }
}
