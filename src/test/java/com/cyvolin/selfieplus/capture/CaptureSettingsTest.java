/*
 * Checks the JSON that CaptureSettings.buildParams makes for type 1 (a picture) and type 2 (a
 * video). Shared settings such as flash and camera appear in both, each type adds its own keys,
 * and any other type gives an empty object. The settings are static, so setUp resets them before
 * each test.
 */
package com.cyvolin.selfieplus.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CaptureSettingsTest {
    @Before
    public void setUp() {
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        // Clears the static settings a previous test may have set.
        CaptureSettings.reset();
    }

    @Test
    public void pictureAndVideoPayloadsCarryTheSharedSettingsAndTheirOwnKeys() throws Exception {
        CaptureSettings.setFlash(true);
        CaptureSettings.setCamera("front");
        CaptureSettings.setFilter("原图");
        PictureParams.getInstance().captureWay = "click";

        JSONObject picture = CaptureSettings.buildParams(1);
        assertEquals("on", picture.getString("flash"));
        assertEquals("front", picture.getString("camera"));
        // The filter set above is reported as the string "null" under filter, while its name
        // appears under looks.
        assertEquals("null", picture.getString("filter"));
        assertEquals("click", picture.getString("capture_way"));
        assertEquals("原图", picture.getString("looks"));
        assertFalse(picture.has("duration"));

        VideoParams.getInstance().duration = 1500;
        JSONObject video = CaptureSettings.buildParams(2);
        assertEquals("1500", video.getString("duration"));
        assertEquals("front", video.getString("camera"));
        assertFalse(video.has("picture_mode"));
        // Type 3 is neither a picture nor a video, so the object has no keys.
        assertEquals(0, CaptureSettings.buildParams(3).length());
    }

    @Test
    public void thinfaceIsReportedWithItsOwnRateWithoutReshapeParams() throws Exception {
        // buildParams looks the thinface id up in the effect repository. Saving item 90001 lets it
        // report the name "thin".
        FilterItem item = new FilterItem();
        item.setId(90001);
        item.setName("thin");
        GlobalEnv.getInstance().getEffectRepository().save(item);

        CaptureSettings.setThinface("90001");
        JSONObject picture = CaptureSettings.buildParams(1);
        assertEquals("thin", picture.getString("thinface"));
        assertEquals("90001", picture.getString("thinface_id"));
        // The rate comes from PictureParams under thinface_rate; no reshape key is added.
        assertEquals(PictureParams.getInstance().thinfaceRate, picture.getString("thinface_rate"));
        assertFalse(picture.has("reshape_thinface_rate"));
    }
}
