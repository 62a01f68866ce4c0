/*
 * Hosts the upgrade prompt. On every resume it reads the upgrade message from the launching
 * intent. If one is present, it opens UpdateReminderFragment for a result, passes the message
 * along and sets the flag that hides the prompt's "do not remind" option. With no message it just
 * finishes. The activity also finishes when the fragment returns under request code 100, or when
 * the fragment reports a package ready to install, in which case the install is posted half a
 * second later.
 */
package com.cyvolin.selfieplus.basisplatform.view;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.upgrade.UpgradeHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.uimodule.base.BaseActivity;

/**
 * app升级提示页
 */
public class AppUpgradeAct extends BaseActivity {

    private UpdateReminderFragment reminderFragment;

    /**
     * Only the first report closes the fragment and this activity, since reminderFragment is
     * cleared right after. The install runs 500 ms later on the main looper through the activity
     * GlobalEnv returns, so it does not rely on this activity, which may already be finishing.
     */
    UpdateReminderFragment.ApkReadyListener upgradeListener = new UpdateReminderFragment.ApkReadyListener() {
        @Override
        public void onApkReady(final String apkPath, final String md5) {
            if (reminderFragment != null) {
                Logger.d("AppUpgradeAct", "finish upgrade fragment");
                reminderFragment.finish();
                reminderFragment = null;
                AppUpgradeAct.this.finish();
            }
            new Handler(GlobalEnv.getInstance().getContext().getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    UpgradeHelper.installApk(GlobalEnv.getInstance().getActivity(), apkPath, md5);
                }
            }, 500);
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_upgrade_layout;
    }

    @Override
    protected void setupContent(FrameLayout contentView, Bundle savedInstanceState) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning here opens the same fragment instance again with
        // fresh arguments.
        showUpgradeFragment();
    }

    private void showUpgradeFragment() {
        String upgradeMsg = getIntent().getStringExtra("APP_UPGRADE_ARG");
        if (!TextUtils.isEmpty(upgradeMsg)) {
            if (null == reminderFragment) {
                reminderFragment = new UpdateReminderFragment();
            }
            reminderFragment.setCallback(upgradeListener);
            Bundle args = new Bundle();
            args.putString("upgrade_arg", upgradeMsg);
            // True here makes the fragment hide its checkbox and download and install itself,
            // rather than handing the path back as a result.
            args.putBoolean("upgrade_msg_show_no_tips", true);
            startFragmentForResult(100, reminderFragment, args);
            Logger.d("AppUpgradeAct", "have new version = %s ", upgradeMsg);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Bundle data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used in showUpgradeFragment. Any result from the prompt
        // closes this activity, whatever the result code.
        if (requestCode == 100) {
            Logger.d("AppUpgradeAct", "close upgrade activity ");
            finish();
        }
    }

    public interface UpgradeCloseListener {
    }
}
