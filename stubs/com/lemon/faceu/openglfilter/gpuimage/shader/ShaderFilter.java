// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.shader;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterInfo;

/**
 * A pass given by its own GLSL (kept, never compiled). It is a chain, holding no filters of its
 * own unless it is a ToggleFilter.
 */
public class ShaderFilter extends GpuFilterChain implements GpuFilterInfo {

    public int mType;
    private final String path;
    private final String vertexShader;
    private final String fragmentShader;
    private final String extra;

    public ShaderFilter(int id, int type, String path, String vertexShader, String fragmentShader, String extra) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
        this.extra = extra;
    }
}
