// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import java.util.HashMap;
import java.util.Map;

/** Parameters a triggered filter hands to its listener. */
public class FilterParams {

    public final Map<String, Object> values = new HashMap<>();
}
