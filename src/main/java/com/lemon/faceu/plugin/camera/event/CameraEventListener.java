/*
 * Receives DetectResult events from CameraEventBus and overwrites the kept result with each new
 * one. The fields are volatile, so another thread reads the latest values.
 */
package com.lemon.faceu.plugin.camera.event;

import com.lm.camerabase.detect.DetectResult;
import com.lm.camerabase.event.CameraEventBus;

/** Hears the detection results the camera posts and keeps the latest one and a count. */
public class CameraEventListener implements CameraEventBus.Listener {

    private volatile DetectResult lastResult;
    private volatile int resultCount;

    @Override
    public void onEvent(DetectResult result) {
        lastResult = result;
        resultCount++;
    }
}
