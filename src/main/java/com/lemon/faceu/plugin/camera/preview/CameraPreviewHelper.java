package com.lemon.faceu.plugin.camera.preview;

import com.lm.camera.device.CameraInfo;

/** Preview-time camera adjustments. */
public final class CameraPreviewHelper {

    private CameraPreviewHelper() {
    }

    /** Sets the picture size nearest to target on its long side, with the preview's aspect. */
    public static void setPictureSize(CameraInfo cameraInfo, int target) {
        if (cameraInfo != null && cameraInfo.isOpened()) {
            cameraInfo.setPictureSize(target);
        }
    }
}
