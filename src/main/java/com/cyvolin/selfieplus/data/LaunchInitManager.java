/*
 * Brings up the app's shared services at launch in a fixed order, then runs slower work on a
 * background thread. initAll runs synchronously on the caller's thread. It sets up file logging
 * first so later steps can log, then the global environment and user, resources and modules, the
 * rendering and camera layers, analytics, account listeners and default settings, and it stamps
 * launch start and end times around the first part. startDeferredInit later starts a dedicated
 * handler thread. That thread runs initInBackground at once and the once-a-day report check two
 * seconds later, after which its looper quits. The constructor stores itself as the static
 * instance that getInstance returns, so that accessor yields null until one has been built.
 */
package com.cyvolin.selfieplus.data;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.events.LogoutEvent;
import com.lemon.faceu.plugin.camera.detect.FaceDetectorImpl;
import com.lemon.faceu.sdk.utils.FileLogWriter;
import com.lm.camerabase.base.CameraBase;
import com.lm.camerabase.base.CameraConfig;
import com.lm.camerabase.utils.CameraLogger;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.face.CvFaceDetector;
import com.ss.android.tea.common.applog.AppLog;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvolin.selfieplus.camera.MultiCameraFragment;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;

import java.io.File;

public class LaunchInitManager {
    /**
     * Assigned in the constructor rather than lazily; a second construction replaces the stored
     * instance.
     */
    private static LaunchInitManager instance;
    private Context mContext;
    /**
     * Handler on the launch-init thread, created by startDeferredInit; its delayed task also uses
     * it to reach that thread's looper and quit it.
     */
    private Handler launchHandler;
    /**
     * Guards startDeferredInit so repeated calls do not start a second thread; it is set only
     * after both tasks have been posted.
     */
    private boolean launchStarted;

    public static LaunchInitManager getInstance() {
        return instance;
    }

    public LaunchInitManager(Context context) {
        instance = this;
        this.mContext = context;
    }

    /**
     * The order of steps matters because later steps read state set by earlier ones: for example,
     * initUser and the addSubCore call in initCore go through GlobalEnv.getInstance() only after
     * GlobalEnv.init has run.
     */
    public void initAll() {
        // The measured launch span covers logger, core, user, resources and module loading; the
        // end stamp is taken before filter, SDK, camera and analytics setup, so those steps fall
        // outside it.
        com.lemon.faceu.common.perf.LaunchTimes.initStartTime = System.currentTimeMillis();

        initLogger();
        initCore();
        initUser();

        // Verbose logging is enabled only when the assist check passes; it comes after initLogger
        // so the message below already goes to the file writer set there.
        if (com.lemon.faceu.common.util.AssistHelper.hasAssist(mContext)) {
            com.lemon.faceu.sdk.utils.Logger.setLogLevel(com.lemon.faceu.sdk.utils.Logger.LEVEL_VERBOSE);
            com.lemon.faceu.sdk.utils.Logger.i("LaunchInitManger", "have assist, log verbose message");
        }

        com.lemon.faceu.sdk.utils.Logger.i("LaunchInitManger", com.lemon.faceu.common.device.DeviceInfo.info());
        com.lemon.faceu.common.resource.ResourceManager.init();
        initChannels();

        com.lemon.faceu.common.perf.LaunchTimes.initEndTime = System.currentTimeMillis();

        // FilterResources takes its provider from ResourceManager, which was initialized a few
        // steps earlier, so keep these lines after ResourceManager.init.
        com.lemon.faceu.openglfilter.config.FilterEnv.init(mContext, com.lemon.faceu.common.gpu.GpuConfig.get());
        com.lemon.faceu.openglfilter.config.FilterResources.setProvider(com.lemon.faceu.common.resource.ResourceManager.getProvider());

        com.lemon.faceu.sdk.init.SdkInit.init(mContext);
        // Runs after SdkInit; initCameraBase routes the camera library's logs to the app logger
        // and its caught exceptions to the crash reporter.
        initCameraBase(this.mContext);

        com.cyvolin.selfieplus.command.CommandManager.init();

        com.cyvolin.selfieplus.gallery.store.GalleryStore.init(mContext);

        initAppLog();
        MultiCameraFragment.resetSettingsFlags();
        registerLoginListener();
        ModuleRegistry.init();
        // Resets some account config values, and does nothing when no account exists.
        initDefaultSettings();


        // Developer tools are set up only in debug environments.
        if (com.lemon.faceu.common.env.AppEnv.isDebug()) {
            com.cyvolin.selfieplus.devtools.DevTools.init(mContext);
        }


    }

    /**
     * The global environment is initialized before the core modules, and the app sub-core is
     * attached last under the key subcoreapp; SubCoreApp's constructor also records its own static
     * instance.
     */
    private void initCore() {
        com.lemon.faceu.common.core.GlobalEnv.init(mContext);
        initCoreModules();
        com.lemon.faceu.common.core.GlobalEnv.getInstance().addSubCore("subcoreapp", new SubCoreApp());
    }

    private void initCoreModules() {
        com.lemon.faceu.core.CoreModules.instance.init();
    }

