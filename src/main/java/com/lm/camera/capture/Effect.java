package com.lm.camera.capture;

import com.lm.camera.render.Renderer;

/**
 * A capture request: the renderer draws the captured frame with the current filters and hands the
 * result to it (Renderer.FrameListener.onFrame).
 */
public interface Effect extends Renderer.FrameListener {
}
