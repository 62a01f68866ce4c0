/*
 * Looks up a log record by id, deletes it when its file is no longer a regular file, and otherwise
 * streams the file's bytes as the body of a POST, writing the outcome back to the same record.
 * upload is the entry point: it moves uploadNow onto a background task and always calls the
 * callback afterwards, because uploadNow blocks on the network and cannot run on the main thread.
 * The record goes pending before the request and ends done or failed, so a record still pending
 * means an upload is under way or the process stopped during one.
 */
package com.cyvolin.selfieplus.basisplatform.log;

import android.net.Uri;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.storage.LogStorage;
import com.lemon.faceu.sdk.task.TaskExecutor;
import com.lemon.faceu.sdk.utils.IoUtils;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one log file of the account's log storage: its record is marked pending, the file is
 * POSTed to the log server, and the record ends done (HTTP 2xx) or failed (to be retried when the
 * network comes back). A record whose file is gone is deleted. The server's address is the
 * app-wide setting "log_upload_url".
 */
public class LogUploadTask {
    /**
     * Read from the app preferences on every upload, so a changed address applies from the next
     * upload on; DEFAULT_URL is used while the key is unset.
     */
    public static final String URL_KEY = "log_upload_url";
    static final String DEFAULT_URL = "https://log.selfieplus.example/upload";

    public interface Callback {
        void onFinish();
    }

    /** Runs in the background; callback.onFinish is called there once the record is updated. */
    public void upload(final long id, final Callback callback) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    uploadNow(id);
                } finally {
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        }, "log_upload");
    }

    void uploadNow(long id) {
        LogStorage storage = GlobalEnv.getInstance().getAccount().getLogStorage();
        LogStorage.LogRecord record = storage.query(id);
        // An unknown id changes nothing, and the callback is still called.
        if (record == null) {
            return;
        }
        // A null path counts as a missing file, and so does a directory, because isFile is false
        // for it.
        File file = record.path == null ? null : new File(record.path);
        if (file == null || !file.isFile()) {
            Logger.w("LogUploadTask", "log file of %d is gone", id);
            storage.delete(id);
            return;
        }
        storage.setStatus(id, LogStorage.STATUS_PENDING);
        String base = GlobalEnv.getInstance().getPreferences().getString(URL_KEY, DEFAULT_URL);
        // The builder adds uid and the file name as encoded query parameters and keeps any query
        // the base already has, e.g. base ".../upload?v=2" with file "a.log" becomes
        // ".../upload?v=2&uid=...&name=a.log".
        String url = Uri.parse(base).buildUpon()
                .appendQueryParameter("uid", GlobalEnv.getInstance().getAccount().getUid())
                .appendQueryParameter("name", file.getName())
                .build().toString();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Fixed-length streaming sends the body without buffering it in memory; if the bytes
            // written differ from file.length(), for example because the file grew meanwhile, the
            // connection throws and the record ends failed.
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            int code = conn.getResponseCode();
            // Only 2xx counts: 204 marks the record done, while 301 or 500 marks it failed.
            boolean ok = code >= 200 && code < 300;
            storage.setStatus(id, ok ? LogStorage.STATUS_DONE : LogStorage.STATUS_FAILED);
            Logger.i("LogUploadTask", "upload log %d: http %d", id, code);
        } catch (Exception e) {
            storage.setStatus(id, LogStorage.STATUS_FAILED);
            Logger.e("LogUploadTask", "upload log " + id + " failed", e);
        } finally {
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
