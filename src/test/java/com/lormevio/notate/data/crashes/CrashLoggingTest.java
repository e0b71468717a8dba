/*
 * Turns on file logging, then has TimberUncaughtExceptionHandler install a CrashHandler as the JVM
 * default and calls that handler with an exception. The log file must hold the exception line as
 * soon as the call returns, and ShadowProcess must record the process as killed. tearDown removes
 * the planted trees and restores the default handler.
 */
package com.lormevio.notate.data.crashes;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lormevio.notate.util.FileLogger;
import com.valmelix.logger.CrashHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class CrashLoggingTest {

    /**
     * Read when the test instance is created, before the test swaps the default, so tearDown can
     * put it back.
     */
    private final Thread.UncaughtExceptionHandler jvmDefault = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() {
        Timber.uprootAll();
        Thread.setDefaultUncaughtExceptionHandler(jvmDefault);
    }

    @Test
    public void aCrashIsWrittenToTheLogFileBeforeTheProcessEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileLogger fileLogger = new FileLogger(app);
        FileLogger.setEnabled(app, true);
        Timber.plant(fileLogger);
        // The instance is dropped; the test relies on its construction setting the default
        // handler, which the next lines check.
        new TimberUncaughtExceptionHandler(fileLogger);

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("note list out of sync"));

        String log = new String(Files.readAllBytes(FileLogger.logFile(app).toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: note list out of sync"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
