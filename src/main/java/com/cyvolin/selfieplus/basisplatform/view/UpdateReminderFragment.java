/*
 * Shows the app upgrade dialog as a fragment. initData parses the upgrade string from the
 * arguments into UpgradeInfo, fills in the title, version and notes, and decides whether the
 * update is forced and whether the "do not remind" checkbox shows. The confirm button does one of
 * three things: installs a package already on disk, starts a download through UpgradeHelper with
 * this fragment as the DownloadListener, or returns the path and md5 to the host as a result. View
 * changes triggered by download callbacks are posted through uiHandler, and a failed download
 * relabels confirm as a retry, which its click handler checks for. Cancel always closes the
 * dialog; back closes it only when the update is not forced.
 */
package com.cyvolin.selfieplus.basisplatform.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.faceu.common.constants.CommonStrings;
import com.lemon.faceu.common.compatibility.Compatibility;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.util.CommonUtil;
import com.lemon.faceu.common.util.DisplayUtil;
import com.lemon.faceu.common.upgrade.UpgradeHelper;
import com.lemon.faceu.common.upgrade.UpgradeInfo;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.base.BaseFragment;
import com.cyvolin.selfieplus.uimodule.view.NumberProgressBar;

import java.io.File;
import java.util.HashMap;

/**
 * 升级提示弹窗
 */
public class UpdateReminderFragment extends BaseFragment implements UpgradeHelper.DownloadListener {

    public static final String TAG = UpdateReminderFragment.class.getSimpleName();

    /**
     * Set by the host. When null, the fragment installs the package itself instead of handing it
     * over.
     */
    private ApkReadyListener callback;
    // 更新提示标题
    private TextView titleView;
    // 新版本号
    private TextView versionView;
    // 新版本内容
    private TextView contentView;
    // 新版本内容控制高度
    private ScrollView contentScrollView;
    // 不再提醒容器
    private RelativeLayout checkboxContainer;
    // 是否选择选择“不再提醒”
    private Button privateCheckButton;
    // "取消"更新键
    private Button cancelButton;
    // "确认"更新键
    private Button sureButton;
    // 用于监听页面内容部分 改变高度
    private RelativeLayout contentContainer;
    // 下载中进度和标题
    private RelativeLayout downloadContainer;
    // 进度条
    private NumberProgressBar progressBar;
    // 点击勾选框次数
    private int checkClickCount = 0;

    /**
     * Filled in initData. The confirm and download handlers read apkMd5 from it, so they rely on
     * initData having parsed a message.
     */
    private UpgradeInfo upgradeInfo = null;
    /**
     * The raw upgrade string. It is parsed into upgradeInfo and also passed to
     * UpgradeHelper.getApkPath to locate the package file. The empty default makes initData finish
     * when the arguments supply nothing.
     */
    private String upgradeArg = "";
    /**
     * Decided once in initData. When true, the checkbox is hidden, back is not intercepted and
     * cancelling kills the process.
     */
    private boolean forceUpdate = false;
    /**
     * Bound to the main looper of the application context, so runnables posted from download
     * callbacks change views on the main thread.
     */
    private Handler uiHandler = new Handler(GlobalEnv.getInstance().getContext().getMainLooper());
    /**
     * AppUpgradeAct writes this same key as a literal; the two must stay equal.
     */
    private static final String UPGRADE_MSG_SHOW_NO_TIPS = "upgrade_msg_show_no_tips";
    /**
     * Like forceUpdate, this makes confirm download and install inside the fragment and hides the
     * checkbox. It is also forced on in initData's cached branch.
     */
    private boolean showNoTips = false;
    /**
     * Keys for the result bundle built in startInstall.
     */
    private String UPGRADE_INSTALL_MD5 = "upgrade_install_md5";
    private String UPGRADE_INSTALL_PATH = "upgrade_install_path";
    private TextView errorTipsView;
    private TextView downloadTipsView;
    /**
     * Last percentage seen by onProgress, for example 42 after a progress of 0.42. Tapping confirm
     * while that download still runs restores the bar from this value.
     */
    private int downloadProgress = 0;


