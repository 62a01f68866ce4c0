package com.lemon.faceu.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A one-shot timer on a looper: start(ms) calls the listener's onTimeout after ms, restarting the
 * wait if it is already running; stop() cancels it.
 */
public class DisplayTimer {

    public interface TimerListener {
        void onTimeout();
    }

    private final Handler handler;
    private final TimerListener listener;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    public DisplayTimer(Looper looper, TimerListener listener) {
        this.handler = new Handler(looper);
        this.listener = listener;
    }

    public void start(long delayMillis) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, delayMillis);
    }

    public void stop() {
        handler.removeCallbacks(timeout);
    }
}
