/*
 * Holds one process-wide instance, reached through the Companion holder, whose init starts the
 * AppSessionManager with the application once. The started flag is guarded by the instance lock,
 * so repeated init calls do nothing. release clears the flag, so a later init calls start again.
 */
package com.cyvolin.selfieplus.data;

import android.app.Application;

import com.cyvolin.selfieplus.app.core.AppSessionManager;

/**
 * Starts and stops the app-level services that run for the whole process: the session tracker,
 * which tells when the app goes to the background. Reached as Companion.getInstance().
 */
public class AppSdkManager {
    public static final Companion Companion = new Companion();

    private static final AppSdkManager INSTANCE = new AppSdkManager();

    public static final class Companion {
        private Companion() {
        }

        public AppSdkManager getInstance() {
            return INSTANCE;
        }
    }

    private boolean started;

    /** Runs after FuApplication has set its instance, so getContext() is the application. */
    public synchronized void init() {
        if (started) {
            return;
        }
        started = true;
        AppSessionManager.getInstance().start((Application) FuApplication.getContext());
    }

    public synchronized void release() {
        started = false;
    }
}
