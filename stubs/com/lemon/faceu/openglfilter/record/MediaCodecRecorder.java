// Stand-in for the GPU filter renderer's video recorders (com.lemon.faceu.openglfilter, a native/GL
// library that is not available): a recorder draws no frames, but creates the output file it is
// given and reports completion when it is stopped.
package com.lemon.faceu.openglfilter.record;

import android.graphics.Point;
import android.opengl.EGLContext;

import com.lm.camerabase.fbo.Rotation;

import java.io.File;
import java.io.IOException;

public class MediaCodecRecorder extends VideoRecorder {

    private final Point videoSize;
    private final Point previewSize;
    private final Rotation rotation;
    private final int fps;
    private final boolean audioMute;
    private final int drawMode;

    public MediaCodecRecorder(File output, int videoWidth, int videoHeight, int previewWidth, int previewHeight,
                              Rotation rotation, int fps, EGLContext sharedContext, boolean mirror,
                              boolean audioMute, boolean lowLatency, int drawMode) throws IOException {
        super(output);
        this.videoSize = new Point(videoWidth, videoHeight);
        this.previewSize = new Point(previewWidth, previewHeight);
        this.rotation = rotation;
        this.fps = fps;
        this.audioMute = audioMute;
        this.drawMode = drawMode;
    }

    public Point getVideoSize() {
        return videoSize;
    }
}
