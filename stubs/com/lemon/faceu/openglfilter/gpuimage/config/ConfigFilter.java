// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.config;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;

public class ConfigFilter extends GpuFilter {

    private final String dir;
    private final ConfigSpec spec;

    public ConfigFilter(String dir, ConfigSpec spec) {
        this.dir = dir;
        this.spec = spec;
    }
}
