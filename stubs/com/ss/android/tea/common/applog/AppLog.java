// Stand-in for com.ss.android.tea.common.applog.AppLog, ByteDance's analytics SDK (not public).
// It keeps the config-update listener it is given; nothing ever pushes a config.
package com.ss.android.tea.common.applog;

public class AppLog {

    /** Told when the SDK's remote config changes. */
    public interface ConfigUpdateListener {
        void onConfigUpdate();
    }

    private static ConfigUpdateListener configUpdateListener;

    public static void setConfigUpdateListener(ConfigUpdateListener listener) {
        configUpdateListener = listener;
    }
}
