/*
 * Keeps one process-wide CameraClient, created lazily on the first call with the default type and
 * that call's context. Later calls ignore their context and return the same client, and the
 * orientation sensor comes from that client.
 */
package com.lm.camera.holder;

import android.content.Context;

import com.lm.camerabase.constant.CameraConstants;
import com.lm.camerabase.core.CameraClient;
import com.lm.camerabase.detect.OrientationSensor;

public class CameraHolder {
    private static CameraClient instance;

    public static CameraClient getInstance(Context context) {
        if (instance == null) {
            instance = new CameraClient(CameraConstants.DEFAULT_TYPE, context);
        }
        return instance;
    }

    /**
     * The orientation sensor of the camera client (created with the first call's context).
     */
    public static OrientationSensor getOrientationSensor(Context context) {
        return getInstance(context).getOrientationSensor();
    }
}
