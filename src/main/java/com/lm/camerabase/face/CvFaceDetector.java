/*
 * Runs camera preview frames through a face, hand and segmentation detection library on a
 * dedicated looper thread, and turns the latest result into view coordinates for a renderer.
 * detect() queues a request onto that thread, or onto a separate system-detect thread that uses
 * the platform face detector. There, processFrame() rotates and downscales the frame into a small
 * sample buffer, runs detection, and publishes the result, the frame size, an optional copied
 * sample image and the extra-processor output under the instance lock. fillFrame() and
 * getFaceCenters() read that published snapshot from other threads and map points and rectangles
 * from sample space into a view, cropped to keep the sample's aspect ratio. Configuration and face
 * limits are posted as messages so they change between frames on the detect thread, and detect()
 * accepts frames only once that thread is ready.
 */
package com.lm.camerabase.face;

import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lm.camerabase.core.ContextHolder;
import com.lm.camerabase.detect.BgMask;
import com.lm.camerabase.detect.DetectCallbacks;
import com.lm.camerabase.detect.ExtraProcessor;
import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.detect.IFaceDetector;
import com.lm.camerabase.fbo.Rotation;
import com.lm.camerabase.frame.PreviewFrame;
import com.lm.camerabase.frame.YuvPreviewFrame;
import com.lm.camerabase.report.TrackEvent;
import com.lm.camerabase.report.Tracker;
import com.lm.camerabase.utils.JniEntry;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.Logger;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTRect;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Single instance, built lazily through getInstance(). Constructing it starts the detect thread,
 * so the first getInstance() call has that side effect. It implements Runnable because run() is
 * the body of that thread.
 */
public class CvFaceDetector implements IFaceDetector, Runnable {
    /**
     * Static and shared by the class; set through setImpl(), then destroyed and cleared when the
     * detect thread exits.
     */
    private static ExtraProcessor extraProcessor;
    /**
     * Held weakly so the detector does not keep the callback's owner alive. processFrame() reads
     * it afresh for each frame and skips the callback once it has been collected.
     */
    WeakReference<IFaceDetector.DetectCallback> callbackRef;
    CvlibManager cvlibManager;
    private FaceDetectHelper fallbackDetector;
    /**
     * Faces found by the platform detector on the system-detect path, in sample-buffer
     * coordinates. getFaceCenters() consumes them once and then sets the field to null.
     */
    private FaceDetector.Face[] fallbackFaces;
    private int previewWidth;
    private int previewHeight;
    private int previewRotation;
    /**
     * Size of the downscaled sample that detection runs on, in pixels after rotation. It stays -1
     * until updatePreviewSize() handles the first frame, and is kept even.
     */
    private int sampleWidth;
    private int sampleHeight;
    /**
     * Four bytes per sample pixel, reused across frames. The rotate-and-scale routines write it
     * and the library reads it on the processing thread.
     */
    private ByteBuffer sampleBuffer;
    /**
     * Guards threadReady, stopRequested and detectHandler between the detect thread and callers;
     * run() notifies on it once the handler exists.
     */
    private final Object threadLock;
    private boolean threadReady;
    /**
     * True while processFrame() is working; detect() skips new frames while it is set instead of
     * queueing them.
     */
    private boolean detecting;
    private boolean started;
    private boolean stopRequested;
    /**
     * 0 selects rgbaRotateAndScale for RGBA frames; any other value selects the Neon variant.
     */
    private int scaleAlgorithm;
    private long configStamp;
    /**
     * Current configuration. applyConfig() replaces it on the detect thread, and fillFrame() reads
     * it from callers.
     */
    private IFaceDetector.DetectConfig config;
    private DetectCallbacks.FrameDataListener faceCountListener;
    /**
     * Face count last reported to faceCountListener, so the listener hears only changes.
     */
    private int lastFaceCount;
    /**
     * Upper bound on faces copied into a Frame; setMaxFaceCount() turns 0 into 1 before it gets
     * here.
     */
    private int maxFaces;
    /**
     * Latest detection result. processFrame() writes it under the instance lock, and fillFrame()
     * and getFaceCenters() read it as a snapshot.
     */
    private TTDetectResult lastResult;
    /**
     * Config message created before the detect handler exists; run() sends it once the handler is
     * built.
     */
    private volatile Message pendingConfigMessage;
    private ByteBuffer spareBuffer;
    /**
     * Copy of the sample image taken together with the result when config.copySampleImage is set,
     * so readers get the image that matches lastResult while sampleBuffer is overwritten by later
     * frames.
     */
    private ByteBuffer resultImageBuffer;
    private Object maskResult;
    /**
     * Sample size that lastResult was computed at, published together with it.
     */
    private int frameWidth;
    private int frameHeight;
    private Thread detectThread;
    private boolean systemDetectEnabled;
    /**
     * The system-detect handler sets this just before calling processFrame(), which then takes the
     * platform-detector branch and clears it. detect() also skips frames while it is set.
     */
    private volatile boolean systemDetectPending;
    /**
     * Detection interval last passed to the library: 24 while a face is seen, 9 otherwise,
     * starting at 24.
     */
    private int detectInterval;
    /**
     * Face directions from the last two results, or -1 after a result with no face. processFrame()
     * reuses lastDirection as its hint only when both agree.
     */
    private int lastDirection;
    private int prevDirection;
    /**
     * Guards creation, use and teardown of systemHandler, which caller threads touch.
     */
    private Object systemLock;
    private Handler systemHandler;
    private long spareStamp;
    /**
     * Handler on the detect thread's looper. It is null until run() creates it, and null again
     * after the loop exits.
     */
    Handler detectHandler;

