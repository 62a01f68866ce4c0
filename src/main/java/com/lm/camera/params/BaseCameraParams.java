/*
 * Answers each CameraConfig question from the supported lists alone, except the camera ids and
 * display orientation, which query the system's camera info. Sizes are compared by long and short
 * side, so the order of the desired width and height does not matter. Aspect ratios within 0.01
 * count as equal.
 */
package com.lm.camera.params;

import android.graphics.Point;
import android.hardware.Camera;

import com.lm.camera.device.CameraConfig;

import java.util.List;

/**
 * The usual camera choices: the supported preview size nearest the wanted one in aspect and then
 * area, the largest picture size of the preview's aspect within the size target, the display
 * orientation of an upright portrait screen, and the fastest fps range.
 */
public class BaseCameraParams extends CameraConfig {
    /**
     * Stored for subclasses; the choices here do not read it.
     */
    protected final int scene;
    /**
     * Answers both isSupportHqTakePicture and isSupportZsl.
     */
    protected final boolean enableTakePictureCallback;

    public BaseCameraParams(boolean cameraFront, int scene, int desiredWidth, int desiredHeight,
                            boolean enableTakePictureCallback) {
        super(cameraFront, desiredWidth, desiredHeight);
        this.scene = scene;
        this.enableTakePictureCallback = enableTakePictureCallback;
    }

    @Override
    public int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * First id with the facing, or -1, which makes CameraDevice run its own search.
     */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Prefers the closest aspect, then the closest area. Wanting 1080x1920 (ratio 1.778, area
     * 2,073,600) from 1280x720, 1920x1080 and 1440x1080: 1280x720 is taken first, then 1920x1080
     * matches the same ratio with area difference 0 and replaces it, and 1440x1080 (1.333) loses.
     */
    @Override
    public Point getPreviewSize(boolean front, List<Point> previewSizes) {
        if (previewSizes == null || previewSizes.isEmpty()) {
            return null;
        }
        // Camera sizes are landscape; compare with the wanted size turned the same way.
        int wantLong = Math.max(desiredWidth, desiredHeight);
        int wantShort = Math.min(desiredWidth, desiredHeight);
        // With a non-positive wanted size, the first supported size is returned as is.
        if (wantLong <= 0 || wantShort <= 0) {
            return previewSizes.get(0);
        }
        float wantRatio = wantLong / (float) wantShort;
        Point best = null;
        float bestRatioDiff = Float.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Point p : previewSizes) {
            int l = Math.max(p.x, p.y);
            int s = Math.min(p.x, p.y);
            if (s <= 0) {
                continue;
            }
            float ratioDiff = Math.abs(l / (float) s - wantRatio);
            long areaDiff = Math.abs((long) l * s - (long) wantLong * wantShort);
            // A ratio better by more than 0.01 wins outright. Ratios within 0.01 of the best fall
            // back to the area test, so nearly equal aspects are decided by size.
            if (ratioDiff < bestRatioDiff - 0.01f
                    || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01f && areaDiff < bestAreaDiff)) {
                best = p;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }

    @Override
    public Point getPictureSize(boolean front, List<Point> supportSize, Point previewSize) {
        if (supportSize == null || supportSize.isEmpty()) {
            return null;
        }
        int target = getPictureSizeTarget();
        float ratio = previewSize != null && previewSize.y > 0 ? previewSize.x / (float) previewSize.y : 0f;
        Point best = null;
        Point fallback = null;
        for (Point p : supportSize) {
            // Sizes whose longer side exceeds the target (1920 here) never count, so 4000x3000 is
            // skipped.
            if (Math.max(p.x, p.y) > target) {
                continue;
            }
            if (fallback == null || (long) p.x * p.y > (long) fallback.x * fallback.y) {
                fallback = p;
            }
            // best needs the preview's aspect within 0.01. fallback is the largest in-target size
            // of any aspect and is used only when no size matches the aspect.
            if (ratio > 0f && Math.abs(p.x / (float) p.y - ratio) < 0.01f
                    && (best == null || (long) p.x * p.y > (long) best.x * best.y)) {
                best = p;
            }
        }
        // Null when every size exceeds the target; CameraDevice then leaves the camera's own
        // picture size.
        return best != null ? best : fallback;
    }

    @Override
    public void onPictureSizeResult(Point pictureSize, int target) {
    }

    @Override
    protected int getPictureSizeTarget() {
        return 1920;
    }

    @Override
    public int getDisplayOrientation(int cameraId) {
        // With no camera id, the usual 90 degrees of a portrait screen is assumed.
        if (cameraId < 0) {
            return 90;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored by the camera, so its turn is counted the other way.
            return (360 - info.orientation % 360) % 360;
        }
        // A back sensor at 90 gives 90. The front branch above turns 270 into 90.
        return (info.orientation + 360) % 360;
    }

    /**
     * -1 is out of range, so CameraDevice takes the last, fastest range.
     */
    @Override
    public int getFpsRangeIndex() {
        return -1;
    }

    @Override
    public boolean isPreviewModeEnabled() {
        return false;
    }

    @Override
    public boolean isSupportHqTakePicture() {
        return enableTakePictureCallback;
    }

    @Override
    public boolean isSupportZsl() {
        return enableTakePictureCallback;
    }
}
