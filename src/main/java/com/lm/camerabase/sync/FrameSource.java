/*
 * Interface for a frame producer with start, stop and reset, a size, and a Semaphore handed out
 * per texture id and timestamp.
 */
package com.lm.camerabase.sync;

import java.util.concurrent.Semaphore;

public interface FrameSource {

    public void start();

    public void stop();

    public void reset();

    public void setSize(int width, int height);

    public Semaphore obtainSemaphore(int textureId, long timestamp, boolean force);
}