    /**
     * Holder idiom: the class loader creates the instance once, on the first call.
     */
    public static CvFaceDetector getInstance() {
        return CvFaceDetector.InstanceHolder.INSTANCE;
    }

    /**
     * Sizes and directions start at -1 before init() starts the thread, because run(), detect()
     * and processFrame() read them.
     */
    private CvFaceDetector() {
        previewWidth = -1;
        previewHeight = -1;
        previewRotation = 0;
        sampleWidth = -1;
        sampleHeight = -1;
        threadLock = new Object();
        threadReady = false;
        detecting = false;
        started = false;
        stopRequested = false;
        scaleAlgorithm = 0;
        configStamp = 0L;
        config = new IFaceDetector.DetectConfig();
        maxFaces = 0;
        pendingConfigMessage = null;
        spareBuffer = null;
        resultImageBuffer = null;
        maskResult = null;
        frameWidth = 0;
        frameHeight = 0;
        systemDetectEnabled = false;
        systemDetectPending = false;
        detectInterval = 24;
        lastDirection = -1;
        prevDirection = -1;
        systemLock = new Object();
        spareStamp = 0L;
        init();
    }

    private void init() {
        // In normal use the thread that creates detectHandler has not started yet, so a non-null
        // handler means init() ran twice.
        if (detectHandler != null) {
            throw new RuntimeException("Face detector already initialized!");
        } else {
            // Routes the library's logging into the app Logger. It is set before the detect thread
            // builds the CvlibManager.
            CvlibManager.setLogger(new CvlibManager.ICvlibLog() {
                public void i(String tag, String msg) {
                    Logger.i(tag, msg);
                }

                public void e(String tag, String msg) {
                    Logger.e(tag, msg);
                }

                public void e(String tag, String msg, Throwable throwable) {
                    Logger.e(tag, msg, throwable);
                }

                public void d(String tag, String msg) {
                    Logger.d(tag, msg);
                }
            });
            fallbackDetector = new FaceDetectHelper(1);
            started = true;
            stopRequested = false;
            // The thread executes run(), which creates the library and the looper; detect()
            // returns false until run() sets threadReady.
            detectThread = new Thread(this, "face_detect");
            detectThread.start();
        }
    }

    @Override
    public void setDetectCallback(IFaceDetector.DetectCallback callback) {
        // Replaced on each call. Passing null gives a reference whose get() returns null, which
        // processFrame() treats as no callback.
        callbackRef = new WeakReference(callback);
    }

    @Override
    public void clearResult() {
        // While a system-detect thread is running, clearing lastResult and fallbackFaces is posted
        // there, so it is ordered with the frames that thread processes. Otherwise lastResult is
        // dropped directly.
        if (systemHandler != null) {
            synchronized(systemLock) {
                if (systemHandler != null) {
                    Message.obtain(systemHandler, 1).sendToTarget();
                }
            }
        } else {
            lastResult = null;
        }

        // Zeroes the counts on any result still held, so a fillFrame() that already took this
        // object as its snapshot reports no faces or hands.
        synchronized(this) {
            if (lastResult != null) {
                lastResult.faceCount = 0;
                lastResult.handCount = 0;
                lastResult.cvResultHandle = 0L;
            }

        }
    }

    @Override
    public void setMaxFaceCount(int maxFaces) {
        // Zero is treated as one, so at least one face can be reported.
        if (maxFaces == 0) {
            maxFaces = 1;
        }

        // Posted as message 2 so the change lands between frames on the detect thread; before the
        // handler exists, the value is stored directly.
        if (detectHandler != null) {
            Message.obtain(detectHandler, 2, maxFaces, 0).sendToTarget();
        } else {
            this.maxFaces = maxFaces;
        }

    }

    @Override
    public void setConfig(IFaceDetector.DetectConfig config) {
        if (detectHandler != null) {
            // Only the newest queued config survives, because applyConfig() compares each new
            // config against the current one.
            detectHandler.removeMessages(4);
            Message.obtain(detectHandler, 4, 0, 0, config.copy()).sendToTarget();
        } else {
            // The handler is null here, so the message has no target yet; run() delivers it
            // through sendMessage() once the handler exists. A later call made before that
            // replaces the stored message.
            pendingConfigMessage = Message.obtain(detectHandler, 4, 0, 0, config.copy());
        }

    }

    @Override
    public boolean detect(PreviewFrame input, Rotation rotation, int displayOrientation) {
        boolean result = false;
        // While the detect thread is not ready and system detection is enabled, frames go to the
        // system-detect thread and the call returns false.
        if (!threadReady && systemDetectEnabled) {
            postToSystemThread(input, rotation, displayOrientation);
        } else {
            // Reads threadReady under the same lock the detect thread writes it with.
            synchronized(threadLock) {
                if (!threadReady) {
                    return false;
                }
            }

            // A frame still in progress means this one is skipped, yet true is returned because
            // the detector is running.
            if (detecting || systemDetectPending) {
                return true;
            }

            DetectRequest request = new DetectRequest();
            request.rotation = rotation;
            request.frame = input;
            request.direction = displayOrientation;
            // Removing queued frame requests keeps at most one waiting, so the detector works on
            // the newest frame posted instead of building a backlog.
            detectHandler.removeMessages(0);
            Message.obtain(detectHandler, 0, 0, 0, request).sendToTarget();
            result = true;
        }

        return result;
    }

