/*
 * Holds the process-wide environment as one replaceable instance. init builds it from the
 * application context, starts its worker thread and network watch, and registers activity
 * callbacks that track the current activity and the started count. Sub-cores are kept by name and
 * started with an EnvInfo once initUser has loaded the user; cores added after that start at once.
 * The repositories and the update notifier are fields created with the instance, so a new init
 * gives fresh ones.
 */
package com.lemon.faceu.common.core;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;

import com.lemon.faceu.common.effect.FilterRepository;
import com.lemon.faceu.common.events.GoBackgroundEvent;
import com.lemon.faceu.common.filtervalue.FilterValueStore;
import com.lemon.faceu.common.storage.EffectStorage;
import com.lemon.faceu.common.storage.KeyValueStore;
import com.lemon.faceu.common.storage.PendingFileStorage;
import com.lemon.faceu.common.storage.ResourceStorage;
import com.lemon.faceu.common.update.UpdateNotifier;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app's environment: context, current activity, worker thread, network monitor, the loaded
 * account and the stores. There are two stores, each by int and String key and kept in
 * SharedPreferences: the account settings (getSettings, getUserStorage().getSettings(),
 * getAccount().getConfig(), ...: all the same store) and the app-wide one (getPreferences,
 * getAppConfig, getSystemConfig, getPrefs, ...: all the same store).
 * {@link #init(Context)} runs once, at launch, before any {@link #getInstance()}.
 */
public class GlobalEnv {
    private static final String TAG = "GlobalEnv";
    static final String PREFS_APP = "app_config";

    /**
     * Volatile, so getInstance on any thread sees the environment set by the latest init; it is
     * null before the first.
     */
    private static volatile GlobalEnv instance;

    private final Context context;
    private final KeyValueStore appStore;
    private final HandlerThread workerThread;
    private final NetworkMonitor networkMonitor;
    /**
     * Insertion-ordered, so initUser starts sub-cores in the order they were added.
     */
    private final Map<String, SubCore> subCores = new LinkedHashMap<>();
    private volatile Account account;
    /**
     * Set by initUser; from then on, addSubCore starts each core itself.
     */
    private volatile boolean userLoaded;
    private volatile boolean loggedIn;
    /**
     * Weak, so the environment never keeps a finished activity alive; it starts empty.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    /**
     * Counts activities that are started and not yet stopped; above 0 means the app is in the
     * foreground.
     */
    private int startedActivities;
    private Application.ActivityLifecycleCallbacks activityCallbacks;
    private BroadcastReceiver networkReceiver;
    private final ResourceStorage resourceStorage = new ResourceStorage();
    private final PendingFileStorage pendingFileStorage = new PendingFileStorage();
    private final FilterRepository filterStorage = new FilterRepository();
    private final FilterRepository styleFilterStorage = new FilterRepository();
    private final EffectStorage effectRepository = new EffectStorage();
    private final FilterRepository templateRepository = new FilterRepository();
    private final UpdateNotifier updateNotifier = new UpdateNotifier();

    private GlobalEnv(Context context) {
        this.context = context;
        appStore = new KeyValueStore(context, PREFS_APP);
        account = new Account(context);
        workerThread = new HandlerThread("GlobalEnv-worker");
        // Started at once, so the thread's looper is usable right after init.
        workerThread.start();
        networkMonitor = new NetworkMonitor(context);
    }

    /** Creates the environment for this app context; a second call starts it again. */
    public static synchronized void init(Context context) {
        // The application context is used when there is one, so the environment does not hold on
        // to an activity.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        GlobalEnv old = instance;
        if (old != null) {
            // The old instance's thread and watchers stop before the new one takes over, so
            // callbacks and receivers are not doubled.
            old.stop();
        }
        GlobalEnv env = new GlobalEnv(appContext);
        instance = env;
        env.watchActivities();
        env.watchNetwork();
    }

    public static GlobalEnv getInstance() {
        return instance;
    }

    /** Stops this environment's thread and watchers (a new init replaces it). */
    private void stop() {
        // quitSafely lets messages already due finish before the looper ends.
        workerThread.quitSafely();
        if (activityCallbacks != null) {
            ((Application) context).unregisterActivityLifecycleCallbacks(activityCallbacks);
        }
        if (networkReceiver != null) {
            try {
                context.unregisterReceiver(networkReceiver);
            } catch (RuntimeException ignored) {
                // not registered
            }
        }
    }

    private void watchActivities() {
        // Lifecycle callbacks can be registered only on an Application; with any other context no
        // activity is tracked and isAppForeground stays false.
        if (!(context instanceof Application)) {
            return;
        }
        activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Both creation and resume mark the activity as current, so the newest visible one
                // wins.
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                currentActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard keeps the count from going negative for an activity started before the
                // callbacks were registered; the event fires only on the step from 1 to 0.
                if (startedActivities > 0) {
                    startedActivities--;
                    if (startedActivities == 0) {
                        EventCenter.getInstance().post(new GoBackgroundEvent());
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if the destroyed activity is the current one; destroying an older
                // activity leaves the reference alone.
                if (currentActivity.get() == activity) {
                    currentActivity = new WeakReference<>(null);
                }
            }
        };
        ((Application) context).registerActivityLifecycleCallbacks(activityCallbacks);
    }

    @SuppressWarnings("deprecation")
    private void watchNetwork() {
        try {
            networkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Each connectivity broadcast makes the monitor read the network state again.
                    networkMonitor.refresh();
                }
            };
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (RuntimeException e) {
            // A failed registration is only logged, and the app runs without network updates.
            Logger.e(TAG, "can't watch the network", e);
        }
    }

    public Context getContext() {
        return context;
    }

    /** The activity created or resumed last that is not destroyed, or null. */
    public Activity getActivity() {
        return currentActivity.get();
    }

    /**
     * Whether one of the app's activities is started. When the last one stops, a
     * GoBackgroundEvent is posted.
     */
    public boolean isAppForeground() {
        return startedActivities > 0;
    }

    /** A background thread with a looper, for small jobs in order. */
    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    /** The device's id: ANDROID_ID, or an id made once and kept. */
    public String getDeviceId() {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // fall back to a kept id
        }
        // An empty or missing ANDROID_ID falls back to the kept id; the first time none is kept, a
        // random UUID is stored so later calls return the same value.
        if (id == null || id.isEmpty()) {
            id = appStore.getString("device_id");
            if (id == null) {
                id = UUID.randomUUID().toString();
                appStore.setString("device_id", id);
            }
        }
        return id;
    }

    /** The app's versionName, or "" when unknown. */
    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName reads as empty, the same as a failed lookup.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** True when app setting "developer_mode" is 1. */
    public boolean isDeveloperMode() {
        return appStore.getInt("developer_mode", 0) == 1;
    }

    // ---- account ----

    public Account getAccount() {
        return account;
    }

    /** Whether a user id is known. */
    public boolean hasAccount() {
        Account a = account;
        // True only for a non-empty uid; an account object alone does not count.
        return a != null && a.getUid() != null && !a.getUid().isEmpty();
    }

    /** Loads the user and starts the sub-cores added so far. */
    public void initUser() {
        synchronized (subCores) {
            if (account == null) {
                account = new Account(context);
            }
            // Set under the same lock that addSubCore takes, so a core added while this runs is
            // neither missed nor started by both methods.
            userLoaded = true;
            for (SubCore core : subCores.values()) {
                // Each core gets its own EnvInfo with the current uid.
                core.init(new EnvInfo(context, account.getUid()));
            }
        }
    }

    /** Keeps the sub-core under this name; it starts now if the user is loaded, else with initUser. */
    public void addSubCore(String name, SubCore core) {
        synchronized (subCores) {
            // A core under an existing name replaces the old one; the old one is released only if
            // it had been started.
            SubCore old = subCores.put(name, core);
            if (userLoaded) {
                if (old != null) {
                    old.release();
                }
                core.init(new EnvInfo(context, account.getUid()));
            }
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Reads the stores in, off the main thread, so that the first reads on it are quick. */
    public void loadInBackground() {
        // Throwaway reads of key 0 in each store prompt the loading this method exists for; the
        // values are discarded.
        appStore.getInt(0, 0);
        account.getConfig().getInt(0, 0);
        networkMonitor.refresh();
    }

    // ---- account settings store ----

    public KeyValueStore getSettings() {
        // The same store as account.getConfig(), so it follows the current account.
        return account.getConfig();
    }

    public UserStorage getUserStorage() {
        return account.getUserStorage();
    }

    // ---- app-wide store ----

    public KeyValueStore getPreferences() {
        // The app-wide store, kept across accounts; getDeviceId and isDeveloperMode read it too.
        return appStore;
    }

    // ---- other storages ----

    public ResourceStorage getResourceStorage() {
        return resourceStorage;
    }

    public PendingFileStorage getPendingFileStorage() {
        return pendingFileStorage;
    }

    // ---- filters, styles, effects ----
    // style filters are the looks, the special group.

    public FilterRepository getFilterStorage() {
        return filterStorage;
    }

    public FilterRepository getStyleFilterStorage() {
        return styleFilterStorage;
    }

    public EffectStorage getEffectRepository() {
        return effectRepository;
    }

    public FilterRepository getTemplateRepository() {
        return templateRepository;
    }

    /** The one level store (filter and beauty levels). */
    public FilterValueStore getFilterLevelStorage() {
        // Not a field: each call returns FilterValueStore's shared instance, which a new init does
        // not replace.
        return FilterValueStore.getInstance();
    }

    /** Tells listeners of filter and effect updates; one for the process. */
    public UpdateNotifier getUpdateNotifier() {
        return updateNotifier;
    }

    /** Whether the filter list has been configured; nothing in the app marks it otherwise. */
    public boolean isFilterConfigured() {
        return true;
    }

    /** Whether the beauty filters may be used on this device; nothing in the app turns them off. */
    public boolean isBeautyEnabled() {
        return true;
    }

    public boolean isBeautyDisabled() {
        return !isBeautyEnabled();
    }

    /** Whether "new" tips may be shown; nothing in the app forbids them. */
    public boolean isTipAllowed() {
        return true;
    }
}
