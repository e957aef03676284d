/*
 * Routes the app's log messages to android.util.Log. Most methods write under the fixed TAG, the
 * overloads that take a tag use that tag instead, and the short aliases (d, debug, info, error,
 * log, iTag) only forward to logDebug, logInfo or logError.
 */
package cn.valmeno.xrb.base.service.utils;

import android.util.Log;

/**
 * The app's log: every module writes through here to the Android log under one tag.
 */
public class QtLog {

    private static final String TAG = "QtLog";

    public static void logError(String msg) {
        // String.valueOf turns a null message into the text "null", so a null still produces a log
        // line.
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg, Throwable t) {
        Log.e(TAG, String.valueOf(msg), t);
    }

    public static void logWarn(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * The two-argument forms log under the given tag.
     */
    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void iTag(String tag, String msg) {
        // Same as logInfo(tag, msg), so the caller's tag is used rather than TAG.
        logInfo(tag, msg);
    }

    public static void log(String msg) {
        logDebug(msg);
    }

    public static void logTrace(String msg) {
        // Verbose level, the lowest of the levels used here.
        Log.v(TAG, String.valueOf(msg));
    }

    public static void logThrowable(Throwable t) {
        // The throwable's own toString becomes the message, and the throwable is also passed on so
        // its stack trace is logged.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void d(String msg) {
        logDebug(msg);
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    public static void info(String msg) {
        logInfo(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }
}
