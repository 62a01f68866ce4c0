/*
 * Drives MainActivity's camera screen under Robolectric: the shutter is tapped and the test checks
 * what lands in the camera folder. Depending on the settings, that is a still at the HQ picture
 * size, the preview snapshot, or the decorate page in place of a save; the test also checks the
 * take-photo reports, the shutter click and the watermark text. JpegCamera stands in for
 * android.hardware.Camera, so each test's size lists are offered and takePicture hands back a real
 * JPEG. TextCanvas notes drawText calls, since Robolectric paints no text pixels. setUp resets the
 * static camera, settings and report state. start() must run before shoot(), which feeds a frame,
 * presses and releases the shutter, then idles. shootHq also pumps the renderer until a file
 * appears.
 */
package com.cyvolin.selfieplus.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.cameraPage;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.close;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.feedFrame;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.field;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.idle;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.idleFor;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.photos;
import static com.cyvolin.selfieplus.camera.MultiCameraFragmentTest.startMain;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.decorate.BaseDecorateFragment;
import com.cyvolin.selfieplus.decorate.OriginalSoundFragment;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.cyvolin.selfieplus.stats.report.SentReports;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.plugin.camera.cutecamera.CuteCameraFragment;
import com.lm.camera.render.CameraView;
import com.lm.camera.render.DefaultRenderController;
import com.lm.camerabase.core.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowMediaActionSound;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A photo through the camera screen's shutter: HQ or preview still, auto-save or the decorate
 * page, its reports, the shutter sound and the watermark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PhotoCaptureTest.JpegCamera.class)
public class PhotoCaptureTest {
    /**
     * A fresh folder per test is what Paths.cameraPath points at, so photos() sees only the files
     * this test saved.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    /**
     * Filled by start(); shoot, shootHq and page read fragment and root, so they all need start to
     * have run first.
     */
    private ActivityController<MainActivity> controller;
    private MultiCameraFragment fragment;
    private View root;

    /**
     * A camera with the sizes a test gives it (by default the screen's 16:9 ones beside the 4:3
     * ones) that hands back a JPEG of its picture size, as a real one does.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends MultiCameraFragmentTest.OpenedCamera {
        /**
         * Static so that setUp, or a test before start, can choose the lists. Each is a
         * comma-separated list of WxH sizes, written as is into the camera parameters.
         */
        static String previewSizes;
        static String pictureSizes;
        /**
         * Per shadow instance: only the first getParameters call writes the two lists, and later
         * calls return super's parameters untouched.
         */
        private boolean sized;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters params = super.getParameters();
            if (!sized) {
                sized = true;
                params.set("preview-size-values", previewSizes);
                params.set("picture-size-values", pictureSizes);
            }
            return params;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The size is whatever the screen last selected. With HQ on and setUp's lists that is
            // 320x180, so a 320x180 JPEG comes back.
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // A blank RGB image of that size, encoded by ImageIO. An IOException becomes an
                // AssertionError, so the test fails loudly instead of never getting its callback.
                ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // Only the jpeg callback runs, synchronously and with no Camera. The shutter and raw
            // callbacks are never called.
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** Robolectric's Canvas draws no text into a bitmap's pixels: the text drawn is noted here. */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * Static and shared by every test. Each entry is {text, x, y}, and tearDown empties it.
         */
        static final List<Object[]> drawn = new ArrayList<>();

