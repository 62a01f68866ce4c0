// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.special;

import org.json.JSONObject;

/** What an effect folder says about its filter: the tip to show and the filter mode. */
public class SpecialSpec {

    public final String dir;
    private final String tipText;
    private final int filterMode;

    public SpecialSpec(String dir, JSONObject json) {
        this.dir = dir;
        this.tipText = json.optString("tipText", "");
        this.filterMode = json.optInt("filterMode", 0);
    }

    public String getTipText() {
        return tipText;
    }

    public int getFilterMode() {
        return filterMode;
    }
}