    /**
     * Copies the latest result into frame in view coordinates and returns the number of faces
     * filled, or 0 when there are none. The result, frame size, mask and sample image are taken
     * together under the lock so they come from one processFrame() call; the mapping then runs on
     * that snapshot outside the lock.
     */
    @Override
    public int fillFrame(Frame frame, int viewWidth, int viewHeight) {
        TTDetectResult localResult;
        int results;
        int localFrameWidth;
        int localFrameHeight;
        Object maskResult;
        synchronized(this) {
            localResult = lastResult;
            localFrameWidth = frameWidth;
            localFrameHeight = frameHeight;
            frame.frameWidth = localFrameWidth;
            frame.frameHeight = localFrameHeight;
            maskResult = this.maskResult;
            // The sample image is copied into a direct buffer owned by frame, reallocated only
            // when its capacity differs. The source position is reset because the previous put()
            // left it at the end.
            if (config.copySampleImage && resultImageBuffer != null) {
                if (frame.sampleImage == null || frame.sampleImage.capacity() != resultImageBuffer.capacity()) {
                    frame.sampleImage = ByteBuffer.allocateDirect(resultImageBuffer.capacity());
                }

                frame.sampleImage.clear();
                resultImageBuffer.position(0);
                frame.sampleImage.put(resultImageBuffer);
                frame.frameWidth = frameWidth;
                frame.frameHeight = frameHeight;
                frame.sampleImage.position(0);
            } else if (frame.sampleImage != null && frame.sampleImage.capacity() > 0) {
                frame.sampleImage.position(frame.sampleImage.capacity());
            }
        }

        // The portrait mask is passed with its library-defined size and the sample size it belongs
        // to; otherwise the frame's existing mask is reset.
        if (config.enablePortrait && localResult != null && localResult.hasCvBgMask && localResult.cvBagMask != null) {
            BgMask bgMask = new BgMask();
            bgMask.imageData = localResult.cvBagMask;
            bgMask.width = TTDetectResult.BgMask_W;
            bgMask.height = TTDetectResult.BgMsk_H;
            bgMask.sampleHeight = sampleHeight;
            bgMask.sampleWidth = sampleWidth;
            bgMask.flipped = false;
            frame.bgMask = bgMask;
        } else {
            frame.bgMask.reset();
        }

        // Extra-processor output is mapped from sample size to the view size given, before the
        // cropping below widens it.
        if (maskResult != null) {
            extraProcessor.mapToView(maskResult, sampleWidth, sampleHeight, viewWidth, viewHeight);
            frame.maskResult = maskResult;
        }

        // Scale the view to the frame's aspect ratio and center it
        int offsetH_ = 0;
        // Example: a 180x320 sample in a 1080x2400 view gives ratios 0.5625 and 0.45, so the width
        // becomes 0.5625*2400 = 1350 and offsetH_ = (1350-1080)/2 = 135. A sample x of 90 then
        // maps to 90/180*1350-135 = 540, the view centre. Equal ratios leave both offsets at 0.
        int offsetV_ = 0;
        // Before any result both frame sizes are 0, so the float ratio is NaN, both comparisons
        // fail, and the view keeps its given size.
        float frameRatio = (float)localFrameWidth / localFrameHeight;
        float viewPortRatio = (float)viewWidth / viewHeight;
        if (frameRatio > viewPortRatio) {
            int scaledWidth = (int)(frameRatio * viewHeight);
            offsetH_ = (scaledWidth - viewWidth) / 2;
            viewWidth = scaledWidth;
        } else if (frameRatio < viewPortRatio) {
            int scaledHeight = (int)(viewWidth / frameRatio);
            offsetV_ = (scaledHeight - viewHeight) / 2;
            viewHeight = scaledHeight;
        }

        results = this.fillFaceInfo(frame, localResult, localFrameWidth, localFrameHeight, viewWidth, viewHeight, offsetH_, offsetV_);

        frame.faceCount = results;
        // Only the first face's action is exposed on the frame.
        if (results > 0) {
            frame.faceAction = localResult.faceInfoBases[0].getSensetimeDefAction();
        }
        int handCount = fillHandInfo(frame, localResult, localFrameWidth, localFrameHeight, viewWidth, viewHeight, offsetH_, offsetV_);
        frame.handCount = handCount;
        if(handCount > 0) {
            frame.handAction = localResult.hands[0].getSensetimeDefAction();
        }
        if (localResult != null) {
            frame.cvResultHandle = localResult.cvResultHandle;
        }
        if(frame.faceCount <= 0){
            return 0;
        }
        return results;
    }

    /**
     * Creates the system-detect HandlerThread on first use, and keeps one request queued at a time
     * by replacing any that has not started.
     */
    private void postToSystemThread(PreviewFrame frame, Rotation rotation, int displayOrientation) {
        DetectRequest request = new DetectRequest();
        request.frame = frame;
        request.rotation = rotation;
        request.direction = displayOrientation;
        synchronized(systemLock) {
            if (systemHandler == null) {
                HandlerThread thread = new HandlerThread("system-detect");
                thread.start();
                systemHandler = new CvFaceDetector.DetectHandler(thread.getLooper(), this);
            }

            systemHandler.removeMessages(0);
            systemHandler.obtainMessage(0, request).sendToTarget();
        }
    }

