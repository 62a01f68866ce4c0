/*
 * Sets up the app process: attachBaseContext installs MultiDex, and onCreate records launch
 * timestamps, fixes the channel and starts Bugly crash reporting with its patch and upgrade
 * listeners. Only in the main process does onCreate go on to clear caches, attach the stats
 * reporter, publish the instance through getContext and run the SDK, launch and Facebook setup.
 * Other processes upload no crashes and keep instance null. onTerminate releases the session and
 * SDK managers started along that main path.
 */
package com.cyvolin.selfieplus.data;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.lemon.faceu.common.component.ComponentManager;
import com.lemon.faceu.common.constants.AppConstants;
import com.lemon.faceu.common.perf.LaunchTimes;
import com.lemon.faceu.common.perf.TraceLog;
import com.lemon.faceu.common.upgrade.UpgradeHelper;
import com.lemon.faceu.common.util.DebugConfig;
import com.lemon.faceu.launch.LaunchHelper;
import com.lemon.faceu.sdk.utils.AppUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.stats.StatsCenter;
import com.lemon.faceu.stats.StatsReporter;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.interfaces.BetaPatchListener;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvolin.selfieplus.app.core.AppSessionManager;
import com.cyvolin.selfieplus.basic.filter.panel.StartCountTracker;

import java.util.Locale;
import java.util.Map;

public class FuApplication extends Application {
	/**
	 * Set only in the main process during onCreate, so getContext returns null before that point
	 * and in every other process.
	 */
	static FuApplication instance = null;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing here, before onCreate, lets classes from secondary dex files load during the
		// rest of startup.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		LaunchTimes.appCreateStart = System.currentTimeMillis();
		TraceLog.begin("FuApplication onCreate");
		StatsCenter.getInstance().beginTiming("application_oncreate_time");
		super.onCreate();
		AppUtils.setLaunchTime(System.currentTimeMillis());
		markInitTime();
		// Must come before initBugly, whose strategy reads AppConstants.CHANNEL.
		setDefaultChannel();

		TraceLog.begin("initBugly");
		// Only the main process runs the full initialization
		if (!AppUtils.isProcess(this, AppConstants.Processes.MAIN_PROCESS)) {
			// Other processes start crash reporting with uploadProcess false and skip everything
			// below.
			initBugly(false);
		} else {
			initBugly(true);
			LaunchInitManager.clearCacheDirs();
			TraceLog.end("initBugly");

			registerEventListener();
			// Assigned before the SDK manager, launch helper and LaunchInitManager run, so code
			// they call can already reach getContext.
			instance = this;
			AppSdkManager.Companion.getInstance().init();

			LaunchHelper.init(this);

			TraceLog.begin("onApplicationCreate");
			LaunchInitManager launchInitManager = new LaunchInitManager(this);
			launchInitManager.initAll();
			TraceLog.end("onApplicationCreate");

			applyDebugPatchConfig();

			// The timing begun at the top of onCreate ends here, before the Facebook setup, so
			// that setup is not counted in it.
			StatsCenter.getInstance().endTiming("application_oncreate_time");
			LaunchTimes.appCreateEnd = System.currentTimeMillis();
			StartCountTracker.getInstance().advanceStartCount();

			TraceLog.end("FuApplication onCreate");

			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this);
		}
	}

	private void markInitTime() {
		LaunchTimes.appInitStart = System.currentTimeMillis();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppSessionManager.getInstance().onDestroy();
		AppSdkManager.Companion.getInstance().release();
	}

	public static Context getContext() {
		return instance;
	}

	private void registerEventListener() {
		// Attaches a StatsReporter for this context to StatsCenter; no event listener is
		// registered here.
		StatsReporter reporter = StatsReporter.create(this);
		StatsCenter.getInstance().addReporter(reporter);
	}

	private void setDefaultChannel() {
		AppConstants.CHANNEL = "GooglePlay";
	}

	private void initBugly(boolean uploadProcess) {
		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
		strategy.setAppChannel(AppConstants.CHANNEL);
		// True only when called from the main-process branch of onCreate.
		strategy.setUploadProcess(uploadProcess);
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			@Override
			public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
			}

			@Override
			public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
				return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
			}
		});
		// The patch and upgrade listeners are assigned before Bugly.init runs.
		setupTinkerListener();
		// A new version found by Bugly's upgrade check is offered through AppUpgradeAct.
		Beta.upgradeListener = UpgradeHelper.buglyListener(this);
		Bugly.init(this, AppConstants.BUGLY_APP_ID, false, strategy);

		Bugly.putUserData(this, "manufacturer", Build.MANUFACTURER);
		Bugly.putUserData(this, "model", Build.MODEL);
		Bugly.putUserData(this, "branch", "feature/oversea-version-1.3.0");
		Bugly.putUserData(this, "rev", "14529");
		Bugly.putUserData(this, "build", "2018/06/29 20:52:58.360");
		// Because initBugly runs in both branches of onCreate, ComponentManager is initialized in
		// every process.
		ComponentManager.getInstance().init();
	}

	public static void logMessage(String message) {
	}

	private void setupTinkerListener() {
		Beta.betaPatchListener = new BetaPatchListener() {
			@Override
			public void onPatchReceived(String patchFile) {
				Logger.d("TinkerListener", "补丁下载地址" + patchFile);
			}

			@Override
			public void onDownloadReceived(long savedLength, long totalLength) {
				// The percentage is computed in long arithmetic and then cast; a zero total gives
				// 0 instead of dividing by zero, and 512 of 2048 bytes gives 25.
				Logger.d(
						"TinkerListener",
						String.format(Locale.getDefault(), "%s %d%%",
								Beta.strNotificationDownloading,
								(int) (totalLength == 0 ? 0 : savedLength * 100 / totalLength)));
			}

			@Override
			public void onDownloadSuccess(String patchFileLocationName) {
				Logger.i("TinkerListener", "补丁下载成功");
			}

			@Override
			public void onDownloadFailure(String msg) {
				Logger.e("TinkerListener", "补丁下载失败");
			}

			@Override
			public void onApplySuccess(String msg) {
				Logger.i("TinkerListener", "补丁应用成功");
			}

			@Override
			public void onApplyFailure(String msg) {
				Logger.e("TinkerListener", "补丁应用失败");
			}

			@Override
			public void onPatchRollback() {
				Logger.d("TinkerListener", "补丁回滚");
			}
		};
	}

	private void applyDebugPatchConfig() {
		String beuglyDevDeviceConfig = DebugConfig.get("beauty_pref_bugly_dev_device_config");
		// Only the exact string "true" turns this on; null or any other value leaves the default.
		if ("true".equals(beuglyDevDeviceConfig)) {
			Bugly.setIsDevelopmentDevice(this, true);
		}
		String tinkerPathchLoadConfig = DebugConfig.get("beauty_pref_debug_tinker_config");
		if ("true".equals(tinkerPathchLoadConfig)) {
			// The patch file is read from the root of external storage.
			Beta.applyTinkerPatch(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/faceu_tinker_patch.apk");
		}
	}
}
