package com.valmelix.logger;

import com.valmelix.transformer.wrapper.ExceptionHandlerWrappers;

/**
 * The Exception Handler for the FP framework.
 * This class is used by the FP framework to handle any uncaught exceptions
 * thrown by the app that is running the framework.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String                 TAG = "FPExceptionHandler";

    private static CrashHandler                 INSTANCE;

    // Default Exception Handler of a Thread

    private final Thread.UncaughtExceptionHandler originalHandler;

    private Thread.UncaughtExceptionHandler     previousHandler;
    private Thread.UncaughtExceptionHandler     fallbackHandler;

    /**
     * Private constructor to enforce singleton pattern.
     *
     */
    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler) {
        this.originalHandler = defaultHandler;
    }

    /**
     * Installs a static instance of this class as the default Exception Handler,
     * unless it is already installed.  The currently installed default is kept
     * as the original handler of the instance.
     */
    public static void install() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();

        if (current != null) {
            Logger.d(TAG, "Current handler=" + current.getClass());
        }

        // Skipped when a CrashHandler is already the default, so repeated install calls never wrap
        // the handler in itself.
        if (!(current instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(getInstance(current));
        }
    }

    /**
     * Retrieves the singleton instance of this {@link CrashHandler}.
     * @return  The singleton instance of this class.  When created here, the
     *       instance stores the given handler as its original handler.
     */
    public synchronized static Thread.UncaughtExceptionHandler getInstance(Thread.UncaughtExceptionHandler previousHandler) {
        // The first caller's handler is kept, and later arguments are ignored.
        if (INSTANCE == null) {
            INSTANCE = new CrashHandler(previousHandler);
        }

        return INSTANCE;
    }

    /**
     * Sets the {@link Thread.UncaughtExceptionHandler} that is responsible for handling an application crash.
     * This handler is called by the {@link CrashHandler}'s {@link #uncaughtException(Thread, Throwable)} method
     * when exception handler wrapping is enabled.
     *
     * @param delegate The {@link Thread.UncaughtExceptionHandler} that is responsible for handling an application crash.
     */
    public synchronized static void setDelegate(Thread.UncaughtExceptionHandler delegate) {
        if (INSTANCE == null) {
            // install creates INSTANCE through getInstance, which takes the same class lock
            // already held here.
            install();
        }
        // Replaces any earlier delegate. Null makes getCurrentHandler return the no-op handler
        // again.
        INSTANCE.previousHandler = delegate;
    }

    /**
     * Returns the delegate set through {@link #setDelegate}, or a handler that does nothing if none was set.
     *
     * @return The current delegate {@link Thread.UncaughtExceptionHandler}.
     */
    public synchronized static Thread.UncaughtExceptionHandler getCurrentHandler() {
        if(INSTANCE == null) {
            install();
        }
        if(INSTANCE.previousHandler != null) {
            return INSTANCE.previousHandler;
        } else {
            return getNoOpHandler();
        }
    }

    private synchronized static Thread.UncaughtExceptionHandler getNoOpHandler() {
        if(INSTANCE == null) {
            install();
        }
        if(INSTANCE.fallbackHandler == null) {
            // Created once and reused, so every call returns the same object.
            INSTANCE.fallbackHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {
                }
            };
        }
        return INSTANCE.fallbackHandler;
    }

    /**
     * Our own Exception Handler. This function will log the exception, call the
     * delegate handler when exception handler wrapping is enabled, and kill the process.
     */
    @Override
    public void uncaughtException (Thread thread, Throwable ex) {
        Logger.e(TAG, ex.getMessage(), ex);
        // Flushed before any delegate runs or the process is killed, since nothing runs after
        // killProcess.
        Logger.flushLogs();

        // The process is killed on both paths. The flag only decides whether the delegate sees the
        // exception first. originalHandler is never called here.
        if (ExceptionHandlerWrappers.isEnabled()) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
