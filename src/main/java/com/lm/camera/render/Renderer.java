/*
 * Contract for a renderer bound to one kind of RenderTarget. It covers setup and teardown calls
 * (init, pause, resume, release, start and stop rendering), a per-frame render with an effect and
 * frame reader, and setters for size, rotation, flags, source and frame filter. FrameData carries
 * a texture matrix, a size and a bitmap. FrameListener receives one BitmapSource per call.
 */
package com.lm.camera.render;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lm.camera.capture.Effect;
import com.lm.camerabase.render.FrameFilter;

import java.nio.Buffer;

public interface Renderer<T extends RenderTarget> {
    void render(FrameData frameData, Effect effect, FrameReader frameReader);

    void requestRender();

    void setEnabled(boolean enabled);

    void setVisibility(int visibility);

    Point getSurfaceSize();

    class FrameData {
        float[] textureMatrix;
        int width;
        int height;
        Bitmap bitmap;
    }

    interface FrameListener {
        void onFrame(BitmapSource frame);
    }

    void setRenderTarget(T target);

    void setCallback(Effect effect);

    void init();

    void release();

    void pause();

    void resume();

    void setSize(int width, int height);

    void setFlag(int flag);

    boolean isFlagSet(int flag);

    void setFrameRender(FrameFilter frameRender);

    void setRotation(int rotation);

    void setSource(Camera2 source);

    Buffer createBuffer(int width, int height, int bytesPerPixel);

    void startRendering();

    void stopRendering();
}
