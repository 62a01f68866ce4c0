/*
 * Wraps a BaseFilter as a FrameFilter, forwarding lifecycle calls and surrounding each draw with a
 * FuPi BeginUpdate/EndUpdate pair. The last size, framebuffer value and frame set here are cached
 * and passed to PiFilter.setFrameData before every draw. setSize, setFramebuffer and setFrame must
 * therefore come before draw for that data to be current. Group filters route their own
 * framebuffer, while plain filters are bound and unbound here.
 */
package com.lemon.faceu.plugin.camera.render;

import android.opengl.GLES20;

import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.base.GroupFilter;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilter;
import com.lm.camerabase.render.FrameFilter;
import com.lm.camerabase.detect.Frame;

import java.nio.FloatBuffer;

public class GpuFilterAdapter implements FrameFilter {

    private final BaseFilter filter;
    private int mWidth;
    private int mHeight;
    /**
     * Holds the last value given to setFramebuffer, not the texture from setFrame, and
     * setFrameData receives it as the texture id.
     */
    private int textureId;
    private Frame frame;
    /**
     * Empty unless the last label was CAPTURE.
     */
    private String mode = "";

    public GpuFilterAdapter(BaseFilter filter) {
        this.filter = filter;
    }

    @Override
    public void init() {
        filter.init();
    }

    @Override
    public boolean isInitialized() {
        return filter.isInitialized();
    }

    @Override
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        filter.setSize(width, height);
    }

    @Override
    public void setFramebuffer(int framebuffer) {
        filter.setFramebuffer(framebuffer);
        this.textureId = framebuffer;
    }

    @Override
    public void setFrame(Frame frame, int texture, int position) {
        filter.setFrame(frame, texture, position);
        this.frame = frame;
    }

    @Override
    public void setLabel(String label) {
        // Only the exact label CAPTURE becomes capture, and any other label, null included, clears
        // the mode, so the filter only ever sees these two values.
        if ("CAPTURE".equals(label)) {
            mode = "capture";
        } else {
            mode = "";
        }
        filter.setLabel(mode);
    }

    /**
     * These hooks are protected. A subclass that overrides beforeDraw without calling super skips
     * BeginUpdate, while afterDraw still calls EndUpdate.
     */
    protected void beforeDraw(int framebuffer, int texture, FloatBuffer vertexBuffer,
                              FloatBuffer texCoordBuffer) {
        PiFilter.setFrameData(frame, mWidth, mHeight, textureId);
        FuPi.BeginUpdate();
    }

    @Override
    public void draw(int framebuffer, int texture, FloatBuffer vertexBuffer, FloatBuffer texCoordBuffer) {
        beforeDraw(framebuffer, texture, vertexBuffer, texCoordBuffer);
        if (filter instanceof GroupFilter) {
            ((GroupFilter) filter).drawToFramebuffer(texture, framebuffer, vertexBuffer, texCoordBuffer);
        } else {
            // -1 means draw to the currently bound target
            if (-1 != framebuffer) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            }
            filter.draw(texture, vertexBuffer, texCoordBuffer);
            // Rebinds the default framebuffer 0 after drawing, even when -1 left the current
            // binding in place.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        afterDraw(framebuffer, texture, vertexBuffer, texCoordBuffer);
    }

    protected void afterDraw(int framebuffer, int texture, FloatBuffer vertexBuffer,
                             FloatBuffer texCoordBuffer) {
        FuPi.EndUpdate();
    }

    @Override
    public void prepare() {
        filter.prepare();
    }

    @Override
    public void destroy() {
        filter.destroy();
    }

    @Override
    public void pause() {
        filter.pause();
    }

    @Override
    public void resume() {
        filter.resume();
    }

}
