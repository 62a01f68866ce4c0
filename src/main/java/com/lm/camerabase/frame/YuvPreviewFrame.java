/*
 * Joins the upload and detection views of one frame, so a single object such as FrameBuffer serves
 * both threads.
 */
package com.lm.camerabase.frame;

/**
 * A YUV preview frame that is both uploaded for drawing and sampled for detection. sampled is set
 * once the detector has taken the current pixels.
 */
public abstract class YuvPreviewFrame extends CameraFrame implements PreviewFrame {
    public volatile boolean sampled;
}
