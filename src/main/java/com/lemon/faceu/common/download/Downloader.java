/*
 * Runs each download on a cached thread pool. download queues a task. fetch streams the response
 * into a sibling .part file, checks its length, renames it over the target and returns an error
 * text or null. The task turns that result into exactly one onSuccess or onFailure call.
 */
package com.lemon.faceu.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a URL over HTTP(S) into a file on a background thread. The file is written under a
 * ".part" name and renamed when complete, so a file at the target path is always whole.
 */
public class Downloader {

    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private static volatile Downloader instance;

    /**
     * A cached pool gives each concurrent download its own thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static Downloader getInstance() {
        if (instance == null) {
            synchronized (Downloader.class) {
                if (instance == null) {
                    instance = new Downloader();
                }
            }
        }
        return instance;
    }

    public void download(final String url, final String path, final DownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String error;
                try {
                    error = fetch(url, new File(path), callback);
                } catch (IOException | RuntimeException e) {
                    error = e.toString();
                }
                if (error == null) {
                    callback.onSuccess(url, path);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Returns null when the file is complete, otherwise what went wrong.
     */
    private String fetch(String url, File target, DownloadCallback callback) throws IOException {
        File parent = target.getParentFile();
        // A path with no parent directory skips this; a missing parent is created, and failing to
        // create it ends the download.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return "cannot create " + parent;
        }
        File part = new File(target.getPath() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int code = conn.getResponseCode();
            // Any other status, including 206, is a failure, and no .part file exists yet at this
            // point.
            if (code != HttpURLConnection.HTTP_OK) {
                return "http " + code;
            }
            // getContentLength is -1 when the server sends no length; then progress is reported
            // only once, as 1, after the loop.
            long total = conn.getContentLength();
            long received = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    received += n;
                    if (total > 0) {
                        // Example: after 8192 of 16384 bytes, progress is 0.5.
                        callback.onProgress(received / (float) total);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A known length that was not fully received means the stream ended early.
            if (total > 0 && received != total) {
                part.delete();
                return "incomplete: " + received + " of " + total;
            }
            if (total <= 0) {
                callback.onProgress(1f);
            }
            // An existing target is removed first so the rename does not depend on whether the
            // platform replaces files.
            if (target.exists()) {
                target.delete();
            }
            if (!part.renameTo(target)) {
                part.delete();
                return "cannot write " + target;
            }
            return null;
        } finally {
            // This removes a leftover .part on every exit, whether by error, early return or
            // exception; after a successful rename none is left.
            if (part.exists()) {
                part.delete();
            }
            conn.disconnect();
        }
    }
}
