/*
 * Holds each deform item's per-part levels as fractions and turns them into 0-100 levels.
 * getParams returns the item's stored DeformParams or a fresh set of defaults. getDefaultLevel
 * picks one part from that set and scales it by 100.
 */
package com.lemon.faceu.common.deform;

import android.util.SparseArray;

/**
 * The face-deform levels of each deform item: one level (0-100) per face part, keyed in the
 * engine by 90001-90011. Items with no levels of their own use the default levels.
 */
public final class DeformConfig {

    public static final int FACE = 90001;
    public static final int CUT_FACE = 90002;
    public static final int SMALL_FACE = 90003;
    public static final int EYE = 90004;
    public static final int NOSE = 90005;
    public static final int CHIN = 90006;
    public static final int FOREHEAD = 90007;
    public static final int MOV_NOSE = 90008;
    public static final int ZOOM_MOUTH = 90009;
    public static final int MOUTH_CORNER = 90010;
    public static final int CORNER_EYE = 90011;

    /** The parts' levels as fractions (0..1) of the full deform. */
    public static class DeformParams {
        public float face;
        public float cutFace;
        public float smallFace;
        public float eye;
        public float nose;
        public float chin;
        public float forehead;
        public float movNose;
        public float zoomMouth;
        public float mouthCorner;
        public float cornerEye;

        /**
         * Maps a part id to its field; any id outside 90001-90011 gives 0.
         */
        public float get(int part) {
            switch (part) {
                case FACE: return face;
                case CUT_FACE: return cutFace;
                case SMALL_FACE: return smallFace;
                case EYE: return eye;
                case NOSE: return nose;
                case CHIN: return chin;
                case FOREHEAD: return forehead;
                case MOV_NOSE: return movNose;
                case ZOOM_MOUTH: return zoomMouth;
                case MOUTH_CORNER: return mouthCorner;
                case CORNER_EYE: return cornerEye;
                default: return 0f;
            }
        }
    }

    /**
     * Per-item params keyed by deform item id, read under the class lock in getParams.
     */
    private static final SparseArray<DeformParams> params = new SparseArray<>();

    private DeformConfig() {
    }

    /** Slimming parts start at 30%, the two-way parts (chin, forehead, nose, mouth) in the middle. */
    public static DeformParams defaults() {
        // A new object is made on each call, so a caller may change it without affecting other
        // callers.
        DeformParams p = new DeformParams();
        p.face = 0.3f;
        p.cutFace = 0f;
        p.smallFace = 0f;
        p.eye = 0.3f;
        p.nose = 0f;
        p.chin = 0.5f;
        p.forehead = 0.5f;
        p.movNose = 0.5f;
        p.zoomMouth = 0.5f;
        p.mouthCorner = 0f;
        p.cornerEye = 0f;
        return p;
    }

    public static synchronized DeformParams getParams(int deformId) {
        DeformParams p = params.get(deformId);
        // An item with no entry gets defaults; a stored entry is returned as is and shared with
        // every caller.
        return p != null ? p : defaults();
    }

    /** The default level (0-100) of one part (90001-90011) for this deform item. */
    public static int getDefaultLevel(int deformId, int part) {
        // Example: with defaults, FACE gives round(0.3 * 100) = 30, CHIN gives 50 and an unknown
        // part gives 0; rounding keeps small float error from changing the level.
        return Math.round(getParams(deformId).get(part) * 100f);
    }
}
