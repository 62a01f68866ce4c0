/*
 * Holds the face reshape strengths as plain public int fields in Params, one per feature, which
 * callers fill and read directly; no range is enforced here.
 */
package com.lemon.faceu.common.reshape;

/**
 * Face reshape settings reported with a capture.
 */
public class ReshapeConfig {
    /**
     * The strength of each reshape feature, 0-100.
     */
    public static class Params {
        public int thinFaceRate;
        public int peelFaceRate;
        public int smallFaceRate;
        public int bigEyeRate;
        public int thinNoseRate;
        public int jawRate;
        public int foreheadRate;
        public int mouthRate;
        public int canthusRate;
        public int smileRate;
        public int longNoseRate;
    }
}
