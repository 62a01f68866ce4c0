/*
 * Keeps camera settings in a process-wide singleton. It holds global defaults (front camera, id,
 * preview size, NV21 or YV12 format) and a small map of per-Camera info. Each per-camera setter
 * creates or updates an entry under the instance lock, stamps it with the uptime clock and then
 * calls evictStaleEntries. Each getter also refreshes the stamp, so an entry is dropped only when
 * it has gone unused for longest. Getters return -1, false or a (-1, -1) size when the camera is
 * null or has no entry.
 */
package com.lm.camerabase.fbo;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class CameraConfig {
    private static final String TAG = CameraConfig.class.getSimpleName();
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static CameraConfig instance = null;

    private boolean frontCamera = false;
    private int cameraId = -1;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private int pixelFormat = ImageFormat.NV21;

    /**
     * Keyed by the Camera object itself. The initial capacity of 6 matches the eviction threshold.
     */
    private Map<Camera, CameraInfo> cameraInfos = null;

    private CameraConfig() {
        cameraInfos = new HashMap<Camera, CameraInfo>(6);
    }

    /**
     * Both the null check and the creation happen under the class lock, so two threads cannot
     * create separate instances.
     */
    public static CameraConfig getInstance() {
        synchronized (CameraConfig.class) {
            if (instance == null) {
                instance = new CameraConfig();
            }
        }
        return instance;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Only NV21 and YV12 are stored. Any other value is logged and the previous format is kept.
     */
    public void setPixelFormat(int format) {
        if (format == ImageFormat.NV21 || format == ImageFormat.YV12) {
            pixelFormat = format;
        } else {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
        }
    }


    public void setPreviewWidth(int w) {
        previewWidth = w;
    }

    public void setPreviewHeight(int h) {
        previewHeight = h;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    /**
     * The format is checked before the camera, so an invalid format is logged even when the camera
     * is null.
     */
    public void setCameraPixelFormat(Camera camera, int format) {
        if (format != ImageFormat.NV21 && format != ImageFormat.YV12) {
            Log.e(TAG, "set pixels format error: format must be NV21 or YV12");
            return;
        }

        if (camera == null) {
            return;
        }

        synchronized (this) {
            // Get-or-create: a missing entry starts with every field unset (-1 or false), and the
            // put below adds it. For an existing entry the put only replaces the value with
            // itself.
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
            }
            cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
            cameraInfo.pixelFormat = format;

            cameraInfos.put(camera, cameraInfo);

            // Runs after the put, so adding a new camera to a map of 5 entries makes 6 and removes
            // the least recently touched one, leaving 5.
            evictStaleEntries();
        }
    }

    /**
     * Reading refreshes the entry's timestamp, so a camera that is only read from is still
     * protected from eviction.
     */
    public int getCameraPixelFormat(Camera camera) {

        if (camera == null) {
            return -1;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo != null) {
                cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
                return cameraInfo.pixelFormat;
            }
        }

        return -1;
    }

    public void setCameraMirrored(Camera camera, boolean mirrored) {
        if (camera == null) {
            return;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
            }
            cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
            cameraInfo.mirrored = mirrored;

            cameraInfos.put(camera, cameraInfo);

            evictStaleEntries();
        }
    }

    public boolean isCameraMirrored(Camera camera) {

        if (camera == null) {
            return false;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo != null) {
                cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
                return cameraInfo.mirrored;
            }
        }

        return false;
    }

    public void setCameraRotation(Camera camera, int rotation) {
        if (camera == null) {
            return;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
            }
            cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
            cameraInfo.rotation = rotation;

            cameraInfos.put(camera, cameraInfo);

            evictStaleEntries();
        }
    }

    public int getCameraRotation(Camera camera) {

        if (camera == null) {
            return -1;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo != null) {
                cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
                return cameraInfo.rotation;
            }
        }

        return -1;
    }

    /**
     * Copies the width and height into the entry's own Size object, so later changes to the
     * caller's object do not reach the stored value.
     */
    public void setCameraPreviewSize(Camera camera, CameraSizes.Size previewSize) {
        if (camera == null) {
            return;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
            }
            cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
            cameraInfo.previewSize.width = previewSize.width;
            cameraInfo.previewSize.height = previewSize.height;

            cameraInfos.put(camera, cameraInfo);

            evictStaleEntries();
        }
    }

    /**
     * Returns a new Size each time, so callers cannot change the stored entry through the result.
     */
    public CameraSizes.Size getCameraPreviewSize(Camera camera) {

        if (camera == null) {
            return new CameraSizes.Size(-1, -1);
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo != null) {
                cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
                return new CameraSizes.Size(cameraInfo.previewSize.width, cameraInfo.previewSize.height);
            }
        }

        return new CameraSizes.Size(-1, -1);
    }

    /**
     * Stores a copy in the same way as the preview size, with the same timestamp refresh and
     * eviction.
     */
    public void setCameraPictureSize(Camera camera, CameraSizes.Size pictureSize) {
        if (camera == null) {
            return;
        }

        synchronized (this) {
            CameraInfo cameraInfo = cameraInfos.get(camera);
            if (cameraInfo == null) {
                cameraInfo = new CameraInfo();
            }
            cameraInfo.lastAccessTime = SystemClock.uptimeMillis();
            cameraInfo.pictureSize.width = pictureSize.width;
            cameraInfo.pictureSize.height = pictureSize.height;

            cameraInfos.put(camera, cameraInfo);

            evictStaleEntries();
        }
    }

    /**
     * Per-camera record. -1 means a value was never set; lastAccessTime is uptime in milliseconds
     * and drives eviction.
     */
    private static class CameraInfo {
        long lastAccessTime = 0L;
        int pixelFormat = -1;
        boolean mirrored = false;
        int rotation = -1;
        CameraSizes.Size previewSize = new CameraSizes.Size(-1, -1);
        CameraSizes.Size pictureSize = new CameraSizes.Size(-1, -1);
    }

    /**
     * Callers always hold the instance lock when they call this. It scans the entries for the
     * smallest lastAccessTime that is strictly below the current uptime, so if every entry was
     * touched in the current millisecond, none is removed.
     */
    private void evictStaleEntries() {
        if (!cameraInfos.isEmpty() && cameraInfos.size() >= 6) {
            Camera oldestCamera = null;
            long oldestTime = SystemClock.uptimeMillis();

            // Walk the list of possible entries, this list is small(6) so complexity
            // should be ok. We search for the oldest item in the list.
            Set<Entry<Camera, CameraInfo>> set = cameraInfos.entrySet();
            for (Entry<Camera, CameraInfo> entry : set) {
                CameraInfo matchingEntry = entry.getValue();
                if (matchingEntry.lastAccessTime < oldestTime) {
                    oldestCamera = entry.getKey();
                    oldestTime = matchingEntry.lastAccessTime;
                }
            }
            if (oldestCamera != null) {
                cameraInfos.remove(oldestCamera);
            }
        }
    }
}
