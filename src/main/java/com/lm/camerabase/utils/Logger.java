/*
 * Every level method funnels into log, and the Throwable form of e repeats the same routing by
 * hand and also feeds the reporter. The three sinks are volatile statics that can be replaced at
 * any time. Each call copies each one once into a local, so a setter running meanwhile cannot null
 * it between the check and the use.
 */
package com.lm.camerabase.utils;

import android.util.Log;

/**
 * The camera library's logger. Lines go to android.util.Log until CameraBase sets a logger, and
 * also to the crash reporter's logger once that is set. A Throwable logged through e() is handed
 * to the ExceptionReporter. Methods with args format msg with String.format.
 */
public class Logger {
    /**
     * Null means lines go to android.util.Log, with the message formatted here.
     */
    private static volatile CameraLogger logger;
    private static volatile CameraLogger crashLogger;
    private static volatile ExceptionReporter exceptionReporter;

    private Logger() {
    }

    public static void setLogger(CameraLogger cameraLogger) {
        logger = cameraLogger;
    }

    public static void setCrashReporter(CameraLogger cameraLogger, ExceptionReporter reporter) {
        crashLogger = cameraLogger;
        exceptionReporter = reporter;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, msg, NO_ARGS);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, msg, NO_ARGS);
    }

    public static void i(String tag, String msg, Object... args) {
        log(Log.INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(Log.WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    /**
     * Chosen over the varargs e when the third argument is statically a Throwable; a null t is
     * still logged but never reported.
     */
    public static void e(String tag, String msg, Throwable t) {
        CameraLogger l = logger;
        if (l != null) {
            l.e(tag, msg, t);
        } else {
            Log.e(tag, msg, t);
        }
        CameraLogger c = crashLogger;
        if (c != null) {
            c.e(tag, msg, t);
        }
        ExceptionReporter r = exceptionReporter;
        if (r != null && t != null) {
            r.report(t);
        }
    }

    /**
     * A shared empty array, so the no-args overloads take the same path as a varargs call made
     * with nothing.
     */
    private static final Object[] NO_ARGS = new Object[0];

    private static void log(int level, String tag, String msg, Object[] args) {
        CameraLogger l = logger;
        // Sinks get msg and args as given; without args, a '%' in msg is escaped so that a sink
        // that formats does not read it as a conversion.
        String sinkMsg = args.length == 0 && msg != null ? msg.replace("%", "%%") : msg;
        if (l != null) {
            send(l, level, tag, sinkMsg, args);
        } else {
            // Example: msg "fps %d" with args {30} prints "fps 30"; with no args msg is printed as
            // is, unescaped, since format returns it unchanged.
            Log.println(level, tag, format(msg, args));
        }
        CameraLogger c = crashLogger;
        if (c != null) {
            send(c, level, tag, sinkMsg, args);
        }
    }

    private static void send(CameraLogger sink, int level, String tag, String msg, Object[] args) {
        switch (level) {
            case Log.DEBUG:
                sink.d(tag, msg, args);
                break;
            case Log.INFO:
                sink.i(tag, msg, args);
                break;
            case Log.WARN:
                sink.w(tag, msg, args);
                break;
            // ERROR, and any level not listed above, goes to the sink's error method.
            default:
                sink.e(tag, msg, args);
                break;
        }
    }

    static String format(String msg, Object[] args) {
        if (msg == null) {
            return "null";
        }
        if (args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (RuntimeException e) {
            return msg;
        }
    }
}
