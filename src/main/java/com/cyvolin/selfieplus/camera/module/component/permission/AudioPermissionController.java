/*
 * Makes sure the app holds the audio recording permission. checkAudioPermission returns at once
 * when it is granted; otherwise it asks the system through PermissionUtils and reports the prompt
 * and the user's answer as analytics events. After a denial it can fall back to its own dialog,
 * which sends the user to the settings screen on confirm. The dialogShowing flag keeps more than
 * one such dialog from being opened at a time.
 */
package com.cyvolin.selfieplus.camera.module.component.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.lemon.base.permission.PermissionCallback;
import com.lemon.base.permission.PermissionUtils;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.plugin.camera.permission.CameraPermissionUtil;
import com.lemon.faceu.sdk.utils.Logger;
import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.stats.report.AnalyticsChannel;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;
import com.cyvolin.selfieplus.uimodule.widget.MessageDialog;

import java.util.HashMap;
import java.util.Map;

public class AudioPermissionController {
    /**
     * True from dlg.show() until the dialog is confirmed, cancelled or dismissed; while true,
     * showPermissionDialog does nothing.
     */
    public boolean dialogShowing = false;
    public void checkAudioPermission(final Activity activity) {
        Context context = GlobalEnv.getInstance().getContext();
        if (PermissionUtils.hasPermissions(context, new String[]{Manifest.permission.RECORD_AUDIO})) {
            Logger.i("PermissionController", "checkShowAudioPermission: already got audio permission");
            return;
        }
        if (activity != null) {
            final Map<String, String> extras = new HashMap<>();
            extras.put("permission", "");
            // onRetry asks again with this same callback, so each retry's answer is handled and
            // reported the same way.
            PermissionUtils.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                @Override
                public void onResult(boolean allow) {
                    if (!allow) {
                        // The own dialog appears only when the system says a rationale is due; the
                        // reject event is reported either way.
                        if (PermissionUtils.shouldShowRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                            showPermissionDialog(activity);
                        }
                        AnalyticsReporter.reportEvent("click_reject_sys_popup", extras, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
                    }
                    else {
                        AnalyticsReporter.reportEvent("click_allow_sys_popup", extras, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
                    }
                }

                @Override
                public void onRetry() {
                    PermissionUtils.requestPermissions(activity,
                            new String[]{Manifest.permission.RECORD_AUDIO},
                            this);
                }
            });
            // Reported right after the request is issued rather than from the callback, so retries
            // made through onRetry do not report it again.
            AnalyticsReporter.reportEvent("show_target_sys_popup", extras, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        }
        else {
            showPermissionDialog(activity);
        }
    }

    protected void showPermissionDialog(final Activity activity) {

        if (!dialogShowing) {
            final MessageDialog dlg = new MessageDialog(activity);
            dlg.setConfirmClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CameraPermissionUtil.openPermissionSettings(activity);
                    dialogShowing = false;
                    dialog.dismiss();
                }
            });
            dlg.setCancelClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogShowing = false;
                    dialog.dismiss();
                }
            });
            // The dismiss and cancel listeners also clear the flag, so closing the dialog without
            // either button still resets it.
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialogShowing = false;
                }
            });
            dlg.setTitleText(activity.getString(R.string.str_mic_permission_closed));
            dlg.setContentText(activity.getString(R.string.str_open_mic_perm_request));
            dlg.setCancelText(activity.getString(R.string.str_cancel));
            dlg.setConfirmText(activity.getString(R.string.str_open_mic_perm));
            dlg.show();
            // Set after show; the report below is made once for each dialog opened.
            dialogShowing = true;
            Map<String, String> extras = new HashMap<>();
            extras.put("permission", "");
            AnalyticsReporter.reportEvent("show_target_own_popup", extras, new AnalyticsChannel[]{AnalyticsChannel.TOUTIAO});
        }
    }
}
