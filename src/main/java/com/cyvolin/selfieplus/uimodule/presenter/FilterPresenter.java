/*
 * Orders the level bar's hold callbacks on the main thread. hold, cancel and finish each first
 * remove any pending finishRunnable, so at most one delayed finish is ever waiting. cancel reports
 * the end at once and posts the finish after FINISH_DELAY_MS, while a hold or finish in that
 * window drops it.
 */
package com.cyvolin.selfieplus.uimodule.presenter;

import android.os.Handler;
import android.os.Looper;

/**
 * Holds the level bar up: a hold starts at once, and when it is let go the bar is finished after
 * a short delay, unless a new hold starts first.
 */
public class FilterPresenter {

    public static final long FINISH_DELAY_MS = 2000L;

    public interface HoldCallback {
        void onHoldStart();

        void onHoldEnd();

        void onHoldFinish();
    }

    private final HoldCallback callback;
    /**
     * Bound to the main looper, so the delayed onHoldFinish runs on the UI thread whichever thread
     * called cancel.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long heldFilterId = -1;
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            callback.onHoldFinish();
        }
    };

    public FilterPresenter(HoldCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a hold that lasts until cancel or finish.
     */
    public void hold() {
        handler.removeCallbacks(finishRunnable);
        callback.onHoldStart();
    }

    /**
     * Lets the hold go; the bar finishes after the delay.
     */
    public void cancel() {
        callback.onHoldEnd();
        // Removing before posting restarts the countdown: two cancels 1.5 s apart give one finish,
        // 2 s after the second.
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, FINISH_DELAY_MS);
    }

    /**
     * Ends the hold at once.
     */
    public void finish() {
        handler.removeCallbacks(finishRunnable);
        callback.onHoldFinish();
    }

    /**
     * Shows the bar for a filter and lets it go after the delay.
     */
    public void holdForFilter(long filterId) {
        heldFilterId = filterId;
        // hold then cancel in a row: the callback sees start and end at once, and finish follows
        // 2000 ms later unless another hold comes first.
        hold();
        cancel();
    }

    public void holdLevel(long filterId) {
        holdForFilter(filterId);
    }
}
