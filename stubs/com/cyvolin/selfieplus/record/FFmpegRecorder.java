// Stand-in for the native FFmpeg video encoder (com.cyvolin.selfieplus.record.FFmpegRecorder, a
// JNI library that is not available): like the openglfilter recorders it draws no frames, but it
// creates the output file it is given, refuses to start an audio track without the microphone
// permission, and when stopped reports the finished file the way its callers expect, by posting
// FFmpegEncodeCompletedEvent.
package com.cyvolin.selfieplus.record;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.EGLContext;
import android.support.v4.content.ContextCompat;

import com.lemon.faceu.common.audio.AudioConfig;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.openglfilter.record.VideoRecorder;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.exception.AudioUninitializedException;
import com.lm.camerabase.fbo.Rotation;

import java.io.File;
import java.io.IOException;

public class FFmpegRecorder extends VideoRecorder {
    private final Rotation rotation;
    private final int fps;
    private boolean encodeReported;

    public FFmpegRecorder(File output, Rotation rotation, int surfaceWidth, int surfaceHeight,
                          int previewWidth, int previewHeight, int fps, int maxLength,
                          String audioFormat, EGLContext sharedContext)
            throws IOException, AudioUninitializedException {
        super(output);
        this.rotation = rotation;
        this.fps = fps;
        setSize(surfaceWidth, surfaceHeight);
        boolean withAudio = audioFormat != null && audioFormat.length() > 0 && !"empty".equals(audioFormat);
        if (withAudio) {
            Context context = GlobalEnv.getInstance().getContext();
            if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new AudioUninitializedException("init AudioRecord failed for not get permission");
            }
            setAudioConfig(new AudioConfig(audioFormat, maxLength));
        }
    }

    /**
     * Stopping ends the encode: the finished file is announced once.
     */
    @Override
    public void stop() {
        super.stop();
        if (!encodeReported) {
            encodeReported = true;
            EventCenter.getInstance().post(new FFmpegEncodeCompletedEvent(getOutputFile().getAbsolutePath()));
        }
    }
}
