// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

/** The camera-image pass every chain starts with. */
public class BasicFilter extends GpuFilter {
}
