/*
 * App code implements this to follow DefaultRenderController's GL thread. The surface callbacks
 * come after the controller has set itself up, onDrawFrame comes before each frame is drawn, and
 * onDestroy comes when release ends.
 */
package com.lm.camera.render;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Told of the render thread's surface, its frames, and recording start and stop.
 */
public interface RenderListener {
    void onSurfaceCreated(GL10 gl, EGLConfig config);

    void onSurfaceChanged(GL10 gl, int width, int height);

    void onDrawFrame(GL10 gl);

    void onRecordingStart();

    void onRecordingStop();

    void onDestroy();
}
