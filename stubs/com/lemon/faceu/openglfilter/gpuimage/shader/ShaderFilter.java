// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.shader;

import com.lemon.faceu.openglfilter.gpuimage.base.InfoFilter;

/** A pass given by its own GLSL (kept, never compiled). */
public class ShaderFilter extends InfoFilter {

    public int mType;
    private final String path;
    private final String vertexShader;
    private final String fragmentShader;
    private final String extra;

    public ShaderFilter(int id, int type, String path, String vertexShader, String fragmentShader, String extra) {
        super(id, type);
        this.path = path;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.extra = extra;
    }
}
