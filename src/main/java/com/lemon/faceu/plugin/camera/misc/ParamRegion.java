/*
 * Extends CameraRegion with public numeric fields that callers fill directly. The colour is kept
 * as four separate float channels, and levels stays null until someone assigns it.
 */
package com.lemon.faceu.plugin.camera.misc;

/**
 * A beauty item given by numbers instead of a shader: a value range, a colour and the levels it
 * steps through.
 */
public class ParamRegion extends CameraRegion {

    public float startValue;
    public float endValue;
    public float redValue;
    public float greenValue;
    public float blueValue;
    public float alphaValue;
    public int[] levels;

    private boolean paramsSet;

    public ParamRegion() {
    }

    /** True once a range and colour were given. */
    public boolean hasParams() {
        return paramsSet;
    }
}
