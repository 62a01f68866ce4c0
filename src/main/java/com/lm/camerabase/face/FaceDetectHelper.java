/*
 * Runs Android face detection on an RGBA pixel buffer. The detector and an ARGB_8888 bitmap are
 * created on the first call and rebuilt whenever the frame size changes; each call copies the
 * pixels into that bitmap and converts them to RGB_565 for the detector. The method is
 * synchronized because the detector, the bitmap and the face array are shared across calls.
 */
package com.lm.camerabase.face;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import java.nio.Buffer;

public class FaceDetectHelper {
    private FaceDetector detector;
    private Bitmap bitmap;
    private int mWidth;
    private int mHeight;
    /**
     * Reused for every call and sized to maxFaces, so the detector never reports more faces than
     * that.
     */
    private FaceDetector.Face[] faceBuffer;
    private int maxFaces = 1;


    public FaceDetectHelper(int maxFaces) {
        this.maxFaces = maxFaces;
        faceBuffer = new FaceDetector.Face[this.maxFaces];
    }


    public synchronized FaceDetector.Face[] detectFaces(Buffer rgba, int srcWidth, int srcHeight) {

        if (detector == null || mWidth != srcWidth || mHeight != srcHeight) {
            mWidth = srcWidth;
            mHeight = srcHeight;
            detector = new FaceDetector(mWidth, mHeight, maxFaces);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }

        // The copy always starts at index 0, whatever the caller's position; the position is put
        // back afterwards so the caller sees its buffer unchanged.
        int position = rgba.position();
        rgba.position(0);
        bitmap.copyPixelsFromBuffer(rgba);
        rgba.position(position);
        // FaceDetector only accepts RGB_565 bitmaps
        Bitmap copy = bitmap.copy(Bitmap.Config.RGB_565, true);
        int foundFaces = detector.findFaces(copy, faceBuffer);
        copy.recycle();
        FaceDetector.Face[] result = null;

        // Returns null rather than an empty array when no face is found. Found faces are moved out
        // and their slots cleared, so the next call cannot return stale entries.
        if(foundFaces > 0) {
            result = new FaceDetector.Face[foundFaces];
            for (int i = 0; i < foundFaces; i++) {
                result[i] = faceBuffer[i];
                faceBuffer[i] = null;
            }
        }

        return result;
    }
}
