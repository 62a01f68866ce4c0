// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import com.lemon.faceu.openglfilter.gpuimage.base.InfoFilter;

/** A face-deform filter: which deform part is shown at which level. */
public class DistortionFilter extends InfoFilter {

    private int deformIndex = -1;
    private int deformLevel;

    public DistortionFilter(int id, int type) {
        super(id, type);
    }

    public void setDeform(int index, int level) {
        this.deformIndex = index;
        this.deformLevel = level;
    }
}
