/*
 * Starts and stops video recording from a camera view. startRecord checks the preview size and
 * audio permission, caps the long side, then builds an FFmpeg or a MediaCodec recorder depending
 * on CompatibilityConfig and adds it to the camera core as a filter effect. Failures release the
 * camera surface and are reported through RecorderCallback. The FFmpeg path also subscribes to an
 * encode-completed event that delivers the output path; stopRecord releases the surface and
 * returns the recorder's file path.
 */
package com.cyvolin.selfieplus.camera.module.component.recorder;

import android.Manifest;
import android.content.Context;
import android.graphics.Point;

import com.lemon.faceu.common.audio.AudioConfig;
import com.lemon.faceu.common.compatibility.CompatibilityConfig;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.events.FFmpegEncodeCompletedEvent;
import com.lemon.faceu.common.util.FileUtil;
import com.lemon.faceu.openglfilter.record.MediaCodecRecorder;
import com.lemon.faceu.openglfilter.record.VideoRecorder;
import com.lemon.faceu.plugin.camera.permission.CameraPermissionUtil;
import com.lemon.faceu.plugin.camera.render.FilterHandler;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventCenter;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.exception.AudioUninitializedException;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.TextUtil;
import com.lm.camera.render.CameraCore;
import com.lm.camera.render.CameraView;
import com.lm.camerabase.fbo.Rotation;
import com.cyvolin.selfieplus.monitor.PerformanceReporter;
import com.cyvolin.selfieplus.record.FFmpegRecorder;

import java.io.File;
import java.io.IOException;

public class VideoRecorderController {
    /**
     * Set only by createFFmpegRecorder and cleared by EncodeCompletedHandler; isRecording reads
     * whether it is non-null.
     */
    EventListener encodeListener = null;

    private VideoRecorder recorder;
    private RecorderCallback callback;

    public interface RecorderCallback {
        void onConfigureError(Throwable throwable);

        void setAudioEnabled(boolean enabled);

        void onRecordCompleted(String output);

        void onIOError(Throwable e);

        void onAudioError(Throwable e);
    }

    public VideoRecorderController(RecorderCallback recorderCallback) {
        callback = recorderCallback;
    }

    /**
     * Unsubscribes the FFmpeg completion handler; the field itself is left as it is.
     */
    public void onPause() {
        EventCenter.getInstance().removeListener("FFmpegEncodeCompletedEvent", encodeListener);
    }

