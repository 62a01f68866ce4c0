/*
 * Drives CameraCore against Robolectric's ShadowCamera, with a back camera (id 0, 90 degrees) and
 * a front camera (id 1, 270 degrees) registered in setUp and the CAMERA permission granted. The
 * first test opens each camera in turn, starts and stops the preview, checks that shutdown
 * releases the device, and checks that opening fails once the permission is denied. The second
 * feeds a synthetic NV21 frame through the CameraV1ImageProvider and follows it through the frame
 * callback, drawing, the orientation matrix, raw-frame reads, face detection and the snapshot. The
 * third hands the provider a JPEG still and then checks the fallback taken when the camera returns
 * no JPEG. Every test needs open before start and start before any frame. The core is rebuilt per
 * test, and the shadow's camera list is cleared afterwards so registrations do not pile up.
 */
package com.lm.camera.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.SystemClock;

import com.cyvolin.selfieplus.camera.MultiCameraFragmentTest;
import com.lm.camera.capture.Effect;
import com.lm.camera.device.CameraInfo;
import com.lm.camera.params.BaseCameraParams;
import com.lm.camerabase.base.CameraBase;
import com.lm.camerabase.detect.Frame;
import com.lm.camerabase.render.BasicFrameRender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/**
 * The OpenedCamera shadow is what camera() asks for the Camera most recently opened, so the tests
 * can inspect and drive that device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MultiCameraFragmentTest.OpenedCamera.class) // the camera library needs no app class
public class CameraPipelineTest {
    private Application app;
    /**
     * Built fresh in setUp and shut down in tearDown, so no test sees another's opened camera.
     */
    private CameraCore core;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraBase.init(app);
        // Opening checks this permission; the first test denies it later to see open fail.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Cameras are registered before the core is built, so it can see both when it looks them
        // up.
        core = new CameraCore(null);
    }

    @After
    public void tearDown() {
        // Releases whatever camera the test left open, so the next test can open id 0 or 1 again.
        core.shutdown();
        // The shadow's camera table is shared across tests; without clearing it, the next setUp
        // would add ids 0 and 1 on top of the old entries.
        ShadowCamera.clearCameraInfo();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Reports success only if onOpened has run by the time open returns, i.e. the callback must be
     * delivered synchronously; a later callback would leave the flag false. onFailed leaves it
     * false as well.
     */
    private boolean open(boolean front) {
        final boolean[] opened = new boolean[1];
        // The test expects the requested 240 and 320 to come back as a 320x240 camera size
        // (sensor, landscape) and a 240x320 preview size (upright).
        core.getCameraInfo().open(new BaseCameraParams(front, 0, 240, 320, false), new CameraInfo.OpenCallback() {
            @Override
            public void onOpened(CameraInfo cameraInfo) {
                opened[0] = true;
            }

            @Override
            public void onFailed() {
            }
        });
        return opened[0];
    }

    private static Camera camera() {
        return MultiCameraFragmentTest.OpenedCamera.opened();
    }

    @Test
    public void opensFrontAndBackAndRunsThePreview() {
        // The back camera is opened first, then the front one on the same core, so the second open
        // also covers switching away from an open camera.
        for (boolean front : new boolean[]{false, true}) {
            assertTrue(open(front));
            CameraInfo info = core.getCameraInfo();
            assertEquals(front, info.isFrontCamera());
            // The ids and orientations checked here are the ones registered in setUp.
            assertEquals(front ? 1 : 0, ShadowCamera.getLastOpenedCameraId());
            assertEquals(front ? 270 : 90, info.getOrientation());
            assertEquals(new Point(320, 240), info.getCameraSize());
            core.start();
            assertTrue(shadowOf(camera()).isPreviewing());
            assertEquals(new Point(240, 320), core.getPreviewSize());
            core.stop();
            assertFalse(shadowOf(camera()).isPreviewing());
        }
        // The Camera object is taken before shutdown so its released flag can be checked after the
        // core has let go of it.
        Camera last = camera();
        core.shutdown();
        assertFalse(core.getCameraInfo().isOpened());
        assertTrue(shadowOf(last).isReleased());

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        // With the permission denied, onOpened must not run, so the helper returns false.
        assertFalse(open(true));
    }

    @Test
    public void aPreviewFrameIsDrawnDetectedAndSnapshotted() throws Exception {
        assertTrue(open(false));
        // The cast pins the provider type that the V1 camera path is expected to use.
        CameraV1ImageProvider provider = (CameraV1ImageProvider) core.getProvider();
        final AtomicReference<byte[]> seen = new AtomicReference<>();
        provider.setFrameCallback(new ExtendedCamera.FrameCallback() {
            @Override
            public void onFrame(byte[] data, int width, int height) {
                // 320 is the sensor's landscape width, not the upright preview width.
                assertEquals(320, width);
                // The array itself is stored so the later assertSame can show the callback gets
                // the caller's buffer rather than a copy.
                seen.set(data);
            }
        });
        final CountDownLatch detected = new CountDownLatch(1);
        provider.setCameraReadyListener(new Camera2.CameraReadyListener() {
            @Override
            public void onCameraReady(Camera2 camera) {
                // The latch is released once the provider reports readiness, which the loop below
                // uses as the sign that a frame got through.
                detected.countDown();
            }
        });
        // Preview must be running before frames are fed, or the shadow has no preview callback to
        // invoke.
        core.start();

        // Grey frame whose luma is its column: (x * 255 / 319).
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        // The luma plane is 320*240 bytes and the VU plane half that, 115200 bytes in all; column
        // 0 gets 0 and column 319 gets 255.
        for (int i = 0; i < 320 * 240; i++) {
            nv21[i] = (byte) ((i % 320) * 255 / 319);
        }
        // 128 is neutral chroma, so the frame converts to pure grey with R=G=B=luma.
        java.util.Arrays.fill(nv21, 320 * 240, nv21.length, (byte) 128);
        // The detect thread may still be starting: frames are offered until one is detected.
        for (int i = 0; i < 100 && detected.getCount() > 0; i++) {
            SystemClock.sleep(100);
            shadowOf(camera()).invokePreviewCallback(nv21);
            detected.await(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(detected.await(1, TimeUnit.SECONDS));
        // assertSame, not assertArrayEquals: the frame callback must see the very array passed to
        // the preview callback.
        assertSame(nv21, seen.get());

        // Drawing: the renderer has the NV21 filter turn the frame into a texture, which goes
        // through the app's filter with the frame's (empty) face results.
        final int[] drawn = new int[2];
        // The render only records the texture names it is given, so the test can check the draw
        // step receives the texture produced for the frame.
        core.setFrameRender(new BasicFrameRender() {
            @Override
            public void setFrame(Frame frame, int texture, int framebuffer) {
                drawn[0] = texture;
            }

            @Override
            public void draw(int framebuffer, int texture, FloatBuffer v, FloatBuffer t) {
                drawn[1] = texture;
            }
        });
        DefaultRenderController renderer = core.getRenderController();
        // The GL callbacks are called directly and in their usual order, with null GL and config
        // objects, on a 1080x1920 surface.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);
        // A positive value means a real texture name reached setFrame, since 0 is GL's "no
        // texture".
        assertTrue(drawn[0] > 0);
        assertEquals(drawn[0], drawn[1]);
        // The frame is turned by the back camera's 90 degrees: texture corner (0, 0) maps to (1, 1).
        float[] corner = new float[4];
        // Reflection reaches the provider's nv21Filter and its orientationMatrix. Multiplying by
        // (0, 0, 0, 1) yields the matrix's last column, i.e. where texture origin lands.
        android.opengl.Matrix.multiplyMV(corner, 0, (float[]) ReflectionHelpers.getField(
                ReflectionHelpers.getField(provider, "nv21Filter"), "orientationMatrix"), 0, new float[]{0, 0, 0, 1}, 0);
        assertEquals(1f, corner[0], 1e-4f);
        assertEquals(1f, corner[1], 1e-4f);
        // The raw frame is handed out as a copy.
        BitmapSource.FrameOptions options = new BitmapSource.FrameOptions();
        provider.readFrame(options);
        // The rotation reported with the frame is the back camera's registered 90 degrees.
        assertEquals(90, options.rotation);
        assertArrayEquals(nv21, options.data.array());
        // remaining equal to the frame length means the buffer starts at position 0 and covers the
        // whole frame.
        assertEquals(nv21.length, options.data.remaining());
        // 240x320 is the 320x240 frame after the 90 degree turn.
        assertEquals(new Point(240, 320), provider.getPreviewSize());

        // Detection: the stand-in finds no face, which the camera screen hears as onFaceLost.
        final boolean[] lost = new boolean[1];
        provider.setFaceDetectListener(new Camera2.FaceDetectListener() {
            @Override
            public void onFaceDetected(Rect rect, PointF[] points) {
            }

            @Override
            public void onFaceLost() {
                lost[0] = true;
            }
        });
        // processFrame is expected to report 0 faces and call onFaceLost before it returns, since
        // the flag is checked right after.
        assertEquals(0, provider.processFrame(new Frame(), 1080, 1920));
        assertTrue(lost[0]);

        // Snapshot: the frame turned upright (90) at its own size.
        final AtomicReference<Bitmap> photo = new AtomicReference<>();
        core.setPhotoListener(new Camera2.PhotoListener() {
            @Override
            public void onShutter() {
            }

            @Override
            public void onPhotoTaken(Bitmap bitmap) {
                photo.set(bitmap);
            }
        });
        // Read straight after setPhotoListener, so the bitmap must already have been delivered by
        // then.
        Bitmap bmp = photo.get();
        assertEquals(240, bmp.getWidth());
        assertEquals(320, bmp.getHeight());
        // Turned clockwise, the source's left column is the top row (black) and its right column
        // the bottom row (white). RGBA bytes as the converter wrote them.
        ByteBuffer pixels = ByteBuffer.allocate(240 * 320 * 4);
        bmp.copyPixelsToBuffer(pixels);
        // Byte 200*4 is the red of pixel (200, 0) on the top row, which came from source column 0
        // with luma 0.
        assertEquals(0, pixels.get(200 * 4) & 0xff);
        // Pixel (10, 319) lies on the bottom row, from source column 319 with luma 319*255/319 =
        // 255; the +3 byte is its alpha.
        assertEquals(255, pixels.get((319 * 240 + 10) * 4) & 0xff);
        assertEquals(255, pixels.get((319 * 240 + 10) * 4 + 3) & 0xff);

        // Restarted, the provider hands out no frame until a new one comes.
        core.stop();
        core.start();
        BitmapSource.FrameOptions none = new BitmapSource.FrameOptions();
        provider.readFrame(none);
        assertNull(none.data);
    }

    @Test
    public void takePictureDecodesTheJpegAndHandsItToTheRendererWithItsDetection() throws Exception {
        // A back camera whose sensor is upright (Robolectric's Bitmap cannot turn pixels with a
        // Matrix, so the still is taken at 0 degrees).
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        assertTrue(open(false));
        final AtomicReference<Renderer.FrameData> rendered = new AtomicReference<>();
        final AtomicReference<FrameReader> reader = new AtomicReference<>();
        final AtomicReference<Effect> fallback = new AtomicReference<>();
        // Both overrides only record what they receive, so nothing is drawn and the test can
        // inspect the frame data, its reader and any fallback effect.
        DefaultRenderController renderer = new DefaultRenderController() {
            @Override
            public void render(FrameData frameData, Effect effect, FrameReader frameReader) {
                rendered.set(frameData);
                reader.set(frameReader);
            }

            @Override
            public void setCallback(Effect effect) {
                fallback.set(effect);
            }
        };
        core.start();
        CameraV1ImageProvider provider = (CameraV1ImageProvider) core.getProvider();
        // The controller and output size are set before the still comes in; 240x320 matches the
        // JPEG, so no scaling or cropping is needed.
        provider.setRenderController(renderer);
        provider.setOutputSize(240, 320);
        Thread.sleep(200); // lets the detect thread come up
        // An empty effect whose identity is checked at the end, to show the fallback received this
        // exact object.
        Effect action = new Effect() {
            @Override
            public void onFrame(BitmapSource frame) {
            }
        };

        // A 240x320 JPEG of the preview's aspect (a crop, too, would need Matrix pixels).
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // Called directly, the way the camera's picture callback would hand over the bytes.
        provider.handlePictureTaken(jpeg.toByteArray(), 0, core.getCameraInfo(), action);

        // Read right after the call, so the frame data must be rendered synchronously from
        // handlePictureTaken.
        Renderer.FrameData data = rendered.get();
        assertNotNull(data);
        assertEquals(240, data.bitmap.getWidth());
        assertEquals(320, data.bitmap.getHeight());
        assertEquals(240, data.width);
        assertEquals(320, data.height);
        // The texture matrix mirrors the back camera: texture x 0 maps to 1.
        float[] corner = new float[4];
        // As above, multiplying by (0, 0, 0, 1) gives the matrix's translation column; (1, 0)
        // means only x is flipped.
        android.opengl.Matrix.multiplyMV(corner, 0, data.textureMatrix, 0, new float[]{0, 0, 0, 1}, 0);
        assertEquals(1f, corner[0], 1e-4f);
        assertEquals(0f, corner[1], 1e-4f);

        // The still went to the detector; its reader gives that detection's result (no face).
        assertNotNull(reader.get());
        // The reader, queried at the still's 240x320 size, gives 0 faces for the black image.
        assertEquals(0, reader.get().readFrame(new Frame(), 240, 320));

        // The camera gives no JPEG (ShadowCamera hands back empty bytes): the capture falls back to
        // the renderer's next frame.
        assertNull(fallback.get());
        provider.takePicture(action);
        // The fallback arrives on another thread, so this polls up to 100 times at 20 ms, about 2
        // seconds.
        for (int i = 0; i < 100 && fallback.get() == null; i++) {
            Thread.sleep(20);
        }
        assertSame(action, fallback.get());
    }
}
