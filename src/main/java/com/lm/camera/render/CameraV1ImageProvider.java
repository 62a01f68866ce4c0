/*
 * Bridges a Camera1 device to a GL renderer and a face detector. start() builds a SurfaceTexture
 * and registers this object as both preview callback and detect callback. onPreviewFrame throttles
 * each frame, stores it in the FrameBuffer and runs detection on it. readFrame later turns the
 * stored frame into a texture through a lazily made NV21 filter. The integer state gates every
 * path: -1 released, 1 previewing, 2 paused or frozen for capture, 3 stopped, and readFrame also
 * checks 4, which reuses the last texture. Still capture decodes the JPEG, builds a
 * crop-and-rotate texture matrix, detects faces on a small copy and hands all of it to the
 * renderer, while landmark requests are timed on a separate HandlerThread.
 */
package com.lm.camera.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import com.lm.camera.capture.Effect;
import com.lm.camera.device.CameraDevice;
import com.lm.camera.device.CameraInfo;
import com.lm.detect.LandmarkResult;
import com.lm.gl.filter.BaseFilter;
import com.lm.gl.filter.NV21Filter;
import com.lm.camera.holder.CameraHolder;
import com.lm.camera.provider.texture.TextureCoords;
import com.lm.camerabase.fbo.Rotation;
import com.lm.camerabase.common.thread.Handlers;
import com.lm.camerabase.config.CameraSettings;
import com.lm.camerabase.core.ContextHolder;
import com.lm.camerabase.detect.IFaceDetector;
import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.detect.OrientationSensor;
import com.lm.camerabase.event.CameraEventBus;
import com.lm.camerabase.frame.FrameBuffer;
import com.lm.camerabase.frame.FrameStore;
import com.lm.camerabase.frame.ImageFrame;
import com.lm.camerabase.utils.ConfigLoader;
import com.lm.camerabase.utils.GlUtils;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.Logger;
import com.lm.camerabase.utils.TJpegUtils;
import com.lm.camerabase.face.CvFaceDetector;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraV1ImageProvider implements Camera.PreviewCallback, ExtendedCamera, IFaceDetector.DetectCallback {
    private static final String TAG = "CameraV1ImageProvider";
    /**
     * Four clip-space corners as x,y pairs, covering the whole viewport.
     */
    private static final float[] VERTEX_COORDS = new float[]{
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    /**
     * Direct, native-order buffers because GL reads them outside the Java heap; both are filled
     * once in the constructor with their position reset to 0, and readFrame passes them to every
     * filter call.
     */
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer texCoordBuffer;


    private CameraDevice cameraDevice;
    private FrameBuffer frameBuffer;
    private OrientationSensor orientationSensor;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Guards replacing and releasing surfaceTexture in start and release, so the two never free or
     * swap the texture under each other.
     */
    private final Object surfaceLock = new Object();
    private Renderer renderView;
    private IFaceDetector faceDetector;
    private BaseFilter nv21Filter;
    private Rotation cameraRotation;
    private int previewWidth, previewHeight;
    private int surfaceWidth, surfaceHeight;
    private Point detectSize;
    /**
     * -1 released, 1 previewing, 2 paused, 3 stopped; isRunning is true for any value but -1.
     */
    private int state = -1;
    /**
     * Texture from the last successful NV21 conversion, returned unchanged while state is 4.
     */
    private int lastTexture = -1;
    /**
     * Set true by start and release; detectFrame flips it to false once, so the first-frame event
     * is reported once per start.
     */
    private AtomicBoolean firstFrameFlag = new AtomicBoolean(true);
    private ExtendedCamera.FrameCallback frameCallback;
    private final Object detectLock = new Object();
    private boolean orientationEnabled = true;
    private boolean fixedDirection = false;
    /**
     * When the syncDetect setting is on, detection runs only while this is true. Capture and every
     * detect callback clear it; start, resume and readFrame in any state but 4 set it again.
     */
    private AtomicBoolean detectEnabled = new AtomicBoolean(true);
    private Camera2.CameraReadyListener detectListener;
    private Camera2.FaceDetectListener faceCallback;
    private long detectFpsTime = 0, detectFpsCount = 0;
    private RenderFlags config = new RenderFlags();
    private Queue<Pair<Integer, Object[]>> pendingTasks = new ArrayDeque<>();

    private long previewFpsTime = 0;
    private int previewFpsCount = 0;
    /**
     * firstPreviewTime stays -1 until the first accepted frame; together with previewFrameCount it
     * drives the 33 ms throttle in onPreviewFrame.
     */
    private long firstPreviewTime = -1;
    private long previewFrameCount = 0;


    private static final int MSG_ON_FACE_DELAY = 0x3;
    private static final int MSG_QUIT = 0x2;
    private Handler delayHandler = null;
    private HandlerThread handlerThread = null;
    /**
     * True from requestLandmarks until landmarks are posted or the timeout fires.
     */
    private boolean mFaceDetectPending = false;

    public CameraV1ImageProvider() {
        // Four bytes per float, so the eight corner values take 32 bytes.
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);

        // The buffer is sized from TextureCoords.TEXTURE_COORDS, so that array must be at least as
        // long as the returned coordinates or put throws BufferOverflowException.
        float[] texCoords = TextureCoords.getCoords(Rotation.NORMAL, false, true);
        texCoordBuffer = ByteBuffer.allocateDirect(TextureCoords.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(texCoords).position(0);

        cameraDevice = CameraDevice.getInstance();
        orientationSensor = CameraHolder.getOrientationSensor(ContextHolder.getContext());

        faceDetector = CvFaceDetector.getInstance();
    }

    @Override
    public CameraInfo getCameraInfo() {
        return cameraDevice;
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    @Override
    public void takePicture(Effect action) {
        Logger.i(TAG, "capture action: " + action);
        takePictureInternal(action);
    }

    /**
     * Disables detection first so preview detection stops for the capture. Two delays run in turn,
     * the capture config delay and then the ZSL delay, both posted on Handlers.getHandler().
     * Example: 300 ms and 100 ms start the capture about 400 ms later. With no capture delay,
     * preTakePicture runs at once on the caller's thread, but the capture itself is still posted.
     */
    private void takePictureInternal(final Effect action) {
        final long captureStartTime = System.currentTimeMillis();
        detectEnabled.set(false);

        final Runnable capturePicture = new Runnable() {
            @Override
            public void run() {
                // State 2 makes onPreviewFrame hand each buffer back at once, so the stored frame
                // stays frozen while the picture is taken.
                pause();
                cameraDevice.takePicture(new CameraInfo.Callback() {
                    @Override
                    public void onPictureTaken(byte[] data, int rotation, CameraInfo deviceInfo) {
                        Logger.i(TAG, "takePicture onPictureTaken cost: " + (System.currentTimeMillis() - captureStartTime));
                        handlePictureTaken(data, rotation, deviceInfo, action);
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed hardware capture falls back to the renderer's own capture
                        // (its next drawn frame goes to the action) instead of propagating.
                        Logger.e(TAG, "takePicture error, degrade to normal capture, this won't cause crash", e);
                        renderView.setCallback(action);
                    }
                });
            }
        };

        final Runnable preTakePicture = new Runnable() {
            @Override
            public void run() {
                final long delayTime = cameraDevice.getZslDelay();
                Logger.i(TAG, "takePicture zsl delayTime: " + delayTime);
                Handlers.getHandler().postDelayed(capturePicture, delayTime);
            }
        };
        final long delayTime = cameraDevice.getCaptureConfig().getCaptureDelay();
        Logger.i(TAG, "takePicture delayTime: " + delayTime);
        if (delayTime > 0) {
            Handlers.getHandler().postDelayed(preTakePicture, delayTime);
        } else {
            preTakePicture.run();
        }
    }

    @Override
    public void flushFrame() {
        // Latches the newest camera image into the texture, and only when the features config is
        // enabled; any failure is swallowed so a frame flush never throws.
        if (surfaceTexture != null && config.isEnabled()) {
            try {
                surfaceTexture.updateTexImage();
            } catch (Throwable ignored) {
            }
        }
    }


    /**
     * Called from the camera picture callback; pause is set again so the preview stays frozen
     * while decoding and rendering.
     */
    protected void handlePictureTaken(final byte[] data, final int rotation, final CameraInfo deviceInfo, final Effect action) {
        pause();
        if (renderView instanceof DefaultRenderController) {
            ((DefaultRenderController) renderView).prepareCapture();
        }

        final long decodeTime = System.currentTimeMillis();

        Bitmap bitmap;

        // The TJpegUtils decoder is tried first; any Throwable from it falls back to a mutable
        // BitmapFactory decode.
        try {
            bitmap = TJpegUtils.decode(data);
        } catch (Throwable ignored) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            options.inPreferQualityOverSpeed = true;
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }

        Logger.i(TAG, "takePicture decode cost: " + (System.currentTimeMillis() - decodeTime));
        final boolean isFrontCamera = deviceInfo.isFrontCamera();
        int theRotation = deviceInfo.getOrientation();
        // Texture-coordinate matrix: android.opengl.Matrix post-multiplies, so a coordinate is
        // first moved so (0.5, 0.5) is the origin, mirrored on x for the back camera, rotated by
        // the sensor orientation, then moved back.
        final float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, theRotation, 0, 0, 1);
        if (!isFrontCamera) {
            Matrix.scaleM(matrix, 0, -1, 1, 1);
        }
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);

        // The displayed size: 90/270 swap the bitmap's sides because those rotations exchange the
        // axes.
        int displayWidth = bitmap.getWidth();
        int displayHeight = bitmap.getHeight();

        if (theRotation == 90 || theRotation == 270) {
            displayWidth = bitmap.getHeight();
            displayHeight = bitmap.getWidth();
        }
        // Crop to the preview aspect in display space. Example: a 4000x3000 JPEG at 90 degrees
        // shows as 3000x4000 (0.75). Against a 720x1280 preview (0.5625), 0.75 is larger, so
        // targetWidth = (int)(4000 * 0.5625) = 2250, widthRatio = 0.75 and offsetX = 0.125.
        float ratioBitmap = (float) displayWidth / displayHeight;

        float ratioExact = (float) previewWidth / previewHeight;

        int targetWidth = displayWidth;
        int targetHeight = displayHeight;
        float heightRatio = 1;
        float widthRatio = 1;

        if (ratioBitmap > ratioExact) {
            targetWidth = (int) (targetHeight * ratioExact);
            widthRatio = targetWidth / (float) displayWidth;
        } else if (ratioBitmap < ratioExact) {
            targetHeight = (int) (targetWidth / ratioExact);
            heightRatio = targetHeight / (float) displayHeight;
        }

        float offsetX = (1 - widthRatio) / 2f;
        float offsetY = (1 - heightRatio) / 2f;

        // The crop was worked out in displayed axes, but the window is applied to texture
        // coordinates in the bitmap's unrotated axes. For 90 and 270 the axes trade places, so the
        // example becomes offsetY 0.125 and heightRatio 0.75.
        if (theRotation == 90 || theRotation == 270) {
            float temp = offsetX;
            offsetX = offsetY;
            offsetY = temp;

            temp = widthRatio;
            widthRatio = heightRatio;
            heightRatio = temp;
        }

        // Maps [0,1] onto the centered window [offset, offset + ratio] on each axis.
        final float[] translateMatrix = new float[16];
        Matrix.setIdentityM(translateMatrix, 0);
        Matrix.translateM(translateMatrix, 0, offsetX, offsetY, 0);
        Matrix.scaleM(translateMatrix, 0, widthRatio, heightRatio, 1);

        float[] finalMatrix = new float[16];
        Matrix.setIdentityM(finalMatrix, 0);
        // finalMatrix = translateMatrix * matrix: coordinates are rotated and mirrored first, then
        // squeezed into the crop window.
        Matrix.multiplyMM(finalMatrix, 0, translateMatrix, 0, matrix, 0);


        Logger.i(TAG, "handlePictureTaken fix size, offsetX: " + offsetX + ", offsetY: " + offsetY
                + ", targetWidth: " + targetWidth + ", targetHeight: " + targetHeight
                + ", bitmap.width: " + bitmap.getWidth() + ", bitmap.height: " + bitmap.getHeight()
        );

        // Face detection runs on a small upright copy. detectionReader is null when detectImage
        // declines the frame.
        FrameReader detectionReader = detectBitmap(adjustBitmap(deviceInfo, bitmap));


        // width and height are the cropped size in displayed orientation, not the bitmap's own
        // size; the crop lives only in textureMatrix.
        Renderer.FrameData frameData = new Renderer.FrameData();
        frameData.bitmap = bitmap;
        frameData.width = targetWidth;
        frameData.height = targetHeight;
        frameData.textureMatrix = finalMatrix;
        renderView.render(frameData, action, detectionReader);
        renderView.requestRender();
    }

    /**
     * Builds the detection copy. It crops the raw, unrotated bitmap to the preview aspect, so
     * ratioExact is inverted for 90 and 270. It then rotates it and scales the longer cropped side
     * to 320 px, mirroring x for the front camera. Example: 4000x3000 at 90 degrees with a
     * 720x1280 preview gives ratioExact about 1.778 and ratioBitmap 1.333, so height becomes about
     * 2250 with offsetY about 375. scale = 4000 / 320 = 12.5, and the result is about 180x320
     * after rotation.
     */
    private Bitmap adjustBitmap(final CameraInfo deviceInfo, Bitmap bitmap) {
        final boolean isFrontCamera = deviceInfo.isFrontCamera();
        int theRotation = deviceInfo.getOrientation();
        float ratioBitmap = (float) bitmap.getWidth() / bitmap.getHeight();
        float ratioExact = (float) previewWidth / previewHeight;
        if (theRotation == 90 || theRotation == 270) {
            ratioExact = (float) previewHeight / previewWidth;
        }

        int offsetX = 0;
        int offsetY = 0;
        int targetWidth = bitmap.getWidth();
        int targetHeight = bitmap.getHeight();

        if (ratioBitmap > ratioExact) {
            targetWidth = (int) (ratioExact * bitmap.getHeight());
            offsetX = (bitmap.getWidth() - targetWidth) / 2;
        } else if (ratioBitmap < ratioExact) {
            targetHeight = (int) (bitmap.getWidth() / ratioExact);
            offsetY = (bitmap.getHeight() - targetHeight) / 2;
        }

        final int maxSize = targetWidth > targetHeight ? targetWidth : targetHeight;
        float scale = maxSize / 320f;
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postRotate(theRotation);
        if (isFrontCamera) {
            matrix.postScale(-1 / scale, 1 / scale);
        } else {
            matrix.postScale(1 / scale, 1 / scale);
        }

        Logger.i(TAG, "handlePictureTaken fix size, offsetX: " + offsetX + ", offsetY: " + offsetY
                + ", targetWidth: " + targetWidth + ", targetHeight: " + targetHeight
                + ", bitmap.width: " + bitmap.getWidth() + ", bitmap.height: " + bitmap.getHeight()
        );

        return Bitmap.createBitmap(bitmap, offsetX, offsetY, targetWidth, targetHeight, matrix, true);
    }

    private FrameReader bitmapDetectHolder;

    /**
     * Copies every pixel row (height * rowBytes) into a heap buffer and rewinds it before wrapping
     * it in an ImageFrame. Direction falls back to portrait when there is no orientation sensor.
     * If the detector accepts the frame, a LatchGate with a count of 1 is stored in
     * bitmapDetectHolder. onFaceDetected then calls prepare on it instead of running the
     * preview-result path, and the same gate goes to the renderer.
     */
    private FrameReader detectBitmap(Bitmap bitmap) {
        bitmapDetectHolder = null;

        ByteBuffer byteBufferBmp = ByteBuffer.allocate(bitmap.getHeight() * bitmap.getRowBytes());
        bitmap.copyPixelsToBuffer(byteBufferBmp);
        ImageFrame faceFrame = new ImageFrame();
        byteBufferBmp.rewind();
        faceFrame.setData(byteBufferBmp, bitmap.getWidth(), bitmap.getHeight(), 42);
        int direction = OrientationSensor.DIRECTION_PORTRAIT;
        if (orientationSensor != null) {
            direction = getDirection();
        }

        Logger.i(TAG, "startDetectBitmap direction: " + direction);

        if (faceDetector.detect(faceFrame, Rotation.NORMAL, direction)) {
            bitmapDetectHolder = new LatchGate(this, new CountDownLatch(1));
        }
        return bitmapDetectHolder;
    }


    @Override
    public void init() {
        frameBuffer = new FrameBuffer();
        // Read once here: a later setFeatures replaces config but does not change
        // orientationEnabled.
        orientationEnabled = config.isReady();
    }

    @Override
    public void setRenderController(Renderer renderView) {
        this.renderView = renderView;
    }

    @Override
    public void setOutputSize(int width, int height) {
        // Only stores the size. nv21Filter receives it when readFrame creates the filter, so a
        // later change reaches the filter only after resetState destroys it.
        if (previewWidth != width || previewHeight != height) {
            this.previewWidth = width;
            this.previewHeight = height;
        }
    }

    @Override
    public void start() {
        // A second start while previewing is ignored. The order matters: the new SurfaceTexture
        // and the preview callback are set on the device before startPreview, and the frame flags
        // and detector results are reset after it.
        if (1 == state) {
            Logger.w(TAG, "camera has already start~~");
            return;
        }
        final Point size = cameraDevice.getCameraSize();
        surfaceWidth = size.x;
        surfaceHeight = size.y;

        synchronized (surfaceLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            surfaceTexture = new SurfaceTexture(GlUtils.createTexture());
            surfaceTexture.setDefaultBufferSize(surfaceWidth, surfaceHeight);
            cameraDevice.setPreviewTexture(surfaceTexture);
        }

        // Sensor orientation in degrees, converted once per start and passed to every preview
        // detection call.
        cameraRotation = Rotation.fromDegrees(cameraDevice.getOrientation());

        faceDetector.setDetectCallback(this);

        // In resume, stop and release the sensor is used without a null check, so it must exist
        // before those calls.
        if (!orientationSensor.isRunning()) {
            orientationSensor.start();
        }
        if (frameBuffer != null) {
            frameBuffer.clear();
        }
        cameraDevice.setPreviewCallback(this);
        cameraDevice.startPreview();
        firstFrameFlag.set(true);
        detectEnabled.set(true);

        if (frameBuffer != null) {
            frameBuffer.clearStatus();
        }

        if (faceDetector != null) {
            faceDetector.clearResult();
        }

        renderView.setVisibility(1);

        state = 1;

    }

    @Override
    public void resume() {

        if (!orientationSensor.isRunning()) {
            orientationSensor.start();
        }
        // Only a paused or stopped camera is restarted; from -1 (released) or 1, resume only makes
        // sure the orientation sensor runs.
        if (2 == state || 3 == state) {
            if (renderView != null) {
                renderView.setVisibility(1);
            }
            if (frameBuffer != null) {
                frameBuffer.clearStatus();
            }
            detectEnabled.set(true);
            cameraDevice.startPreview();

            state = 1;
        }
    }

    @Override
    public int getFrameTexture() {
        return readFrame(null);
    }

    @Override
    public int readFrame(BitmapSource.FrameOptions options) {
        int texture = -1;
        if (null == nv21Filter && frameBuffer.hasFrame()) {
            nv21Filter = new NV21Filter();
            nv21Filter.init();
            nv21Filter.setOutputSize(previewWidth, previewHeight);
        }
        if ((1 == state || 2 == state) && nv21Filter != null) {
            if (options != null && frameBuffer != null && frameBuffer.hasFrame()) {
                FrameStore.FrameSnapshot snapshot = frameBuffer.acquireFrame();
                options.flip = snapshot.flip;
                options.width = snapshot.width;
                options.height = snapshot.height;
                options.format = 0;
                ByteBuffer buffer = ByteBuffer.allocate(snapshot.data.capacity()).put(snapshot.data);
                buffer.rewind();
                options.data = buffer;
                options.rotation = snapshot.rotation;
                frameBuffer.releaseFrame();
            }

            texture = lastTexture = nv21Filter.process(frameBuffer, vertexBuffer, texCoordBuffer);

        }
        if (4 == state) {
            texture = lastTexture;
        }
        // Every read in a state other than 4 turns detection back on. With syncDetect this paces
        // detection to rendering, since onFaceDetected clears the flag again.
        detectEnabled.set(!(4 == state));
        return texture;
    }

    @Override
    public void setCameraReadyListener(Camera2.CameraReadyListener callback) {
        this.detectListener = callback;
    }

    @Override
    public void setFaceDetectListener(Camera2.FaceDetectListener callback) {
        this.faceCallback = callback;
    }


    @Override
    public void setCameraIndex(int index) {
        // The index value is forwarded as the detector's max face count.
        faceDetector.setMaxFaceCount(index);
    }

    @Override
    public void setConfigPath(String configPath) {
        // Taken under detectLock so detectFrame never runs against a half-applied config.
        // getDirection reads fixedDirection.
        synchronized (detectLock) {
            fixedDirection = false;
            if (faceDetector != null) {
                IFaceDetector.DetectConfig config = ConfigLoader.load(configPath);
                fixedDirection = config.fixedDirection;
                faceDetector.setConfig(config);
            }
        }
    }

    @Override
    public int processFrame(Frame frame, int width, int height) {
        int faceCount = faceDetector.fillFrame(frame, width, height);
        if (faceCallback != null) {
            if (faceCount > 0) {
                final Rect bounds = new Rect(frame.faceRect);
                faceCallback.onFaceDetected(bounds, frame.faces[0].getPoints());
            } else {
                faceCallback.onFaceLost();
            }
        }
        return faceCount;
    }

    @Override
    public void pause() {
        // Only changes state: the camera keeps streaming, and onPreviewFrame returns each buffer
        // without storing it.
        state = 2;
    }


    @Override
    public void stop() {

        // Keeps the SurfaceTexture and camera open, so resume can restart the preview without
        // start.
        if (orientationSensor.isRunning()) {
            orientationSensor.stop();
        }

        cameraDevice.stopPreview();
        if (renderView != null) {
            renderView.setVisibility(2);
        }
        state = 3;
    }

    @Override
    public void resetState() {
        if (null != nv21Filter) {
            nv21Filter.destroy();
            nv21Filter = null;
        }
    }

    @Override
    public void release() {
        if (renderView != null) {
            renderView.setVisibility(2);
        }
        if (orientationSensor.isRunning()) {
            orientationSensor.stop();
        }

        firstFrameFlag.set(true);

        cameraDevice.close();

        state = -1;

        synchronized (surfaceLock) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
        }
    }

    @Override
    public void setPhotoListener(Camera2.PhotoListener callback) {
        if (callback != null) {
            FrameStore.FrameSnapshot fb = frameBuffer.acquireFrame();
            if (fb == null) {
                callback.onShutter();
                return;
            }
            int w = fb.width;
            int h = fb.height;

            // Halves both sides while both are at least 1024. Example: 1920x1080 becomes 960x540
            // and stops there; 1920x720 is left as is.
            while (w >= 1024 && h >= 1024) {
                w >>= 1;
                h >>= 1;
            }

            // Masking with -2 clears the lowest bit, forcing even sizes, e.g. 1001 becomes 1000.
            w = w & -2;
            h = h & -2;

            // Four bytes per ARGB_8888 pixel. A format other than YV12 or NV21 leaves the buffer
            // all zero, since allocate zero-fills.
            ByteBuffer bb = ByteBuffer.allocate(w * h * 4);

            if (fb.format == ImageFormat.YV12) {
                JniEntryV2.yv12RotateAndScale(
                        fb.data.array(), fb.width, fb.height, fb.rotation, fb.flip,
                        bb.array(), w, h
                );
            } else if (fb.format == ImageFormat.NV21) {
                JniEntryV2.nv21RotateAndScale(
                        fb.data.array(), fb.width, fb.height, fb.rotation, fb.flip,
                        bb.array(), w, h
                );
            }
            // The native call writes rotated output, so for 90 and 270 the bitmap's width and
            // height trade places.
            if (fb.rotation == 90 || fb.rotation == 270) {
                int tmp = w;
                w = h;
                h = tmp;
            }

            // Released only after the native conversion, because bb holds its own copy from then
            // on.
            frameBuffer.releaseFrame();

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bb.position(0);

            bmp.copyPixelsFromBuffer(bb);

            callback.onPhotoTaken(bmp);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        com.lm.camerabase.report.Tracker.getInstance().getReporter().report(com.lm.camerabase.report.TrackEvent.of(13));

        // Counts frames in about one-second windows; the frame that starts a new window is not
        // counted.
        if (System.currentTimeMillis() - previewFpsTime > 1000) {
            previewFpsTime = System.currentTimeMillis();
            Logger.i(TAG, "on preview Frame fps:" + previewFpsCount);
            previewFpsCount = 0;
        } else {
            previewFpsCount++;
        }

        // protect camera1 callback for high fps
        if (System.currentTimeMillis() - firstPreviewTime < 33 * (previewFrameCount + 1)) {
            camera.addCallbackBuffer(data);
            Logger.d(TAG, "too many frame from camera, drop it");
            return;
        }

        // Checked after the throttle, so frozen frames do not advance previewFrameCount.
        if (2 == state) {
            Logger.i(TAG, "onPreviewFrame taking picture, freeze!!" + CameraV1ImageProvider.this);
            camera.addCallbackBuffer(data);
            return;
        }

        com.lm.camerabase.report.Tracker.getInstance().getReporter().report(com.lm.camerabase.report.TrackEvent.of(14));

        if (-1 == firstPreviewTime) {
            firstPreviewTime = System.currentTimeMillis();
        }
        previewFrameCount++;

        if (frameCallback != null) {
            frameCallback.onFrame(data, surfaceWidth, surfaceHeight);
        }

        // Only a previewing camera stores frames, sized by the output size rather than the surface
        // size.
        if (state == 1) {
            frameBuffer.update(camera, data, previewWidth, previewHeight);
        }
        camera.addCallbackBuffer(data);

        // Runs on the preview callback thread after the buffer is returned.
        detectFrame();

    }

    /**
     * Holds detectLock, which setConfigPath also takes. Detection runs when syncDetect is off or
     * detectEnabled is set. When detection does not run or returns false, a render is requested
     * here at once; when it returns true, no render is requested here.
     */
    private boolean detectFrame() {
        boolean faceExist = false;
        if (firstFrameFlag.compareAndSet(true, false)) {
            com.lm.camerabase.report.Tracker.getInstance().getReporter().report(com.lm.camerabase.report.TrackEvent.of(22));
        }

        synchronized (detectLock) {
            final boolean enabled = !CameraSettings.getSettings().syncDetect || detectEnabled.get();
            if (faceDetector != null && orientationSensor != null && enabled) {
                faceExist = faceDetector.detect(frameBuffer, cameraRotation, getDirection());
            }

            if (!faceExist && renderView != null) {
                renderView.requestRender();
            }

            if (faceExist) {
                com.lm.camerabase.report.Tracker.getInstance().getReporter().report(com.lm.camerabase.report.TrackEvent.of(15));
            }
        }
        return faceExist;
    }

    private int getDirection() {
        // Uses the live device direction unless orientation is disabled or the config fixes the
        // direction; then orientationSensor.getDirection() is used.
        if (orientationEnabled && !fixedDirection) {
            return orientationSensor.getDeviceDirection();
        }
        return orientationSensor.getDirection();
    }

    @Override
    public void onFaceDetected(boolean faceExist) {
        com.lm.camerabase.report.Tracker.getInstance().getReporter().report(com.lm.camerabase.report.TrackEvent.withResult(17, faceExist));

        // Cleared on every result; with syncDetect the next preview detection waits until
        // readFrame sets it again.
        detectEnabled.set(false);

        // A pending gate means this result belongs to the capture-bitmap detection. Only the gate
        // is released, and orientation feedback, listeners, landmarks and the FPS count are
        // skipped for it.
        if (bitmapDetectHolder != null) {
            Logger.i(TAG, "onDetectFinish mBitmapDetectResultHolder notify~");
            bitmapDetectHolder.prepare();
            bitmapDetectHolder = null;
        } else {

            if (orientationSensor != null) {
                orientationSensor.setFaceExist(faceExist);
            }

            if (detectListener != null) {
                detectListener.onCameraReady(this);
            }

            onFaceDetectedFinish();

            if (System.currentTimeMillis() - detectFpsTime > 1000) {
                detectFpsTime = System.currentTimeMillis();
                Logger.i(TAG, "on Detect finish fps:" + detectFpsCount);
                detectFpsCount = 0;
            } else {
                detectFpsCount++;
            }
        }
    }

    /**
     * Arms a landmark timeout. If landmarks arrive before delayTime,
     * onFaceDetectedFinish posts them and cancels it. Otherwise onFaceDelayTimeout posts an empty
     * LandmarkResult.
     */
    @Override
    public void requestLandmarks(long delayTime) {
        ensureDelayHandler();
        // Removing first keeps one timeout armed; clearing results stops faces found earlier from
        // satisfying this request.
        delayHandler.removeMessages(MSG_ON_FACE_DELAY);
        if (faceDetector != null) {
            faceDetector.clearResult();
        }

        delayHandler.sendEmptyMessageDelayed(MSG_ON_FACE_DELAY, delayTime);
        mFaceDetectPending = true;
        faceDetector.setSystemDetectEnabled(true);
    }

    @Override
    public boolean isRunning() {
        return -1 != state;
    }

    @Override
    public float getPictureRatio() {
        return (float) previewWidth / previewHeight;
    }

    @Override
    public Point getPreviewSize() {
        // Null until the NV21 filter exists. A new Point is made only when the filter size
        // changes, so a Point handed out earlier is never changed.
        if (nv21Filter != null) {
            int width = nv21Filter.getOutputWidth();
            int height = nv21Filter.getOutputHeight();
            if (detectSize == null || detectSize.x != width || detectSize.y != height) {
                detectSize = new Point(width, height);
            }
        }
        return detectSize;
    }

    @Override
    public void setFeatures(RenderFlags config) {
        this.config = config;
    }

    private void onFaceDelayTimeout() {
        // Runs on the delay_process thread and posts an empty LandmarkResult.
        mFaceDetectPending = false;
        faceDetector.setSystemDetectEnabled(false);
        LandmarkResult lr = new LandmarkResult();
        CameraEventBus.getInstance().post(lr);

    }

    private void onFaceDetectedFinish() {
        if (mFaceDetectPending) {

            PointF[] points = faceDetector.getFaceCenters(previewWidth, previewHeight);
            Logger.i(CameraV1ImageProvider.TAG, "onFaceDetectedFinish faces: " + Arrays.toString(points));

            if (points != null && points.length > 0) {
                // The queued timeout message shows the request window is still open. When faces
                // are posted, that message is removed; with no faces, later detections keep trying
                // until the timeout.
                if (delayHandler != null && delayHandler.hasMessages(MSG_ON_FACE_DELAY)) {
                    LandmarkResult lr = new LandmarkResult();
                    lr.landmarks = points;
                    // center is filled with the preview width and height.
                    lr.center = new Point(previewWidth, previewHeight);
                    CameraEventBus.getInstance().post(lr);

                    delayHandler.removeMessages(MSG_ON_FACE_DELAY);
                    mFaceDetectPending = false;
                    faceDetector.setSystemDetectEnabled(false);
                }
            }

        }
    }

    private void ensureDelayHandler() {
        // The null check on delayHandler keeps start from being called twice, which would throw
        // IllegalThreadStateException.
        if (delayHandler == null) {
            if (handlerThread == null) {
                handlerThread = new HandlerThread("delay_process");
            }
            handlerThread.start();
            delayHandler = new DelayHandler(CameraV1ImageProvider.this, handlerThread.getLooper());
        }
    }

    /**
     * A static class holding a weak reference, so queued messages do not keep the provider
     * reachable; once it is collected, every message is ignored.
     */
    static class DelayHandler extends Handler {

        WeakReference<CameraV1ImageProvider> providerRef;

        public DelayHandler(CameraV1ImageProvider provider, Looper looper) {
            super(looper);
            providerRef = new WeakReference<CameraV1ImageProvider>(provider);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (providerRef.get() != null) {
                switch (msg.what) {
                    case MSG_QUIT:
                        this.getLooper().quit();
                        break;
                    case MSG_ON_FACE_DELAY:
                        providerRef.get().onFaceDelayTimeout();
                        break;
                }
            }
        }
    }
}
