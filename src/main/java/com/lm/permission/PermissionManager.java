/*
 * Two static checks that return 1 for granted and 0 for denied. checkCameraPermission reads a
 * private boolean field of the Camera object by reflection and returns -1 if the field cannot be
 * read. checkPermission, on API 23 and later, needs a runtime grant plus, when the permission maps
 * to an app op, a noted op whose mode is not ignored. Below API 23 it returns 1.
 */
package com.lm.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.lm.camerabase.utils.Logger;

import java.lang.reflect.Field;

public class PermissionManager {
    public static int checkCameraPermission(Camera camera) {
        int ret = 0;
        try {
            // getDeclaredField only finds fields declared by this exact runtime class, so a
            // subclass of Camera ends in the catch and -1.
            Class clz = Class.forName(camera.getClass().getCanonicalName());
            Field field = clz.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            ret = field.getBoolean(camera) ? 1 : 0;
        } catch (Exception e) {
            Logger.e("PermissionManager", "checkCameraPermission failed, " + e.getMessage());
            ret = -1;
        }
        return ret;
    }

    public static int checkPermission(Context context, String permission) {
        int ret = 1;
        if (Build.VERSION.SDK_INT >= 23) {
            try{
                String op = AppOpsManagerCompat.permissionToOp(permission);
                if (TextUtils.isEmpty(op)) {
                    ret = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                } else {
                    // noteProxyOp records the op for this package; MODE_IGNORED gives 0 even when
                    // the runtime grant is present.
                    ret = AppOpsManagerCompat.noteProxyOp(context, op, context.getPackageName()) != AppOpsManagerCompat.MODE_IGNORED
                            && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                            ? 1 : 0;
                }
            } catch(Throwable e){
                // Any throwable leaves ret at its starting value of 1.
                e.printStackTrace();
            }
        }

        return ret;
    }
}
