/*
 * Implements the analytics SDK's config listener: each update is logged and the current time is
 * written under config_update_time in private preferences named applog. The application context is
 * kept when there is one, so the listener holds no activity it was built from. apply writes in the
 * background, so the callback does not wait on storage.
 */
package com.cyvolin.selfieplus.applog;

import android.content.Context;

import com.lemon.faceu.sdk.utils.Logger;
import com.ss.android.tea.common.applog.AppLog;

/**
 * Hears the analytics SDK's config updates and notes when the last one came, in the "applog"
 * preferences.
 */
public class AppLogConfigListener implements AppLog.ConfigUpdateListener {
    private final Context context;

    private AppLogConfigListener(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static AppLogConfigListener create(Context context) {
        return new AppLogConfigListener(context);
    }

    @Override
    public void onConfigUpdate() {
        Logger.i("AppLogConfigListener", "applog config updated");
        context.getSharedPreferences("applog", Context.MODE_PRIVATE).edit()
                .putLong("config_update_time", System.currentTimeMillis()).apply();
    }
}
