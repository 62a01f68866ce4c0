/*
 * Drives the single android.hardware.Camera the process holds, as a singleton behind CameraInfo.
 * open releases any earlier camera and opens the configured id (or the first camera of that
 * facing). It then applies the config's preview size, NV21 format, fps range, picture size and
 * display orientation, and records the frame layout in the frame-pipeline registry.
 * setPreviewTexture, setPreviewCallback and startPreview are meant to follow. Setting methods hold
 * the instance lock, read the parameters, change one value and write them back, logging and
 * dropping any RuntimeException. takePicture and focus read the camera under the lock but talk to
 * it outside the lock, with results arriving in driver callbacks.
 */
package com.lm.camera.device;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.lm.camerabase.core.ContextHolder;
import com.lm.camerabase.fbo.CameraSizes;
import com.lm.camerabase.utils.Logger;
import com.lm.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The process's camera, over android.hardware.Camera. Calls on a closed camera do nothing.
 */
public class CameraDevice implements CameraInfo {
    private static final String TAG = "CameraDevice";
    private static final CameraDevice INSTANCE = new CameraDevice();

    /**
     * Null whenever no camera is open; every method checks it first, and that check is what turns
     * calls on a closed camera into no-ops.
     */
    private Camera camera;
    /**
     * -1 while closed; open and close keep it in step with camera.
     */
    private int cameraId = -1;
    /**
     * Facing and sensor orientation as the system reports them for the opened id, not as the
     * config asked; close does not reset them.
     */
    private boolean front;
    private int orientation;
    /**
     * The config's choice, applied with setDisplayOrientation; focus uses it to map view points
     * back onto the sensor.
     */
    private int displayOrientation;
    /**
     * The preview size the driver accepted, filled in by configure. It keeps its last value after
     * close, and getCameraSize hands out copies.
     */
    private final Point cameraSize = new Point();
    private CameraConfig config;
    private final CaptureConfig captureConfig = new CaptureConfig();
    /**
     * Written by focus, by the autofocus callback and by close, and read by isFocusing without the
     * lock, hence volatile.
     */
    private volatile boolean focusing;
    /**
     * Set only after startPreview returns without error; stopPreview clears it even when the
     * driver throws, and so does close.
     */
    private boolean previewing;
    /** The zoom ratio (100 = 1x) pinch steps multiply; a camera opens at 1x. */
    private float zoomRatio = 100f;

    public static CameraDevice getInstance() {
        return INSTANCE;
    }

    CameraDevice() {
    }

    /**
     * Delays of a capture, in ms: captureDelay before the capture starts, zslDelay after it before
     * the camera is asked for the picture.
     */
    public static class CaptureConfig {
        private volatile long captureDelay;
        private volatile long zslDelay;

        public long getCaptureDelay() {
            return captureDelay;
        }
    }

    public CaptureConfig getCaptureConfig() {
        return captureConfig;
    }

    public long getZslDelay() {
        return captureConfig.zslDelay;
    }

