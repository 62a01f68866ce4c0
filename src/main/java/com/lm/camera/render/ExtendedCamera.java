/*
 * Declares the camera pipeline that the renderer and CameraCore drive: lifecycle calls, preview
 * intake through FrameCallback, conversion of the latest frame to a GL texture, detection
 * listeners and still capture. On each draw DefaultRenderController calls flushFrame and then
 * getFrameTexture, keeping its previous texture when -1 comes back.
 */
package com.lm.camera.render;

import android.graphics.Point;

import com.lm.camera.capture.Effect;
import com.lm.camera.device.CameraInfo;

/**
 * The camera pipeline behind the renderer: preview intake, detection and capture.
 */
public interface ExtendedCamera extends Camera2 {
    CameraInfo getCameraInfo();

    void setFrameCallback(FrameCallback frameCallback);

    void takePicture(Effect action);

    void flushFrame();

    void init();

    void setRenderController(Renderer renderer);

    void setOutputSize(int width, int height);

    void start();

    void resume();

    /** Converts the latest frame for drawing and returns its texture id, or -1. */
    int getFrameTexture();

    int readFrame(BitmapSource.FrameOptions options);

    void setCameraReadyListener(Camera2.CameraReadyListener callback);

    void setFaceDetectListener(Camera2.FaceDetectListener callback);

    void setCameraIndex(int index);

    void setConfigPath(String configPath);

    void pause();

    void stop();

    /**
     * DefaultRenderController.release calls this on the GL thread once it has freed its GL
     * objects.
     */
    void resetState();

    void release();

    void setPhotoListener(Camera2.PhotoListener callback);

    void requestLandmarks(long delayTime);

    boolean isRunning();

    float getPictureRatio();

    Point getPreviewSize();

    void setFeatures(RenderFlags config);

    /**
     * Gets every accepted preview frame (NV21) with the camera's preview size.
     */
    interface FrameCallback {
        void onFrame(byte[] data, int width, int height);
    }
}
