// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import java.nio.FloatBuffer;

/** A filter made of filters, drawn into a framebuffer it is given. */
public class GroupFilter extends GpuFilter {

    public void drawToFramebuffer(int texture, int framebuffer, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        this.framebuffer = framebuffer;
        draw(texture, vertexBuffer, texCoordBuffer);
    }
}