    @Override
    public synchronized void open(CameraConfig config, OpenCallback callback) {
        // The earlier camera is released first, so a failed open also leaves the process holding
        // no camera.
        close();
        this.config = config;
        boolean wantFront = config.isFront();
        // Without a usable config id, the search picks the first camera of the wanted facing. If
        // the device has none, id stays -1 and the check below fails.
        int id = wantFront ? config.getFrontCameraId() : config.getBackCameraId();
        if (id < 0) {
            id = findCamera(wantFront);
        }
        // The new camera stays in this local until setup is done, so the catch can release it if
        // getCameraInfo or configure throws.
        Camera opened = null;
        try {
            Context context = ContextHolder.getContext();
            if (context != null && PermissionManager.checkPermission(context, Manifest.permission.CAMERA) == 0) {
                throw new SecurityException("camera permission not granted");
            }
            if (id < 0) {
                throw new RuntimeException("no " + (wantFront ? "front" : "back") + " camera");
            }
            opened = Camera.open(id);
            if (opened == null) {
                throw new RuntimeException("Camera.open(" + id + ") returned null");
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            // Facing and orientation come from the system's info for the id actually opened.
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            orientation = info.orientation;
            // camera and cameraId are set before configure because configure reads cameraId for
            // the display orientation and the frame registry.
            camera = opened;
            cameraId = id;
            zoomRatio = 100f;
            configure(opened);
        } catch (RuntimeException e) {
            // Any RuntimeException, from the permission check through setParameters, lands here.
            // The half-opened camera is released and the state reset to closed before onFailed, so
            // no exception reaches the caller.
            Logger.e(TAG, "open camera " + id + " failed", e);
            if (opened != null) {
                opened.release();
            }
            camera = null;
            cameraId = -1;
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // Success is reported outside the try, so an exception thrown by onOpened reaches the
        // caller instead of being taken for an open failure.
        if (callback != null) {
            callback.onOpened(this);
        }
    }

    /**
     * Returns the lowest camera id with the wanted facing, or -1 when there is none; one info
     * object is reused across ids.
     */
    static int findCamera(boolean front) {
        int want = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == want) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Everything is applied in one setParameters call. The picture size is chosen against the
     * preview size read back from the parameters, and the display orientation is set only after
     * the parameters are written.
     */
    private void configure(Camera cam) {
        Camera.Parameters params = cam.getParameters();
        // toPoints turns a null list into an empty one, so the config always gets a list.
        List<Point> previewSizes = toPoints(params.getSupportedPreviewSizes());
        Point preview = config.getPreviewSize(front, previewSizes);
        // A null choice leaves the camera's default preview size.
        if (preview != null) {
            params.setPreviewSize(preview.x, preview.y);
        }
        // NV21 is always requested; the callback buffer size and the registry entries below assume
        // it.
        params.setPreviewFormat(ImageFormat.NV21);
        List<int[]> fpsRanges = params.getSupportedPreviewFpsRange();
        if (fpsRanges != null && !fpsRanges.isEmpty()) {
            int index = config.getFpsRangeIndex();
            // Any index out of range, including BaseCameraParams' -1, picks the last range: with
            // three ranges, -1 gives index 2.
            if (index < 0 || index >= fpsRanges.size()) {
                index = fpsRanges.size() - 1;
            }
            int[] range = fpsRanges.get(index);
            params.setPreviewFpsRange(range[0], range[1]);
        }
        // cameraSize takes the size read back from the parameters, falling back to the requested
        // one. With neither, it keeps its previous value.
        Camera.Size applied = params.getPreviewSize();
        if (applied != null) {
            cameraSize.set(applied.width, applied.height);
        } else if (preview != null) {
            cameraSize.set(preview.x, preview.y);
        }
        // The chooser gets a copy, so it cannot alter the stored preview size.
        Point picture = config.getPictureSize(front, toPoints(params.getSupportedPictureSizes()), new Point(cameraSize));
        if (picture != null) {
            params.setPictureSize(picture.x, picture.y);
        }
        // Called even when picture is null, together with the target the choice was made for.
        config.onPictureSizeResult(picture, config.getPictureSizeTarget());
        // A driver that rejects a value throws here, and open's catch then releases the camera.
        cam.setParameters(params);
        displayOrientation = config.getDisplayOrientation(cameraId);
        cam.setDisplayOrientation(displayOrientation);

        // Recorded for the frame pipeline: FrameBuffer reads the layout of each preview frame here.
        com.lm.camerabase.fbo.CameraConfig frames = com.lm.camerabase.fbo.CameraConfig.getInstance();
        frames.setCameraPixelFormat(cam, ImageFormat.NV21);
        frames.setCameraMirrored(cam, front);
        frames.setCameraRotation(cam, orientation);
        frames.setCameraPreviewSize(cam, new CameraSizes.Size(cameraSize.x, cameraSize.y));
        // Read back from the parameters, so the registry gets the driver's default picture size
        // when the config chose none.
        Camera.Size pictureSize = params.getPictureSize();
        if (pictureSize != null) {
            frames.setCameraPictureSize(cam, new CameraSizes.Size(pictureSize.width, pictureSize.height));
        }
        frames.setFrontCamera(front);
        frames.setCameraId(cameraId);
        frames.setPreviewWidth(cameraSize.x);
        frames.setPreviewHeight(cameraSize.y);
        Logger.i(TAG, "opened camera %d front %s orientation %d preview %dx%d", cameraId, front, orientation, cameraSize.x, cameraSize.y);
    }

    /**
     * Copies sizes in the driver's order; null gives an empty list.
     */
    static List<Point> toPoints(List<Camera.Size> sizes) {
        List<Point> points = new ArrayList<>();
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                points.add(new Point(s.width, s.height));
            }
        }
        return points;
    }

