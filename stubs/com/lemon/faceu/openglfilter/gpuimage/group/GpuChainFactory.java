// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GpuFilterChain;

/** Builds the chain a FilterConfig describes: a ToggleFilter with a face pass when it has one. */
public final class GpuChainFactory {

    private GpuChainFactory() {
    }

    public static GpuFilterChain create(AssetManager assets, String dir, FilterConfig config) {
        ToggleFilter chain = new ToggleFilter(dir, config.type);
        chain.setKey(config.key);
        chain.setFaceEffect(config.faceEffect);
        if (config.supportsFace) {
            chain.addFilter(new FaceFilter());
        }
        GpuFilter effect = new GpuFilter();
        effect.setKey(config.key);
        chain.addFilter(effect);
        return chain;
    }
}