    /**
     * Copies up to maxFaces faces from result into frame.faces, mapping each coordinate as
     * x/frameWidth*viewWidth-offsetH_ (and likewise for y), and returns how many it filled. A null
     * result or a non-zero resultCode yields 0 and clears hasFaceExtra.
     */
    private int fillFaceInfo(Frame frame, TTDetectResult result, int frameWidth, int frameHeight,
            int viewWidth, int viewHeight, int offsetH_, int offsetV_) {
        int results = 0;
        if (result == null || result.resultCode != 0) {
            frame.hasFaceExtra = false;
            frame.handCount = 0;
            return 0;
        } else {
            frame.handCount = result.faceCount;
            TTFaceInfoBase[] bases = result.faceInfoBases;
            if (result.faceCount == 0) {
                frame.hasFaceExtra = false;
            } else {
                frame.hasFaceExtra = result.faceExtraCount != 0;
                // maxFaces caps the count, so frame.faces must hold at least that many entries.
                results = Math.min(maxFaces, result.faceCount);
                for(int i = 0; i < results; i++) {
                    TTPoint[] points = bases[i].points_array;
                    PointF[] facePoints = frame.faces[i].getPoints();
                    // Copies only the shorter of the two landmark arrays' lengths, so a size
                    // mismatch does not overrun either array.
                    int pointCount = Math.min(points.length, facePoints.length);
                    TTFaceInfoExtra extra = result.faceInfoExtras[i];
                    TTFaceInfoBase base = result.faceInfoBases[i];

                    // Detailed eyebrow, eye and lip points exist only for the first faceExtraCount
                    // faces. The loops copy fixed counts of 13, 22 and 64 points, so arrays on
                    // both sides must hold at least that many.
                    if (extra != null && i < result.faceExtraCount) {
                        PointF[] leftBrow = frame.faces[i].eyebrowLeft;
                        PointF[] rightBrow = frame.faces[i].eyebrowRight;
                        PointF[] leftEye = frame.faces[i].eyeLeft;
                        PointF[] rightEye = frame.faces[i].eyeRight;
                        PointF[] lipPoints = frame.faces[i].lips;
                        TTPoint[] eyebrowLeft = extra.eyebrowLeft;
                        TTPoint[] eyebrowRight = extra.eyebrowRight;
                        TTPoint[] eyeLeft = extra.eyeLeft;
                        TTPoint[] eyeRight = extra.eyeRight;
                        TTPoint[] lips = extra.lips;
                        int j;
                        for(j = 0; j < 13; ++j) {
                            leftBrow[j].x = eyebrowLeft[j].x / frameWidth * viewWidth - offsetH_;
                            leftBrow[j].y = eyebrowLeft[j].y / frameHeight * viewHeight - offsetV_;
                            rightBrow[j].x = eyebrowRight[j].x / frameWidth * viewWidth - offsetH_;
                            rightBrow[j].y = eyebrowRight[j].y / frameHeight * viewHeight - offsetV_;
                        }

                        for(j = 0; j < 22; ++j) {
                            leftEye[j].x = eyeLeft[j].x / frameWidth * viewWidth - offsetH_;
                            leftEye[j].y = eyeLeft[j].y / frameHeight * viewHeight - offsetV_;
                            rightEye[j].x = eyeRight[j].x / frameWidth * viewWidth - offsetH_;
                            rightEye[j].y = eyeRight[j].y / frameHeight * viewHeight - offsetV_;
                        }

                        for(j = 0; j < 64; ++j) {
                            lipPoints[j].x = lips[j].x / frameWidth * viewWidth - offsetH_;
                            lipPoints[j].y = lips[j].y / frameHeight * viewHeight - offsetV_;
                        }
                    }

                    for(int j = 0; j < pointCount; ++j) {
                        facePoints[j].x = points[j].x / frameWidth * viewWidth - offsetH_;
                        facePoints[j].y = points[j].y / frameHeight * viewHeight - offsetV_;
                    }

                    frame.faces[i].onPointsUpdated();
                    frame.faces[i].setId(base.ID);
                    frame.faces[i].setAngles(base.yaw, base.pitch, base.roll);
                    frame.faces[i].setEyeDistance(base.eye_dist);
                    TTRect rect = base.rect;
                    // A face without a rectangle keeps the one it already had; the first face's
                    // rectangle is also stored as frame.faceRect.
                    if (rect != null) {
                        int left = rect.left * viewWidth / frameWidth - offsetH_;
                        int top = rect.top * viewHeight / frameHeight - offsetV_;
                        int right = rect.right * viewWidth / frameWidth - offsetH_;
                        int bottom = rect.bottom * viewHeight / frameHeight - offsetV_;
                        frame.faces[i].setRect(left, top, right, bottom);
                        if (i == 0) {
                            frame.faceRect.set(left, top, right, bottom);
                        }
                    }
                }

            }
        }
        return results;
    }

    /**
     * Maps up to Frame.MAX_HANDS hand rectangles into view space with the same scale and offsets
     * as faces, and returns how many it mapped. With no hands it clears handAction and handCount
     * on the frame.
     */
    private int fillHandInfo(
            Frame frame, TTDetectResult result, int frameWidth, int frameHeight, int viewWidth,
            int viewHeight, int offsetH_, int offsetV_) {
        int results = 0;
        if (result != null && result.resultCode == 0 && result.handCount > 0) {
            TTHand[] hands = result.hands;
            results = Math.min(Frame.MAX_HANDS, result.handCount);
            for (int i = 0; i < results; i++) {
                Rect rect = frame.hands[i].rect;
                TTRect handRect = hands[i].rect;
                rect.top = handRect.top * viewHeight / frameHeight - offsetV_;
                rect.bottom = handRect.bottom * viewHeight / frameHeight - offsetV_;
                rect.left = handRect.left * viewWidth / frameWidth - offsetH_;
                rect.right = handRect.right * viewWidth / frameWidth - offsetH_;
            }
        } else {
            frame.handAction = 0;
            frame.handCount = 0;
        }
        return results;
    }

