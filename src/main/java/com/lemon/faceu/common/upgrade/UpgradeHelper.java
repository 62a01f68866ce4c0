/*
 * Runs the app upgrade from prompt to installer. showUpgrade, called directly or from the Bugly
 * listener, opens AppUpgradeAct with the UpgradeInfo as JSON, and getApkPath turns that JSON into
 * a file under the app's files/upgrade folder. startDownload fetches the apk, one download at a
 * time under the downloading flag, and posts progress and the result to the listeners on the main
 * thread. installApk checks the MD5 and opens the system installer, while reportStep and
 * reportError send each stage and failure as analytics events.
 */
package com.lemon.faceu.common.upgrade;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.cyvolin.selfieplus.basisplatform.view.AppUpgradeAct;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.download.DownloadCallback;
import com.lemon.faceu.common.download.Downloader;
import com.lemon.faceu.sdk.utils.Logger;
import com.tencent.bugly.beta.upgrade.UpgradeListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads and installs a new version of the app. One download runs at a time; its listeners hear
 * of progress and of the end on the main thread.
 */
public class UpgradeHelper {

    private static final String TAG = "UpgradeHelper";
    public static final String APK_MIME = "application/vnd.android.package-archive";
    /** Extra of AppUpgradeAct that carries the upgrade argument (UpgradeInfo as JSON). */
    public static final String UPGRADE_ARG = "APP_UPGRADE_ARG";

    /** Error codes of reportError. */
    public static final int ERROR_DOWNLOAD = 2;
    /**
     * Raised by installApk when the file doesn't match the expected MD5.
     */
    public static final int ERROR_MD5 = 3;
    /**
     * Raised by installApk when the apk file is missing or no activity handles the install intent.
     */
    public static final int ERROR_INSTALL = 4;

    public interface DownloadListener {
        /** progress is a fraction, 0 to 1. */
        void onProgress(float progress);

        /**
         * Called once per download on the main thread, after the downloading flag is cleared, so a
         * listener can start another download from here.
         */
        void onDownloadFinished(boolean successful);
    }

    /**
     * True from the compareAndSet in startDownload until finishDownload's runnable runs on the
     * main thread.
     */
    private static final AtomicBoolean downloading = new AtomicBoolean(false);
    /**
     * Copy-on-write, so adding from any thread does not disturb the main thread's loop, which
     * walks a snapshot.
     */
    private static final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Returns the live flag itself, not a snapshot of its value.
     */
    public static AtomicBoolean isDownloading() {
        return downloading;
    }

