/*
 * Opens with no layout, zips everything in filesDir/logs into a new file under
 * cacheDir/shared_logs, and offers it through the share chooser. The file is shared as a
 * FileProvider content URI with read permission granted to the receiver. Every path ends in
 * finish, whether there were no logs, packing failed or no app can share.
 */
package com.cyvolin.selfieplus.basisplatform.log;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.cyvolin.selfieplus.basisplatform.R;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs the app's log files (filesDir/logs) into one zip and hands it to the share sheet, so a user
 * can send it to support. Shows nothing itself and closes at once.
 */
public class LogSharerActivity extends Activity {

    private static final String TAG = "LogSharerActivity";

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LogSharerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles gives null if the logs directory doesn't exist, which is treated the same as
        // empty.
        File[] logs = new File(getFilesDir(), "logs").listFiles();
        if (logs == null || logs.length == 0) {
            Toast.makeText(this, R.string.basis_platform_no_log, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The current time in the name makes each share a new file instead of overwriting an
        // earlier one.
        File zip = new File(new File(getCacheDir(), "shared_logs"), "logs_" + System.currentTimeMillis() + ".zip");
        try {
            zipFiles(logs, zip);
        } catch (IOException e) {
            Logger.e(TAG, "cannot pack logs", e);
            Toast.makeText(this, R.string.basis_platform_no_log, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The authority must match a provider declared for package name plus ".fileprovider", with
        // a path that covers cache/shared_logs. Otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", zip);
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.putExtra(Intent.EXTRA_SUBJECT, zip.getName());
        // Lets whichever app is chosen read the content URI without any storage permission.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(Intent.createChooser(send, getString(R.string.basis_platform_send_log)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.basis_platform_no_app, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    private static void zipFiles(File[] files, File zip) throws IOException {
        File dir = zip.getParentFile();
        // Creates cache/shared_logs on first use. If that fails, the error goes to onCreate's
        // IOException handler.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            byte[] buf = new byte[8192];
            for (File file : files) {
                // Subdirectories are skipped, so only top-level files go into the zip, each under
                // its bare name.
                if (!file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    // Copies in 8 KB chunks until read returns -1 at end of file.
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // Each input is closed even if a write fails, and the zip stream is closed in
                    // the outer finally.
                    in.close();
                }
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }
}