    /**
     * Returns one point per face in view coordinates, or null when there are neither library faces
     * nor stored platform faces. Unlike fillFrame(), it scales from the current sample size rather
     * than the size stored with the result.
     */
    @Override
    public PointF[] getFaceCenters(int viewWidth, int viewHeight) {
        TTDetectResult localResult;
        synchronized(this) {
            localResult = lastResult;
        }
        int faces = localResult != null && localResult.resultCode == 0 ? localResult.faceCount : 0;
        int count = Math.min(maxFaces, faces);
        int offsetH_ = 0;
        int offsetV_ = 0;
        int width = this.sampleWidth;
        int height = this.sampleHeight;
        float frameRatio = (float)width / height;
        float viewRatio = (float)viewWidth / viewHeight;
        if (frameRatio > viewRatio) {
            int scaledWidth = (int)(viewHeight * frameRatio);
            offsetH_ = (scaledWidth - viewWidth) / 2;
            viewWidth = scaledWidth;
        } else if (frameRatio < viewRatio) {
            int scaledHeight = (int)(viewWidth / frameRatio);
            offsetV_ = (scaledHeight - viewHeight) / 2;
            viewHeight = scaledHeight;
        }

        PointF[] points = null;

        int i;
        if (count > 0) {
            List<PointF> resultPoints = new ArrayList(count);

            for(i = 0; i < count; ++i) {
                TTFaceInfoBase base = localResult.faceInfoBases[i];
                // Stops at the first missing face entry, so the array can be shorter than count.
                if (base == null) {
                    break;
                }

                TTRect rect = base.rect;
                if (rect != null) {
                    float x0_ = rect.left * 1.0F / width * viewWidth - offsetH_;
                    float y0_ = rect.top * 1.0F / height * viewHeight - offsetV_;
                    float x1_ = rect.right * 1.0F / width * viewWidth - offsetH_;
                    float y1_ = rect.bottom * 1.0F / height * viewHeight - offsetV_;
                    // x is the box's horizontal middle, but y is top plus bottom divided by 2.3
                    // rather than 2. For example, top 100 and bottom 300 give 400/2.3, about
                    // 173.9, above the middle at 200.
                    resultPoints.add(new PointF((x0_ + x1_) / 2F,  (y0_ + y1_) / 2.3F));
                }
            }

            points = new PointF[resultPoints.size()];
            points = resultPoints.toArray(points);
        } else if (fallbackFaces != null) {
            points = new PointF[fallbackFaces.length];

            for(i = 0; i < fallbackFaces.length; ++i) {
                points[i] = new PointF();
                fallbackFaces[i].getMidPoint(points[i]);
                points[i].x = points[i].x / width * viewWidth - offsetH_;
                points[i].y = points[i].y / height * viewHeight - offsetV_;
            }

            fallbackFaces = null;
        }

        return points;
    }

    @Override
    public void setSystemDetectEnabled(boolean enabled) {
        // Disabling quits the system-detect looper and drops its handler; enabling again creates a
        // new thread lazily on the next posted frame.
        systemDetectEnabled = enabled;
        if (!enabled && systemHandler != null) {
            synchronized(systemLock) {
                if (systemHandler != null) {
                    Looper looper = systemHandler.getLooper();
                    if (looper != null) {
                        looper.quit();
                    }

                    systemHandler = null;
                }
            }
        }

    }

    /**
     * The listener is called on the thread running processFrame(), and only when the face count
     * changes.
     */
    public void setFrameDataListener(DetectCallbacks.FrameDataListener listener) {
        faceCountListener = listener;
    }

    public void run() {
        // The library is built on the detect thread before its looper starts, so messages handled
        // there use it on the thread that built it.
        cvlibManager = new CvlibManager.Builder()
                .context(ContextHolder.getContext())
                .detectVideo()
                .detectFace()
                .create();
        // Must come before DetectorHandler is built, because that handler binds to the current
        // thread's looper.
        Looper.prepare();
        boolean interrupted = false;
        synchronized(threadLock) {
            // stopRequested is checked under threadLock, so a stop requested before startup skips
            // the loop entirely.
            if (!stopRequested) {
                detectHandler = new CvFaceDetector.DetectorHandler(this);
                if (pendingConfigMessage != null) {
                    detectHandler.sendMessage(pendingConfigMessage);
                }
                threadReady = true;
                // Wakes a thread waiting on threadLock for startup.
                threadLock.notify();
            } else {
                interrupted = true;
            }
        }
        if (!interrupted) {
            // Blocks until message 1 quits the looper.
            Looper.loop();
        }
        Logger.d("FuCvDetector", "Detect thread exiting");
        // Marks the detector unready first, so detect() rejects frames, then releases the library
        // and the shared extra processor.
        synchronized(threadLock) {
            detecting = false;
            threadReady = false;
            detectHandler = null;
        }
        if (cvlibManager != null) {
            cvlibManager.destroy();
            cvlibManager = null;
        }
        if (extraProcessor != null) {
            extraProcessor.destroy();
            extraProcessor = null;
        }
    }

