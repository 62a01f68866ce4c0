/*
 * Built so detectors overwrite existing objects instead of allocating new ones on every frame. The
 * constructor fills all five face and five hand slots, and faceCount and handCount tell readers
 * how many of those slots are valid this frame. Each Face keeps its 106 points plus separate part
 * arrays, with a center derived from the points.
 */
package com.lm.camerabase.detect;

import android.graphics.PointF;
import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * One frame's detection results in view coordinates, filled by IFaceDetector.fillFrame and handed
 * to the filters. Its arrays are allocated once and reused.
 */
public class Frame {
    /**
     * The fixed capacity of faces; a detector cannot report more faces than this.
     */
    public static final int MAX_FACES = 5;
    public static final int MAX_HANDS = 5;
    public static final int FACE_POINTS = 106;

    public int frameWidth;
    public int frameHeight;
    public int faceCount;
    public int faceAction;
    public int handCount;
    public int handAction;
    public long cvResultHandle;
    public boolean hasFaceExtra;
    public ByteBuffer sampleImage;
    public BgMask bgMask = new BgMask();
    public Object maskResult;
    public final Rect faceRect = new Rect();
    public final Face[] faces = new Face[MAX_FACES];
    public final Hand[] hands = new Hand[MAX_HANDS];

    public Frame() {
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new Face();
        }
        for (int i = 0; i < hands.length; i++) {
            hands[i] = new Hand();
        }
    }

    public static class Face {
        /**
         * The array itself is final and private, so callers change only the PointF entries inside
         * it.
         */
        private final PointF[] points = newPoints(FACE_POINTS);
        /**
         * The part arrays (13, 13, 22, 22 and 64 points) are separate from the 106 points and
         * filled on their own.
         */
        public final PointF[] eyebrowLeft = newPoints(13);
        public final PointF[] eyebrowRight = newPoints(13);
        public final PointF[] eyeLeft = newPoints(22);
        public final PointF[] eyeRight = newPoints(22);
        public final PointF[] lips = newPoints(64);
        public final Rect rect = new Rect();
        /** Mean of the contour points, updated by onPointsUpdated. */
        public final PointF center = new PointF();
        public int id;
        public float yaw;
        public float pitch;
        public float roll;
        public float eyeDistance;

        public PointF[] getPoints() {
            return points;
        }

        /**
         * Call this after writing the points, or center stays stale. It averages all 106 entries:
         * if every point is (10, 20), the center is (10, 20). The fixed length rules out division
         * by zero.
         */
        public void onPointsUpdated() {
            float x = 0;
            float y = 0;
            for (PointF p : points) {
                x += p.x;
                y += p.y;
            }
            center.set(x / points.length, y / points.length);
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setAngles(float yaw, float pitch, float roll) {
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public void setEyeDistance(float eyeDistance) {
            this.eyeDistance = eyeDistance;
        }

        public void setRect(int left, int top, int right, int bottom) {
            rect.set(left, top, right, bottom);
        }
    }

    public static class Hand {
        public final Rect rect = new Rect();
    }

    /**
     * Every slot holds a PointF at (0, 0), so the arrays never contain null.
     */
    static PointF[] newPoints(int n) {
        PointF[] p = new PointF[n];
        for (int i = 0; i < n; i++) {
            p[i] = new PointF();
        }
        return p;
    }
}
