/*
 * Maps the four quarter-turn rotations to and from degrees. Any unknown input falls back to
 * NORMAL.
 */
package com.lm.camerabase.fbo;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270;

    public int getDegrees() {
        int degrees;
        switch (this) {
            default:
            case NORMAL:
                degrees = 0;
                break;
            case ROTATION_90:
                degrees = 90;
                break;
            case ROTATION_180:
                degrees = 180;
                break;
            case ROTATION_270:
                degrees = 270;
                break;

        }
        return degrees;
    }

    public static Rotation fromDegrees(int rotation) {
        Rotation r;
        switch (rotation) {
            // Any value outside the listed cases falls to NORMAL, so 45 or -90 give NORMAL. 360 is
            // treated as a full turn back to 0.
            default:
            case 0:
                r = NORMAL;
                break;
            case 90:
                r = ROTATION_90;
                break;
            case 180:
                r = ROTATION_180;
                break;
            case 270:
                r = ROTATION_270;
                break;
            case 360:
                r = NORMAL;
                break;

        }
        return r;
    }
}
