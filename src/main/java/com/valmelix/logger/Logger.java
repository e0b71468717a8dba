package com.valmelix.logger;

import android.content.Context;
import android.util.Log;

import java.io.PrintStream;

/**
 * The wrapper's log facade. Every line goes through RemoteLogger.log, which writes to the
 * remote log descriptor once a RemoteLogger is bound and to the system log before that.
 */
public final class Logger {

    private static final String TAG = "Logger";

    /** When set, nothing reaches the system log (RemoteLogger reads it). */
    public static volatile boolean sNOLOG = false;

    private Logger() {
    }

    /**
     * Called once before the key is fetched (keyAvailable false) and again once the app holds
     * its key.
     */
    public static void init(boolean keyAvailable, Context context) {
        i(TAG, "init for " + context.getPackageName() + (keyAvailable ? " with key" : " without key"));
    }

    public static void d(String tag, String message) {
        RemoteLogger.log(Log.DEBUG, tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        RemoteLogger.log(Log.INFO, tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        RemoteLogger.log(Log.WARN, tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        RemoteLogger.log(Log.ERROR, tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable tr) {
        e(tag, message + '\n' + Log.getStackTraceString(tr));
    }

    public static void w(String tag, String message, Throwable tr) {
        w(tag, message + '\n' + Log.getStackTraceString(tr));
    }

    public static void printStackTrace(Throwable tr) {
        e("System.err", Log.getStackTraceString(tr));
    }

    public static void println(PrintStream stream, Object line) {
        stream.println(line);
    }

    /** Pushes out what the standard streams still hold, before the process goes away. */
    public static void flushLogs() {
        System.out.flush();
        System.err.flush();
    }
}
