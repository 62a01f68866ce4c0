/*
 * Lets the host app route the library's d, i, w and e levels to its own logger.
 */
package com.lm.camerabase.utils;

/**
 * A sink for the camera library's log lines. The message of the varargs methods is a format
 * string for args (String.format).
 */
public interface CameraLogger {
    void d(String tag, String msg, Object... args);

    void i(String tag, String msg, Object... args);

    void w(String tag, String msg, Object... args);

    void e(String tag, String msg, Object... args);

    /**
     * Java picks this fixed-arity overload over the varargs one whenever the third argument is a
     * Throwable.
     */
    void e(String tag, String msg, Throwable e);
}
