package com.lemon.faceu.sdk.utils;

import java.util.IllegalFormatException;

/**
 * The app's one logger. A message with arguments is a String.format pattern. Lines at or above
 * the level go to logcat (unless turned off) and to the file writer once one is set.
 * Levels: 0 verbose, 1 debug, 2 info, 3 warn, 4 error.
 */
public class Logger {
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_WARN = 3;
    public static final int LEVEL_ERROR = 4;

    private static volatile int logLevel = LEVEL_DEBUG;
    private static volatile boolean logToLogcat = true;
    private static volatile FileLogWriter writer;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLogToLogcat(boolean toLogcat) {
        logToLogcat = toLogcat;
    }

    public static void setWriter(FileLogWriter fileWriter) {
        writer = fileWriter;
    }

    public static void d(String tag, String msg, Object... args) {
        log(LEVEL_DEBUG, tag, format(msg, args), null);
    }

    public static void i(String tag, String msg, Object... args) {
        log(LEVEL_INFO, tag, format(msg, args), null);
    }

    public static void w(String tag, String msg, Object... args) {
        log(LEVEL_WARN, tag, format(msg, args), null);
    }

    public static void e(String tag, String msg, Object... args) {
        log(LEVEL_ERROR, tag, format(msg, args), null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(LEVEL_ERROR, tag, msg, t);
    }

    static String format(String msg, Object... args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(msg);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static void log(int level, String tag, String msg, Throwable t) {
        if (level < logLevel) {
            return;
        }
        if (logToLogcat) {
            switch (level) {
                case LEVEL_VERBOSE:
                    android.util.Log.v(tag, msg, t);
                    break;
                case LEVEL_DEBUG:
                    android.util.Log.d(tag, msg, t);
                    break;
                case LEVEL_INFO:
                    android.util.Log.i(tag, msg, t);
                    break;
                case LEVEL_WARN:
                    android.util.Log.w(tag, msg, t);
                    break;
                default:
                    android.util.Log.e(tag, msg, t);
                    break;
            }
        }
        FileLogWriter w = writer;
        if (w != null) {
            String line = "VDIWE".charAt(Math.min(Math.max(level, 0), 4)) + "/" + tag + ": " + msg;
            if (t != null) {
                line += "\n" + android.util.Log.getStackTraceString(t);
            }
            w.write(line);
        }
    }
}
