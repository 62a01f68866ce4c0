/*
 * Builds one camera pipeline. The constructor links a CameraV1ImageProvider and a
 * DefaultRenderController to each other and to the render target, and lifecycle calls reach both
 * in a set order. Each finished detection asks the controller for a render. Recording sources from
 * addEffect are kept in a locked list and handed to the controller, and releaseSurface stops them
 * all. Previews, stills and size queries pass through to the provider.
 */
package com.lm.camera.render;

import android.graphics.Point;

import com.lm.camera.capture.Effect;
import com.lm.camera.device.CameraDevice;
import com.lm.camera.device.CameraInfo;
import com.lm.camerabase.render.FrameFilter;
import com.lm.camerabase.sync.FrameSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera pipeline of one CameraView: the camera provider (preview, detection, capture) and the
 * render controller that draws it. Open the camera through getCameraInfo().open(...), then start().
 */
public class CameraCore implements Camera2.CameraReadyListener {
    private final CameraV1ImageProvider provider;
    private final DefaultRenderController controller;
    private final List<FrameSource> effects = new ArrayList<>();
    private volatile RenderListener renderListener;
    private volatile int level;
    private volatile String filterKeys;

    /**
     * The controller gets its target and source before the provider gets the controller and ready
     * listener; init runs last, once both sides are linked.
     */
    public CameraCore(RenderTarget target) {
        provider = new CameraV1ImageProvider();
        controller = new DefaultRenderController();
        controller.setRenderTarget(target);
        controller.setSource(provider);
        provider.setRenderController(controller);
        provider.setCameraReadyListener(this);
        provider.init();
    }

    DefaultRenderController getRenderController() {
        return controller;
    }

    ExtendedCamera getProvider() {
        return provider;
    }

    public CameraInfo getCameraInfo() {
        return provider.getCameraInfo();
    }

    /**
     * Provider first, then rendering; pause follows the same order.
     */
    public void start() {
        provider.start();
        controller.startRendering();
    }

    public void stop() {
        provider.stop();
    }

    public void pause() {
        provider.pause();
        controller.pause();
    }

    /**
     * Reverse of pause: the controller runs again before the provider resumes delivering frames.
     */
    public void resume() {
        controller.resume();
        provider.resume();
    }

    /**
     * Stops the preview, ends any recording and closes the camera.
     */
    public void shutdown() {
        // Recordings end first, while frames still flow. stop runs only if the provider is
        // running, and release always comes last.
        releaseSurface();
        if (provider.isRunning()) {
            provider.stop();
        }
        provider.release();
    }

    public void requestRender() {
        controller.requestRender();
    }

    /**
     * A detection finished: the frame it ran on can be drawn.
     */
    @Override
    public void onCameraReady(Camera2 camera) {
        // Each finished detection schedules one render of its frame.
        controller.requestRender();
    }

    /**
     * How many faces the detector reports (at least 1).
     */
    public void setCameraIndex(int index) {
        provider.setCameraIndex(index);
    }

    /**
     * The render level of the current filters (as PiFilter.setRenderLevel has it).
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The size the preview is shown at. A camera's size is landscape; the provider is given it
     * upright (portrait, as the screen holds it).
     */
    public void setPreviewSize(int width, int height) {
        // 1920x1080 and 1080x1920 both become 1080 wide and 1920 high.
        provider.setOutputSize(Math.min(width, height), Math.max(width, height));
    }

    public void setCameraConfig(RenderFlags flags) {
        provider.setFeatures(flags);
        // init reads the flags, so it runs again with the new ones.
        provider.init();
    }

    public void setRenderListener(RenderListener listener) {
        // Also kept here, because addEffect and releaseSurface report recording start and stop to
        // it themselves.
        renderListener = listener;
        controller.setRenderListener(listener);
    }

    public void setFrameCallback(ExtendedCamera.FrameCallback callback) {
        provider.setFrameCallback(callback);
    }

    /**
     * The keys of the filters in use, kept for the capture and reports.
     */
    public void setFilterKeys(String keys) {
        filterKeys = keys;
    }

    public void setFrameRender(FrameFilter frameRender) {
        controller.setFrameRender(frameRender);
        // A render is requested at once, so the new filter is drawn without waiting for the next
        // detection.
        controller.requestRender();
    }

    public void setFaceDetectListener(Camera2.FaceDetectListener listener) {
        provider.setFaceDetectListener(listener);
    }

    /**
     * Starts recording into source: it gets every filtered frame until releaseSurface.
     */
    public void addEffect(FrameSource source) {
        // null is ignored, with no start and no listener call.
        if (source == null) {
            return;
        }
        // Listed under the lock because releaseSurface may run on another thread. The source is
        // started, then given to the controller; each add passes the newest source.
        synchronized (effects) {
            effects.add(source);
        }
        source.start();
        controller.setFrameSource(source);
        // Read once into a local, so a listener change on another thread cannot slip between the
        // check and the call.
        RenderListener l = renderListener;
        if (l != null) {
            l.onRecordingStart();
        }
    }

    /**
     * Ends the recording: stops the sources added with addEffect.
     */
    public void releaseSurface() {
        List<FrameSource> stopped;
        synchronized (effects) {
            // With nothing recording, it returns early, so onRecordingStop follows only a
            // recording.
            if (effects.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock; the sources are stopped outside it, so a slow
            // stop does not block addEffect.
            stopped = new ArrayList<>(effects);
            effects.clear();
        }
        // The controller stops feeding the sources before they are stopped.
        controller.setFrameSource(null);
        for (FrameSource source : stopped) {
            source.stop();
        }
        RenderListener l = renderListener;
        if (l != null) {
            l.onRecordingStop();
        }
    }

    /**
     * The size frames are drawn at: the converted preview's size once a frame has been drawn,
     * before that the camera's preview size turned upright, and (0, 0) while no preview runs.
     */
    public Point getPreviewSize() {
        // Copied so the caller cannot change the provider's point.
        Point size = provider.getPreviewSize();
        if (size != null) {
            return new Point(size);
        }
        CameraInfo info = provider.getCameraInfo();
        // Only a previewing CameraDevice gives the fallback size.
        if (info instanceof CameraDevice && ((CameraDevice) info).isPreviewing()) {
            Point cameraSize = ((CameraDevice) info).getCameraSize();
            int rotation = info.getOrientation();
            // A sensor at 90 or 270 degrees delivers a landscape frame that is drawn upright, so
            // 1280x720 becomes 720x1280; at 0 or 180 the size is returned as is.
            return rotation == 90 || rotation == 270 ? new Point(cameraSize.y, cameraSize.x) : cameraSize;
        }
        return new Point(0, 0);
    }

    /**
     * Takes a still with the camera and hands it, drawn with the filters, to action.
     */
    public void takePicture(Effect action) {
        provider.takePicture(action);
    }

    /**
     * Takes a still from the latest preview frame (see CameraV1ImageProvider.setPhotoListener).
     */
    public void setPhotoListener(Camera2.PhotoListener listener) {
        provider.setPhotoListener(listener);
    }
}
