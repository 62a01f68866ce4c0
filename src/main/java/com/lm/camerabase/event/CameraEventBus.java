/*
 * A single process-wide bus hands each detection result to its listeners by calling them one after
 * another on the posting thread.
 */
package com.lm.camerabase.event;

import com.lm.camerabase.detect.DetectResult;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers detection results (DetectResult) to the registered listeners, on the posting thread.
 */
public class CameraEventBus {
    private static final CameraEventBus INSTANCE = new CameraEventBus();

    /**
     * Copy-on-write lets listeners register or unregister during post; a post already running
     * iterates the list as it was when it began.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public static CameraEventBus getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        if (listener != null) {
            // addIfAbsent keeps one listener from being called twice for a result.
            listeners.addIfAbsent(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void post(DetectResult result) {
        for (Listener listener : listeners) {
            // An exception thrown here reaches the poster, and the listeners after this one do not
            // get that result.
            listener.onEvent(result);
        }
    }

    public interface Listener {
        void onEvent(DetectResult result);
    }
}
