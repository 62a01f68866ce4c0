/*
 * Carries out the settings screen's actions. Screen rows start intents through startOrTell, which
 * shows a toast when nothing can handle the intent. Switches write to GlobalEnv's preferences or
 * the account's setting store. The cache size is measured into cacheBytes. clearCache deletes
 * cache contents on a worker thread, then posts back to the main thread to measure again and
 * update the view. onDestroy drops the view, so posted work checks for null before touching it.
 */
package com.cyvolin.selfieplus.basisplatform.appsetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.basisplatform.notifysetting.NotificationSettingActivity;
import com.cyvolin.selfieplus.uimodule.preference.SwitchPreference;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.util.Locale;

/**
 * The settings screen's actions: rows open other screens or apps, switches write the stores of
 * GlobalEnv that the rest of the app reads.
 */
public class SettingsPresenter implements SettingsContract.Presenter {

    private static final String TAG = "SettingsPresenter";

    /** Implicit action of the blocked-accounts screen. */
    public static final String ACTION_BLACK_LIST = "com.cyvolin.selfieplus.activity.blacklist";

    public static final int KEY_AUTO_SAVE_MEDIA = 20098;
    static final int KEY_USER_PLAN = 20154;
    public static final String KEY_WATERMARK = "sys_setting_watermark_click";
    public static final String KEY_SHUTTER_SOUND = "sys_setting_shutter_sound";
    static final String KEY_CHAT_END_NOT_SHARE = "sys_setting_chat_end_not_share";

    private SettingsContract.View view;
    /**
     * volatile because clearCache's worker thread and the main thread both use the presenter, and
     * getCacheSize must read the latest total.
     */
    private volatile long cacheBytes;

    public SettingsPresenter(SettingsContract.View view) {
        this.view = view;
        // Registers with the view during construction, so view must be non-null.
        view.attachPresenter(this);
    }

    @Override
    public void start() {
        // Reset first so a second measurement replaces the total rather than adding to it. The
        // walk runs on the caller's thread.
        cacheBytes = 0;
        for (File dir : cacheDirs()) {
            cacheBytes += sizeOf(dir);
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }

    @Override
    public String getCacheSize() {
        // Locale.US keeps the decimal separator a period on every device. For example, 5,242,880
        // bytes gives "5.00".
        return String.format(Locale.US, "%.2f", cacheBytes / (1024.0 * 1024.0));
    }

    @Override
    public void openBlackList(Activity activity) {
        Intent intent = new Intent(ACTION_BLACK_LIST);
        // Limiting the intent to this app's package means only this app's own activity for the
        // action can open.
        intent.setPackage(activity.getPackageName());
        startOrTell(activity, intent);
    }

    @Override
    public void openNotifySetting(Activity activity) {
        NotificationSettingActivity.start(activity);
    }

    /**
     * The camera's settings are the panel of the camera screen, which opens this screen: going
     * back shows it.
     */
    @Override
    public void openCameraSetting(Activity activity) {
        activity.finish();
    }

    @Override
    public void openFeedback(Activity activity) {
        // ACTION_SENDTO with a bare mailto: offers only email apps and gives no recipient. The
        // subject carries the app version.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.basis_platform_feedback_subject,
                GlobalEnv.getInstance().getAppVersion()));
        startOrTell(activity, intent);
    }

    /**
     * Photos and videos are saved to shared storage; this opens the system's storage settings.
     */
    @Override
    public void openMediaSave(Activity activity) {
        startOrTell(activity, new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
    }

    @Override
    public void openPhotoAlbum(Activity activity) {
        startOrTell(activity, new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    @Override
    public void openOpenSource(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.basis_platform_open_source)
                .setMessage(R.string.basis_platform_open_source_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void openService(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.basis_platform_service)
                .setMessage(R.string.basis_platform_service_text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The store app's page of this app; its web page when no store app is installed.
     */
    @Override
    public void openMarketScore(Activity activity) {
        String pkg = activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // If no installed app handles the store scheme, the store's web page opens in a browser
        // instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        }
        startOrTell(activity, intent);
    }

    @Override
    public void clearCache() {
        // After onDestroy there is no view to show busy state, so nothing is cleared.
        if (view == null) {
            return;
        }
        view.setCacheBusy(true);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File dir : cacheDirs()) {
                    deleteChildren(dir);
                }
                // The view can only be updated on the main thread, so re-measuring and the view
                // updates are posted there.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        start();
                        // The screen may have been destroyed while the worker ran, so the view is
                        // checked again.
                        if (view != null) {
                            view.clearCacheSummary();
                            view.setCacheBusy(false);
                        }
                    }
                });
            }
        }, "clear-cache").start();
    }

    @Override
    public boolean isShutterSoundOn() {
        // Defaults to 1, so the shutter sound counts as on until someone turns it off.
        return GlobalEnv.getInstance().getPreferences().getInt(KEY_SHUTTER_SOUND, 1) == 1;
    }

    @Override
    public void toggleShutterSound() {
        // Reads the current state and writes its opposite, so each call flips it.
        GlobalEnv.getInstance().getPreferences().setInt(KEY_SHUTTER_SOUND, isShutterSoundOn() ? 0 : 1);
    }

    @Override
    public void setAutoSaveMedia(boolean value) {
        GlobalEnv.getInstance().getAccount().getSettingStore().setInt(KEY_AUTO_SAVE_MEDIA, value ? 1 : 0);
    }

    @Override
    public boolean isChatEndNotShare() {
        // Defaults to 0, which means off until set.
        return GlobalEnv.getInstance().getPreferences().getInt(KEY_CHAT_END_NOT_SHARE, 0) == 1;
    }

    @Override
    public void setChatEndNotShare(boolean value) {
        GlobalEnv.getInstance().getPreferences().setInt(KEY_CHAT_END_NOT_SHARE, value ? 1 : 0);
    }

    @Override
    public void setWaterMark(boolean value) {
        // Stored as the string "true" or "false", not as an int like the other switches.
        GlobalEnv.getInstance().getPreferences().setString(KEY_WATERMARK, String.valueOf(value));
    }

    @Override
    public void onUserPlanSwitched(SwitchPreference preference, boolean value, Activity activity) {
        GlobalEnv.getInstance().getAccount().getSettingStore().setInt(KEY_USER_PLAN, value ? 1 : 0);
        preference.setChecked(value);
    }

    private static void startOrTell(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "nothing handles %s", intent);
            Toast.makeText(activity, R.string.basis_platform_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    private static File[] cacheDirs() {
        Context context = GlobalEnv.getInstance().getContext();
        File external = context.getExternalCacheDir();
        // External cache may be null, for example when shared storage is unavailable. Only
        // internal cache is used then.
        return external == null ? new File[]{context.getCacheDir()} : new File[]{context.getCacheDir(), external};
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file counts its length. A directory counts the sum of its children, found by
        // recursion.
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        // listFiles returns null for an unreadable directory, which then adds 0.
        if (children != null) {
            for (File child : children) {
                total += sizeOf(child);
            }
        }
        return total;
    }

    /**
     * Only the contents are deleted, so the cache directories themselves stay.
     */
    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied first because File.delete fails on a non-empty directory.
                deleteChildren(child);
            }
            // A failed delete is logged and skipped, and the loop goes on.
            if (!child.delete()) {
                Logger.w(TAG, "cannot delete %s", child);
            }
        }
    }
}
