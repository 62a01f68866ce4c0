/*
 * Runs the upgrade prompt against a local HTTP server that serves one known APK, so downloads, MD5
 * checks and installs really happen on disk. info builds the UpgradeInfo that a prompt is opened
 * with, pointing it at the server and giving it the APK's MD5, and open passes it in as an intent
 * extra. waitFor polls the main looper until the background work shows its result. Installs and
 * process kills are seen through Robolectric's shadows after 600 ms of main-looper time has been
 * let pass.
 */
package com.cyvolin.selfieplus.basisplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.widget.Button;
import android.widget.TextView;

import com.cyvolin.selfieplus.basisplatform.R;
import com.cyvolin.selfieplus.uimodule.view.NumberProgressBar;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.upgrade.UpgradeHelper;
import com.lemon.faceu.common.upgrade.UpgradeInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these screens need no app start, only GlobalEnv where they read it
@Config(application = Application.class)
public class AppUpgradeActTest {

    /**
     * 200 × 1024 = 204,800 bytes, all set to 7 in setUp; its MD5 is what info advertises.
     */
    private final byte[] apk = new byte[200 * 1024];
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        Arrays.fill(apk, (byte) 7);
        // Port 0 takes any free port on the loopback address, and info reads that port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /app.apk is served; any other path gets the server's 404, which the failed-download
        // test relies on.
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            out.write(apk);
            out.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        // Stops at once, so the next test can bind its own server.
        server.stop(0);
    }

    private UpgradeInfo info(String path, boolean force) throws Exception {
        UpgradeInfo info = new UpgradeInfo();
        info.version = "2.1.0";
        info.title = "Sharper filters";
        info.content = "New looks and a faster camera";
        info.url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        // Tests that need a mismatch override this value after the call.
        info.apkMd5 = md5(apk);
        info.force = force;
        return info;
    }

    private AppUpgradeAct open(UpgradeInfo info) {
        // The prompt reads its data from the APP_UPGRADE_ARG extra, in the form that toArg
        // produces.
        Intent intent = new Intent(app, AppUpgradeAct.class).putExtra("APP_UPGRADE_ARG", info.toArg());
        AppUpgradeAct activity = Robolectric.buildActivity(AppUpgradeAct.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 500 tries at 10 ms, about 5 s, idling the main looper between tries so results
        // posted from the download thread are delivered.
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void showsTheVersionTitleAndContentItIsGiven() throws Exception {
        AppUpgradeAct activity = open(info("/app.apk", false));
        assertEquals("New version 2.1.0", ((TextView) activity.findViewById(R.id.tv_version_number)).getText().toString());
        assertEquals("Sharper filters", ((TextView) activity.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("New looks and a faster camera", ((TextView) activity.findViewById(R.id.tv_update_content)).getText().toString());
    }

    @Test
    public void downloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        AppUpgradeAct activity = open(info("/app.apk", false));
        NumberProgressBar progress = activity.findViewById(R.id.update_number_progress_bar);
        activity.findViewById(R.id.btn_update_sure).performClick();
        // The download area appears as soon as the button is clicked, before any bytes arrive.
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.rl_download_container).getVisibility());
        waitFor(activity::isFinishing);
        idle();
        // The bar is drawn onto a 400 × 60 canvas to read the text it paints, and the first text
        // drawn is the percentage.
        Canvas drawn = new Canvas(Bitmap.createBitmap(400, 60, Bitmap.Config.ARGB_8888));
        progress.draw(drawn);
        assertEquals("100%", shadowOf(drawn).getDrawnTextEvent(0).text);

        // The install comes 600 ms of looper time after the screen finishes, and it is started
        // from the application context, not the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(UpgradeHelper.APK_MIME, install.getType());
        // Saved under files/upgrade with the version in its name, byte for byte the served
        // content.
        File file = new File(app.getFilesDir(), "upgrade/selfieplus_2.1.0.apk");
        assertTrue(install.getDataString().endsWith("selfieplus_2.1.0.apk"));
        assertTrue(Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        // The shared downloading flag is back to false.
        assertFalse(UpgradeHelper.isDownloading().get());
    }

    @Test
    public void aFailedDownloadShowsTheErrorAndOffersToDownloadAgain() throws Exception {
        // /missing.apk gets a 404, so the download fails.
        AppUpgradeAct activity = open(info("/missing.apk", false));
        Button sure = activity.findViewById(R.id.btn_update_sure);
        sure.performClick();
        TextView error = activity.findViewById(R.id.tv_upgrade_error_tips);
        waitFor(() -> error.getVisibility() == android.view.View.VISIBLE);
        // The same button becomes a re-download button and stays clickable.
        assertEquals(app.getString(R.string.upgrade_redownload_apk), sure.getText().toString());
        assertTrue(sure.isClickable());
        // No partial file is left under the final name.
        assertFalse(new File(app.getFilesDir(), "upgrade/selfieplus_2.1.0.apk").exists());
    }

    @Test
    public void cancellingAForcedUpdateEndsTheProcess() throws Exception {
        AppUpgradeAct activity = open(info("/app.apk", true));
        activity.findViewById(R.id.btn_update_cancel).performClick();
        // The process is not killed on the click itself; the kill comes after a delay.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aPromptThatInstalledAnEarlierDownloadDoesNotInstallTheNextOne() throws Exception {
        // Run first, so the write below finds files/upgrade in place.
        UpgradeHelper.prepareDownloadState();
        // The 2.0.0 APK is already on disk, so the first prompt installs it.
        Files.write(new File(app.getFilesDir(), "upgrade/selfieplus_2.0.0.apk").toPath(), apk);
        UpgradeInfo old = info("/app.apk", false);
        old.version = "2.0.0";
        open(old).findViewById(R.id.btn_update_sure).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Reading the install intent also removes it, so the check below sees only starts made by
        // the second prompt.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("selfieplus_2.0.0.apk"));

        // the next prompt's download fails its MD5 check: nothing is installed
        UpgradeInfo next = info("/app.apk", false);
        // The MD5 of the single byte 1 does not match the served 200 KiB, so the download is
        // rejected.
        next.apkMd5 = md5(new byte[]{1});
        AppUpgradeAct activity = open(next);
        activity.findViewById(R.id.btn_update_sure).performClick();
        waitFor(activity::isFinishing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The rejected file is not left on disk.
        assertFalse(new File(app.getFilesDir(), "upgrade/selfieplus_2.1.0.apk").exists());
    }

    @Test
    public void anApkThatDoesNotMatchItsMd5IsDeletedNotInstalled() throws Exception {
        File file = new File(app.getFilesDir(), "bad.apk");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        // No activity is passed; on a mismatch, installApk returns false without starting
        // anything.
        assertFalse(UpgradeHelper.installApk(null, file.getPath(), md5(apk)));
        assertFalse(file.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Two lowercase hex digits per byte, so the 16 digest bytes give a 32-character
            // string; %02x keeps leading zeros, so 0x0a becomes "0a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
