/*
 * Keeps the type and context given at construction and creates the OrientationSensor lazily on the
 * first request. getOrientationSensor is synchronized, so every caller shares one sensor instance.
 */
package com.lm.camerabase.core;

import android.content.Context;

import com.lm.camerabase.detect.OrientationSensor;

/**
 * The process's camera client: the camera API type it drives and the orientation sensor shared by
 * the camera pipeline.
 */
public class CameraClient {
    private final int type;
    private final Context context;
    private OrientationSensor orientationSensor;

    public CameraClient(int type, Context context) {
        this.type = type;
        this.context = context;
    }

    public synchronized OrientationSensor getOrientationSensor() {
        if (orientationSensor == null) {
            orientationSensor = new OrientationSensor(context);
        }
        return orientationSensor;
    }
}
