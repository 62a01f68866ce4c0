// Stand-in for the GPU filter renderer's frame syncer (com.lemon.faceu.openglfilter, not available):
// it hands out semaphores and keeps its size and running state; it encodes nothing.
package com.lemon.faceu.openglfilter.sync;

import java.util.concurrent.Semaphore;

public class FrameSyncer {

    protected boolean started;
    protected int width;
    protected int height;
    protected int frameCount;

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** A semaphore with one permit: the frame at this time stamp may be drawn at once. */
    public Semaphore obtainSemaphore(int type, long timestamp, boolean spare) {
        frameCount++;
        return new Semaphore(1);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void reset() {
        frameCount = 0;
    }
}
