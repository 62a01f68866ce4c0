/*
 * Hooks GL surface and recording events into the FuPi engine. GPU details are collected when the
 * surface is created, and recording start restarts the sticker before setting the recording flag.
 * Destroy unloads FuPi and then releases every pooled resource.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.common.compatibility.GpuInfoCollector;
import com.lemon.faceu.fupi.FuPi;
import com.lemon.faceu.openglfilter.resource.ResourcePool;
import com.lm.camera.render.RenderListener;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FuRenderCallback implements RenderListener {

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GpuInfoCollector.collect(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onRecordingStart() {
        FuPi.RestartSticker();
        FuPi.SetDuringRecording(true);
    }

    @Override
    public void onRecordingStop() {
        FuPi.SetDuringRecording(false);
    }

    @Override
    public void onDestroy() {
        FuPi.OnUnload();
        ResourcePool.getInstance().releaseAll();
    }

}
