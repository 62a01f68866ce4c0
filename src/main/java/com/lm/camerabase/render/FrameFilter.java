/*
 * Common contract for GL render passes that draw a texture into a framebuffer. The implementations
 * here create GL objects in init, skip drawing until then and release them in destroy.
 */
package com.lm.camerabase.render;

import com.lm.camerabase.detect.Frame;

import java.nio.FloatBuffer;

public interface FrameFilter {
    void setFramebuffer(int frameBufferId);

    void init();

    void prepare();

    void setSize(int width, int height);

    void draw(int frameBufferId, int textureId, FloatBuffer vertexCoord, FloatBuffer textureCoord);

    void setFrame(Frame frame, int srcTextureId, int srcFrameBufferId);

    boolean isInitialized();

    void resume();

    void pause();

    void setLabel(String label);

    void destroy();
}
