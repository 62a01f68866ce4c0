/*
 * Launches MainActivity with a link in the uri_cmd_full extra and checks how DeeplinkHelper routes
 * it. A web link starts DeepLinkWebViewActivity for a result, main links only report their target,
 * and an unknown host shows the invalid-link toast. Each route is also confirmed through the page
 * parameter of the deeplink_enter report.
 */
package com.cyvolin.selfieplus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.activity.DeepLinkWebViewActivity;
import com.cyvolin.selfieplus.mainpage.MainActivity;
import com.cyvolin.selfieplus.stats.report.SentReports;
import com.lemon.faceu.common.core.GlobalEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** MainActivity hands the launch link to DeeplinkHelper before the camera screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeeplinkHelperTest {
    /** RecyclerView reads this R at run time. */
    static final Class<?> RECYCLER_VIEW_ATTRS = android.support.v7.recyclerview.R.styleable.class;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        // Two cameras: id 0 faces back and id 1 faces front, since CAMERA_FACING_BACK is 0 and
        // CAMERA_FACING_FRONT is 1. Their sensors are turned 90 and 270 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 1 ? 270 : 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        // Granted up front, so the camera screen opens without asking for it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        SentReports.listen();
    }

    @After
    public void tearDown() {
        // The shadow's camera list is static. Clearing it stops the next setUp from adding a
        // second pair.
        ShadowCamera.clearCameraInfo();
    }

    private MainActivity open(String link) {
        Intent intent = new Intent(app, MainActivity.class)
                .putExtra("launch_case", "launch_app")
                .putExtra("uri_cmd_full", Uri.parse(link));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // 400 ms of looper time lets delayed handling of the link run before the test looks at
        // what started.
        shadowOf(Looper.getMainLooper()).idleFor(400, TimeUnit.MILLISECONDS);
        return main;
    }

    private String lastReportedPage() {
        return SentReports.param("deeplink_enter", "page");
    }

    @Test
    public void webLinkOpensItsPage() {
        MainActivity main = open("faceu://web?url=https%3A%2F%2Fexample.org%2Fpage");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(14, started.requestCode);
        assertEquals(DeepLinkWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("H5", lastReportedPage());

        DeepLinkWebViewActivity page = Robolectric.buildActivity(DeepLinkWebViewActivity.class, started.intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_web_content);
        // The encoded url parameter reaches the web view decoded.
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void mainLinksNameTheirTargetAndOpenNothing() {
        MainActivity main = open("faceu://main/effect?id=3");
        assertEquals("effect", lastReportedPage());
        // getNextStartedActivity consumes what it returns, so null means the link started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        // A second MainActivity is opened; the report checked is the latest one.
        main = open("faceu://main/filter");
        assertEquals("filter", lastReportedPage());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownHostShowsTheInvalidLinkNoticeOnTheCameraScreen() {
        MainActivity main = open("faceu://nowhere?x=1");
        assertEquals("unknown", lastReportedPage());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.str_app_invalid_notify), ShadowToast.getTextOfLatestToast());
    }
}
