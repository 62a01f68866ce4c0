// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import com.lm.camerabase.detect.Frame;

import java.nio.FloatBuffer;

public class BaseFilter {

    protected boolean initialized;
    protected boolean destroyed;
    protected boolean paused;
    protected int outputWidth;
    protected int outputHeight;
    protected int framebuffer = -1;
    protected String label = "";
    protected Frame frame;
    protected int drawCount;

    public void init() {
        initialized = true;
        destroyed = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void setFramebuffer(int framebuffer) {
        this.framebuffer = framebuffer;
    }

    public void setFrame(Frame frame, int texture, int framebuffer) {
        this.frame = frame;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** Draws nothing; counts the calls. */
    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        drawCount++;
    }

    public void prepare() {
    }

    public void destroy() {
        destroyed = true;
        initialized = false;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
