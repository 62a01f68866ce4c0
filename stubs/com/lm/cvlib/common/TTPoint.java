// Stand-in for com.lm.cvlib (the native detector's result types): plain data.
package com.lm.cvlib.common;

public class TTPoint {
    public float x;
    public float y;

    public TTPoint() {
    }

    public TTPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
