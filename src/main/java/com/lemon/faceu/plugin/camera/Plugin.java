package com.lemon.faceu.plugin.camera;

import com.lemon.faceu.common.core.IModule;
import com.lemon.faceu.sdk.utils.Logger;

public class Plugin implements IModule {

    @Override
    public void init() {
        Logger.d("PluginManager", "camera plugin loaded");
        // Creates the RenderScriptManager singleton and probes RenderScript through its init().
        RenderScriptManager.getInstance().init();
    }

}