    /**
     * Lets the host take over installation once the path and md5 are known. AppUpgradeAct uses it
     * to close itself before installing.
     */
    public static interface ApkReadyListener {
        /**
         * 选择“确认更新”后回调，交给宿主处理安装
         */
        public void onApkReady(String apkPath, String md5);
    }

    public void setCallback(ApkReadyListener callback) {
        this.callback = callback;
    }

    @Override
    protected boolean isTransparentBackground() {
        return true;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_remind_update_layout;
    }

    @Override
    protected void onSetupComplete() {
    }


    /**
     * Views must be bound before initData, which writes into them and may hide the checkbox, and
     * before bindListeners attaches handlers to them.
     */
    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        titleView = (TextView) rootView.findViewById(R.id.tv_update_title);
        progressBar = (NumberProgressBar) rootView.findViewById(R.id.update_number_progress_bar);
        downloadContainer = (RelativeLayout) rootView.findViewById(R.id.rl_download_container);
        versionView = (TextView) rootView.findViewById(R.id.tv_version_number);
        contentView = (TextView) rootView.findViewById(R.id.tv_update_content);
        checkboxContainer = (RelativeLayout) rootView.findViewById(R.id.update_checkbox_container);
        privateCheckButton = (Button) rootView.findViewById(R.id.btn_check_private);
        cancelButton = (Button) rootView.findViewById(R.id.btn_update_cancel);
        sureButton = (Button) rootView.findViewById(R.id.btn_update_sure);
        contentScrollView = (ScrollView) rootView.findViewById(R.id.rl_update_content_container);
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_update_content);
        errorTipsView = (TextView) rootView.findViewById(R.id.tv_upgrade_error_tips);
        downloadTipsView = (TextView) rootView.findViewById(R.id.tv_download_update_tips);
        initData();
        bindListeners();
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel click is reported at once, but exitUpgrade waits 500 ms on the main
                // looper.
                reportClick("cancel");
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitUpgrade();
                    }
                }, 500);
            }
        });


        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is tested before it is incremented from 0, so clicks 1, 3 and 5 tick
                // the box and clicks 2 and 4 clear it.
                if (checkClickCount % 2 == 0) {
                    privateCheckButton.setSelected(true);
                } else {
                    privateCheckButton.setSelected(false);
                }
                checkClickCount++;
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only updateDownloadState(true) sets this label, so a match means the previous
                // download failed. A Compatibility status of 0 makes the tap do nothing; otherwise
                // the error view is reset before retrying.
                if (TextUtils.equals(sureButton.getText(), getResources().getString(R.string.upgrade_redownload_apk))) {
                    if (Compatibility.getStatus() == 0) {
                        return;
                    }
                    updateDownloadState(false);
                }
                // If a download is already running, the fragment joins it and shows the last known
                // percentage instead of starting a second one.
                if (UpgradeHelper.isDownloading().get()) {
                    UpgradeHelper.addDownloadListener(UpdateReminderFragment.this);
                    showDownloading();
                    progressBar.setProgress(downloadProgress);
                } else {
                    sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
                    reportClick("upgrade");

                    // With an empty path there is nothing to download or install, so the dialog
                    // closes.
                    String path = UpgradeHelper.getApkPath(upgradeArg);
                    if (TextUtils.isEmpty(path)) {
                        finish();
                    } else {
                        if (forceUpdate || showNoTips) {
                            UpgradeHelper.prepareDownloadState();
                            File apk = new File(path);
                            if (!apk.exists()) {
                                // The listener is registered before startDownload so its progress and
                                // finish events reach this fragment; only a prompt that downloads
                                // listens, since listeners are dropped only when a download ends.
                                UpgradeHelper.addDownloadListener(UpdateReminderFragment.this);
                                showDownloading();
                                // 新版本没有下载，下载新版本
                                UpgradeHelper.startDownload(upgradeInfo, path, upgradeArg);
                            } else {
                                // 已经下载过，显示安装UI
                                if (null != callback) {
                                    // With a host callback, installing is left to the host.
                                    // Otherwise the fragment installs directly and restores the
                                    // button colour, and it closes only in the showNoTips case, so
                                    // a forced dialog stays open.
                                    callback.onApkReady(path, upgradeInfo.apkMd5);
                                } else {
                                    UpgradeHelper.installApk(GlobalEnv.getInstance().getActivity(), path, upgradeInfo.apkMd5);
                                    sureButton.setTextColor(getResources().getColor(R.color.app_color));
                                    if (showNoTips) {
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // 点击直接安装，上报5
                            UpgradeHelper.reportStep(5);
                            // Without forceUpdate or showNoTips, the path goes back as a result.
                            // AppUpgradeAct always passes showNoTips as true, so under that host
                            // this branch is not reached.
                            startInstall(path, upgradeInfo.apkMd5);
                        }
                    }
                }
            }
        });
    }

    /**
     * do_not_notice_again is sent only for a non-forced prompt whose checkbox is visible. It is 1
     * when the click count is odd, meaning the box is ticked, and 0 otherwise: 3 clicks give 1,
     * while 2 clicks or none give 0.
     */
    private void reportClick(String clickType) {
        HashMap<String, Object> argv = new HashMap<>();
        argv.put("click", clickType);
        if (!forceUpdate && checkboxContainer.getVisibility() == View.VISIBLE) {
            argv.put("do_not_notice_again", (checkClickCount > 0) ? (checkClickCount % 2 == 0) ? 0 : 1 : 0);
        }
        AnalyticsReporter.report("click_upgrade_notice_popup_page_option", argv);
    }

    /**
     * For a non-forced prompt, a ticked box reports step 4 and deletes the package at upgradeArg's
     * path. An unticked but visible box reports step 5, and a hidden box reports nothing. A forced
     * prompt kills its own process instead.
     */
    private void exitUpgrade() {
        if (!forceUpdate) {
            if (privateCheckButton.isSelected()) {
                // 上报界面取消事件
                UpgradeHelper.reportStep(4);
                // 选择了不再提供，则需要把包删除
                CommonUtil.deleteFile(new File(UpgradeHelper.getApkPath(upgradeArg)));
            } else if (null != checkboxContainer && checkboxContainer.getVisibility() == View.VISIBLE) {
                // 没有勾选不再提醒, 点击取消，上报5
                UpgradeHelper.reportStep(5);
            }
        } else if (forceUpdate) {
            // 强更要关闭进程
            Process.killProcess(Process.myPid());
        }
        finish();
    }


    /**
     * Arguments take priority. The cached branch applies only when this instance already holds an
     * upgradeArg from an earlier pass and now has no arguments.
     */
    private void initData() {
        AnalyticsReporter.report("show_upgrade_notice_popup_page", AnalyticsChannel.TOUTIAO);

        Bundle arg = getArguments();
        boolean hasBundleArg = (arg != null && !TextUtils.isEmpty(arg.getString("upgrade_arg")));
        boolean useCacheService = (arg == null && !TextUtils.isEmpty(upgradeArg));
        if (hasBundleArg || useCacheService) {
            if (hasBundleArg) {
                upgradeArg = arg.getString("upgrade_arg");
                showNoTips = arg.getBoolean(UPGRADE_MSG_SHOW_NO_TIPS, false);
            } else {
                showNoTips = true;
            }

            upgradeInfo = new UpgradeInfo();
            upgradeInfo.parse(upgradeArg);
            versionView.setText(getResources().getString(R.string.upgrade_new_version, upgradeInfo.version));
            contentView.setText(upgradeInfo.content);

            // reportError(1) is sent for every non-forced prompt that gets this far.
            forceUpdate = UpgradeHelper.isForceUpdate(upgradeInfo);
            if (!forceUpdate) {
                UpgradeHelper.reportError(1);
            }

            titleView.setText(upgradeInfo.title);

            // Together these conditions hide the checkbox whenever the update is forced or
            // showNoTips is set.
            if ((forceUpdate && checkboxContainer != null) || showNoTips) {
                if (checkboxContainer != null) {
                    checkboxContainer.setVisibility(View.GONE);
                }
            }
        } else {
            finish();
        }

        // This check runs even after the finish() above. It reattaches the fragment to a download
        // already in progress so that progress and finish events keep arriving.
        if (UpgradeHelper.isDownloading().get()) {
            UpgradeHelper.addDownloadListener(this);
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            showDownloading();
        }
    }

    /**
     * Does nothing once the fragment is detached, since getResources needs a host. Otherwise it
     * locks confirm, swaps the notes for the progress area and resizes the content box to 290 by
     * 200 dp, centred in its parent.
     */
    private void showDownloading() {
        if (isAdded()) {
            sureButton.setClickable(false);
            sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_unselector));
            if (contentScrollView != null) {
                contentScrollView.setVisibility(View.GONE);
            }

            if (downloadContainer != null) {
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(DisplayUtil.dp(290.0F), DisplayUtil.dp(200.0F));
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                contentContainer.setLayoutParams(rl);
                titleView.setText("正在下载中！");
                sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
                downloadContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onProgress(final float progress) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "onProgress progress = %.2f ", progress);
                // progress is a fraction, so 0.537 becomes 53 after truncation. That value is also
                // stored for later restores.
                int percent = (int) (progress * 100);
                downloadProgress = percent;
                progressBar.setProgress(percent);
            }
        });
    }

    @Override
    public void onDownloadFinished(final boolean successful) {
        // Only forced and showNoTips prompts act on success. With showNoTips and a callback the
        // host installs; otherwise the fragment installs and re-enables confirm on the main
        // looper, if still attached.
        if (successful) {
            // 下载完成，只有强更和通知+安装情况需要继续处理
            if (forceUpdate || showNoTips) {
                if (showNoTips && callback != null) {
                    callback.onApkReady(UpgradeHelper.getApkPath(upgradeArg), upgradeInfo.apkMd5);
                } else {
                    UpgradeHelper.installApk(GlobalEnv.getInstance().getActivity(), UpgradeHelper.getApkPath(upgradeArg), upgradeInfo.apkMd5);
                    //下载完成之后 状态设为true
                    if (isAdded()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sureButton.setClickable(true);
                                sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_selector));
                                sureButton.setTextColor(getResources().getColor(R.color.app_color));
                            }
                        });
                    }
                }
            }
        } else {
            // Only those same two modes switch to the retry state, but the failure toast appears
            // in every case.
            if (forceUpdate || showNoTips) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(true);
                    }
                });
            }
            CommonUtil.showToast(CommonStrings.downloadFailed);
            Logger.d(TAG, "download apk failed!");
        }
    }

    /**
     * Packs the path and md5 with RESULT_OK and closes the dialog, so the host's result handler
     * receives them. Under AppUpgradeAct that is request code 100, which finishes the activity.
     */
    private void startInstall(String apkPath, String md5) {
        Bundle data = new Bundle();
        data.putString(UPGRADE_INSTALL_PATH, apkPath);
        data.putString(UPGRADE_INSTALL_MD5, md5);

        // The host reads the path and md5 under the two keys above.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * With isError true, it shows the error tip, zeroes the bar and makes confirm clickable in the
     * app colour with the redownload label that the click handler tests for. With false, it shows
     * the bar and tip and leaves confirm unclickable with the download label in the muted colour.
     * Each view is null-checked, and nothing happens once the fragment is detached.
     */
    public void updateDownloadState(boolean isError) {
        if (isAdded()) {
            if (progressBar != null) {
                progressBar.setVisibility(isError ? View.GONE : View.VISIBLE);
            }
            if (downloadTipsView != null) {
                downloadTipsView.setVisibility(isError ? View.GONE : View.VISIBLE);
            }
            if (errorTipsView != null) {
                errorTipsView.setVisibility(isError ? View.VISIBLE : View.GONE);
            }
            if (sureButton != null) {
                sureButton.setClickable(isError);
                int textColor = getResources().getColor(R.color.text_color_sub);
                int textRes = R.string.upgrade_download;
                if (isError) {
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    textColor = getResources().getColor(R.color.app_color);
                    textRes = R.string.upgrade_redownload_apk;
                }
                sureButton.setTextColor(textColor);
                sureButton.setText(textRes);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus and the key listener are set again on each resume, so back keeps reaching this
        // view after the dialog regains focus.
        requestKeyFocus();
    }


    /**
     * 获取焦点
     */
    private void requestKeyFocus() {
        Logger.d(TAG, "getFocus");
        // A forced prompt gets no key listener, so back is not consumed here. Otherwise a back
        // key-down closes the dialog, and every other event passes through.
        if (getView() != null && !forceUpdate) {
            Logger.d(TAG, "getFocus on f");
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