    /**
     * Handles one request, on the detect thread or, when systemDetectPending is set, on the
     * system-detect thread. It samples the frame into sampleBuffer, releases the frame, runs
     * either the platform detector or the library, then reports to the callback and the listener.
     */
    void processFrame(DetectRequest request) {
        Object extraResult = null;
        boolean hasFace = false;
        // Event 16 is reported for every request, including invalid frames.
        Tracker.getInstance().getReporter().report(TrackEvent.of(16));
        detecting = true;
        PreviewFrame.FrameInfo frameArgs = request.frame.getFrameInfo();
        // An invalid frame is only released: no callback fires and lastResult is kept.
        if (!request.frame.isValid()) {
            request.frame.release();
            detecting = false;
        } else {
            ByteBuffer frameBuffer = frameArgs.data;
            int width = frameArgs.width;
            int height = frameArgs.height;
            // Normalises the rotation below 360; for example, 450 becomes 90.
            int rotation = frameArgs.rotation % 360;
            Rotation direction = request.rotation;
            // The sample size must be updated before the buffer is sized and filled.
            updatePreviewSize(width, height, direction);
            int pixelFormat = frameArgs.format;
            allocateSampleBuffer(pixelFormat);
            if (request.frame instanceof YuvPreviewFrame) {
                rotateYuvFrame(frameBuffer, pixelFormat, rotation, frameArgs.mirror);
                ((YuvPreviewFrame) request.frame).sampled = true;
            } else {
                rotateRgbaFrame(frameBuffer, pixelFormat, direction);
            }

            // The frame is released as soon as its pixels are copied, before detection runs.
            request.frame.release();
            IFaceDetector.DetectCallback localCallback;
            if (callbackRef == null) {
                localCallback = null;
            } else {
                localCallback = callbackRef.get();
            }

            if (systemDetectPending) {
                // Frame came from the system-detect thread: use the Android face detector
                lastResult = null;
                fallbackFaces = fallbackDetector.detectFaces(sampleBuffer, sampleWidth, sampleHeight);
                detecting = false;
                if (localCallback != null) {
                    lastDirection = -1;
                    localCallback.onFaceDetected(false);
                }

                systemDetectPending = false;
            } else if (cvlibManager == null) {
                detecting = false;
                if (localCallback != null) {
                    lastDirection = -1;
                    localCallback.onFaceDetected(false);
                }
            } else {
                sampleBuffer.position(0);
                DirectionInfo directionInfo = toDirectionInfo(request.direction);
                // The hint is the last face's direction when the last two results agree and are
                // not -1; otherwise it is the one mapped from the display orientation. For
                // example, last 2 and previous 2 give 2, while last 2 and previous -1 use the
                // mapping.
                int referDirection = prevDirection == lastDirection && lastDirection != -1 ? lastDirection : directionInfo.faceDirection;

                TTDetectResult result = cvlibManager.doDetect(sampleBuffer.array(),0,
                        referDirection, sampleWidth, sampleHeight);

                if (result.faceCount > 0 && result.faceInfoBases.length > 0) {
                    // prevDirection takes the old lastDirection before it is replaced, so two
                    // consecutive results with the same direction make the hint stick.
                    prevDirection = lastDirection;
                    lastDirection = result.faceInfoBases[0].faceDirection;
                } else {
                    lastDirection = -1;
                    prevDirection = -1;
                }

                // Extra processing runs on the same sample before publishing, so its output
                // matches the result.
                if (config.enableExtraProcess && extraProcessor != null) {
                    extraResult = extraProcessor.process(sampleBuffer.array(), sampleWidth, sampleHeight);
                }

                // Publishes the result, sample size, image copy and mask in one lock, so
                // fillFrame() reads them as one set.
                synchronized(this) {
                    lastResult = result;
                    frameWidth = sampleWidth;
                    frameHeight = sampleHeight;
                    if (config.copySampleImage) {
                        if (resultImageBuffer == null || resultImageBuffer.capacity() != sampleBuffer.capacity()) {
                            resultImageBuffer = ByteBuffer.allocateDirect(sampleBuffer.capacity());
                        }
                        sampleBuffer.position(0);
                        resultImageBuffer.clear();
                        resultImageBuffer.put(sampleBuffer);
                    }

                    maskResult = extraResult;
                }

                detecting = false;
                if (result != null && result.faceCount > 0) {
                    hasFace = true;
                }

                // The interval passed to the library changes only when face presence changes: 24
                // with a face, 9 without.
                if (hasFace && detectInterval != 24) {
                    detectInterval = 24;
                    cvlibManager.setTtFaceDetectInterval(detectInterval);
                } else if (!hasFace && detectInterval != 9) {
                    detectInterval = 9;
                    cvlibManager.setTtFaceDetectInterval(detectInterval);
                }

                if (localCallback != null) {
                    localCallback.onFaceDetected(hasFace);
                }

                if (result != null && result.faceCount != lastFaceCount) {
                    lastFaceCount = result.faceCount;
                    if (faceCountListener != null) {
                        faceCountListener.onFrameData(lastFaceCount);
                    }
                }

            }
        }
    }

    /**
     * Runs on the detect thread from message 2, and logs only actual changes.
     */
    void setMaxFaces(int max) {
        if (max != maxFaces) {
            maxFaces = max;
            Logger.i("FuCvDetector", "switch max face: " + max);
        }
    }

    /**
     * Applies only the settings that differ from the current config, then commits both edit
     * objects and adopts newConfig. Without the library nothing is applied and config stays as it
     * was, so the next call sees the same differences again.
     */
    void applyConfig(IFaceDetector.DetectConfig newConfig) {
        if (cvlibManager != null) {
            CvlibManager.Ability ability = cvlibManager.editAbility();
            CvlibManager.Track track = cvlibManager.editTrack();
            if (config.enableFaceExtra != newConfig.enableFaceExtra) {
                track.setEnableFaceExtra(newConfig.enableFaceExtra);
            }

            if (config.enableIris != newConfig.enableIris) {
                track.setEnableIris(newConfig.enableIris);
            }

            if (config.enablePortrait != newConfig.enablePortrait) {
                ability.setEnableTtPortrait(newConfig.enablePortrait);
            }

            if (config.enableHair != newConfig.enableHair) {
                ability.setEnableTtHair(newConfig.enableHair);
            }
            if (config.enableHand != newConfig.enableHand) {
                // A disabled hand feature forces handOption to false in the stored config.
                newConfig.handOption = newConfig.enableHand ? newConfig.handOption : false;
                ability.setEnableHand(newConfig.enableHand, newConfig.handOption);
                track.setEnableHand(newConfig.enableHand);
                // Each gesture is enabled only when hands are enabled and its bit is set in
                // handActions.
                track
                        .setEnableHandCongretulate(
                                newConfig.enableHand && (newConfig.handActions & 0x20000) > 0);
                track
                        .setEnableHandFingerheart(
                                newConfig.enableHand && (newConfig.handActions & 0x40000) > 0);
                track
                        .setEnableHandGood(newConfig.enableHand && (newConfig.handActions & 0x800) > 0);
                track.setEnableHandHoldUp(
                        newConfig.enableHand && (newConfig.handActions & 0x8000) > 0);
                track.setEnableHandLove(newConfig.enableHand && (newConfig.handActions & 0x4000) > 0);
                track.setEnableHandPalm(
                        newConfig.enableHand && (newConfig.handActions & 0x1000) > 0);
            } else if (config.enableHand && config.handOption != newConfig.handOption) {
                ability.setEnableHand(false, false);
                ability.setEnableHand(true, newConfig.handOption);
            }

            if (config.enableFaceAttribute != newConfig.enableFaceAttribute) {
                ability.setEnableFaceAttribute(newConfig.enableFaceAttribute);
            }

            if (config.enableSky != newConfig.enableSky) {
                ability.setEnableSky(newConfig.enableSky);
            }

            if (config.enableCatFace != newConfig.enableCatFace) {
                ability.setEnableCatFace(newConfig.enableCatFace);
            }

            if (config.enableMug != newConfig.enableMug) {
                ability.setEnableMug(newConfig.enableMug);
            }

            if (config.enableSlam != newConfig.enableSlam) {
                ability.setEnableSlam(newConfig.enableSlam);
            }

            if (config.enableSkeleton != newConfig.enableSkeleton) {
                ability.setEnableSkeleton(newConfig.enableSkeleton);
            }

            ability.commit();
            track.commit();
            configStamp = 0L;
            config = newConfig;
        }

    }

