// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import com.lemon.faceu.openglfilter.gpuimage.group.GpuFilterGroup;

/** The device-specific complexion pass: on or off, with an intensity. */
public class ExtraFilterGroup extends GpuFilterGroup {

    private boolean enabled;
    private float intensity;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }
}
