/*
 * Puts the camera preview in a GLSurfaceView. The view builds a CameraCore around itself, installs
 * that core's DefaultRenderController as its GLES 2 renderer, and forwards filter, face-listener
 * and render-mode changes to the core. release() shuts the camera down first and then queues the
 * controller's GL cleanup, because GL objects can only be freed on the render thread.
 */
package com.lm.camera.render;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.lm.camerabase.render.FrameFilter;

/**
 * The camera's view: a GLSurfaceView whose render thread draws its CameraCore.
 */
public class CameraView extends GLSurfaceView implements RenderTarget {
    private final CameraCore cameraCore;

    public CameraView(Context context) {
        super(context);
        // The core must exist before setRenderer, since the renderer is taken from it.
        cameraCore = new CameraCore(this);
        // GLSurfaceView requires this call before setRenderer, or it throws.
        setEGLContextClientVersion(2);
        setRenderer(cameraCore.getRenderController());
        // This must come after setRenderer; until setMode(1), frames are drawn only on request.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public CameraCore getFuCameraCore() {
        return cameraCore;
    }

    /**
     * The filter applied to every frame; it is set up on the render thread before its first draw.
     */
    public void setFrameRender(FrameFilter frameRender) {
        cameraCore.setFrameRender(frameRender);
    }

    public void setFaceDetectListener(Camera2.FaceDetectListener listener) {
        cameraCore.setFaceDetectListener(listener);
    }

    /**
     * Closes the camera, then frees the GL objects on the render thread.
     */
    public void release() {
        cameraCore.shutdown();
        final DefaultRenderController controller = cameraCore.getRenderController();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                controller.release();
            }
        });
    }

    /**
     * Mode 1 draws continuously (while a transition runs), mode 0 only when asked.
     */
    @Override
    public void setMode(int mode) {
        setRenderMode(mode == 1 ? RENDERMODE_CONTINUOUSLY : RENDERMODE_WHEN_DIRTY);
    }
}