    void releaseResources() {
    }

    private void updatePreviewSize(int width, int height, Rotation rotation) {
        // Recomputes the sample size only when width, height or rotation changes. With SLAM on,
        // that feature is disabled and re-enabled, with a commit after each step, so it reloads
        // for the new size.
        if (previewWidth != width || previewHeight != height || previewRotation != rotation.getDegrees()) {
            if (config.enableSlam && cvlibManager != null) {
                CvlibManager.Ability ability = cvlibManager.editAbility();
                ability.setEnableSlam(false);
                ability.commit();
                ability.setEnableSlam(true);
                ability.commit();
                Log.i("FuCvDetector", "reload slam for preview size change");
            }

            // Preview size as seen after applying the rotation
            int rotatedHeight;
            int rotatedWidth;
            if (rotation != Rotation.ROTATION_90 && rotation != Rotation.ROTATION_270) {
                rotatedHeight = height;
                rotatedWidth = width;
            } else {
                rotatedHeight = width;
                rotatedWidth = height;
            }

            // When the rotated height is more than 4/3 of the width, the height is fixed at 320;
            // otherwise the width is fixed at 240. Example: 1280x720 at 90 degrees becomes
            // 720x1280, ratio 1.78, giving 180x320. 640x480 at 0 degrees has ratio 0.75, giving
            // 240x180.
            if (1.3333334F < (float)rotatedHeight / rotatedWidth) {
                sampleHeight = 320;
                sampleWidth = sampleHeight * rotatedWidth / rotatedHeight;
            } else {
                sampleWidth = 240;
                sampleHeight = sampleWidth * rotatedHeight / rotatedWidth;
            }

            // Each side is clamped to at least 180 by recomputing the other from the ratio.
            // Example: a rotated 1080x2400 gives a width of 320*1080/2400 = 144, so the width
            // becomes 180 and the height 180*2400/1080 = 400.
            if (sampleWidth < 180) {
                Logger.d("FuCvDetector", "updatePreviewSize width: " + width + ", height: " + height + ", rotation: " + rotation.getDegrees() + ", sampleWidth too small: " + sampleWidth);
                sampleWidth = 180;
                sampleHeight = sampleWidth * rotatedHeight / rotatedWidth;
            }

            if (sampleHeight < 180) {
                Logger.d("FuCvDetector", "updatePreviewSize width: " + width + ", height: " + height + ", rotation: " + rotation.getDegrees() + ", mSampleHeight too small: " + sampleHeight);
                sampleHeight = 180;
                sampleWidth = rotatedWidth * sampleHeight / rotatedHeight;
            }

            // Clearing the lowest bit rounds both sides down to even; for example, 401 becomes
            // 400.
            sampleWidth &= -2;
            sampleHeight &= -2;
            previewWidth = width;
            previewHeight = height;
            previewRotation = rotation.getDegrees();
        }

    }

    /**
     * Uses four bytes per pixel whatever pixelFormat is. The buffer is reallocated only when the
     * required size changes. It is a heap buffer, because its array() is handed to the sampling
     * routines and to cvlib, and a direct buffer has no array() on every VM.
     */
    private void allocateSampleBuffer(int pixelFormat) {
        int bpp = 4;
        int requiredSize = sampleWidth * sampleHeight * bpp;
        // For example, 180x320 needs 180*320*4 = 230400 bytes; a new buffer is made only when that
        // count changes.
        if (sampleBuffer == null || sampleBuffer.capacity() != requiredSize) {
            sampleBuffer = ByteBuffer.allocate(requiredSize).order(ByteOrder.nativeOrder());
            sampleBuffer.position(0);
        }
    }

    private void rotateYuvFrame(ByteBuffer frameBuffer, int pixelFormat, int rotation, boolean mirror) {
        // Rotations of 90 or 270 swap the target sides passed to the native routine, so a 180x320
        // sample is passed as 320x180. The source size is the stored preview size.
        boolean swap = rotation / 90 % 2 != 0;
        int sampledWidth = swap ? sampleHeight : sampleWidth;
        int sampledHeight = swap ? sampleWidth : sampleHeight;
        // NV21 uses its own routine; any other format is handled by the YV12 routine.
        if (pixelFormat == ImageFormat.NV21) {
            JniEntryV2
                    .nv21RotateAndScale(frameBuffer.array(), previewWidth, previewHeight, rotation,
                            mirror, sampleBuffer.array(), sampledWidth, sampledHeight);
        } else {
            JniEntryV2
                    .yv12RotateAndScale(frameBuffer.array(), previewWidth, previewHeight, rotation,
                            mirror, sampleBuffer.array(), sampledWidth, sampledHeight);
        }

    }

