/*
 * Static helpers: showToast gets a short toast onto the main thread whatever thread calls it, and
 * deleteFile hands the work to FileHelper.
 */
package com.lemon.faceu.common.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.sdk.utils.FileHelper;

import java.io.File;

/**
 * Small helpers: a toast from any thread, deleting a file.
 */
public class CommonUtil {

    /** Shows the text in a short toast, on the main thread. */
    public static void showToast(final String text) {
        // A null GlobalEnv or null text makes the call a silent no-op, so callers early in the
        // launch get neither a toast nor an exception.
        final GlobalEnv env = GlobalEnv.getInstance();
        if (env == null || text == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(env.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        // On the main thread the toast is shown at once. Elsewhere it is posted to a main-looper
        // Handler, because Toast needs a looper thread; it then appears after the main thread's
        // current work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /** Deletes the file (or folder and all in it); false when nothing was deleted. */
    public static boolean deleteFile(File file) {
        return FileHelper.deleteFile(file);
    }
}
