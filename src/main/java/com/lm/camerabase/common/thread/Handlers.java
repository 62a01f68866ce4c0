/*
 * Starts one HandlerThread on the first getHandler call and returns the same Handler afterwards.
 * The method is synchronized so concurrent first calls cannot start two threads, and nothing here
 * ever quits the thread.
 */
package com.lm.camerabase.common.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background handler thread ("camera_work") for delayed camera work such as capture.
 */
public class Handlers {
    private static Handler handler;

    private Handlers() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("camera_work");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
