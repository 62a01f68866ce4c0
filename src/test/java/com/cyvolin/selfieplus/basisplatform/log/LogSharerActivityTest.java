/*
 * Checks that creating the log-sharing screen zips the app's log folder and offers the zip through
 * a chooser, and that the screen finishes at once either way. Only create() is driven, since the
 * activity is already finishing after it.
 */
package com.cyvolin.selfieplus.basisplatform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
// a plain Application: these screens need no app start, only GlobalEnv where they read it
@Config(application = Application.class)
public class LogSharerActivityTest {

    @Test
    public void packsTheLogsAndOffersThemToTheShareSheet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File logs = new File(app.getFilesDir(), "logs");
        assertTrue(logs.mkdirs());
        // A single log file under files/logs, the folder the activity packs.
        FileWriter writer = new FileWriter(new File(logs, "Fu20261215.flog"));
        writer.write("12-15 10:00:00.000 D/Camera opened\n");
        writer.close();

        LogSharerActivity activity = Robolectric.buildActivity(LogSharerActivity.class).create().get();
        assertTrue(activity.isFinishing());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/zip", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The zip is shared through the app's FileProvider authority, not as a file path.
        assertEquals("com.cyvolin.selfieplus.fileprovider", uri.getAuthority());

        // Exactly one zip is left in cache/shared_logs, holding only the log file under its plain
        // name, without the folder.
        File[] zips = new File(app.getCacheDir(), "shared_logs").listFiles();
        assertEquals(1, zips.length);
        ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zips[0]));
        ZipEntry entry = zip.getNextEntry();
        assertNotNull(entry);
        assertEquals("Fu20261215.flog", entry.getName());
        // There is no second entry, so nothing but the logs is packed.
        assertNull(zip.getNextEntry());
        zip.close();
    }

    @Test
    public void withNoLogsItSharesNothing() {
        // No files/logs folder exists here, so nothing is zipped and no chooser starts.
        LogSharerActivity activity = Robolectric.buildActivity(LogSharerActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