    private void rotateRgbaFrame(ByteBuffer frameBuffer, int pixelFormat, Rotation direction) {
        // Only format 42 is sampled here; for any other format, sampleBuffer keeps its previous
        // content.
        if (pixelFormat == 42) {
            // When JniEntryV2 is not loaded, the JniEntry routine is used and scaleAlgorithm is
            // ignored.
            if (JniEntryV2.loaded) {
                if (scaleAlgorithm == 0) {
                    JniEntryV2.rgbaRotateAndScale(frameBuffer.array(), previewWidth, previewHeight, direction.getDegrees(), false, sampleBuffer.array(), sampleWidth, sampleHeight);
                } else {
                    JniEntryV2.NeonRGBAScaleAndRotate(frameBuffer.array(), previewWidth, previewHeight, direction.getDegrees(), false, sampleBuffer.array(), sampleWidth, sampleHeight);
                }
            } else {
                JniEntry.RGBAScaleAndRotate(frameBuffer.array(), previewWidth, previewHeight, direction.getDegrees(), false, sampleBuffer.array(), sampleWidth, sampleHeight);
            }
        }

    }

    /**
     * Maps display orientation 0, 1, 2 and 3 to the library's direction codes 3, 0, 1 and 2; any
     * other value throws.
     */
    private DirectionInfo toDirectionInfo(int displayOrientation) {
        DirectionInfo directionInfo = new DirectionInfo();
        switch(displayOrientation) {
            case 0:
                directionInfo.faceDirection = 3;
                directionInfo.displayDirection = 3;
                break;
            case 1:
                directionInfo.faceDirection = 0;
                directionInfo.displayDirection = 0;
                break;
            case 2:
                directionInfo.faceDirection = 1;
                directionInfo.displayDirection = 1;
                break;
            case 3:
                directionInfo.faceDirection = 2;
                directionInfo.displayDirection = 2;
                break;
            default:
                throw new IllegalArgumentException("direction Map device direction arg error.");
        }

        return directionInfo;
    }

    /**
     * Sets the extra processor (the app's detector implementation). Static, so it is shared by
     * every use of the class, and it is cleared when the detect thread exits.
     */
    public static void setImpl(ExtraProcessor processor) {
        extraProcessor = processor;
    }

    /**
     * Ignored until the detect thread has built the library, and runs on the caller's thread.
     */
    public void setSlamLocation(float x, float y) {
        if (cvlibManager != null) {
            cvlibManager.updateSlamLocation(x, y);
        }
    }

    /**
     * Reflects the config last applied on the detect thread, not one still queued by setConfig().
     */
    public boolean isSlamEnabled() {
        return config.enableSlam;
    }

    /**
     * Handler for the system-detect thread. It holds the detector weakly and ignores messages once
     * the detector is collected.
     */
    private static class DetectHandler extends Handler {
        private WeakReference<CvFaceDetector> detectorRef;

        public DetectHandler(Looper looper, CvFaceDetector detector) {
            super(looper);
            detectorRef = new WeakReference(detector);
        }

        public final void handleMessage(Message msg) {
            CvFaceDetector detector = detectorRef.get();
            if (detector != null) {
                switch(msg.what) {
                    case 0:
                        // Set before processFrame() so that it takes the platform-detector branch.
                        detector.systemDetectPending = true;
                        detector.processFrame((DetectRequest)msg.obj);
                        break;
                    // Message 1 comes from clearResult().
                    case 1:
                        detector.lastResult = null;
                        detector.fallbackFaces = null;
                }
            }

        }
    }

    /**
     * Handler for the detect thread's looper, with message codes 0 for a frame, 1 to release and
     * quit, 2 for max faces and 4 for config.
     */
    static class DetectorHandler extends Handler {
        WeakReference<CvFaceDetector> detectorRef;

        /**
         * Uses the calling thread's looper, so it must be built on the detect thread after
         * Looper.prepare().
         */
        public DetectorHandler(CvFaceDetector detector) {
            detectorRef = new WeakReference(detector);
        }

        public void handleMessage(Message msg) {
            CvFaceDetector detector = detectorRef.get();
            if (detector != null) {
                switch(msg.what) {
                    case 0:
                        detector.processFrame((CvFaceDetector.DetectRequest)msg.obj);
                        break;
                    case 1:
                        detector.releaseResources();
                        // Quitting ends Looper.loop() in run(), which then tears down the library.
                        getLooper().quit();
                        break;
                    case 2:
                        detector.setMaxFaces(msg.arg1);
                        break;
                    case 4:
                        detector.applyConfig((IFaceDetector.DetectConfig)msg.obj);
                }
            }

        }
    }

    /**
     * faceDirection is the hint passed to the library; displayDirection is filled with the same
     * value.
     */
    static class DirectionInfo {
        int faceDirection;
        int displayDirection;

        DirectionInfo() {
        }
    }

    /**
     * One frame plus the rotation and display orientation that detect() captured with it.
     */
    static class DetectRequest {
        Rotation rotation;
        PreviewFrame frame;
        int direction;

        DetectRequest() {
        }
    }

    private static class InstanceHolder {
        static final CvFaceDetector INSTANCE = new CvFaceDetector();

        private InstanceHolder() {
        }
    }
}