    public static void addDownloadListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Makes the folder the apk goes to.
     */
    public static void prepareDownloadState() {
        File dir = getApkDir();
        // A folder that can't be made is only logged, not reported to the caller.
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.e(TAG, "cannot create %s", dir);
        }
    }

    /**
     * Where the apk of the version in upgradeArg is kept; "" when upgradeArg names no version.
     */
    public static String getApkPath(String upgradeArg) {
        UpgradeInfo info = new UpgradeInfo();
        // The argument must be JSON with a non-empty version; anything else yields "" rather than
        // null.
        if (TextUtils.isEmpty(upgradeArg) || !info.parse(upgradeArg) || TextUtils.isEmpty(info.version)) {
            return "";
        }
        // Characters other than letters, digits, dot, underscore and dash become "_", e.g. version
        // "2.1 beta" gives selfieplus_2.1_beta.apk; the same version always maps to the same file.
        String name = "selfieplus_" + info.version.replaceAll("[^0-9A-Za-z._-]", "_") + ".apk";
        return new File(getApkDir(), name).getAbsolutePath();
    }

    public static boolean isForceUpdate(UpgradeInfo info) {
        return info != null && info.force;
    }

    /**
     * Downloads info.url to path unless a download is already running. The listeners added before
     * hear its progress and its end, and are then dropped.
     */
    public static void startDownload(UpgradeInfo info, final String path, String upgradeArg) {
        // Only the caller that flips the flag from false to true goes on; the others return at
        // once and leave the running download untouched.
        if (!downloading.compareAndSet(false, true)) {
            Logger.d(TAG, "download already running");
            return;
        }
        Logger.d(TAG, "start download %s", upgradeArg);
        // Step 1 is reported before the inputs are checked, so it also counts attempts that end at
        // once.
        reportStep(1);
        if (info == null || TextUtils.isEmpty(info.url) || TextUtils.isEmpty(path)) {
            // A rejected start still goes through finishDownload, so the flag is cleared and the
            // listeners hear false.
            finishDownload(false);
            return;
        }
        // Whatever thread these callbacks come on, everything the listeners see is posted to the
        // main looper.
        Downloader.getInstance().download(info.url, path, new DownloadCallback() {
            @Override
            public void onSuccess(String url, String localPath) {
                reportStep(2);
                finishDownload(true);
            }

            @Override
            public void onProgress(final float progress) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (DownloadListener listener : listeners) {
                            listener.onProgress(progress);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                Logger.e(TAG, "download failed: %s", message);
                reportError(ERROR_DOWNLOAD);
                finishDownload(false);
            }
        });
    }

    /**
     * Posted rather than run here, so the flag stays true until the main thread gets to it, and a
     * startDownload in between is turned away.
     */
    private static void finishDownload(final boolean successful) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                downloading.set(false);
                for (DownloadListener listener : listeners) {
                    listener.onDownloadFinished(successful);
                }
                // Listeners belong to one download; the next download needs them added again.
                listeners.clear();
            }
        });
    }

    /**
     * Hands the apk at path to the system installer. When md5 is given and the file does not match
     * it, the file is deleted instead and false returned.
     */
    public static boolean installApk(Activity activity, String path, String md5) {
        // Without an activity the app context is used, which needs FLAG_ACTIVITY_NEW_TASK below.
        Context context = activity != null ? activity : GlobalEnv.getInstance().getContext();
        File apk = new File(path);
        if (!apk.isFile()) {
            reportError(ERROR_INSTALL);
            return false;
        }
        // The MD5s are compared without regard to case, and an empty md5 skips the check. Because
        // md5Of gives "" when it can't read the file, an unreadable file also counts as a mismatch
        // and is deleted.
        if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(apk))) {
            Logger.e(TAG, "apk md5 mismatch, deleting %s", path);
            apk.delete();
            reportError(ERROR_MD5);
            return false;
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        } else {
            uri = Uri.fromFile(apk);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // Lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            reportStep(3);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "no installer", e);
            reportError(ERROR_INSTALL);
            return false;
        }
    }

    /**
     * Steps: 1 download started, 2 downloaded, 3 installer opened, 4 cancelled with "don't remind
     * again", 5 cancelled or installed from the prompt.
     */
    public static void reportStep(int step) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("step", step);
        AnalyticsReporter.report("app_upgrade_step", params);
    }

    /**
     * Takes one of the ERROR_* codes and sends it under "error" in the "app_upgrade_error" event.
     */
    public static void reportError(int error) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("error", error);
        AnalyticsReporter.report("app_upgrade_error", params);
    }

    /**
     * Shows the upgrade prompt for info.
     */
    public static void showUpgrade(Context context, UpgradeInfo info) {
        Intent intent = new Intent(context, AppUpgradeAct.class);
        // info must not be null; it travels as its toArg JSON under UPGRADE_ARG, the form that
        // getApkPath and UpgradeInfo.parse read.
        intent.putExtra(UPGRADE_ARG, info.toArg());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A Bugly Beta listener that shows the prompt when Bugly finds a new version. Set it as
     * Beta.upgradeListener before Bugly.init.
     */
    public static UpgradeListener buglyListener(final Context context) {
        return new UpgradeListener() {
            @Override
            public void onUpgrade(int ret, com.tencent.bugly.beta.UpgradeInfo beta, boolean isManual, boolean isSilence) {
                if (beta == null || TextUtils.isEmpty(beta.apkUrl)) {
                    return;
                }
                UpgradeInfo info = new UpgradeInfo();
                info.version = beta.versionName;
                info.title = beta.title;
                info.content = beta.newFeature;
                info.url = beta.apkUrl;
                // Bugly's fields map one to one onto UpgradeInfo; apkMd5 is the value installApk
                // can check the file against.
                info.apkMd5 = beta.apkMd5;
                // Bugly's upgradeType 2 is a forced update.
                info.force = beta.upgradeType == 2;
                showUpgrade(context, info);
            }
        };
    }

    private static File getApkDir() {
        return new File(GlobalEnv.getInstance().getContext().getFilesDir(), "upgrade");
    }

    static String md5Of(File file) {
        try {
            // Reads the file in 8 KB blocks, so a large apk is never held in memory all at once.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    digest.update(buf, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte, 32 characters in all.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            // A read error or missing MD5 support gives "", which matches no real checksum.
            return "";
        }
    }
}
