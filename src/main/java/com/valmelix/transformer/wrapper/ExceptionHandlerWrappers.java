package com.valmelix.transformer.wrapper;

import com.valmelix.logger.CrashHandler;
import com.valmelix.logger.Logger;

/**
 * Wrappers for ExceptionHandler.
 */
public final class ExceptionHandlerWrappers {
    private static final String TAG = "ExceptionHandlerWrappers";

    /**
     * Computed once when the class loads.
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

    /**
     * Whether the app's own default handler is wrapped: it is, since the app's registration of
     * its handler is routed here (setDefaultHandler), so CrashHandler hands it each crash.
     */
    public static boolean isEnabled() {
        return true;
    }

    private ExceptionHandlerWrappers() {
    }
}
