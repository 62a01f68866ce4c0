package com.lemon.faceu.sdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves this process's logcat to a file (dir/prefix + yyyyMMdd_HHmmss + ext) when something goes
 * wrong, after a line telling why.
 */
public class LogcatDumper {
    private static volatile String dir;
    private static volatile String prefix;
    private static volatile String ext;

    public static void init(String logDir, String filePrefix, String extension) {
        dir = logDir;
        prefix = filePrefix;
        ext = extension;
    }

    /** Writes the reason and the logcat so far; returns the file, or null when it can't. */
    public static File dump(String reason) {
        if (dir == null) {
            return null;
        }
        FileUtils.prepareDir(dir);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, prefix + stamp + ext);
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(file, true);
            out.write(("dump: " + reason + "\n").getBytes("UTF-8"));
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            in = process.getInputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            // no logcat here (or it failed): the file keeps the reason only
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
        return file.exists() ? file : null;
    }
}