    /**
     * Returns true when starting failed, false otherwise. Both caught failures release the camera
     * surface and report through the callback; failures handled inside the create helpers are
     * reported there and give false here.
     */
    public boolean startRecord(Context context, CameraView cameraView, int videoMaxLength, boolean audioMute) {
        File output = FileUtil.createFile(Paths.videoCacheDir, "");
        CameraCore cameraCore = cameraView.getFuCameraCore();
        boolean errorOccur = false;
        try {
            Point previewSize = cameraCore.getPreviewSize();
            int cameraWidth = previewSize.x;
            int cameraHeight = previewSize.y;
            int outputWidth = previewSize.x;
            int outputHeight = previewSize.y;
            // Both size checks throw IOException so they reach the onIOError branch; a preview
            // under 10 pixels on either side is refused too.
            if (outputWidth == 0 || outputHeight == 0) {
                throw new IOException("output size is zero");
            }
            if (cameraWidth < 10 || cameraHeight < 10) {
                throw new IOException("image size is zero");
            }

            // A missing audio permission stops before any recorder is built, through the
            // AudioUninitializedException branch.
            if (CameraPermissionUtil.checkPermission(context,
                    Manifest.permission.RECORD_AUDIO) != 1) {
                throw new AudioUninitializedException("init AudioRecord failed for not get permission");
            }


            // Caps the longer side at 1280 and keeps the aspect ratio: a 1920x1080 preview gives
            // width 1280 and height 1080 / 1920 * 1280 = 720. The scaled size becomes the recorder
            // surface; the unscaled preview size is passed beside it.
            int w = cameraWidth;
            int h = cameraHeight;
            final int maxSize = 1280;
            if (w > h && w > maxSize) {
                cameraHeight = (int) (h * 1.0f / w * maxSize);
                cameraWidth = maxSize;
            } else if (h > w && h > maxSize) {

                cameraWidth = (int) (w * 1.0f / h * maxSize);
                cameraHeight = maxSize;
            }

            if (CompatibilityConfig.instance.useFFmpeg) {
                recorder = createFFmpegRecorder(output, cameraCore, cameraWidth, cameraHeight, previewSize.x, previewSize.y, videoMaxLength);
            } else {
                recorder = createRecorder(output, cameraCore, cameraWidth, cameraHeight, previewSize.x, previewSize.y, videoMaxLength, audioMute);
            }
            // A helper returns null when the recorder constructor failed; otherwise the recorder
            // is wrapped in a FilterHandler and added to the camera core's effects.
            if (recorder != null) {
                FilterHandler filterHandler = new FilterHandler(recorder);
                cameraCore.addEffect(filterHandler);
            }


        } catch (IOException e) {
            Logger.e("RecorderController", "IOException on startRecord " + e.getMessage());
            cameraCore.releaseSurface();

            callback.onIOError(e);
            errorOccur = true;
        } catch (AudioUninitializedException e) {
            Logger.e("RecorderController", "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.releaseSurface();
            callback.onAudioError(e);
            errorOccur = true;
        }
        return errorOccur;
    }

    /**
     * Registers the completion handler before building the recorder; EncodeCompletedHandler later
     * passes the encoded file path to onRecordCompleted.
     */
    private VideoRecorder createFFmpegRecorder(File output,
                                                CameraCore cameraCore,
                                                final int surfaceWidth,
                                                final int surfaceHeight,
                                                int previewWidth, int previewHeight,
                                                int videoMaxLength) throws IOException {
        FFmpegRecorder fFmpegVideoRecorder = null;
        // Audio is turned on unless the stored setting is empty or the literal "empty"; a missing
        // setting reads as "default".
        String audioFormat = GlobalEnv.getInstance().getUserStorage().getSettings().getString(20080, "default");
        if (!TextUtil.isEmpty(audioFormat) && !"empty".equals(audioFormat)) {
            callback.setAudioEnabled(true);
        }
        encodeListener = new EncodeCompletedHandler();
        EventCenter.getInstance().addListener("FFmpegEncodeCompletedEvent", encodeListener);

        try {
            fFmpegVideoRecorder = new FFmpegRecorder(output,
                    getVideoRotation(cameraCore),
                    surfaceWidth, surfaceHeight, previewWidth, previewHeight, 30, videoMaxLength, audioFormat, null);
        } catch (IOException e) {
            // IOException goes up to startRecord; an audio failure is handled here and null is
            // returned.
            throw e;
        } catch (AudioUninitializedException e) {
            Logger.e("RecorderController", "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.releaseSurface();
            callback.onAudioError(e);
        }
        return fFmpegVideoRecorder;
    }

    private VideoRecorder createRecorder(File output,
                                  CameraCore cameraCore,
                                  final int surfaceWidth,
                                  final int surfaceHeight,
                                  int previewWidth, int previewHeight,
                                  int videoMaxLength,
                                  boolean audioMute) throws IOException {
        // The stored preference picks draw mode 0 when it reads 0 and 1 otherwise.
        boolean playVideo = GlobalEnv.getInstance().getPreferences().getInt(51, 0) == 0;
        VideoRecorder mediaRecorder = null;
        int drawMode = 0;
        if (playVideo) {
            drawMode = 0;
        } else {
            drawMode = 1;
        }
        try {
            mediaRecorder = new MediaCodecRecorder(output,
                    surfaceWidth, surfaceHeight,
                    previewWidth, previewHeight,
                    getVideoRotation(cameraCore), 30,
                    null, false, audioMute, false, drawMode);

            // The audio config is set only after the recorder exists, and it carries the maximum
            // video length.
            String audioFormat = GlobalEnv.getInstance().getUserStorage().getSettings().getString(
                    20080, "default");

            if (!TextUtil.isEmpty(audioFormat) && !"empty".equals(audioFormat)) {
                mediaRecorder.setAudioConfig(
                        new AudioConfig(audioFormat, videoMaxLength));
                callback.setAudioEnabled(true);
            }
        }
        catch (IOException e) {
            // IOException goes up to startRecord; any other Exception releases the surface,
            // reports a configure error and returns whatever recorder was built before the throw.
            throw e;
        } catch (Exception e) {
            Logger.e("RecorderController", "AudioUninitializedException on startRecord " + e.getMessage());
            cameraCore.releaseSurface();
            callback.onConfigureError(e);

        } catch (Throwable e) {
            Logger.e("RecorderController", "Exception occurred on startRecord, use use ffmpeg next time: "  + e.getMessage());
            // Only Errors and other non-Exception throwables reach here; they switch later
            // recordings to the FFmpeg path.
            CompatibilityConfig.instance.useFFmpeg = true;
            cameraCore.releaseSurface();
            callback.onConfigureError(e);

            // The size report needs the built recorder, so it is skipped when the constructor
            // itself threw.
            if (mediaRecorder != null) {
                Point size = ((MediaCodecRecorder) mediaRecorder).getVideoSize();
                PerformanceReporter.instance.reportError(size.x, size.y, "configure", e.getClass().getName(), e.getMessage());
            }
        }
        return mediaRecorder;
    }

    /**
     * Returns the recorder's output file path when there is one, otherwise the given path; with no
     * camera core or recorder it returns outputPath unchanged.
     */
    public String stopRecord(CameraView cameraView, String outputPath) {
        if (cameraView != null && cameraView.getFuCameraCore() != null && recorder != null) {
            File output = recorder.getOutputFile();

            try {
                // The surface is released before the path is read, so an exception here leaves the
                // incoming path as the result.
                cameraView.getFuCameraCore().releaseSurface();
                Logger.i("RecorderController", "stop record by stopRecord");
                if (output != null) {
                    outputPath = output.toString();
                }
                Logger.i("RecorderController", "record path is " + outputPath);

            } catch (Exception e) {
                Logger.e("RecorderController", "stop recorder failed" + e.getMessage());
            }
        }
        return outputPath;
    }

    /**
     * The MediaCodec path never sets encodeListener, so this reads false for it.
     */
    public boolean isRecording() {
        return encodeListener != null;
    }


    /**
     * Forwards the encoded file's path, then unsubscribes and clears encodeListener, so it fires
     * once per registration.
     */
    class EncodeCompletedHandler extends EventListener {

        @Override
        public boolean onEvent(Event event) {
            FFmpegEncodeCompletedEvent recordCompletedEvent = (FFmpegEncodeCompletedEvent) event;
            callback.onRecordCompleted(recordCompletedEvent.outputPath);
            EventCenter.getInstance().removeListener("FFmpegEncodeCompletedEvent", encodeListener);
            encodeListener = null;
            return true;
        }
    }


    /**
     * Both recorders take this rotation, built from the camera's orientation in degrees.
     */
    public Rotation getVideoRotation(CameraCore cameraCore) {
        return Rotation.fromDegrees(cameraCore.getCameraInfo().getOrientation());
    }
}
