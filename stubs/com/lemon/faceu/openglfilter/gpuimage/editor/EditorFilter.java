// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.editor;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

public class EditorFilter extends GpuFilterChain {

    private final String dir;
    private final EditorFilterSpec spec;

    public EditorFilter(String dir, EditorFilterSpec spec) {
        this.dir = dir;
        this.spec = spec;
    }
}
