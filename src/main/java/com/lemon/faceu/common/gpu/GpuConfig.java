/*
 * Works out, once per process and on first use, the OpenGL ES version the device reports and keeps
 * it in a singleton.
 */
package com.lemon.faceu.common.gpu;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * What the renderer needs to know of the device's GPU: the OpenGL ES version it supports
 * (0x20000 = 2.0, 0x30000 = 3.0).
 */
public class GpuConfig {
    private static GpuConfig instance;

    private final int glEsVersion;

    private GpuConfig(int glEsVersion) {
        this.glEsVersion = glEsVersion;
    }

    public static synchronized GpuConfig get() {
        if (instance == null) {
            int version = 0x20000;
            // With no GlobalEnv or context yet, the 2.0 fallback is chosen, and because the
            // instance is then kept, later calls never read the device again.
            Context context = GlobalEnv.getInstance() == null ? null : GlobalEnv.getInstance().getContext();
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
                // A reported version of zero is treated as unknown and keeps the 2.0 fallback.
                if (info != null && info.reqGlEsVersion != 0) {
                    version = info.reqGlEsVersion;
                }
            }
            instance = new GpuConfig(version);
        }
        return instance;
    }
}
