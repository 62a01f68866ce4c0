/*
 * A singleton list of listeners to which notifyResult hands each permission outcome, calling
 * onGranted when granted and onDenied otherwise.
 */
package com.lemon.faceu.common.core;

import java.util.ArrayList;
import java.util.List;

/** Tells its listeners the outcome of each runtime permission request (PermissionUtils reports it). */
public class PermissionManager {

    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final List<PermissionListener> listeners = new ArrayList<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(PermissionListener listener) {
        // Null and already-added listeners are ignored, so each listener is called once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PermissionListener listener) {
        listeners.remove(listener);
    }

    public void notifyResult(boolean granted) {
        List<PermissionListener> copy;
        synchronized (this) {
            // The snapshot is taken under the lock and iterated outside it, so callbacks may add
            // or remove listeners without a ConcurrentModificationException; a listener removed
            // during a notification still gets that notification.
            copy = new ArrayList<>(listeners);
        }
        for (PermissionListener l : copy) {
            if (granted) {
                l.onGranted();
            } else {
                l.onDenied();
            }
        }
    }
}