    @Override
    public synchronized boolean isOpened() {
        return camera != null;
    }

    @Override
    public synchronized boolean isFrontCamera() {
        return front;
    }

    @Override
    public synchronized int getOrientation() {
        return orientation;
    }

    @Override
    public synchronized Point getCameraSize() {
        return new Point(cameraSize);
    }

    /**
     * Read from the live parameters, so it reflects setPictureSize as well as open.
     */
    @Override
    public synchronized Point getPictureSize() {
        if (camera == null) {
            return null;
        }
        Camera.Size size = camera.getParameters().getPictureSize();
        return size == null ? null : new Point(size.width, size.height);
    }

    /**
     * Driver errors (Camera.setPreviewTexture throws IOException) are logged and dropped; the
     * caller is not told.
     */
    public synchronized void setPreviewTexture(SurfaceTexture texture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
        } catch (Exception e) {
            Logger.e(TAG, "setPreviewTexture failed", e);
        }
    }

    /**
     * Frames come in buffers that the callback gives back with Camera.addCallbackBuffer.
     */
    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) {
        // Must run after open, because the buffer size below comes from cameraSize.
        if (camera == null) {
            return;
        }
        // A null callback detaches frame delivery and queues no buffers.
        camera.setPreviewCallbackWithBuffer(callback);
        if (callback != null) {
            // One NV21 frame at the accepted preview size is 12 bits per pixel: 1280x720 needs
            // 1280*720*12/8 = 1,382,400 bytes.
            int size = cameraSize.x * cameraSize.y * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            // Three buffers let the driver fill one while the callback holds others; with none
            // queued, the driver drops the frame.
            for (int i = 0; i < 3; i++) {
                camera.addCallbackBuffer(new byte[size]);
            }
        }
    }

    public synchronized void startPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.startPreview();
            // Reached only if the driver accepted the start; a failure is logged and leaves
            // previewing unchanged.
            previewing = true;
        } catch (RuntimeException e) {
            Logger.e(TAG, "startPreview failed", e);
        }
    }

    public synchronized void stopPreview() {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Logger.e(TAG, "stopPreview failed", e);
        }
        // Cleared even if the driver threw, so isPreviewing reports stopped after any stopPreview
        // call.
        previewing = false;
    }

    public synchronized boolean isPreviewing() {
        return camera != null && previewing;
    }

    /**
     * The buffer callback is detached and the preview stopped before release; release still runs
     * if stopping threw.
     */
    public synchronized void close() {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
        } catch (RuntimeException e) {
            Logger.e(TAG, "stop before close failed", e);
        }
        camera.release();
        camera = null;
        cameraId = -1;
        previewing = false;
        focusing = false;
    }

    /**
     * Takes a JPEG. The callback gets it with this camera's sensor orientation, or the error.
     */
    public void takePicture(final Callback callback) {
        // The camera is read under the lock, but the capture runs outside it, so the lock is not
        // held while the driver works.
        Camera cam;
        synchronized (this) {
            cam = camera;
        }
        if (cam == null) {
            // Failures go to the callback, never thrown: no camera here, an empty result below, or
            // a RuntimeException when the driver refuses the capture.
            callback.onError(new IllegalStateException("camera is not opened"));
            return;
        }
        try {
            // Only the JPEG callback is passed; no shutter or raw callback is asked for.
            cam.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera c) {
                    if (data == null || data.length == 0) {
                        callback.onError(new IllegalStateException("camera returned no picture"));
                    } else {
                        // getOrientation is read when the picture arrives, under the lock.
                        callback.onPictureTaken(data, getOrientation(), CameraDevice.this);
                    }
                }
            });
        } catch (RuntimeException e) {
            callback.onError(e);
        }
    }

    /**
     * Ratios are in hundredths (100 = 1x). The stored ratio is clamped to the supported range but
     * not snapped to a step, so small pinch steps add up.
     */
    @Override
    public synchronized void setZoom(float scale) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported()) {
                return;
            }
            List<Integer> ratios = params.getZoomRatios();
            zoomRatio = Math.max(ratios.get(0), Math.min(ratios.get(ratios.size() - 1), zoomRatio * scale));
            // Picks the highest supported ratio not above zoomRatio, allowing 0.5 for float error.
            // With ratios 100, 120, 150, 200: from 100, scale 1.3 gives 130 and index 1 (120); a
            // further 1.2 gives 156 and index 2 (150).
            int index = 0;
            while (index + 1 < ratios.size() && ratios.get(index + 1) <= zoomRatio + 0.5f) {
                index++;
            }
            params.setZoom(index);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e(TAG, "setZoom failed", e);
        }
    }

    /**
     * Not synchronized: the camera is read under the lock and driven outside it, with failures
     * caught below.
     */
    @Override
    public void focus(Point point, int viewWidth, int viewHeight) {
        Camera cam;
        synchronized (this) {
            cam = camera;
        }
        // Invalid input returns before focusing is touched.
        if (cam == null || point == null || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Uses displayOrientation and front as set by the last open.
        Rect area = focusArea(point, viewWidth, viewHeight, displayOrientation, front);
        try {
            Camera.Parameters params = cam.getParameters();
            // One area at the largest weight, 1000. It becomes the focus area and the metering
            // area only where the driver supports at least one of each.
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            List<String> modes = params.getSupportedFocusModes();
            // Auto focus is selected when supported; otherwise autoFocus runs in the current mode.
            if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            cam.setParameters(params);
            // Any focus still running is cancelled before the new one starts. focusing then stays
            // true until the driver's callback, whether the focus succeeded or not.
            cam.cancelAutoFocus();
            focusing = true;
            cam.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    focusing = false;
                }
            });
        } catch (RuntimeException e) {
            // A failure at any step clears focusing, so a failed start does not leave it set.
            focusing = false;
            Logger.e(TAG, "focus failed", e);
        }
    }

    /**
     * Maps a view point to a 200x200 camera area in the driver's -1000..1000 space, undoing the
     * display rotation (and the front camera's mirroring).
     */
    static Rect focusArea(Point point, int viewWidth, int viewHeight, int displayOrientation, boolean front) {
        // The point is normalised to 0..1, mirrored in x for the front camera, turned back by the
        // display orientation, scaled to -1000..1000, and the 200x200 box is clamped inside. At 90
        // degrees on a 1080x1920 view, the centre gives Rect(-100, -100, 100, 100). The top-left
        // gives cx 0, cy 1, i.e. (-1000, 1000), clamped to Rect(-1000, 800, -800, 1000).
        float x = point.x / (float) viewWidth;
        float y = point.y / (float) viewHeight;
        if (front) {
            x = 1f - x;
        }
        float cx;
        float cy;
        // Normalised into 0..359, so -90 matches 270; angles that are not a multiple of 90 get no
        // turn.
        switch ((displayOrientation % 360 + 360) % 360) {
            case 90:
                cx = y;
                cy = 1f - x;
                break;
            case 180:
                cx = 1f - x;
                cy = 1f - y;
                break;
            case 270:
                cx = 1f - y;
                cy = x;
                break;
            default:
                cx = x;
                cy = y;
                break;
        }
        int ax = Math.round(cx * 2000f - 1000f);
        int ay = Math.round(cy * 2000f - 1000f);
        // Clamping left and top to -1000..800 keeps the box's far edges within 1000.
        int left = Math.max(-1000, Math.min(800, ax - 100));
        int top = Math.max(-1000, Math.min(800, ay - 100));
        return new Rect(left, top, left + 200, top + 200);
    }

    /**
     * Reads the volatile flag without taking the lock.
     */
    @Override
    public boolean isFocusing() {
        return focusing;
    }

    /**
     * The recording hint is always written. The matching continuous focus mode is set only if the
     * driver lists it.
     */
    @Override
    public synchronized void setVideoMode(boolean videoMode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setRecordingHint(videoMode);
            List<String> modes = params.getSupportedFocusModes();
            String mode = videoMode ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                    : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            if (modes != null && modes.contains(mode)) {
                params.setFocusMode(mode);
            }
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e(TAG, "setVideoMode failed", e);
        }
    }

    /**
     * A null mode list still gets the mode set. A list without the wanted mode leaves the
     * parameters unwritten.
     */
    @Override
    public synchronized void setFlashEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> modes = params.getSupportedFlashModes();
            if (modes == null || modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "setFlashEnabled failed", e);
        }
    }

    /**
     * ev is divided by the driver's step and rounded to an index, then clamped. With step 0.5 and
     * range -4..4, ev 1.3 gives 2.6, so index 3; ev 5 gives index 4.
     */
    @Override
    public synchronized void setExposureCompensation(float ev) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            float step = params.getExposureCompensationStep();
            int min = params.getMinExposureCompensation();
            int max = params.getMaxExposureCompensation();
            // A zero step or min == max means no compensation, so nothing is written.
            if (step <= 0f || min == max) {
                return;
            }
            int index = Math.max(min, Math.min(max, Math.round(ev / step)));
            params.setExposureCompensation(index);
            camera.setParameters(params);
        } catch (RuntimeException e) {
            Logger.e(TAG, "setExposureCompensation failed", e);
        }
    }

    /**
     * Takes the largest supported size whose longer side is at most maxSize and whose aspect is
     * within 0.01 of the preview's. With a 1280x720 preview and maxSize 1920, 1920x1080 wins and
     * 2560x1440 is skipped. If nothing fits, nothing changes; a zero preview height lets any
     * aspect through.
     */
    @Override
    public synchronized void setPictureSize(int maxSize) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Point best = null;
            float ratio = cameraSize.y > 0 ? cameraSize.x / (float) cameraSize.y : 0f;
            for (Point p : toPoints(params.getSupportedPictureSizes())) {
                if (Math.max(p.x, p.y) > maxSize) {
                    continue;
                }
                boolean sameRatio = ratio == 0f || Math.abs(p.x / (float) p.y - ratio) < 0.01f;
                if (!sameRatio) {
                    continue;
                }
                if (best == null || p.x * p.y > best.x * best.y) {
                    best = p;
                }
            }
            if (best != null) {
                params.setPictureSize(best.x, best.y);
                camera.setParameters(params);
            }
        } catch (RuntimeException e) {
            Logger.e(TAG, "setPictureSize failed", e);
        }
    }

    /**
     * Reads the raw value from freshly fetched parameters; also null when the camera is closed.
     */
    @Override
    public synchronized Object getParameter(String key) {
        if (camera == null) {
            return null;
        }
        return camera.getParameters().get(key);
    }
}
