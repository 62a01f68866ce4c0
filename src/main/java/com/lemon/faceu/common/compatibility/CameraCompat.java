/*
 * Finds the first front-facing and the first back-facing camera ids through the legacy Camera API,
 * and reads a camera's sensor orientation on demand. The id getters scan on first use; reload
 * scans again, and CompatUtil.init calls it before the camera opens.
 */
package com.lemon.faceu.common.compatibility;

import android.hardware.Camera;

/** The device's cameras: which id faces front and back, and each sensor's orientation. */
public class CameraCompat {

    public static CameraCompat instance = new CameraCompat();

    private int frontCameraId = -1;
    private int backCameraId = -1;
    /**
     * Set after the first scan, so later getters skip scanning.
     */
    private boolean loaded;

    public static CameraCompat getInstance() {
        return instance;
    }

    /** Reads the camera list again. */
    public synchronized void reload() {
        // Cleared first, so a facing missing from this scan reads -1 rather than a stale id.
        frontCameraId = -1;
        backCameraId = -1;
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            // Only the lowest id of each facing is kept: with cameras 0 back, 1 front and 2 front,
            // the front id is 1 and the back id is 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && frontCameraId < 0) {
                frontCameraId = i;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK && backCameraId < 0) {
                backCameraId = i;
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        // Called from synchronized getters, and reload locks the same object, so two threads never
        // scan at once.
        if (!loaded) {
            reload();
        }
    }

    /** The front camera's id; -1 without one. */
    public synchronized int getFrontCameraId() {
        ensureLoaded();
        return frontCameraId;
    }

    /** The back camera's id; -1 without one. */
    public synchronized int getBackCameraId() {
        ensureLoaded();
        return backCameraId;
    }

    /** The sensor orientation of this camera in degrees; 0 for an unknown id. */
    public int getCameraOrientation(int cameraId) {
        // Ids outside 0 to count-1 answer 0 without querying the camera; valid ids are read fresh
        // on every call, not cached.
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }
}
