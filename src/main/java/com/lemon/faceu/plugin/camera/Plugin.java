package com.lemon.faceu.plugin.camera;

import com.lemon.faceu.sdk.plugin.IPlugin;
import com.lemon.faceu.sdk.utils.LogUtil;

public class Plugin implements IPlugin {

    @Override
    public void init() {
        LogUtil.d("PluginManager", "camera plugin loaded");
        // Only creates the RenderScriptManager singleton; RenderScript itself is not created until
        // that manager's init() runs.
        RenderScriptManager.getInstance();
    }

}
