// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.lut;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;

public class LutFilter extends GpuFilter {

    private final String dir;
    private final LutSpec spec;

    public LutFilter(String dir, LutSpec spec) {
        this.dir = dir;
        this.spec = spec;
    }

    public String getDir() {
        return dir;
    }
}
