// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

/** A filter whose strength the level bar adjusts: its item id, its type and its strength (0-100). */
public interface GpuFilterInfo {

    void setStrength(int strength);

    int getStrength();

    int getId();

    int getType();
}
