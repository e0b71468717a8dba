package com.valmelix.transformer.wrapper;

import com.valmelix.logger.CrashHandler;
import com.valmelix.logger.Logger;

/**
 * Wrappers for ExceptionHandler.
 */
public final class ExceptionHandlerWrappers {
    private static final String TAG = "ExceptionHandlerWrappers";

    /**
     * Computed once when the class loads. isEnabled always returns false, so ENABLED is always
     * false.
     */
    public static final boolean ENABLED = isEnabled();

    public static void reportDefaultHandlerSet(Thread thread, Thread.UncaughtExceptionHandler handler) {
        Logger.d("ExceptionHandlerWrappers", "setDefaultUncaughtExceptionHandler called on " + thread.getName());
    }

    /**
     * The handler goes to CrashHandler as its delegate instead of being passed to Thread directly.
     */
    public static void setDefaultHandler(Thread.UncaughtExceptionHandler handler) {
        CrashHandler.setDelegate(handler);
    }

    public static Thread.UncaughtExceptionHandler getDefaultHandler() {
        return CrashHandler.getCurrentHandler();
    }

    public static boolean isEnabled() {
        return false;
    }

    private ExceptionHandlerWrappers() {
    }
}
