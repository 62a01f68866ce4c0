package com.lemon.faceu.common.constants;

/**
 * App-wide constants. CHANNEL is set at launch (FuApplication) before Bugly reads it.
 */
public class AppConstants {
    /** The distribution channel, reported with crashes. */
    public static String CHANNEL = "";

    /** The crash-report (Bugly) app id. */
    public static final String BUGLY_APP_ID = "selfieplus";

    /** The app's processes, by name. */
    public static class Processes {
        /** The main process: named as the package. */
        public static final String MAIN_PROCESS = "com.cyvolin.selfieplus";
    }
}
