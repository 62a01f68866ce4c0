/*
 * Surface a renderer drives: render requests plus an integer mode switch.
 */
package com.lm.camera.render;

public interface RenderTarget {
    void requestRender();

    void setMode(int mode);
}
