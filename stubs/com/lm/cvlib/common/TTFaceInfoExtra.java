// Stand-in for com.lm.cvlib (the native detector's result types): plain data.
package com.lm.cvlib.common;

public class TTFaceInfoExtra {
    public TTPoint[] eyebrowLeft;
    public TTPoint[] eyebrowRight;
    public TTPoint[] eyeLeft;
    public TTPoint[] eyeRight;
    public TTPoint[] lips;
}
