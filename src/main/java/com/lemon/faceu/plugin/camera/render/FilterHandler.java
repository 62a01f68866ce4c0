/*
 * Adapts a FrameSyncer to the FrameSource interface by forwarding every lifecycle, sizing and
 * semaphore call unchanged, so the syncer's own ordering rules apply to callers of this source.
 */
package com.lemon.faceu.plugin.camera.render;

import com.lemon.faceu.openglfilter.sync.FrameSyncer;
import com.lm.camerabase.sync.FrameSource;

import java.util.concurrent.Semaphore;

public class FilterHandler implements FrameSource {

    private final FrameSyncer sink;

    public FilterHandler(FrameSyncer sink) {
        this.sink = sink;
    }

    @Override
    public void start() {
        sink.start();
    }

    @Override
    public void stop() {
        sink.stop();
    }

    @Override
    public Semaphore obtainSemaphore(int type, long timestamp, boolean spare) {
        return sink.obtainSemaphore(type, timestamp, spare);
    }

    @Override
    public void setSize(int width, int height) {
        sink.setSize(width, height);
    }

    @Override
    public void reset() {
        sink.reset();
    }

}
