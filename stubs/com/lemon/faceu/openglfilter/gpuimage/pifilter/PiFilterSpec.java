// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.pifilter;

import org.json.JSONObject;

/** What a beauty, makeup or deform folder says about its engine filter. */
public class PiFilterSpec {

    public final String dir;
    public boolean supportsFace = true;
    public boolean faceEffect = true;

    public PiFilterSpec(String dir, JSONObject json) {
        this.dir = dir;
        this.supportsFace = json.optBoolean("supportsFace", true);
        this.faceEffect = json.optBoolean("faceEffect", true);
    }
}
