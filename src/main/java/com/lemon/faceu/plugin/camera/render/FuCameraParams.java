/*
 * Tunes the base camera parameters with device compatibility overrides and two high-quality
 * capture flags. hqPhotoMode leaves picture sizing to the base class. matchPictureSize picks a
 * 1440–1920 size with the preview's aspect ratio, and it clears itself when no such size exists.
 * Either flag makes isSupportHqTakePicture true, which switches getPictureSizeTarget from the
 * device target to fixed HQ targets. Display orientation combines sensor and screen rotation, and
 * a 0 or 180 result is reported.
 */
package com.lemon.faceu.plugin.camera.render;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.lemon.faceu.common.compatibility.CameraCompat;
import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.plugin.camera.hq.HqCaptureHelper;
import com.lm.camera.params.BaseCameraParams;
import com.lm.camerabase.utils.Logger;
import com.cyvolin.selfieplus.stats.report.AnalyticsReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FuCameraParams extends BaseCameraParams {

    /**
     * Both flags are set by the constructor or setHqFlags, and getPictureSize may also clear
     * matchPictureSize.
     */
    private boolean hqPhotoMode = false;
    private boolean matchPictureSize = false;

    public FuCameraParams(boolean cameraFront, int faceuCameraCsScene, int desiredWidth, int desiredHeight, boolean enableTakePictureCallback, boolean smooth) {
        // The base class receives true when either HQ mode is requested, which matches
        // isSupportHqTakePicture.
        super(cameraFront, faceuCameraCsScene, desiredWidth, desiredHeight, enableTakePictureCallback || smooth);
        this.hqPhotoMode = enableTakePictureCallback;
        this.matchPictureSize = smooth;
    }

    @Override
    public boolean isPreviewModeEnabled() {
        // Preview mode needs user setting 20163 to equal 1 (the default is 0), and the device
        // config must not disable it.
        return GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20163, 0) == 1 && !DeviceCompat.config.disablePreviewMode;
    }

    @Override
    public Point getPreviewSize(boolean front, List<Point> previewSizes) {
        // A device-config override for each facing wins over the base selection: a front camera
        // with frontPreviewSize.enable returns that fixed width and height whatever previewSizes
        // holds.
        if (front && DeviceCompat.config.frontPreviewSize.enable) {
            return new Point(DeviceCompat.config.frontPreviewSize.width, DeviceCompat.config.frontPreviewSize.height);
        } else if (!front && DeviceCompat.config.backPreviewSize.enable) {
            return new Point(DeviceCompat.config.backPreviewSize.width, DeviceCompat.config.backPreviewSize.height);
        } else {
            return super.getPreviewSize(front, previewSizes);
        }
    }

    @Override
    public int getDisplayOrientation(int cameraID) {
        int degrees = CameraCompat.getInstance().getCameraOrientation(cameraID);
        WindowManager windowManager = (WindowManager) GlobalEnv.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager the screen is treated as unrotated.
        int rotation = windowManager == null ? Surface.ROTATION_0 : windowManager.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees -= 0;
                break;
            case Surface.ROTATION_90:
                degrees -= 90;
                break;
            case Surface.ROTATION_180:
                degrees -= 180;
                break;
            case Surface.ROTATION_270:
                degrees -= 270;
                break;
        }
        // Screen rotation is subtracted first, then the sum is wrapped into 0..359. With sensor 90
        // and ROTATION_270, 90-270 = -180, and (-180+360)%360 = 180, which triggers the report
        // below; sensor 270 at ROTATION_0 stays 270.
        degrees = (degrees + 360) % 360;
        // A 0 or 180 result is reported with manufacturer and model, and the value is still
        // returned unchanged.
        if (0 == degrees || 180 == degrees) {
            Map<String, String> data = new HashMap<>();
            data.put("device", Build.MANUFACTURER + " : " + Build.MODEL);
            AnalyticsReporter.getInstance().report("special_camera_rotation_device", data);
        }
        return degrees;
    }

    @Override
    public int getFrontCameraId() {
        return CameraCompat.instance.getFrontCameraId();
    }

    @Override
    public int getBackCameraId() {
        return CameraCompat.instance.getBackCameraId();
    }

    @Override
    public int getFpsRangeIndex() {
        // Any negative configured index falls back to index 1.
        if (DeviceCompat.config.fpsRangeIndex < 0) {
            return 1;
        }
        return DeviceCompat.config.fpsRangeIndex;
    }

    @Override
    public Point getPictureSize(boolean front, List<Point> supportSize, Point previewSize) {

        // hqPhotoMode takes priority over matchPictureSize when both are set.
        if (hqPhotoMode) {
            return super.getPictureSize(front, supportSize, previewSize);
        } else if (matchPictureSize) {

            // Ratios are compared as exact float quotients: 1280x720 gives 1.7777778 and matches
            // 1920x1080 and 1600x900, which compute the same float.
            final float ratio = (float) previewSize.x / (float) previewSize.y;

            Point matchSize = null;

            // pick the smallest size between 1440 and 1920 with the preview's aspect ratio
            for (Point point : supportSize) {
                Logger.i("FuCameraParams", "pictureSizes size: [%s, %s]", point.x, point.y);
                if (Math.max(point.x, point.y) >= 1440 && Math.max(point.x, point.y) <= 1920
                        && ((float) point.x / (float) point.y) == ratio) {


                    if (null == matchSize) {
                        matchSize = point;
                        continue;
                    } else if (point.x >= matchSize.x) {
                        continue;
                    }
                    matchSize = point;
                }
            }

            if (null != matchSize) {
                Logger.i("FuCameraParams", "calcPictureSize previewSize: [%s, %s], matchSize: [%s, %s]",
                        previewSize.x, previewSize.y, matchSize.x, matchSize.y);
            } else {
                Logger.i("FuCameraParams", "calcPictureSize unsupport photo mode~~");
            }

            // hqPhotoMode is already false in this branch, so clearing the flag makes
            // isSupportHqTakePicture false, and getPictureSizeTarget falls back to the device
            // config.
            if (null == matchSize) {
                this.matchPictureSize = false;
            }

            return matchSize;
        }

        return null;
    }

    @Override
    protected int getPictureSizeTarget() {
        boolean isHqTakePicture = isSupportHqTakePicture();
        boolean hqTakePictureWith2X = isHqWith2X();
        boolean hqTakePictureWithX = isHqWithX();
        Log.d("FuCameraParams", "isSupportHqTakePicture: " + isHqTakePicture + "   isHqWith2X: " + hqTakePictureWith2X + " isHqWithX: " + hqTakePictureWithX);
        // Without HQ the device config target is used. With HQ the 2X level gives 2560, else the X
        // level gives 1920, else 3264, so isHqWith2X wins when both helpers report true.
        return !isHqTakePicture ? DeviceCompat.config.pictureSizeTarget : (hqTakePictureWith2X ? 2560 : (hqTakePictureWithX ? 1920 : 3264));
    }

    private boolean isHqWith2X() {
        return HqCaptureHelper.isHqWith2X();
    }

    private boolean isHqWithX() {
        return HqCaptureHelper.isHqWithX();
    }

    public void setHqFlags(boolean hqTakePicture, boolean matchPictureSize) {
        this.hqPhotoMode = hqTakePicture;
        this.matchPictureSize = matchPictureSize;
    }

    @Override
    public boolean isSupportHqTakePicture() {
        return this.hqPhotoMode || this.matchPictureSize;
    }

    @Override
    public boolean isSupportZsl() {
        // Both the device config for the current facing and the base class must allow ZSL.
        boolean enable = DeviceCompat.config.isSupportZsl(isFront()) && super.isSupportZsl();
        Log.i("FuCameraParams", "isSupportZsl: " + enable + ", front: " + this.isFront());
        return enable;
    }

    @Override
    public void onPictureSizeResult(Point pictureSize, int target) {
        // A null size for target 1920 sets the HQ level to 1.
        if (pictureSize == null && target == 1920) {
            HqCaptureHelper.setHqLevel(1);
        }
    }

}
