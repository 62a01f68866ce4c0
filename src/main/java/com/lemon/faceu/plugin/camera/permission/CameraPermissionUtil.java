package com.lemon.faceu.plugin.camera.permission;

import android.app.Activity;
import android.content.Context;

import com.lemon.faceu.plugin.camera.settings.AppSettingsLauncher;
import com.lm.permission.PermissionManager;

/** Camera and microphone permission helpers of the camera screen. */
public final class CameraPermissionUtil {

    private CameraPermissionUtil() {
    }

    /** 1 when granted, 0 when denied (com.lm.permission.PermissionManager's contract). */
    public static int checkPermission(Context context, String permission) {
        return PermissionManager.checkPermission(context, permission);
    }

    public static void openPermissionSettings(Activity activity) {
        AppSettingsLauncher.open(activity);
    }
}