        @Implementation
        @Override
        protected void drawText(String text, float x, float y, Paint paint) {
            // super still runs, so the legacy canvas keeps its own record of the call as well.
            super.drawText(text, x, y, paint);
            drawn.add(new Object[]{text, x, y});
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        ContextHolder.setContext(app);
        // cameraInitialized is a static flag and so outlives a test in the same process. Setting
        // it back to false lets each test's start set the camera up again.
        Field initialized = CuteCameraFragment.class.getDeclaredField("cameraInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // upright sensors: the still path is taken at 0 degrees
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 0);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 0);
        // Each camera offers 4:3 sizes plus one 16:9 size: 640x360 for the preview and 320x180 for
        // the picture. The HQ test expects these 16:9 sizes to be chosen.
        JpegCamera.previewSizes = "320x240,640x480,640x360";
        JpegCamera.pictureSizes = "640x480,800x600,320x180";
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        MultiCameraFragment.resetSettingsFlags();
        Paths.cameraPath = tmp.newFolder("camera").getAbsolutePath();
        GlobalEnv.getInstance().getSettings().setInt(20001, 0);
        // Auto-save is on by default. The decorate-page test turns it off before calling start.
        autoSave(true);
        SentReports.listen();
    }

    @After
    public void tearDown() {
        // Shutter-sound counts and the drawn text are static. Resetting them here keeps one test's
        // counts out of the next.
        close(controller);
        ShadowMediaActionSound.reset();
        TextCanvas.drawn.clear();
    }

    /**
     * Registers a CameraInfo under id with the given facing and sensor orientation. setUp uses 0
     * degrees; the turned-sensor test clears the list and uses 90 and 270.
     */
    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /**
     * Writes account setting 20098 as 1 or 0. With 0, the shutter opens the decorate page instead
     * of saving straight to the camera folder.
     */
    private static void autoSave(boolean on) {
        GlobalEnv.getInstance().getAccount().getSettingStore().setInt(20098, on ? 1 : 0);
    }

    private void start() {
        controller = startMain();
        fragment = cameraPage(controller);
        root = fragment.getView();
    }

    private static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down and event times are the same instant, at (10, 10) with no meta state. The event
        // goes straight to the view, so no hit-testing through the layout is involved.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** A preview frame reaches the camera pipeline, then the shutter is tapped. */
    private void shoot() {
        // The frame comes first so that, when the shutter is released, the pipeline has something
        // to capture.
        feedFrame();
        View shutter = root.findViewById(R.id.btn_camera_shutter);
        touch(shutter, MotionEvent.ACTION_DOWN);
        touch(shutter, MotionEvent.ACTION_UP);
        // Runs the posted work, so the photo is written before the caller counts photos().
        idle();
    }

    /**
     * The shutter with HQ on (its tests take Bitmap's real matrix, which turns and scales the
     * still): the still is drawn with the filters on the render thread, played here.
     */
    private void shootHq() throws Exception {
        shoot();
        // cameraView and the core's controller are private, so they are reached through the
        // reflective field helper.
        CameraView cameraView = (CameraView) field(fragment, "cameraView");
        DefaultRenderController renderer = (DefaultRenderController) field(cameraView.getFuCameraCore(), "controller");
        // Up to ten seconds of wall time. Each pass draws one frame on this thread in place of the
        // render thread, runs main-looper work, then sleeps 20 ms so background saving can finish.
        // The loop stops as soon as a file exists; on timeout it just returns, and the caller's
        // check on photos() fails.
        long end = System.currentTimeMillis() + 10000;
        while (photos().length == 0 && System.currentTimeMillis() < end) {
            renderer.onDrawFrame(null);
            idle();
            Thread.sleep(20);
        }
    }

    private static int reported(String event) {
        // A count of the reports recorded for the event. Tests compare it before and after a shot,
        // so earlier reports don't matter.
        return SentReports.of(event).size();
    }

    private Fragment page() {
        // The decorate child fragment, or null once its close or save has removed it.
        return fragment.getChildFragmentManager().findFragmentByTag(MultiCameraFragment.DECORATE_TAG);
    }

    private static BitmapFactory.Options bounds(File photo) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded, so outWidth and outHeight give the saved image's size
        // without loading its pixels.
        options.inJustDecodeBounds = true;
        // from a stream: Robolectric's native decodeFile can't close its file on this Java
        try (java.io.InputStream in = new java.io.FileInputStream(photo)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return options;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void hqOnTakesTheCameraStillAtHqPictureSizeHqOffTheSnapshot() throws Exception {
        // Set before start, so the camera is configured with HQ on from the first open.
        GlobalEnv.getInstance().getSettings().setInt(20171, 1);
        start();
        // Of the picture sizes 640x480, 800x600 and 320x180, only 320x180 has the preview's 16:9
        // shape, hence the height of 180.
        Camera.Size picture = JpegCamera.opened().getParameters().getPictureSize();
        // HQ chose the largest picture size of the preview's 16:9, not the camera's default 1280x960
        assertEquals(180, picture.height);
        shootHq();
        assertEquals(1, photos().length);
        // cut to the upright preview's 9:16
        assertEquals(picture.height, bounds(photos()[0]).outHeight);

        // HQ off: the preview's snapshot, at the preview frame's size
        photos()[0].delete();
        GlobalEnv.getInstance().getSettings().setInt(20171, 0);
        shoot();
        assertEquals(1, photos().length);
        // The width equals the chosen preview width rather than any picture size, which shows the
        // still path was not taken.
        assertEquals(JpegCamera.opened().getParameters().getPreviewSize().width, bounds(photos()[0]).outWidth);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anHqPhotoFromATurnedSensorIsPortraitAndFramedAsThePreview() throws Exception {
        // a 4:3 preview and still, from sensors turned as a phone's are
        JpegCamera.previewSizes = "640x480";
        JpegCamera.pictureSizes = "320x240";
        // setUp's upright cameras are cleared first, otherwise the new orientations would be added
        // beside them.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        GlobalEnv.getInstance().getSettings().setInt(20171, 1);
        start();
        shootHq();
        // the upright preview is 720x1280: the 240x320 upright still is cut to its 9:16
        BitmapFactory.Options photo = bounds(photos()[0]);
        // The still is 320x240, upright 240x320. Cutting it to 9:16 keeps the full 320 height and
        // 320 * 9 / 16 = 180 of the width.
        assertEquals(180, photo.outWidth);
        assertEquals(320, photo.outHeight);
    }

    @Test
    public void autoSaveOffOpensTheDecoratePageWhichSavesOrDropsPhotoAndVideo() {
        autoSave(false);
        start();
        shoot();
        // Nothing is in the camera folder yet: the photo exists only as the cached file handed to
        // the page.
        assertEquals(0, photos().length);
        assertEquals(BaseDecorateFragment.class, page().getClass());
        File cached = new File(page().getArguments().getString(BaseDecorateFragment.ARG_PHOTO_PATH));
        assertTrue(cached.isFile());
        page().getView().findViewById(R.id.btn_decorate_close).performClick();
        idle();
        assertNull(page());
        // Closing the page removes it and deletes the cached file without saving anything.
        assertFalse(cached.exists());
        assertEquals(0, photos().length);

        shoot();
        // A second shot opens a new page. Its save button writes exactly one photo and closes the
        // page.
        page().getView().findViewById(R.id.btn_decorate_save).performClick();
        idle();
        assertNull(page());
        assertEquals(1, photos().length);

        // a video: its save report goes with the page's save
        View shutter = root.findViewById(R.id.btn_camera_shutter);
        // Holding the shutter for 1600 ms of looper time records a video instead of a photo, and
        // the page shown is OriginalSoundFragment.
        touch(shutter, MotionEvent.ACTION_DOWN);
        idleFor(1600);
        touch(shutter, MotionEvent.ACTION_UP);
        idle();
        assertTrue(page() instanceof OriginalSoundFragment);
        // Counted just before the save, so the check below attributes exactly one new report to
        // it.
        int saves = reported("decorate_save_video_infoV3");
        page().getView().findViewById(R.id.btn_decorate_save).performClick();
        idle();
        // The saved video is the second file in the camera folder.
        assertEquals(2, photos().length);
        assertEquals(saves + 1, reported("decorate_save_video_infoV3"));
    }

    @Test
    public void takingAPhotoSendsTheTakePhotoReports() {
        start();
        // Both counts are taken after start, so any reports that opening the screen sends are left
        // out.
        int taken = reported("takePhotoWithEffectsEventV2");
        int plain = reported("photoWithoutEffectsEventV2");
        shoot();
        assertEquals(1, photos().length);
        assertEquals(taken + 1, reported("takePhotoWithEffectsEventV2"));
        assertEquals(plain + 1, reported("photoWithoutEffectsEventV2"));
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void shutterSoundAndWatermarkFollowTheirSettings() {
        start();
        shoot();
        // One click, from the first shot with the default preferences.
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        // the app's name, in the bottom right corner of the photo
        BitmapFactory.Options photo = bounds(photos()[0]);
        assertEquals(1, TextCanvas.drawn.size());
        assertEquals(app.getString(R.string.app_name), TextCanvas.drawn.get(0)[0]);
        // Both x and y are past three quarters of the photo's width and height (integer
        // arithmetic), which puts the text in the bottom-right corner.
        assertTrue((Float) TextCanvas.drawn.get(0)[1] > photo.outWidth * 3 / 4);
        assertTrue((Float) TextCanvas.drawn.get(0)[2] > photo.outHeight * 3 / 4);

        // With both preferences off, the second photo is still saved, but the click count and the
        // drawn-text count stay at one.
        GlobalEnv.getInstance().getPreferences().setInt("sys_setting_shutter_sound", 0);
        GlobalEnv.getInstance().getPreferences().setString("sys_setting_watermark_click", "false");
        shoot();
        assertEquals(2, photos().length);
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));
        assertEquals(1, TextCanvas.drawn.size());
    }
}
