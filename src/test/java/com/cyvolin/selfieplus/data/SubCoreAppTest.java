/*
 * Registers a new SubCoreApp under "subcoreapp", starts the user, and checks two of its reactions.
 * When the only activity stops, a background cleanup deletes message pictures (except the
 * customer's), pending files and an old log, and turns ads back on. When the network goes from
 * disconnected to connected, logs marked failed are uploaded to a local HttpServer and their
 * status is updated. Both tests poll with waitFor, which mixes real sleeps with main-looper time
 * so that background threads and delayed posts both move on.
 */
package com.cyvolin.selfieplus.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.cyvolin.selfieplus.advertisement.AdManager;
import com.cyvolin.selfieplus.basisplatform.log.LogUploadTask;
import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.Account;
import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.message.ImageMsgInfo;
import com.lemon.faceu.common.message.MsgUtil;
import com.lemon.faceu.common.storage.LogStorage;
import com.lemon.faceu.common.storage.PendingFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The sub-core cleans up in the background and re-sends failed logs on a network change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SubCoreAppTest {
    private Application app;
    private SubCoreApp core;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        GlobalEnv.init(app);
        core = new SubCoreApp();
        // The core is added before initUser, so it starts along with the user.
        GlobalEnv.getInstance().addSubCore("subcoreapp", core);
        GlobalEnv.getInstance().initUser();
    }

    @After
    public void tearDown() {
        // Releases the core each test added, before the next test adds another.
        core.release();
    }

    /**
     * Creates the folder if needed and writes the file's own name as its content, so an upload
     * body shows which file it came from.
     */
    private static File file(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes());
        out.close();
        return f;
    }

    /**
     * Polls for up to ten seconds. On timeout it returns without failing, so the caller's
     * assertions report what did not happen.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // the uploads are spaced by delayed posts: let the clock run
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private void network(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // An available wifi network in the given state. The broadcast and the idle let the
        // connectivity receivers run before this returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goingToTheBackgroundRunsTheCleanup() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The static lastCleanTime is zeroed, so a cleanup run earlier in the process does not
        // carry over into this test.
        BackgroundCleanupTask.lastCleanTime = 0;
        Account account = GlobalEnv.getInstance().getAccount();
        File dir = app.getFilesDir();
        final File picture = file(dir, "msg1.jpg");
        File customerPicture = file(dir, "msg2.jpg");
        account.getImageMsgStorage().add(new ImageMsgInfo(1, picture.getPath(), "friend"));
        // The same kind of row, but from CUSTOMER_TALKER: its picture must survive the cleanup.
        account.getImageMsgStorage().add(new ImageMsgInfo(2, customerPicture.getPath(), MsgUtil.CUSTOMER_TALKER));
        File pending = file(dir, "pending.mp4");
        File pendingExtra = file(dir, "pending.jpg");
        GlobalEnv.getInstance().getPendingFileStorage().add(new PendingFile(pending.getPath(), pendingExtra.getPath()));
        // A log file in Paths.logDir that the cleanup is expected to delete.
        File oldLog = file(new File(Paths.logDir), "Fu20200101.flog");
        account.getSettingStorage().setInt(20085, 1);
        // Ads start disabled, so waitFor can take isEnabled turning true as the sign that the
        // cleanup has run.
        AdManager.getInstance().disable();

        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping the only activity sends the app to the background, which starts the
        // cleanup.
        screen.pause().stop();

        waitFor(() -> AdManager.getInstance().isEnabled());
        assertTrue(AdManager.getInstance().isEnabled());
        assertFalse(picture.exists());
        assertTrue("a customer message keeps its picture", customerPicture.exists());
        List<ImageMsgInfo> rows = account.getImageMsgStorage().getImageMsgList();
        assertEquals(1, rows.size());
        // Only the customer row, local id 2, is left.
        assertEquals(2, rows.get(0).getLocalId());
        assertFalse(pending.exists());
        assertFalse(pendingExtra.exists());
        assertTrue(GlobalEnv.getInstance().getPendingFileStorage().getAll().isEmpty());
        assertFalse(oldLog.exists());
        assertEquals(1, GlobalEnv.getInstance().getPreferences().getInt(13, 0));
    }

    @Test
    public void networkChangeUploadsTheFailedLogs() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 takes any free port. The handler reads the whole body, records it, and answers
        // 500 to bodies starting with "bad" and 200 otherwise, sending no response body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            String text = body.toString("UTF-8");
            received.add(text);
            exchange.sendResponseHeaders(text.startsWith("bad") ? 500 : 200, -1);
            exchange.close();
        });
        server.start();
        try {
            // The upload address preference points at this server's /upload path.
            GlobalEnv.getInstance().getPreferences().setString(LogUploadTask.URL_KEY,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload");
            LogStorage logs = GlobalEnv.getInstance().getAccount().getLogStorage();
            File dir = app.getCacheDir();
            final long first = logs.add(file(dir, "one.log").getPath(), LogStorage.STATUS_FAILED);
            final long rejected = logs.add(file(dir, "bad.log").getPath(), LogStorage.STATUS_FAILED);
            // gone.log has a row but no file on disk; the final check expects its row to be
            // removed.
            long gone = logs.add(new File(dir, "gone.log").getPath(), LogStorage.STATUS_FAILED);

            // Going first to disconnected makes the second call a change to connected.
            network(NetworkInfo.State.DISCONNECTED);
            network(NetworkInfo.State.CONNECTED);

            // The wait ends once bad.log is still failed, both bodies have arrived, and only one
            // failed row is left. That means one.log is done and gone.log has been dropped.
            waitFor(() -> logs.query(rejected).status == LogStorage.STATUS_FAILED && received.size() >= 2
                    && logs.queryIdsByStatus(LogStorage.STATUS_FAILED).size() == 1);
            assertTrue(received.contains("one.log"));
            assertTrue(received.contains("bad.log"));
            assertEquals(LogStorage.STATUS_DONE, logs.query(first).status);
            assertEquals("a rejected log stays failed, for the next change", LogStorage.STATUS_FAILED, logs.query(rejected).status);
            assertNull(logs.query(gone));
        } finally {
            // Stopped in finally, so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
