/*
 * Declares the camera operations the render pipeline uses. open takes a CameraConfig and reports
 * through OpenCallback. There are size and orientation queries, and one control each for zoom,
 * focus, flash, exposure, video mode and picture size. Callback delivers a taken JPEG or its
 * error. CameraDevice implements it and reads the config once per open.
 */
package com.lm.camera.device;

import android.graphics.Point;

/**
 * An opened (or openable) camera.
 */
public interface CameraInfo {
    /**
     * Opens the camera the config names, closing the one open before. The callback runs on the
     * calling thread before this returns.
     */
    void open(CameraConfig config, OpenCallback callback);

    boolean isOpened();

    boolean isFrontCamera();

    /** The preview size the camera delivers (landscape), (0, 0) before it opens. */
    Point getCameraSize();

    /** The picture size set on the camera, or null when it is not open. */
    Point getPictureSize();

    /** The sensor's orientation in degrees: how far the image is turned clockwise to be upright. */
    int getOrientation();

    /** Multiplies the zoom ratio by scale (a pinch step: finger distance over the previous one). */
    void setZoom(float scale);

    /** Focuses (and meters) on point, given in a view of viewWidth x viewHeight showing the preview. */
    void focus(Point point, int viewWidth, int viewHeight);

    /**
     * True from the start of a focus until the driver's autofocus callback; a failed start or
     * close clears it.
     */
    boolean isFocusing();

    void setVideoMode(boolean videoMode);

    /** Turns the flash on as a torch, or off. */
    void setFlashEnabled(boolean enabled);

    /** Sets the exposure compensation to the nearest supported step of ev. */
    void setExposureCompensation(float ev);

    /** Applies the picture size nearest to maxSize on its longer side, with the preview's aspect. */
    void setPictureSize(int maxSize);

    /** A camera parameter by its key, or null. */
    Object getParameter(String key);

    /**
     * CameraDevice calls exactly one of the two for each open call, on the thread that called
     * open.
     */
    interface OpenCallback {
        void onOpened(CameraInfo cameraInfo);

        void onFailed();
    }

    interface Callback {
        /** rotation is the sensor orientation of the camera that took the JPEG. */
        void onPictureTaken(byte[] data, int rotation, CameraInfo cameraInfo);

        void onError(Exception e);
    }
}
