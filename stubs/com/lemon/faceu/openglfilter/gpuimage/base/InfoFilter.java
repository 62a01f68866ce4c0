// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

/** A filter built for one item: its id, its type and its strength. */
public class InfoFilter extends GpuFilter implements GpuFilterInfo {

    public InfoFilter(int id, int type) {
        this.id = id;
        this.type = type;
    }
}
