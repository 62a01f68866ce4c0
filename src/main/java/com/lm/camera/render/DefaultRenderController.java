/*
 * Every draw request takes one of two paths, all on the render thread. The normal path fills the
 * shared Frame, filters the camera texture into the ring, registers the output with a recorder and
 * hands it to any pending callback. The other path draws a still capture queued by render(). Other
 * threads only write volatile fields or the lock-guarded pending capture. All GL work happens in
 * the surface callbacks, onDrawFrame and release, which CameraView queues.
 */
package com.lm.camera.render;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Pair;

import com.lm.camera.capture.Effect;
import com.lm.camera.provider.texture.TextureCoords;
import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.fbo.FixedFrameBufferQueue;
import com.lm.camerabase.fbo.FuCamFBO;
import com.lm.camerabase.fbo.Rotation;
import com.lm.camerabase.render.BasicFrameRender;
import com.lm.camerabase.render.FrameFilter;
import com.lm.camerabase.sync.FrameSource;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.Logger;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera on its GL thread: each frame the source's latest preview converted to a
 * texture, with its face results, through the app's FrameFilter into a framebuffer from a ring,
 * and that onto the screen. A recording FrameSource is given a Semaphore for each filtered frame.
 * A still capture (render) is drawn once the same way from its bitmap and handed to its Effect.
 */
public class DefaultRenderController implements Renderer<RenderTarget>, GLSurfaceView.Renderer {
    private static final String TAG = "DefaultRenderController";
    /**
     * A full-screen quad as a triangle strip: (-1,-1), (1,-1), (-1,1), (1,1).
     */
    private static final float[] VERTEX_COORDS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    private final FloatBuffer vertexBuffer = floatBuffer(VERTEX_COORDS);
    /**
     * setRotation replaces this buffer whole from any thread, and draws pick up whichever buffer
     * is current; filter and toScreen both read it.
     */
    private volatile FloatBuffer texCoordBuffer = floatBuffer(TextureCoords.TEXTURE_COORDS);
    /**
     * This buffer is never rotated, so a still capture keeps its own orientation whatever the
     * screen rotation is.
     */
    private final FloatBuffer captureTexCoordBuffer = floatBuffer(TextureCoords.TEXTURE_COORDS);

    private volatile RenderTarget target;
    private volatile Camera2 source;
    private volatile FrameFilter frameRender;
    private volatile RenderListener renderListener;
    private volatile FrameSource frameSource;
    private volatile Effect frameCallback;
    private volatile boolean enabled = true;
    private volatile boolean visible = true;
    /**
     * While this is true, onDrawFrame draws nothing unless a capture is pending.
     */
    private volatile boolean capturing;
    private volatile int flags;
    /**
     * The surface size is 0 until the first onSurfaceChanged, and drawPreview skips drawing while
     * either dimension is 0.
     */
    private int width;
    private int height;

    /**
     * The lock guards the three pending fields, so render() and onDrawFrame swap them as one unit.
     */
    private final Object captureLock = new Object();
    private FrameData pendingFrame;
    private Effect pendingEffect;
    private FrameReader pendingReader;

    private final Frame frame = new Frame();
    private BasicFrameRender screen;
    private FixedFrameBufferQueue queue;
    /**
     * This holds the last valid camera texture, reused when getFrameTexture returns -1 so the
     * screen keeps showing a frame; it is -1 before the first one arrives.
     */
    private int lastTexture = -1;

    /**
     * GL needs a direct buffer in native byte order at 4 bytes per float; eight coordinates take
     * 32 bytes. The position is reset so GL reads from the start.
     */
    static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    @Override
    public void render(FrameData frameData, Effect effect, FrameReader frameReader) {
        // The capture is drawn on the next onDrawFrame; a second call before that replaces the
        // first, which is then never drawn.
        synchronized (captureLock) {
            pendingFrame = frameData;
            pendingEffect = effect;
            pendingReader = frameReader;
        }
        // The flag is cleared only after the data is stored, so a draw that sees it cleared finds
        // the capture rather than drawing a preview in between.
        capturing = false;
    }

