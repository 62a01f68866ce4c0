/*
 * Checks that Plugin.init, run after GlobalEnv has been initialised on the Robolectric
 * application, leaves RenderScriptManager reporting RenderScript as supported.
 */
package com.lemon.faceu.plugin.camera;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lemon.faceu.common.core.GlobalEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginTest {

    @Test
    public void initProbesRenderScript() {
        GlobalEnv.init(RuntimeEnvironment.getApplication());
        // GlobalEnv is initialised first because Plugin.init runs against the environment it sets
        // up.
        new Plugin().init();
        assertTrue(RenderScriptManager.getInstance().isRenderScriptSupported());
    }
}
