// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.special;

import com.lemon.faceu.openglfilter.gpuimage.config.ConfigSpec;

import org.json.JSONObject;

/** What an effect folder says about its filter: the tip to show and the filter mode. */
public class SpecialSpec extends ConfigSpec {

    public SpecialSpec(String dir, JSONObject json) {
        super(dir, json);
    }
}
