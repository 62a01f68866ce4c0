/*
 * Launch screen that resolves any launch link, reports analytics, then opens MainActivity and
 * finishes itself. onCreate inflates the views and calls initView. initView reports a default
 * effect for launches without the scheme link and reaches skipToMain in both branches. goToMain
 * builds the MainActivity intent from the intent data or an open_url extra. onResume separately
 * schedules jumpRunnable after delayMillis when storage write permission is held, and onPause
 * cancels it. A static flag limits the data-directory backup copy to once per process.
 */
package com.cyvolin.selfieplus.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.appsflyer.adx.custom.Util;
import com.lemon.base.permission.PermissionUtils;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.data.AccountHelper;
import com.lemon.faceu.common.data.ad.play.AdPlayInfo;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.file.FileUtils;
import com.lemon.faceu.common.perf.LaunchTimes;
import com.lemon.faceu.common.perf.TraceLog;
import com.lemon.faceu.stats.StatsCenter;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.data.FuApplication;
import com.cyvolin.selfieplus.report.EffectReporter;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LoadingPageActivity extends BaseActivity
{
    /**
     * Static, so it persists across activity instances and resets only when the process restarts.
     */
    private static boolean sFirstLaunchDone;
    private ImageView backgroundView;
    /**
     * Delay for jumpRunnable; at its default 0 the jump is posted for the next turn of the main
     * looper.
     */
    private long delayMillis;
    Handler mHandler;
    private ImageView playView;
    private ImageView skipView;
    private Runnable jumpRunnable;

    public LoadingPageActivity() {
        // Reports whether the app was foreground or background while waiting, then opens the main
        // screen; the field is cleared first so the runnable marks itself as used.
        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                LoadingPageActivity.this.jumpRunnable = null;
                LoadingPageActivity.this.reportWaitState();
                LoadingPageActivity.this.skipToMain();
            }
        };
    }

    @Override
    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 11 triggers the jump; other results go to the base class alone.
        if (requestCode == 11) {
            this.skipToMain();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        TraceLog.begin("LoadingPage onCreate");
        super.onCreate(savedInstanceState);
        Util.initSDK();
        FuApplication.logMessage("LoadingPageActivity onCreate");
        // Bound to the main looper so jumpRunnable runs on the UI thread.
        this.mHandler = new Handler(Looper.getMainLooper());
        LaunchTimes.loadingCreateTime = System.currentTimeMillis();
        // This timing pair brackets the whole onCreate body, including initView, which already
        // starts MainActivity.
        StatsCenter.getInstance().beginTiming("loadingActivity_oncreate_time");
        this.setContentView(R.layout.activity_advertisement);
        this.backgroundView = (ImageView)this.findViewById(R.id.iv_background);
        this.playView = (ImageView)this.findViewById(R.id.iv_play);
        this.skipView = (ImageView)this.findViewById(R.id.iv_skip);
        // Every path through initView ends in goToMain, so MainActivity is started and this
        // activity finishes during onCreate.
        this.initView();
        AnalyticsReporter.logEvent("loading_page_activity_onCreate");
        this.saveDeepLinkUrl();
        // Copy the data directory once per process while the backup copy does not exist yet
        if (FileUtils.isFileExists(Paths.DATA_DIR) && !FileUtils.isFileExists(Paths.DATA_BACKUP_DIR) && !LoadingPageActivity.sFirstLaunchDone) {
            FileUtils.copyFile(Paths.DATA_DIR, Paths.DATA_BACKUP_DIR);
            LoadingPageActivity.sFirstLaunchDone = true;
        }
        StatsCenter.getInstance().endTiming("loadingActivity_oncreate_time");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without write-storage permission no delayed jump is scheduled here.
        if (PermissionUtils.checkPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" })) {
            this.mHandler.postDelayed(this.jumpRunnable, this.delayMillis);
        }
    }

    @Override
    protected void onPause() {
        // Cancels a pending jump while the activity is not resumed; onResume posts it again.
        this.mHandler.removeCallbacks(this.jumpRunnable);
        super.onPause();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Repeats the forwarding from onCreate on each new intent delivery; the link checks read
        // getIntent().
        this.initView();
    }

    private void proceedToMain() {
        this.skipToMain();
    }

    void initView() {
        this.ensureDefaultSetup();
        if (this.isFaceuDeepLink()) {
            this.skipToMain();
        } else {
            this.proceedToMain();
        }
    }


    private void skipToMain() {
        this.goToMain(null);
    }

    private void goToMain(final AdPlayInfo adPlay) {
        FuApplication.logMessage("goToMain");
        LaunchTimes.goToMainTime = System.currentTimeMillis();
        final Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launch_case", "launch_app");
        Uri uri = this.getIntent().getData();
        if (uri == null) {
            uri = this.getLaunchUri();
        }
        if (uri != null) {
            intent.putExtra("uri_cmd_action", uri.getQueryParameter("action"));
            intent.putExtra("uri_cmd_full", uri);
            // enter_case is added only when the launch link has the checked scheme.
            if (this.isFaceuDeepLink()) {
                intent.putExtra("enter_case", "deeplink");
            }
        }
        if (adPlay != null) {
            intent.putExtra("ad_play", adPlay);
            // For ad type 10 with a non-empty link, the ad's link replaces the uri_cmd_full set
            // above. skipToMain passes null, so this branch runs only for callers that supply ad
            // info.
            if (adPlay.type == 10 && !StringUtils.isNullOrEmpty(adPlay.linkUrl)) {
                final Uri linkUri = Uri.parse(adPlay.linkUrl);
                if (linkUri != null) {
                    intent.putExtra("uri_cmd_full", linkUri);
                }
            }
        }
        FuApplication.logMessage("start CameraMainActivity");
        this.startActivity(intent);
        // finish removes the loading screen from the back stack, and TraceLog.end closes the span
        // begun in onCreate.
        this.finish();
        TraceLog.end("LoadingPage onCreate");
    }


    private void reportWaitState() {
        this.reportAdOperate(GlobalEnv.getInstance().isAppForeground() ? "foreground_wait" : "background_wait");
    }

    private void reportAdOperate(final String operate) {
        // Locale.US keeps the yyyyMMdd digits independent of the device locale.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        final Date date = new Date();
        // The double-brace initializer creates an anonymous HashMap subclass holding the operate
        // and date parameters.
        AnalyticsReporter.logEventWithParams("ad_play_operate", new HashMap<String, String>() {
            {
                this.put("operate", operate);
                this.put("date", simpleDateFormat.format(date));
            }
        }, AnalyticsChannel.TOUTIAO.code);
    }

    private void ensureDefaultSetup() {
        if (this.isFaceuDeepLink()) {
            return;
        }
        // The default effect report runs only for launches without the scheme link.
        EffectReporter.report("default", this);
    }

    private boolean isFaceuDeepLink() {
        boolean faceuLink = false;
        final Uri launchUri = this.getLaunchUri();
        if (launchUri != null) {
            final String scheme = launchUri.getScheme();
            // Only an exact, case-sensitive scheme match counts, and because getLaunchUri is used,
            // an open_url extra can match too.
            if (!TextUtils.isEmpty(scheme) && "faceu".equals(scheme)) {
                faceuLink = true;
            }
        }
        return faceuLink;
    }

    private Uri getLaunchUri() {
        final Intent intent = this.getIntent();
        Uri launchUri = null;
        if (intent == null) {
            return launchUri;
        }
        launchUri = intent.getData();
        if (launchUri == null) {
            // When intent data is null, a missing or empty open_url extra leaves the result null.
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String openUrl = extras.getString("open_url");
                if (!TextUtils.isEmpty(openUrl)) {
                    launchUri = Uri.parse(openUrl);
                }
            }
        }
        return launchUri;
    }

    // Keeps a faceu:// launch link for logged-in users and clears it otherwise
    private void saveDeepLinkUrl() {
        // Unlike getLaunchUri, only the intent data is read here, not the open_url extra. When
        // logged in with a null intent, the stored value is left unchanged.
        if (AccountHelper.isLoggedIn()) {
            if (this.getIntent() != null) {
                final Uri data = this.getIntent().getData();
                if (data == null || !"faceu".equals(data.getScheme())) {
                    GlobalEnv.getInstance().getPreferences().setString(48, null);
                }
                else {
                    GlobalEnv.getInstance().getPreferences().setString(48, data.toString());
                }
            }
        }
        else {
            GlobalEnv.getInstance().getPreferences().setString(48, null);
        }
    }
}
