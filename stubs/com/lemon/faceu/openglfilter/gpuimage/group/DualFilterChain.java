// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

/** Two chains drawn one after the other; its filters are the first chain's, then the second's. */
public class DualFilterChain extends GpuFilterGroup {

    private final GpuFilterChain first;
    private final GpuFilterChain second;

    public DualFilterChain(GpuFilterChain first, GpuFilterChain second) {
        this.first = first;
        this.second = second;
        if (first != null) {
            filters.addAll(first.getFilters());
        }
        if (second != null) {
            filters.addAll(second.getFilters());
        }
    }
}
