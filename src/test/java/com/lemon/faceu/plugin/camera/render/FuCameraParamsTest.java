/*
 * Checks how FuCameraParams picks a preview size, an fps range index and a picture size from fixed
 * size lists, and how DeviceCompat config and the HqCaptureHelper level change those picks. The
 * last two constructor booleans switch HQ and smooth picture modes, as isSupportHqTakePicture and
 * the picture sizes show. Both DeviceCompat and HqCaptureHelper keep global state, so tearDown
 * resets them after every test.
 */
package com.lemon.faceu.plugin.camera.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.lemon.faceu.common.compatibility.DeviceCompat;
import com.lemon.faceu.plugin.camera.hq.HqCaptureHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FuCameraParamsTest {

    private static final List<Point> PREVIEWS = Arrays.asList(new Point(640, 480), new Point(1280, 720), new Point(1920, 1080));
    private static final List<Point> PICTURES = Arrays.asList(new Point(4000, 3000), new Point(3264, 1836),
            new Point(2560, 1440), new Point(1920, 1200), new Point(1920, 1080), new Point(1600, 900), new Point(1280, 720));

    @After
    public void tearDown() throws Exception {
        // An empty JSON object clears any device config a test applied, and HQ level 0 is
        // restored, so neither leaks into the next test.
        DeviceCompat.apply(new JSONObject());
        HqCaptureHelper.setHqLevel(0);
    }

    @Test
    public void previewSizeIsTheWantedOneUnlessTheDeviceConfigForcesOneForThatFacing() throws Exception {
        FuCameraParams params = new FuCameraParams(true, 0, 1920, 1080, false, false);
        // With no config, the wanted 1920x1080 is in the list and is returned as it is.
        assertEquals(new Point(1920, 1080), params.getPreviewSize(true, PREVIEWS));

        // An enabled frontPreviewSize forces 1280x720 for the front camera only; the back camera
        // still gets the wanted size.
        DeviceCompat.apply(new JSONObject("{\"frontPreviewSize\":{\"enable\":true,\"width\":1280,\"height\":720}}"));
        assertEquals(new Point(1280, 720), params.getPreviewSize(true, PREVIEWS));
        assertEquals(new Point(1920, 1080), params.getPreviewSize(false, PREVIEWS));
    }

    @Test
    public void theFpsRangeIsTheOneTheDeviceConfigNamesElseTheSecond() throws Exception {
        FuCameraParams params = new FuCameraParams(false, 0, 1920, 1080, false, false);
        // The default index is 1, the second range, and an fpsRangeIndex of 0 in the config
        // replaces it.
        assertEquals(1, params.getFpsRangeIndex());
        DeviceCompat.apply(new JSONObject("{\"fpsRangeIndex\":0}"));
        assertEquals(0, params.getFpsRangeIndex());
    }

    @Test
    public void smoothModePicksTheSmallestSameAspectSizeBetween1440And1920() {
        FuCameraParams params = new FuCameraParams(false, 0, 1920, 1080, false, true);
        // The target 1920x1080 is 16:9. The 16:9 sizes with widths between 1440 and 1920 are
        // 1920x1080 and 1600x900, so the smaller, 1600x900, is chosen; 1920x1200 is 16:10 and is
        // skipped.
        assertEquals(new Point(1600, 900), params.getPictureSize(false, PICTURES, new Point(1920, 1080)));

        // A 1:1 target matches no listed aspect ratio, so null is returned; with neither mode
        // enabled, no picture size is chosen at all.
        assertNull(params.getPictureSize(false, PICTURES, new Point(1000, 1000)));
        assertFalse(params.isSupportHqTakePicture());
        assertNull(new FuCameraParams(false, 0, 1920, 1080, false, false).getPictureSize(false, PICTURES, new Point(1920, 1080)));
    }

    @Test
    public void hqModeAimsAtTheHqLevelTarget() {
        FuCameraParams params = new FuCameraParams(false, 0, 1920, 1080, true, false);
        assertTrue(params.isSupportHqTakePicture());
        // At the default level HQ mode picks 3264x1836, and at level 2 it picks 2560x1440.
        assertEquals(new Point(3264, 1836), params.getPictureSize(false, PICTURES, new Point(1920, 1080)));

        HqCaptureHelper.setHqLevel(2);
        assertEquals(new Point(2560, 1440), params.getPictureSize(false, PICTURES, new Point(1920, 1080)));

        // A result of width 1920 sets the HqWithX flag, after which the pick drops to 1920x1080,
        // the size passed as the third argument.
        params.onPictureSizeResult(null, 1920);
        assertTrue(HqCaptureHelper.isHqWithX());
        assertEquals(new Point(1920, 1080), params.getPictureSize(false, PICTURES, new Point(1920, 1080)));
    }
}
