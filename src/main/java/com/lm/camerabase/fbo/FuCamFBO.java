/*
 * Wraps one framebuffer and texture pair of fixed size. initialize creates them lazily, and
 * calling it again only logs. destroy deletes both, sets the ids to -1 and clears the flag, so
 * initialize can create a new pair later. Both methods issue GLES20 calls and so need a current GL
 * context.
 */
package com.lm.camerabase.fbo;

import android.opengl.GLES20;

import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.GlUtils;

public class FuCamFBO {

    private final int mWidth;

    private final int mHeight;

    /**
     * Reads as 0 before initialize and -1 after destroy; it is valid only while isReady returns
     * true.
     */
    private int framebufferId;

    private int textureId;

    private boolean generated = false;

    public FuCamFBO(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
    }

    /**
     * Returns this so that construction and initialization can be chained. The log runs even when
     * the objects already exist.
     */
    public FuCamFBO initialize() {
        if (!generated) {
            int[] fb = new int[1];

            int tx[] = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            GLES20.glGenTextures(1, tx, 0);

            GlUtils.setupFrameBuffer(fb[0], tx[0], mWidth, mHeight);
            framebufferId = fb[0];
            textureId = tx[0];
            generated = true;
        }

        Logger.d("FuCamFBO", "initPool new textureId: %d, fbId: %d, threadId: %d",
                textureId, framebufferId, Thread.currentThread().getId());

        return this;
    }

    /**
     * Does nothing when nothing was generated, so calling it twice is harmless.
     */
    public void destroy() {
        if (generated) {
            Logger.d("FuCamFBO", "destroy textureId: %d, fbId: %d, threadId: %d",
                    textureId, framebufferId, Thread.currentThread().getId());
            GLES20.glDeleteTextures(1, new int[]{
                    textureId
            }, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{
                    framebufferId
            }, 0);
            textureId = -1;
            framebufferId = -1;
            generated = false;
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public String toString() {
        return "FuCamFBO{" +
                "mFrameBufferId=" + framebufferId +
                ", mTextureId=" + textureId +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mGenerated=" + generated +
                '}';
    }

    public boolean isReady() {
        return generated;
    }
}
