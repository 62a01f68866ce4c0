/*
 * Declares the face-detecting camera source and its listeners. CameraReadyListener asks for a
 * redraw after each detection, FaceDetectListener gets a face in view coordinates or its loss, and
 * PhotoListener gets a still. The view size given to processFrame decides which coordinates
 * results are mapped into.
 */
package com.lm.camera.render;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.lm.camerabase.detect.Frame;

/**
 * A camera source of the renderer. processFrame fills frame with the latest face results mapped to
 * a view of width x height and returns the number of faces.
 */
public interface Camera2 {
    int processFrame(Frame frame, int width, int height);

    interface CameraReadyListener {
        /** A detection has finished for the latest frame, which can now be drawn. */
        void onCameraReady(Camera2 camera);
    }

    interface FaceDetectListener {
        /** rect and points are in view coordinates. */
        void onFaceDetected(Rect rect, PointF[] points);

        void onFaceLost();
    }

    interface PhotoListener {
        /** Called when there is no frame to take the photo from. */
        void onShutter();

        void onPhotoTaken(Bitmap bitmap);
    }
}
