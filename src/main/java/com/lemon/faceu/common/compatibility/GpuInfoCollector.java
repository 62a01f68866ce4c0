/*
 * Stores the vendor, renderer and version strings that glGetString returns; collect must run on
 * the thread whose GL context is current, such as a renderer callback.
 */
package com.lemon.faceu.common.compatibility;

import javax.microedition.khronos.opengles.GL10;

/** Keeps the GPU's vendor, renderer and version, read while a GL context is current. */
public final class GpuInfoCollector {

    private static String vendor;
    private static String renderer;
    private static String version;

    private GpuInfoCollector() {
    }

    public static void collect(GL10 gl) {
        // A null GL leaves the earlier values in place.
        if (gl == null) {
            return;
        }
        vendor = gl.glGetString(GL10.GL_VENDOR);
        renderer = gl.glGetString(GL10.GL_RENDERER);
        version = gl.glGetString(GL10.GL_VERSION);
    }
}
