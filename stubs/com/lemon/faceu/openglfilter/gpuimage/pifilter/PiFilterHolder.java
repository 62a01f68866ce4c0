// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.pifilter;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

/** The chain that holds one engine filter built from an item folder. */
public class PiFilterHolder extends GpuFilterChain {

    private final PiFilter piFilter;
    private final String dir;
    private boolean filterEnabled = true;

    public PiFilterHolder(int id, int type, AssetManager assets, String dir, PiFilterSpec spec) {
        this.dir = dir;
        this.piFilter = new PiFilter(id, type);
        this.faceEffect = spec == null || spec.faceEffect;
        addFilter(piFilter);
    }

    public PiFilter getPiFilter() {
        return piFilter;
    }

    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }
}
