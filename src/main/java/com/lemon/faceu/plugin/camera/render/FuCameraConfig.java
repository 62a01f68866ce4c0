/*
 * Supplies render flags. Enabled needs the device config's renderEnable plus a non-zero
 * renderMode, and ready needs user setting 20153 to read 0, which is the default when it is
 * absent.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lm.camera.render.RenderFlags;

public class FuCameraConfig extends RenderFlags {

    @Override
    public boolean isEnabled() {
        return DeviceCompat.config.renderEnable &&
                DeviceCompat.config.renderMode != 0;
    }

    @Override
    public boolean isReady() {
        return GlobalEnv.getInstance().getUserStorage().getSettings().getInt(20153, 0) == 0;
    }

}
