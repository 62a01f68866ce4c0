/*
 * Gates frame reading on a latch: readFrame waits for prepare() to count the latch down, then
 * hands the frame to the processor.
 */
package com.lm.camera.render;

import com.lm.camerabase.detect.Frame;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class LatchGate implements FrameReader {
    private CountDownLatch latch;
    private Camera2 processor;

    public LatchGate(Camera2 processor, CountDownLatch latch) {
        this.processor = processor;
        this.latch = latch;
    }

    @Override
    public int readFrame(Frame frame, int width, int height) throws InterruptedException {
        // The await's boolean result is not checked, so after a one-second timeout the frame is
        // processed anyway.
        latch.await(1, TimeUnit.SECONDS);
        return processor.processFrame(frame, width, height);
    }

    @Override
    public void prepare() {
        latch.countDown();
    }
}
