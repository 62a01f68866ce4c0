// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.shader;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

/** A pass given by its own GLSL (kept, never compiled). */
public class ShaderFilter extends GpuFilter implements GpuFilterInfo {

    public int mType;
    private final int id;
    private final int type;
    private final String path;
    private final String vertexShader;
    private final String fragmentShader;
    private final String extra;
    private int strength;

    public ShaderFilter(int id, int type, String path, String vertexShader, String fragmentShader, String extra) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.extra = extra;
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
