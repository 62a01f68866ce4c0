/*
 * Posts one delayed callback on a Handler bound to the main looper, so onFinish always runs on the
 * main thread, whatever thread called start. start first removes any pending post, so calling it
 * again restarts the full duration instead of queuing a second call. stop removes the pending
 * post.
 */
package com.cyvolin.selfieplus.basic;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onFinish once the given time has passed since the last start; stop cancels it.
 */
public class Countdown {

    public interface CountdownListener {
        void onFinish();
    }

    private final CountdownListener listener;
    private final long durationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onFinish();
        }
    };

    public Countdown(CountdownListener listener, long durationMs) {
        this.listener = listener;
        this.durationMs = durationMs;
    }

    public void start() {
        handler.removeCallbacks(finishRunnable);
        handler.postDelayed(finishRunnable, durationMs);
    }

    public void stop() {
        handler.removeCallbacks(finishRunnable);
    }
}