    /**
     * A still capture is on its way: preview frames are not drawn until render() brings it.
     */
    public void prepareCapture() {
        capturing = true;
    }

    @Override
    public void requestRender() {
        RenderTarget t = target;
        // A request made while there is no target, or while rendering is disabled or the view is
        // hidden, is dropped rather than deferred.
        if (t != null && enabled && visible) {
            t.requestRender();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 1 shows the camera, 2 hides it (nothing is requested while hidden).
     */
    @Override
    public void setVisibility(int visibility) {
        // Any value other than 1 hides the view.
        visible = visibility == 1;
    }

    @Override
    public Point getSurfaceSize() {
        return new Point(width, height);
    }

    @Override
    public void setRenderTarget(RenderTarget target) {
        this.target = target;
    }

    /**
     * The next preview frame drawn is handed to effect (a capture taken from the preview).
     */
    @Override
    public void setCallback(Effect effect) {
        frameCallback = effect;
        // Clearing this lets the next draw reach drawPreview, which consumes the callback.
        capturing = false;
        requestRender();
    }

    public void setRenderListener(RenderListener listener) {
        renderListener = listener;
    }

    public void setFrameSource(FrameSource source) {
        frameSource = source;
    }

    /**
     * This runs from onSurfaceCreated; a new surface means a fresh GL context, so the screen
     * program is rebuilt and the filter is initialized if it is not already.
     */
    @Override
    public void init() {
        screen = new BasicFrameRender();
        screen.init();
        FrameFilter filter = frameRender;
        if (filter != null && !filter.isInitialized()) {
            filter.init();
        }
    }

    @Override
    public void release() {
        // The order is screen program, framebuffer ring, filter, camera state and then the
        // listener, all on the GL thread.
        if (screen != null) {
            screen.destroy();
            screen = null;
        }
        if (queue != null) {
            queue.destroy();
            queue = null;
        }
        FrameFilter filter = frameRender;
        if (filter != null) {
            filter.destroy();
        }
        Camera2 s = source;
        if (s instanceof ExtendedCamera) {
            ((ExtendedCamera) s).resetState();
        }
        RenderListener l = renderListener;
        if (l != null) {
            l.onDestroy();
        }
    }

    @Override
    public void pause() {
        FrameFilter filter = frameRender;
        if (filter != null) {
            filter.pause();
        }
    }

    @Override
    public void resume() {
        FrameFilter filter = frameRender;
        if (filter != null) {
            filter.resume();
        }
    }

    @Override
    public void setSize(int width, int height) {
        // A new size drops the ring so that filter() rebuilds it at that size; an unchanged size
        // keeps it. The filter is told the size on every call.
        if (this.width != width || this.height != height) {
            this.width = width;
            this.height = height;
            if (queue != null) {
                queue.destroy();
                queue = null;
            }
        }
        FrameFilter filter = frameRender;
        if (filter != null) {
            filter.setSize(width, height);
        }
    }

    @Override
    public void setFlag(int flag) {
        // Bits only accumulate here. isFlagSet needs every bit of its argument: with flags 0b101,
        // isFlagSet(0b100) is true and isFlagSet(0b110) is false.
        flags |= flag;
    }

    @Override
    public boolean isFlagSet(int flag) {
        return (flags & flag) == flag;
    }

    @Override
    public void setFrameRender(FrameFilter frameRender) {
        this.frameRender = frameRender;
    }

    /**
     * Turns the screen output clockwise by rotation degrees.
     */
    @Override
    public void setRotation(int rotation) {
        texCoordBuffer = floatBuffer(TextureCoords.getCoords(Rotation.fromDegrees(rotation), false, false));
    }

    @Override
    public void setSource(Camera2 source) {
        this.source = source;
    }

    /**
     * Reads width x height pixels of the bound framebuffer, bytesPerPixel bytes each (RGBA).
     */
    @Override
    public Buffer createBuffer(int width, int height, int bytesPerPixel) {
        // A zero or negative size returns null without touching GL.
        if (width <= 0 || height <= 0 || bytesPerPixel <= 0) {
            return null;
        }
        // At 720 x 1280 x 4 this is 3,686,400 bytes. glReadPixels fills rows from the bottom of
        // the framebuffer up.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * bytesPerPixel).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        return buffer;
    }

    @Override
    public void startRendering() {
        // Enabling rendering also requests a frame at once, so drawing resumes without waiting for
        // a new camera frame.
        enabled = true;
        requestRender();
    }

    @Override
    public void stopRendering() {
        enabled = false;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The controller's GL objects exist before the listener hears of the new surface.
        init();
        RenderListener l = renderListener;
        if (l != null) {
            l.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        setSize(width, height);
        RenderListener l = renderListener;
        if (l != null) {
            l.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The listener runs first on every draw, including draws that produce nothing else.
        RenderListener l = renderListener;
        if (l != null) {
            l.onDrawFrame(gl);
        }
        FrameData capture;
        Effect effect;
        FrameReader reader;
        // The pending capture is taken and cleared under the lock, so each capture is drawn once.
        synchronized (captureLock) {
            capture = pendingFrame;
            effect = pendingEffect;
            reader = pendingReader;
            pendingFrame = null;
            pendingEffect = null;
            pendingReader = null;
        }
        // A capture takes precedence over the preview. After prepareCapture, draws produce nothing
        // until render() supplies the capture.
        if (capture != null) {
            drawCapture(capture, effect, reader);
        } else if (!capturing) {
            drawPreview();
        }
    }

    private void drawPreview() {
        Camera2 s = source;
        // Drawing needs an ExtendedCamera source and a surface that has a size.
        if (!(s instanceof ExtendedCamera) || width <= 0 || height <= 0) {
            return;
        }
        ExtendedCamera camera = (ExtendedCamera) s;
        camera.flushFrame();
        int texture = camera.getFrameTexture();
        if (texture < 0) {
            texture = lastTexture;
        } else {
            lastTexture = texture;
        }
        if (texture < 0) {
            return;
        }
        // This fills frame with detection results sized to the surface before the filter reads it
        // in setFrame.
        camera.processFrame(frame, width, height);
        // Without a filter, out is null: the raw camera texture goes to the screen and recording
        // and callbacks are skipped.
        Pair<Integer, Integer> out = filter(texture, width, height, false);
        Semaphore done = null;
        FrameSource recorder = frameSource;
        if (recorder != null && out != null) {
            // The recorder gets the filtered texture with a timestamp, and its semaphore is tied
            // to that ring entry through recordFence.
            done = recorder.obtainSemaphore(out.second, System.nanoTime(), false);
            queue.recordFence(out.second, done);
        }
        toScreen(out != null ? out.second : texture);
        Effect callback = frameCallback;
        if (callback != null && out != null) {
            // The callback is cleared before delivery so it fires once; when out is null it stays
            // pending.
            frameCallback = null;
            // out.first is the framebuffer, since the pixels are read from a framebuffer and not
            // from a texture.
            deliver(callback, out.first, width, height);
        }
    }

    /**
     * Draws texture through the frame filter into the next framebuffer of the ring; returns
     * (framebuffer, texture) of the result, or null when there is no filter.
     */
    private Pair<Integer, Integer> filter(int texture, int w, int h, boolean capture) {
        FrameFilter filter = frameRender;
        if (filter == null) {
            return null;
        }
        if (!filter.isInitialized()) {
            filter.init();
        }
        // The ring is built lazily at the current size and lives until setSize changes the size or
        // release frees it.
        if (queue == null) {
            queue = new FixedFrameBufferQueue();
            queue.configure(w, h);
        }
        Pair<Integer, Integer> out = queue.acquireNext();
        filter.setLabel(capture ? "CAPTURE" : null);
        filter.setFrame(frame, texture, out.first);
        // The viewport is set here because toScreen and drawCapture leave their own viewport
        // behind.
        GLES20.glViewport(0, 0, w, h);
        filter.draw(out.first, texture, vertexBuffer, texCoordBuffer);
        // Unbinding leaves the window surface bound for the next draw.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return out;
    }

    private void toScreen(int texture) {
        if (screen == null) {
            return;
        }
        // Framebuffer 0 is the window surface; the screen draw uses texCoordBuffer, so rotation
        // applies here.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        screen.draw(0, texture, vertexBuffer, texCoordBuffer);
    }

    private void drawCapture(FrameData data, Effect effect, FrameReader reader) {
        // A capture size that is not positive falls back to the surface size; for example,
        // data.width 0 on a 1080-wide surface gives w = 1080.
        int w = data.width > 0 ? data.width : width;
        int h = data.height > 0 ? data.height : height;
        int bitmapTexture = GlUtils.loadBitmapTexture(data.bitmap);
        FuCamFBO upright = new FuCamFBO(w, h).initialize();
        // The capture's matrix turns, mirrors and crops the bitmap into the preview's framing.
        BasicFrameRender crop = new BasicFrameRender(data.textureMatrix);
        crop.init();
        GLES20.glViewport(0, 0, w, h);
        crop.draw(upright.getFramebufferId(), bitmapTexture, vertexBuffer, captureTexCoordBuffer);
        crop.destroy();
        // The temporary crop program and the bitmap texture are freed at once, because each
        // capture makes new ones.
        GLES20.glDeleteTextures(1, new int[]{bitmapTexture}, 0);

        // An interrupt is logged and the thread's interrupt flag restored, and drawing continues
        // with whatever frame already holds.
        if (reader != null) {
            try {
                reader.readFrame(frame, w, h);
            } catch (InterruptedException e) {
                Logger.e(TAG, "capture detection interrupted", e);
                Thread.currentThread().interrupt();
            }
        }
        // Without a filter, the cropped upright image is what gets delivered.
        FuCamFBO result = upright;
        FrameFilter filter = frameRender;
        FuCamFBO filtered = null;
        if (filter != null) {
            if (!filter.isInitialized()) {
                filter.init();
            }
            filtered = new FuCamFBO(w, h).initialize();
            filter.setLabel("CAPTURE");
            // The label and size switch to the capture only for this draw and are restored to the
            // surface size, so later preview draws are unaffected.
            filter.setSize(w, h);
            filter.setFrame(frame, upright.getTextureId(), filtered.getFramebufferId());
            filter.draw(filtered.getFramebufferId(), upright.getTextureId(), vertexBuffer, captureTexCoordBuffer);
            filter.setLabel(null);
            filter.setSize(width, height);
            result = filtered;
        }
        // Delivery comes before both framebuffers are destroyed, since it reads from result.
        if (effect != null) {
            deliver(effect, result.getFramebufferId(), w, h);
        }
        upright.destroy();
        if (filtered != null) {
            filtered.destroy();
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Clearing the flag lets preview drawing resume on the next draw.
        capturing = false;
    }

    /**
     * Reads the framebuffer's pixels now, while it holds this frame, and hands them on.
     */
    private void deliver(Effect effect, int framebuffer, int w, int h) {
        // The framebuffer stays bound while getBitmap runs, then it is unbound before onFrame so
        // the Effect's code runs with no offscreen target bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        LazyBitmapSource bitmapSource = new LazyBitmapSource(framebuffer, w, h, 0, this);
        bitmapSource.getBitmap();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        effect.onFrame(bitmapSource);
    }
}
