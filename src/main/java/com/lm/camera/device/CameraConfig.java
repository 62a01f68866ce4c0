/*
 * Holds the camera facing and the wanted preview size, and leaves each choice among the camera's
 * supported values to a subclass. CameraDevice.open asks in a fixed order: camera id, preview
 * size, fps index, picture size (given the applied preview size), onPictureSizeResult, then
 * display orientation.
 */
package com.lm.camera.device;

import android.graphics.Point;

import java.util.List;

/**
 * How CameraInfo.open sets a camera up: which facing, the wanted preview size, and the choices the
 * app makes among what the camera supports. BaseCameraParams gives the usual choices.
 */
public abstract class CameraConfig {
    /**
     * The desired size may be given either way round; BaseCameraParams compares long side with
     * long side.
     */
    protected boolean front;
    protected int desiredWidth;
    protected int desiredHeight;

    protected CameraConfig(boolean front, int desiredWidth, int desiredHeight) {
        this.front = front;
        this.desiredWidth = desiredWidth;
        this.desiredHeight = desiredHeight;
    }

    public boolean isFront() {
        return front;
    }

    /**
     * A negative id makes CameraDevice search for the first camera of that facing itself.
     */
    public abstract int getFrontCameraId();

    public abstract int getBackCameraId();

    /** Picks the preview size among the supported ones (landscape sizes, x >= y). */
    public abstract Point getPreviewSize(boolean front, List<Point> previewSizes);

    /** Picks the picture size, or null to leave the camera's own. */
    public abstract Point getPictureSize(boolean front, List<Point> supportSize, Point previewSize);

    /** Told the picture size chosen (null for none) and the size target it was chosen for. */
    public abstract void onPictureSizeResult(Point pictureSize, int target);

    /**
     * CameraDevice passes this value back through onPictureSizeResult once the picture size is
     * chosen.
     */
    protected abstract int getPictureSizeTarget();

    /** Degrees the preview is turned clockwise for display. */
    public abstract int getDisplayOrientation(int cameraId);

    /** Index into the camera's supported preview fps ranges (sorted ascending); -1 for the last. */
    public abstract int getFpsRangeIndex();

    public abstract boolean isPreviewModeEnabled();

    public abstract boolean isSupportHqTakePicture();

    public abstract boolean isSupportZsl();
}
