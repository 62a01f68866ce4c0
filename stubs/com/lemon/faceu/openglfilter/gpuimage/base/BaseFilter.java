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

    public int getOutputWidth() {
        return outputWidth;
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public void setFramebuffer(int framebuffer) {
        this.framebuffer = framebuffer;
    }

    public int getFramebuffer() {
        return framebuffer;
    }

    public void setFrame(Frame frame, int texture, int framebuffer) {
        this.frame = frame;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** Draws nothing; counts the calls. */
    public void draw(int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        drawCount++;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public void prepare() {
    }

    public void destroy() {
        destroyed = true;
        initialized = false;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
