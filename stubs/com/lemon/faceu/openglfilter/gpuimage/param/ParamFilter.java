// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.param;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

/** A beauty pass given by numbers: a value range, a colour and its level steps. */
public class ParamFilter extends GpuFilter implements GpuFilterInfo {

    public int mType;
    private final int id;
    private final int type;
    private float start;
    private float end;
    private float[] color;
    private int[] levels;
    private int strength;

    public ParamFilter(int id, int type) {
        this.id = id;
        this.type = type;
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

    @Override
    public void setStrength(int strength) {
        this.strength = strength;
    }

    @Override
    public int getStrength() {
        return strength;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getType() {
        return type;
    }
}