    private void initUser() {
        com.lemon.faceu.common.core.GlobalEnv.getInstance().initUser();
    }


    /**
     * Gives the app-log library a config listener built from the context, then initializes the
     * analytics reporter.
     */
    private void initAppLog() {
        AppLog.setConfigUpdateListener(com.cyvolin.selfieplus.applog.AppLogConfigListener.create(mContext));
        AnalyticsReporter.init(mContext);
    }



    /**
     * Only externalshare and camera are loaded here, on the caller's thread; the scanner module is
     * loaded later in initInBackground.
     */
    private void initChannels() {
        // The module names are registered before they are loaded.
        ModuleRegistry.registerModules();
        com.lemon.faceu.common.core.ModuleLoader.load("externalshare");
        com.lemon.faceu.common.core.ModuleLoader.load("camera");
    }

    /**
     * Builds the log directory under the app's internal files dir, as <filesDir>/logs, creates it,
     * and points both the file writer and the logcat dumper there with the Fu prefix. Paths.logDir
     * is a shared static that other code can read once this has run.
     */
    private void initLogger() {
        com.lemon.faceu.common.constants.Paths.logDir = mContext.getFilesDir().getPath() + File.separator + "logs";
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.logDir);
        com.lemon.faceu.sdk.utils.Logger.setWriter(new FileLogWriter(com.lemon.faceu.common.constants.Paths.logDir, "Fu"));
        // Mirroring to logcat follows a preference; see isLogToLogcat.
        com.lemon.faceu.sdk.utils.Logger.setLogToLogcat(isLogToLogcat());
        com.lemon.faceu.sdk.utils.LogcatDumper.init(com.lemon.faceu.common.constants.Paths.logDir, "Fu", ".logcat");
    }

    /**
     * Starts a one-shot background thread named launch-init. Both tasks share one looper, so the
     * daily task never overlaps initInBackground: if that work takes longer than two seconds, the
     * daily task simply runs after it. Quitting the looper afterwards ends the thread, and
     * anything posted to launchHandler after that point is not run.
     */
    public void startDeferredInit() {
        if (launchStarted) return;

        HandlerThread thread = new HandlerThread("launch-init");
        thread.start();
        launchHandler = new Handler(thread.getLooper());

        launchHandler.post(new Runnable() {
            @Override
            public void run() {
                initInBackground();
            }
        });

        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runDailyTask();
                // This is the last task posted to the thread, and quitting here ends it.
                launchHandler.getLooper().quit();
            }
        }, 2000);

        launchStarted = true;
    }

    /**
     * Static, and uses no instance state, so it can be called before any LaunchInitManager exists.
     * It calls prepareDir on each shared path in Paths, from the root directory down to
     * thumbnails.
     */
    public static void clearCacheDirs() {
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.rootDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.cacheDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.imageCacheDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.videoCacheDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.tempDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.downloadDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.filterDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.effectDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.scanDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.stickerDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.musicDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.audioDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.modelDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.fontDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.configDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.crashDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.shareDir);
        com.lemon.faceu.sdk.utils.FileUtils.prepareDir(com.lemon.faceu.common.constants.Paths.thumbDir);
    }

    /**
     * Runs on the launch-init thread. Paths.cameraPath is replaced only when StorageUtils returns
     * a non-empty path, so a null or empty result keeps the existing value. The scan directory is
     * registered after the scanner module loads. SdkSettings.configLevel comes from preference key
     * 20162 and is 1 when that key is unset.
     */
    private void initInBackground() {
        com.lemon.faceu.common.core.GlobalEnv.getInstance().loadInBackground();
        String intialPath = com.lemon.faceu.common.util.StorageUtils.getSpecialCameraPath(mContext);
        if (!TextUtils.isEmpty(intialPath)) {
            com.lemon.faceu.sdk.utils.Logger.i("LaunchInitManger", "get specailCameraPath=" + intialPath);
            com.lemon.faceu.common.constants.Paths.cameraPath = intialPath;
        }
        com.lemon.faceu.common.core.ModuleLoader.load("scanner");
        com.lemon.faceu.common.util.StorageUtils.registerScanDir(com.lemon.faceu.common.constants.Paths.scanDir);
        com.lemon.faceu.sdk.utils.SdkSettings.configLevel = com.lemon.faceu.common.core.GlobalEnv.getInstance().getPreferences().getInt(20162, 1);
    }

    // 每天最多执行一次
    private void runDailyTask() {
        // A report is sent only when account config key 20160 holds 1 and the timestamp under
        // preference key 35 is more than 86400000 ms (24 hours) old. A missing timestamp defaults
        // to 0, so the first eligible run reports.
        int daily_reported_type = com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().getInt(20160, 0);
        long daily_reported_time = com.lemon.faceu.common.core.GlobalEnv.getInstance().getPreferences().getLong(35, 0);
        if (daily_reported_type == 1 && System.currentTimeMillis() - daily_reported_time > 86400000L) {
            // The timestamp is saved before the report thread starts, so even a report that fails
            // waits a full day before the next attempt.
            com.lemon.faceu.common.core.GlobalEnv.getInstance().getPreferences().setLong(35, System.currentTimeMillis());
            new com.lemon.faceu.common.report.DailyReportThread(com.lemon.faceu.common.compatibility.CompatibilityInfo.get()).start();
        }
    }

    /**
     * Only the exact lowercase string true enables logcat output; values such as TRUE or 1, or
     * anything FileUtils.isEmpty reports as empty, leave it off.
     */
    boolean isLogToLogcat() {
        String log_to_logcat = com.lemon.faceu.common.util.AssistHelper.getPref(mContext, "beauty_pref_log_to_logcat");
        //默认关闭
        if (!com.lemon.faceu.sdk.utils.FileUtils.isEmpty(log_to_logcat)) {
            return log_to_logcat.equals("true");
        }
        return false;
    }

    /**
     * Keeps GlobalEnv's logged-in flag in step with account changes and republishes them as
     * LoginEvent or LogoutEvent, delivered asynchronously on the main looper. On login, all of the
     * app's notifications are cancelled, but only when an account exists and its token is
     * non-null.
     */
    void registerLoginListener() {
        com.lemon.faceu.common.core.AccountObserver.getInstance().register(new com.lemon.faceu.common.core.AccountObserver.Listener() {
            @Override
            public void onLogin() {
                com.lemon.faceu.common.core.GlobalEnv.getInstance().setLoggedIn(true);
                com.lemon.faceu.sdk.event.EventCenter.getInstance().publishAsync(new com.lemon.faceu.common.events.LoginEvent(), Looper.getMainLooper());
                if (com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount() != null
                        && com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getToken() !=null ) {
                    ((android.app.NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
            }

            @Override
            public void onLogout() {
                com.lemon.faceu.common.core.GlobalEnv.getInstance().setLoggedIn(false);
                com.lemon.faceu.sdk.event.EventCenter.getInstance().publishAsync(new LogoutEvent(), Looper.getMainLooper());
            }
        });
    }

    /**
     * The general camera logger forwards each level unchanged to the app Logger. A second logger
     * formats each message itself and writes it to BuglyLog, and caught exceptions are dumped with
     * logcat and posted to CrashReport. This step then installs the face detector implementation
     * and copies the device camera-compatibility setting.
     */
    void initCameraBase(Context context) {
        CameraBase.init(context);
        CameraBase.setLogger(new CameraLogger() {
            @Override
            public void d(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger.d(tag, msg, args);
            }

            @Override
            public void i(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger.i(tag, msg, args);
            }

            @Override
            public void w(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger.w(tag, msg, args);
            }

            @Override
            public void e(String tag, String msg, Object... args) {
                com.lemon.faceu.sdk.utils.Logger.e(tag, msg, args);
            }

            @Override
            public void e(String tag, String msg, Throwable e) {
                com.lemon.faceu.sdk.utils.Logger.e(tag, msg, e);
            }
        });

        // 相机日志同时写入 Bugly，捕获的异常上报
        CameraBase.setCrashReporter(new CameraLogger() {
            @Override
            public void d(String tag, String msg, Object... args) {
                // Arguments are applied here with String.format because BuglyLog takes a finished
                // message, so any % in msg is read as a format pattern.
                BuglyLog.d(tag, String.format(msg, args));
            }

            @Override
            public void i(String tag, String msg, Object... args) {
                BuglyLog.i(tag, String.format(msg, args));
            }

            @Override
            public void w(String tag, String msg, Object... args) {
                BuglyLog.w(tag, String.format(msg, args));
            }

            @Override
            public void e(String tag, String msg, Object... args) {
                BuglyLog.e(tag, String.format(msg, args));
            }

            @Override
            public void e(String tag, String msg, Throwable e) {
                BuglyLog.e(tag, msg, e);
            }
        }, new ExceptionReporter() {
            @Override
            public void report(Throwable t) {
                // Dumps logcat tagged with the throwable's message before posting the exception.
                com.lemon.faceu.sdk.utils.LogcatDumper.dump(t.getMessage());
                CrashReport.postCatchedException(t);
            }
        });

        CvFaceDetector.setImpl(new FaceDetectorImpl());
        // Assigned once here, so a later reassignment of DeviceCompat.config.cameraCompat does not
        // update CameraConfig.
        CameraConfig.cameraCompat = DeviceCompat.config.cameraCompat;
    }

    /**
     * Each initAll call overwrites account config values: keys 20204, 20205, 20210, 20214, 20215
     * and 20213 are set to 0, and 1011 to 1013 are set to 1. Any runtime changes to these keys are
     * therefore lost at the next call.
     */
    private void initDefaultSettings() {
        if (!com.lemon.faceu.common.core.GlobalEnv.getInstance().hasAccount()) {
            return;
        }

        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20204, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20205, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20210, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20214, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20215, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(20213, 0);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(1011, 1);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(1012, 1);
        com.lemon.faceu.common.core.GlobalEnv.getInstance().getAccount().getConfig().setInt(1013, 1);
    }

}
