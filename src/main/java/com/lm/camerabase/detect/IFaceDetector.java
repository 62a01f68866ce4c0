/*
 * The contract for an asynchronous face detector. detect queues a preview frame with its rotation
 * and display orientation, detection runs on the detector's own thread and reports through
 * DetectCallback, and the latest result is read back in view coordinates with fillFrame or
 * getFaceCenters. setConfig, setMaxFaceCount and setSystemDetectEnabled change what is searched
 * for, and clearResult drops the last result.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;

import com.lm.camerabase.fbo.Rotation;
import com.lm.camerabase.frame.PreviewFrame;

/**
 * A face detector fed with preview frames on its own thread; results are read back with fillFrame
 * and getFaceCenters.
 */
public interface IFaceDetector {
    void setDetectCallback(DetectCallback callback);

    void clearResult();

    void setMaxFaceCount(int maxFaces);

    void setConfig(DetectConfig config);

    /**
     * Queues the frame for detection. Returns false when the detector cannot take it.
     */
    boolean detect(PreviewFrame frame, Rotation rotation, int displayOrientation);

    /**
     * Writes the last result into frame, mapped to a view of the given size; returns the faces.
     */
    int fillFrame(Frame frame, int viewWidth, int viewHeight);

    /**
     * These are face centers scaled to a view of the given size.
     */
    PointF[] getFaceCenters(int viewWidth, int viewHeight);

    void setSystemDetectEnabled(boolean enabled);

    /**
     * Called on the detect thread after each detection.
     */
    interface DetectCallback {
        void onFaceDetected(boolean hasFace);
    }

    /**
     * What the detector looks for. fixedDirection makes the camera use the sensor's settled
     * direction instead of the device direction.
     */
    class DetectConfig {
        public boolean fixedDirection;
        public boolean copySampleImage;
        public boolean enablePortrait;
        public boolean enableExtraProcess;
        public boolean enableFaceExtra;
        public boolean enableIris;
        public boolean enableHair;
        public boolean enableHand;
        public boolean handOption;
        public boolean enableFaceAttribute;
        public boolean enableSky;
        public boolean enableCatFace;
        public boolean enableMug;
        public boolean enableSlam;
        public boolean enableSkeleton;
        public int handActions;

        /**
         * A field-by-field copy, so a detector can keep settings that later edits by the caller do
         * not change. A new field must be added here as well, or copies silently lose it.
         */
        public DetectConfig copy() {
            DetectConfig c = new DetectConfig();
            c.fixedDirection = fixedDirection;
            c.copySampleImage = copySampleImage;
            c.enablePortrait = enablePortrait;
            c.enableExtraProcess = enableExtraProcess;
            c.enableFaceExtra = enableFaceExtra;
            c.enableIris = enableIris;
            c.enableHair = enableHair;
            c.enableHand = enableHand;
            c.handOption = handOption;
            c.enableFaceAttribute = enableFaceAttribute;
            c.enableSky = enableSky;
            c.enableCatFace = enableCatFace;
            c.enableMug = enableMug;
            c.enableSlam = enableSlam;
            c.enableSkeleton = enableSkeleton;
            c.handActions = handActions;
            return c;
        }
    }
}
