/*
 * Builds ShareHelper from share links and checks what it starts. Picture shares send ACTION_SEND
 * with a content Uri to the platform's package, link shares send text, a follow link opens the
 * app, and a missing app gets a toast. setUp registers and loads the externalshare module, resets
 * ShareHelper's once-per-process lookup flag and writes a 400x300 PNG to share. Outcomes are read
 * from started intents, toasts and the pictures_share_status report.
 */
package com.cyvolin.selfieplus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cyvolin.selfieplus.R;
import com.cyvolin.selfieplus.activity.DeepLinkWebViewActivity;
import com.cyvolin.selfieplus.data.ModuleRegistry;
import com.cyvolin.selfieplus.stats.report.SentReports;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.core.ModuleLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** ShareHelper's events reach the externalshare module, which hands them to the target app. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareHelperTest {
    private Application app;
    private Activity activity;
    private File picture;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        // The modules are registered before externalshare is loaded by its name.
        ModuleRegistry.registerModules();
        ModuleLoader.load("externalshare");
        SentReports.listen();
        // ShareHelper looks the apps up once per process
        Field f = ShareHelper.class.getDeclaredField("fInitialed");
        f.setAccessible(true);
        // Reset for every test, so the packages each test installs are looked up afresh.
        f.setBoolean(null, false);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picture = new File(app.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(picture);
        // PNG is lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void install(String... packages) {
        for (String p : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            // A bare PackageInfo with only the name is enough for a package lookup to find the
            // app.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    private boolean share(String query) {
        // Builds a share Uri from the query and shares from the test activity. Idling then lets
        // posted events reach the module and start the target app.
        boolean shared = new ShareHelper(Uri.parse("faceu://share?" + query)).share(activity);
        shadowOf(Looper.getMainLooper()).idle();
        return shared;
    }

    private String lastShareReport() {
        List<String> reports = SentReports.of("pictures_share_status");
        // The newest report string; a test calling this before any share report would get an index
        // error.
        return reports.get(reports.size() - 1);
    }

    @Test
    public void picturesGoToEachChannelsApp() {
        install("com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo");
        // Each platform paired with the package it must reach. Two platforms go to each of the
        // first two packages.
        String[][] cases = {
                {"wechat", "com.tencent.mm"}, {"circle", "com.tencent.mm"}, {"qq", "com.tencent.mobileqq"},
                {"qzone", "com.tencent.mobileqq"}, {"weibo", "com.sina.weibo"}};
        for (String[] c : cases) {
            assertTrue(c[0], share("platform=" + c[0] + "&share_type=0&share_url=file://" + picture.getPath()));
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertNotNull(c[0], sent);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(c[1], sent.getPackage());
            Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
            assertNotNull(c[0], stream);
            // The file Uri is handed on as a content Uri that ends in the picture's name.
            assertTrue(stream.toString(), stream.toString().matches("content://.*shot.png"));
            assertEquals("success", SentReports.param("pictures_share_status", "status"));
            // The platform must appear as a value followed by a comma or a closing brace, so
            // another platform's name doesn't match by accident.
            assertTrue(lastShareReport(), lastShareReport().matches(".*=" + c[0] + "[,}].*"));
        }
    }

    @Test
    public void linksGoToTheAppAsText() {
        install("com.tencent.mm");
        // share_type 2 is a link: the text is the subtitle, a space, then the decoded URL, and the
        // title becomes the subject.
        assertTrue(share("platform=wechat&share_type=2&share_url=https%3A%2F%2Fexample.org%2Fa&share_title=Hi&share_subtitle=Look"));
        // the WeChat link event carries no activity: it starts from the app in a new task
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("Look https://example.org/a", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue((sent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aShareLinkInTheWebPageIsSharedAndThePageStays() {
        install("com.tencent.mm");
        // as DeeplinkHelper opens the page of a faceu://web link
        Intent open = new Intent(app, DeepLinkWebViewActivity.class)
                .putExtra("uri_cmd_full", Uri.parse("faceu://web?url=https%3A%2F%2Fexample.org%2Fpage"));
        DeepLinkWebViewActivity page = Robolectric.buildActivity(DeepLinkWebViewActivity.class, open).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_web_content);
        // A true return means the web view does not load the share link itself; the share goes out
        // and the page keeps its address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "faceu://share?platform=wechat&share_type=2&share_url=https%3A%2F%2Fexample.org%2Fa"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/a", shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aFollowLinkNamesNoShareTypeAndOpensWeibo() {
        install("com.sina.weibo");
        // A follow link carries no share_type or share_url, yet share still succeeds.
        assertTrue(share("platform=attention.weibo"));
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void aPictureAtAWebAddressIsNotSharedInPlaceOfTheLastOne() {
        install("com.tencent.mm");
        assertTrue(share("platform=wechat&share_type=0&share_url=file://" + picture.getPath()));
        // Consumes the first share's intent, so the null below can only mean the second share
        // started nothing.
        shadowOf(activity).getNextStartedActivity();
        // A picture given by web address is not shared, and nothing is started with the previous
        // file.
        assertFalse(share("platform=wechat&share_type=0&share_url=https%3A%2F%2Fexample.org%2Fa.png"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingAppShowsItsNoticeAndSharesNothing() {
        install("com.tencent.mm");
        // Only the first package is installed, so the second and third platforms' apps are both
        // missing, each with its own toast.
        assertFalse(share("platform=qq&share_type=0&share_url=file://" + picture.getPath()));
        assertEquals(app.getString(R.string.str_qq_not_found_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(share("platform=weibo&share_type=2&share_url=https%3A%2F%2Fexample.org"));
        assertEquals(app.getString(R.string.str_wb_not_found_tips), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noAppTakingTheIntentIsReportedAsAFailure() {
        install("com.sina.weibo");
        // the app is there, but none of its activities takes the intent
        shadowOf(app).checkActivities(true);
        assertTrue(share("platform=weibo&share_type=0&share_url=file://" + picture.getPath()));
        assertEquals("fail", SentReports.param("pictures_share_status", "status"));
        assertTrue(lastShareReport(), lastShareReport().matches(".*=weibo[,}].*"));
    }
}
