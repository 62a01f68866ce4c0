// Stand-in for the GPU filter renderer's environment (com.lemon.faceu.openglfilter, not
// available): it keeps the context and the GPU config it is started with.
package com.lemon.faceu.openglfilter.config;

import android.content.Context;

import com.lemon.faceu.common.gpu.GpuConfig;

public class FilterEnv {
    private static Context context;
    private static GpuConfig gpuConfig;

    public static void init(Context ctx, GpuConfig config) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        gpuConfig = config;
    }
}
