// Stand-in for com.lm.cvlib (the native detector's result types): plain data.
package com.lm.cvlib.common;

public class TTFaceInfoBase {
    public TTPoint[] points_array = new TTPoint[0];
    public int ID;
    public float yaw;
    public float pitch;
    public float roll;
    public float eye_dist;
    public TTRect rect;
    public int faceDirection;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
