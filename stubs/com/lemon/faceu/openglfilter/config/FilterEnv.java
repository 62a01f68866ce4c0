// Stand-in for the GPU filter renderer's environment setup (com.lemon.faceu.openglfilter, a
// native/GL library that is not available): it keeps the context and GPU config it is given.
package com.lemon.faceu.openglfilter.config;

import android.content.Context;

public final class FilterEnv {

    private static Context context;
    private static Object gpuConfig;

    private FilterEnv() {
    }

    public static void init(Context ctx, Object config) {
        context = ctx == null ? null : ctx.getApplicationContext();
        gpuConfig = config;
    }
}
