/*
 * A crash handler that installs itself as the default one when constructed. On an uncaught
 * exception it logs through Timber, flushes the file logger, then passes the exception to the
 * handler it replaced.
 */
package com.lormevio.notate.data.crashes

import com.valmelix.transformer.wrapper.ExceptionHandlerWrappers
import com.lormevio.notate.util.FileLogger
import timber.log.Timber

class TimberUncaughtExceptionHandler(private val fileLogger: FileLogger) :
    Thread.UncaughtExceptionHandler {
    /**
     * Declared before init, so the previous handler is captured before this instance replaces it;
     * otherwise it would delegate to itself.
     */
    private val defaultUncaughtExceptionHandler: Thread.UncaughtExceptionHandler =
            ExceptionHandlerWrappers.getDefaultHandler()

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        Timber.e(exception)
        fileLogger.flush()
        defaultUncaughtExceptionHandler.uncaughtException(thread, exception)
    }

    init {
        ExceptionHandlerWrappers.setDefaultHandler(this)
    }
}
