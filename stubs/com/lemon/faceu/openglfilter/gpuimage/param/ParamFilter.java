// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.param;

import com.lemon.faceu.openglfilter.gpuimage.base.InfoFilter;

/** A beauty pass given by numbers: a value range, a colour and its level steps. */
public class ParamFilter extends InfoFilter {

    public int mType;
    private float start;
    private float end;
    private float[] color;
    private int[] levels;

    public ParamFilter(int id, int type) {
        super(id, type);
    }

    public ParamFilter(int id, int type, float start, float end, float red, float green, float blue, float alpha) {
        this(id, type);
        this.start = start;
        this.end = end;
        this.color = new float[]{red, green, blue, alpha};
    }

    public void setParams(int[] levels) {
        this.levels = levels;
    }
}
