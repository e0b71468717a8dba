/*
 * A Timber tree that appends log lines to a size-capped file in the external cache while logging
 * is switched on. The on/off flag is stored in shared preferences and cached in a static field, so
 * every instance follows the latest setEnabled call. Output goes through a java.util.logging
 * FileHandler, and flush forces buffered output from it.
 */
package com.lormevio.notate.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valmelix.FPReflect;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import timber.log.Timber;

public class FileLogger extends Timber.Tree {
    private static final String PREFERENCES_NAME = FPReflect.getSimpleName(FileLogger.class);
    private static final String PREFERENCE_IS_ENABLED = "isEnabled";
    /**
     * Null means the preference has not been read yet. isEnabled loads it once, defaulting to
     * false.
     */
    private static Boolean mIsEnabled = null;

    public static final String SHARED_LOGS_FILE = "notate.log";
    public static final String SHARED_LOGS_FOLDER = "shared_logs";
    public static final int MAX_LOGFILE_SIZE = 10 * 1024 * 1024;

    private final Context context;
    private FileHandler handler;

    public FileLogger(Context context) {
        this.context = context;
        try {
            FileRef nativeLogFile = logFile(context);
            // The handler keeps one file, capped at MAX_LOGFILE_SIZE and opened for appending. If
            // creating it fails, the handler stays null and logging does nothing.
            handler = new FileHandler(nativeLogFile.getAbsolutePath(), MAX_LOGFILE_SIZE, 1, true);
        } catch (IOException e) {
            Logger.printStackTrace(e);
        }
    }

    public static FileRef logFile(Context context) {
        FileRef logsDir = new FileRef(AppStorage.getExternalCacheDir(context), SHARED_LOGS_FOLDER);
        // mkdir creates only the last level, so the external cache directory itself must already
        // exist.
        if (!logsDir.exists())
            //noinspection ResultOfMethodCallIgnored
            logsDir.mkdir();
        return new FileRef(logsDir, SHARED_LOGS_FILE);
    }

    public static void setEnabled(Context context, boolean enabled) {
        // The cache is set before the asynchronous apply, so isEnabled sees the new value at once.
        mIsEnabled = enabled;
        SharedPreferences sp = AppStorage.getSharedPreferences(context, PREFERENCES_NAME, 0);
        sp.edit().putBoolean(PREFERENCE_IS_ENABLED, enabled).apply();
    }

    public static boolean isEnabled(Context context) {
        if (mIsEnabled == null) {
            SharedPreferences sp = AppStorage.getSharedPreferences(context, PREFERENCES_NAME, 0);
            mIsEnabled = sp.getBoolean(PREFERENCE_IS_ENABLED, false);
        }
        return mIsEnabled;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable throwable) {
        if (handler != null && isEnabled(context)) {
            // Tag and message are joined with no separator: tag "Sync" and message "done" give
            // "Syncdone".
            LogRecord rec = new LogRecord(Level.ALL, tag + message);
            handler.publish(rec);
        }
    }

    public void flush() {
        if (handler != null)
            handler.flush();
    }
}
