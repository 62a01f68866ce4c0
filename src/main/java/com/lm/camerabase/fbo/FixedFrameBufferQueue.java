/*
 * Runs a ring of poolSize framebuffer and texture pairs on one GL context. configure must run
 * first, on the GL thread, to allocate every pair at the given size. acquireNext hands out the
 * current slot, first waiting on any semaphore recorded for that slot's texture. recordFence
 * stores a semaphore for a texture and moves the ring to the next slot, so slots are reused only
 * after their consumer releases them. releaseBuffers waits on every outstanding semaphore before
 * it deletes any GL object.
 */
package com.lm.camerabase.fbo;

import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.GlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class FixedFrameBufferQueue {
    int poolSize = 5;

    int[] framebufferIds;
    int[] textureIds;
    int index = 0;
    /**
     * Maps a texture id to the semaphore that blocks reuse of that texture until its consumer
     * releases it.
     */
    Map<Integer, Semaphore> semaphores;
    long glContextId = -1;
    private boolean mDestroyed = false;
    private int mWidth;
    private int mHeight;

    public FixedFrameBufferQueue(int poolSize) {
        this.poolSize = poolSize;
        semaphores = new HashMap<>();
    }

    public FixedFrameBufferQueue() {
        this(5);
    }

    /**
     * Reallocates every pair at the new size, and records the current GL context so that deletion
     * on a different context can be logged.
     */
    public void configure(int width, int height) {
        if (framebufferIds != null) {
            releaseBuffers();
        }
        allocateBuffers(width, height);
        glContextId = GlUtils.currentContextId();
        mWidth = width;
        mHeight = height;
    }


    // Waits for any pending semaphore of the current slot, then returns (framebufferId, textureId).
    public Pair<Integer, Integer> acquireNext() {
        // Blocks until the consumer releases this slot's texture. The entry is then removed, so a
        // repeated call for the same slot does not wait again. If interrupted, the stack trace is
        // printed and the slot is returned anyway.
        Semaphore s = semaphores.get(textureIds[index]);
        if (s != null) {
            try {
                s.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            semaphores.remove(textureIds[index]);
        }
        int fb = framebufferIds[index];
        int tx = textureIds[index];
        return new Pair<>(fb, tx);
    }

    /**
     * The index moves only when a non-null semaphore is given. With poolSize 5, index 4 wraps to
     * 0; with a null semaphore the same slot is handed out again.
     */
    public void recordFence(int textureId, Semaphore s) {
        if (s != null) {
            this.index = (this.index + 1) % textureIds.length;
            semaphores.put(textureId, s);
        }
    }


    public void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            releaseBuffers();
        }
    }

    /**
     * Waits on every recorded semaphore first, so no texture is deleted while a consumer still
     * holds it. A context mismatch is only logged and deletion still goes ahead.
     */
    private void releaseBuffers() {
        if (framebufferIds != null) {
            for (int i = 0; i < framebufferIds.length; i++) {
                Semaphore s = semaphores.get(textureIds[i]);
                if (s != null) {
                    try {
                        s.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            for (int i = 0; i < framebufferIds.length; i++) {
                Logger.d("FixedFrameBufferQueue", "delete textureId: %d, fbid: %d", textureIds[i], framebufferIds[i]);

            }


            if (GlUtils.currentContextId() != glContextId) {
                Logger.e("FixedFrameBufferQueue", "destroy texture on diff context");
            }

            GLES20.glDeleteFramebuffers(framebufferIds.length, framebufferIds, 0);
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
            framebufferIds = null;
            textureIds = null;
            semaphores.clear();

        }
    }

    /**
     * Allocates nothing if arrays already exist; configure releases the old ones first.
     */
    void allocateBuffers(int width, int height) {
        if (framebufferIds == null) {
            framebufferIds = new int[poolSize];
            textureIds = new int[poolSize];
            for (int i = 0; i < poolSize; i++) {
                GLES20.glGenFramebuffers(1, framebufferIds, i);
                GLES20.glGenTextures(1, textureIds, i);
                GlUtils.setupFrameBuffer(framebufferIds[i], textureIds[i], width, height);
                Logger.d("FixedFrameBufferQueue", "new textureId: %d, fbId: %d", textureIds[i], framebufferIds[i]);
            }
        }
    }


}
