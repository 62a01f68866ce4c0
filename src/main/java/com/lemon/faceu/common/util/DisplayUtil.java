/*
 * Converts dp to pixels and reports the screen size from display metrics, preferring the app
 * context from GlobalEnv and falling back to the system resources. It also reads a video's
 * duration through MediaMetadataRetriever. A few static values set by the camera screen are kept
 * for other code to read; they are last-write-wins and live only as long as the process.
 */
package com.lemon.faceu.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.util.DisplayMetrics;

import com.lemon.faceu.common.core.GlobalEnv;

/**
 * Screen sizes and dp conversion, and a few values of the camera screen that others read:
 * the filter and effect in use and the camera's top margin.
 */
public class DisplayUtil {
    /**
     * All four are volatile, so a read sees the latest write from any thread; there is no locking,
     * so a read followed by a write is not atomic.
     */
    private static volatile long currentFilterId;
    private static volatile long lastEffectId = -413L;
    private static volatile long lastAdjustId;
    private static volatile int cameraTopMargin;

    /**
     * When GlobalEnv or its context is not there yet, system metrics are used, so the size and dp
     * methods still answer that early in the launch.
     */
    private static DisplayMetrics metrics() {
        GlobalEnv env = GlobalEnv.getInstance();
        if (env != null && env.getContext() != null) {
            return env.getContext().getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /** Pixels of this many dp, rounded. */
    public static int dpToPx(float dp) {
        // Math.round rounds half up: 1.5dp at density 3.0 gives 4.5, returned as 5, and 0dp gives
        // 0.
        return Math.round(dp * metrics().density);
    }

    /**
     * dp and dp2px are aliases of dpToPx and give identical results.
     */
    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    /**
     * Uses the given context's density rather than the global metrics, so it works before
     * GlobalEnv is set; a null context throws.
     */
    public static int dip2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** The id of the filter in use on the camera screen (0 when none was set). */
    public static long getCurrentFilterId() {
        return currentFilterId;
    }

    public static void setCurrentFilterId(long filterId) {
        currentFilterId = filterId;
    }

    /** The effect used last, kept for the next camera screen of this process (-413: none). */
    public static long getLastEffectId() {
        return lastEffectId;
    }

    public static void setLastEffectId(long effectId) {
        lastEffectId = effectId;
    }

    public static void setLastAdjustId(long adjustId) {
        lastAdjustId = adjustId;
    }

    public static void setCameraTopMargin(int topMargin) {
        cameraTopMargin = topMargin;
    }

    /** The length of the video file in ms, or 0 when it can't be read. */
    public static long getVideoDuration(String path) {
        // A null path returns 0 before any retriever is created.
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata is a decimal string of milliseconds. A missing key gives 0, and a
            // non-numeric string throws NumberFormatException, a RuntimeException that the catch
            // turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path, the returns included, and any failure it throws is
            // swallowed so it cannot replace the returned value.
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
    }
}
