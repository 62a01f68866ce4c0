/*
 * Counts started activities through lifecycle callbacks registered on the Application. The count
 * going from zero to one marks the start of a session, and the count dropping back to zero logs
 * the time since that start. start registers only once; later calls are ignored until onDestroy
 * unregisters the callbacks and resets the count, after which start works again.
 */
package com.cyvolin.selfieplus.app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.lemon.faceu.sdk.utils.Logger;

/**
 * Follows the app's sessions: a session lasts while one of its activities is started, and its
 * length is logged when the last one stops (GlobalEnv posts the GoBackgroundEvent then).
 */
public class AppSessionManager {
    private static AppSessionManager instance;

    private Application application;
    private int startedActivities;
    private long sessionStart;

    public static synchronized AppSessionManager getInstance() {
        if (instance == null) {
            instance = new AppSessionManager();
        }
        return instance;
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old count, so only the first started activity stamps
            // the start time.
            if (startedActivities++ == 0) {
                sessionStart = System.currentTimeMillis();
                Logger.i("AppSessionManager", "session start");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The greater-than-zero guard keeps the count from going negative when a stop arrives
            // without a counted start, such as for an activity started before start was called.
            if (startedActivities > 0 && --startedActivities == 0) {
                Logger.i("AppSessionManager", "session end after %d ms",
                        System.currentTimeMillis() - sessionStart);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    public synchronized void start(Application app) {
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(callbacks);
    }

    public synchronized void onDestroy() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            application = null;
        }
        startedActivities = 0;
    }
}
