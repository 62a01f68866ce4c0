// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.distortion;

import com.lemon.faceu.openglfilter.gpuimage.base.InfoFilter;

import java.util.HashMap;
import java.util.Map;

/** A face-deform filter: the level each deform part (90001-90011) is shown at. */
public class DistortionFilter extends InfoFilter {

    private final Map<Integer, Integer> deformLevels = new HashMap<>();

    public DistortionFilter(int id, int type) {
        super(id, type);
    }

    public void setDeform(int level, int which) {
        deformLevels.put(which, level);
    }

    /** The level set for a part; null when none was set. */
    public Integer getDeformLevel(int which) {
        return deformLevels.get(which);
    }
}
