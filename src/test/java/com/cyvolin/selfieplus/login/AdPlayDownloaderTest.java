package com.cyvolin.selfieplus.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lemon.faceu.common.constants.Paths;
import com.lemon.faceu.common.core.GlobalEnv;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.observers.TestObserver;

/** The ad-play check run once the account is loaded, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdPlayDownloaderTest {
    private static final byte[] BODY = "ad play resource".getBytes();
    private HttpServer server;
    private final AtomicInteger hits = new AtomicInteger();
    // The server answers only once the test lets it, so a result never comes before its subscriber.
    private final Semaphore answers = new Semaphore(1000);
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ad.mp4", exchange -> {
            // Blocks the server thread until a permit is free; with permits drained, an answer
            // waits for verified's release.
            answers.acquireUninterruptibly();
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.close();
        });
        server.start();
        // The port is read after binding, since the system chose it.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.mp4";
        GlobalEnv.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void accountLoadDownloadsTheResourceAndKeepsAnUnknownOne() throws Exception {
        // The resource address is set before init, so the check that init starts finds it.
        GlobalEnv.getInstance().getAccount().setResourceUrl(url);
        LoginManager.init();
        // an unknown MD5 keeps the address; no downloaded file is left once the check is done
        long end = System.currentTimeMillis() + 10000;
        // Polls in real time for up to 10 s until the server has been hit and no .fg file remains;
        // the assertions below then report what happened.
        while ((hits.get() == 0 || leftFiles() > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, hits.get());
        assertEquals(url, GlobalEnv.getInstance().getAccount().getResourceUrl());
        assertEquals(0, leftFiles());
    }

    @Test
    public void verifyEmitsWhetherTheFileMatchesAnExpectedMd5() throws Exception {
        // Hex MD5 of BODY: signum 1 keeps the BigInteger positive, and %032x pads leading zeros to
        // 32 digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(BODY)));
        // With no permits left, each download waits until verified releases one after subscribing.
        answers.drainPermits();
        // True when one of the expected MD5s matches; here "0" does not and md5 does.
        assertTrue(verified(url, "0", md5).values().get(0));
        Thread.sleep(2); // each download names its file by the millisecond
        assertFalse(verified(url, "0").values().get(0));
        // The server has no context for /missing, so HttpServer answers 404 and the call ends in
        // one error.
        assertEquals(1, verified(url.replace("ad.mp4", "missing"), md5).errorCount());
    }

    private TestObserver<Boolean> verified(String address, String... md5s) throws Exception {
        TestObserver<Boolean> result = AdPlayDownloader.downloadAndVerify(address, md5s).test();
        // Released after test() has subscribed, so the answer cannot come before the subscriber.
        answers.release();
        // await returns false if nothing completes within 10 s, which fails here.
        assertTrue(result.await(10, TimeUnit.SECONDS));
        return result;
    }

    private int leftFiles() {
        File[] left = new File(Paths.DATA_DIR).listFiles((dir, name) -> name.endsWith(".fg"));
        // listFiles gives null when the directory is missing, counted as no files.
        return left == null ? 0 : left.length;
    }
}
