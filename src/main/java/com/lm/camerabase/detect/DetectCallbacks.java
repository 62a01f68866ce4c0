/*
 * A namespace for the detector's listener interfaces; the private constructor keeps it from being
 * instantiated.
 */
package com.lm.camerabase.detect;

/**
 * Listeners the camera screen registers on the detector.
 */
public class DetectCallbacks {
    private DetectCallbacks() {
    }

    /**
     * Told the number of faces each time it changes after a detection (0 when the faces are
     * gone). Registered with CvFaceDetector.setFrameDataListener.
     */
    public interface FrameDataListener {
        void onFrameData(int faceCount);
    }
}
