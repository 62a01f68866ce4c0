/*
 * A hook supplied by the host; report receives the throwable itself rather than a message.
 */
package com.lm.camerabase.utils;

/**
 * Receives the exceptions the camera library catches and logs through Logger.e(tag, msg, t).
 */
public interface ExceptionReporter {
    void report(Throwable t);
}
