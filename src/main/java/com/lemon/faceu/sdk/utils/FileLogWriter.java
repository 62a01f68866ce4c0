package com.lemon.faceu.sdk.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to one file a day in a folder: prefix + yyyyMMdd + ".flog" (for example
 * "Fu20240131.flog"), the names that {@link DateUtil#parseFileDate} reads back.
 */
public class FileLogWriter {
    private final String dir;
    private final String prefix;

    public FileLogWriter(String dir, String prefix) {
        this.dir = dir;
        this.prefix = prefix;
    }

    public File getCurrentFile() {
        String day = new SimpleDateFormat(DateUtil.FILE_DATE_PATTERN, Locale.US).format(new Date());
        return new File(dir, prefix + day + ".flog");
    }

    public synchronized void write(String line) {
        File file = getCurrentFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        String time = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        Writer out = null;
        try {
            out = new FileWriter(file, true);
            out.write(time + " " + line + "\n");
        } catch (IOException ignored) {
            // a log line that can't be written is dropped
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
