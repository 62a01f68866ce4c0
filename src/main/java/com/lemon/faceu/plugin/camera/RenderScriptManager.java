/*
 * Probes once whether RenderScript can be created for the app context and records the outcome, so
 * callers can later query support without retrying.
 */
package com.lemon.faceu.plugin.camera;

import android.support.v8.renderscript.RenderScript;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.sdk.utils.Logger;

public class RenderScriptManager {

    private static RenderScriptManager instance = null;

    private RenderScript renderScript = null;

    /**
     * Stays false until init() runs, and also stays false when creation throws.
     */
    private boolean supported;

    public static RenderScriptManager getInstance() {
        if (instance == null) {
            instance = new RenderScriptManager();
        }
        return instance;
    }

    public void init() {
        try {
            renderScript = RenderScript.create(GlobalEnv.getInstance().getContext());
            supported = true;
            Logger.i("RenderScriptManager", "can use renderscript");
        } catch (Exception e) {
            supported = false;
            Logger.i("RenderScriptManager", "can't use renderscript");
        }
    }

    public boolean isRenderScriptSupported() {
        return supported;
    }

}
