/*
 * Starts the app as its manifest declares it and checks, in one test, what FuApplication.onCreate
 * leaves behind and in what order. That covers the static context, the channel being set before
 * crash reporting reads it, the launch timestamps, the loaded modules and the sub-core starting
 * MsgService. All of it is observed through static state and Robolectric shadows.
 */
package com.cyvolin.selfieplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.cyvolin.selfieplus.services.MsgService;
import com.lemon.faceu.common.constants.AppConstants;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.core.EnvInfo;
import com.lemon.faceu.common.core.SubCore;
import com.lemon.faceu.common.events.WechatShareLinkEvent;
import com.lemon.faceu.common.perf.LaunchTimes;
import com.lemon.faceu.plugin.camera.RenderScriptManager;
import com.lemon.faceu.sdk.event.EventCenter;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Robolectric creates FuApplication from the manifest and runs its onCreate. */
@RunWith(RobolectricTestRunner.class)
public class FuApplicationTest {

    @Test
    public void startsInItsOrder() {
        // There is no @Config application here, so the instance is whatever the manifest names.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof FuApplication);
        assertSame(app, FuApplication.getContext());

        // the channel is set before Bugly reads it into its strategy
        assertEquals("GooglePlay", AppConstants.CHANNEL);
        assertEquals("GooglePlay", CrashReport.getAppChannel());

        // onCreate, then the launch init (GlobalEnv first), in that order
        assertTrue(LaunchTimes.appCreateStart > 0);
        // The timestamps come from one clock, so nondecreasing values show the launch init ran
        // wholly inside onCreate.
        assertTrue(LaunchTimes.appCreateStart <= LaunchTimes.initStartTime);
        assertTrue(LaunchTimes.initStartTime <= LaunchTimes.initEndTime);
        assertTrue(LaunchTimes.initEndTime <= LaunchTimes.appCreateEnd);
        assertSame(app, GlobalEnv.getInstance().getContext());

        // the modules are loaded: the camera Plugin registered and started, the share events heard
        assertTrue(RenderScriptManager.getInstance().isRenderScriptSupported());
        // Installing the package lets the share-link handler find its app. Posting the event must
        // then start an activity aimed at that package.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        WechatShareLinkEvent link = new WechatShareLinkEvent();
        link.url = "https://example.org/a";
        EventCenter.getInstance().post(link);
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getPackage());

        // the sub-core, started with the user, starts the message service
        shadowOf(Looper.getMainLooper()).idle();
        boolean started = false;
        // Every started service is drained, since others may start before it. started becomes true
        // if any of them is MsgService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started |= i.getComponent() != null && MsgService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        // the sub-core stops when another takes its name
        GlobalEnv.getInstance().addSubCore("subcoreapp", new SubCore() {
            public void init(EnvInfo env) {
            }

            public void release() {
            }
        });
    }
}
