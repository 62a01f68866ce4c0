/*
 * Sends Logger output through a FileLogWriter into a JUnit temporary folder and logs one formatted
 * debug line. It then checks that exactly one file appears, holding the line as "D/tag: message"
 * with the %s and %b arguments filled in. It also checks that the file is named prefix + today's
 * yyyyMMdd + ".flog", and that DateUtil.parseFileDate turns that name back into the same day.
 */
package com.lemon.faceu.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // The writer is set through a static call, so it is cleared after every test; otherwise
        // later logging would aim at this folder after the rule has deleted it.
        Logger.setWriter(null);
    }

    @Test
    public void logLinesGoToTodaysFileWhoseDateTheCleanupReadsBack() throws Exception {
        Logger.setWriter(new FileLogWriter(folder.getRoot().getPath(), "Fu"));
        Logger.d("BackgroundTask", "delete log file %s, result: %b", "a.flog", true);

        File[] files = folder.getRoot().listFiles();
        assertEquals(1, files.length);
        String name = files[0].getName();
        String text = IoUtils.readString(new FileInputStream(files[0]), true);
        assertTrue(text.contains("D/BackgroundTask: delete log file a.flog, result: true"));

        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        assertEquals("Fu" + today + ".flog", name);
        assertEquals(today, new SimpleDateFormat("yyyyMMdd", Locale.US).format(DateUtil.parseFileDate("Fu", name)));
        // The name starts with the prefix, but what follows it is no date, so parsing is expected
        // to give null.
        assertNull(DateUtil.parseFileDate("Fu", "Fuzzy.flog"));
    }
}
