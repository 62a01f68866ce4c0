/*
 * Base for frames the drawing side uploads: subclasses decide where the pixels live, and
 * needUpdate is the shared flag a writer sets and the uploader clears.
 */
package com.lm.camerabase.frame;

/**
 * A YUV camera frame as a GL filter uploads it: getYuvData takes hold of the pixels and recycle
 * gives them back. needUpdate is set when new pixels arrive and cleared once they are uploaded.
 */
public abstract class CameraFrame {
    public volatile boolean needUpdate;

    public abstract YuvBuffer.Data getYuvData();

    /**
     * True when getYuvData holds pixels that have not been uploaded yet.
     */
    public abstract boolean hasPixels();

    public abstract void recycle();
}
