package com.valmelix.transformer.wrapper.dbwrappers;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.valmelix.ForgeUtils;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.File;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteStatement;

public final class SQLCipherWrappers
{
    public static final String LOG_TAG = "SQLCipherWrappers";
    
    private SQLCipherWrappers()
    { }
    
    /**
     * The SQL text is rewritten by AppStorage before execution, and any failure message is
     * rewritten the same way before it reaches the caller.
     */
    public static void execSQL(final SQLiteDatabase db, final String sql) {
        try {
            db.execSQL(AppStorage.rewriteSql(sql));
        } catch (SQLiteException e) {
            // Only the rewritten message is carried into the new exception; the original exception
            // is not attached as its cause.
            throw new SQLiteException(AppStorage.rewriteMessage(e.getMessage()));
        }
    }
    
    public static String getPath(final SQLiteDatabase db)
    {
        // The raw database file path is wrapped in a FileRef, so callers get FileRef's form of the
        // path rather than the path SQLCipher reports.
        final FileRef info = new FileRef(new File(db.getPath()));
        return info.getPath();
    }

    /**
     * Intentionally a no-op.
     */
    public static void loadLibsOld(final Context ignored)
    { }

    /**
     * Intentionally a no-op.
     */
    public static void loadLibsNew(final Context ignored)
    { }
    
    /**
     * Intentionally a no-op.
     */
    public static void loadLibsNewDir(final Context ignored1, final FileRef ignored2)
    { }

    public static void disableWriteAheadLogging(final SQLiteDatabase db)
    { }
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabase(final Context context, final String name, final int ignored,
            final SQLiteDatabase.CursorFactory input_factory) {
        // Holding the SQLCipherWrappers class monitor means every synchronized wrapper in this
        // class runs one at a time; the Async twin does the same open without that lock.
        return openOrCreateDatabaseAsync(context, name, ignored, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseAsync(final Context context, final String name, final int ignored,
            final SQLiteDatabase.CursorFactory input_factory) {
        // The mode argument is never read. The file comes from DatabasePaths.fileInContext and the
        // key from ForgeUtils.resolveKey(false).
        return DatabaseOpener.open(DatabasePaths.fileInContext(context, name), ForgeUtils.resolveKey(false), input_factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabase(final Context context, final String name, final int ignored,
            final SQLiteDatabase.CursorFactory input_factory, final DatabaseErrorHandler input_errorHandler) {
        return openOrCreateDatabaseAsync(context, name, ignored, input_factory, input_errorHandler);
    }
    public static SQLiteDatabase openOrCreateDatabaseAsync(final Context context, final String name, final int ignored,
            final SQLiteDatabase.CursorFactory input_factory, final DatabaseErrorHandler input_errorHandler) {
        // Same as the variant above, with the caller's error handler also passed to
        // DatabaseOpener.
        return DatabaseOpener.open(DatabasePaths.fileInContext(context, name), ForgeUtils.resolveKey(false), input_factory, input_errorHandler);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabase(final String path, final SQLiteDatabase.CursorFactory input_factory,
            final int input_flags) {
        return openDatabaseAsync(path, input_factory, input_flags);
    }
    public static SQLiteDatabase openDatabaseAsync(final String path, final SQLiteDatabase.CursorFactory input_factory,
            final int input_flags) {
        // Path variants resolve the file through DatabasePaths.fileFor with a null context. The
        // flags go to DatabaseOpener unchanged.
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), ForgeUtils.resolveKey(false), input_factory, input_flags);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabaseOld(final String path, final String password,
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags) {
        return openDatabaseOldAsync(path, password, input_factory, input_flags);
    }
    public static SQLiteDatabase openDatabaseOldAsync(final String path, final String password, 
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags) {
        // Unlike the variants without a password, the caller's password is converted with
        // CipherSettings.fromKey instead of using the resolved key.
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory, input_flags);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabaseNew(final String path, final String password,
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags) {
        return openDatabaseNewAsync(path, password, input_factory, input_flags);
    }
    public static SQLiteDatabase openDatabaseNewAsync(final String path, final String password, 
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags) {
        // Forwards to the synchronized openDatabaseOld, so this Async method still takes the class
        // lock, unlike openDatabaseOldAsync.
        return openDatabaseOld(path, password, input_factory, input_flags);
    }

    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabase(final String path, final SQLiteDatabase.CursorFactory input_factory,
            final int input_flags, final DatabaseErrorHandler input_errorHandler) {
        return openDatabaseAsync(path, input_factory, input_flags, input_errorHandler);
    }
    public static SQLiteDatabase openDatabaseAsync(final String path, final SQLiteDatabase.CursorFactory input_factory,
            final int input_flags, final DatabaseErrorHandler input_errorHandler) {
        // Path-based open with flags and error handler, keyed with the resolved key.
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), ForgeUtils.resolveKey(false), input_factory, input_flags, input_errorHandler);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabase(final java.lang.String path,
            final SQLiteDatabase.CursorFactory input_factory) {
        return openOrCreateDatabaseAsync(path, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseAsync(final java.lang.String path,
            final SQLiteDatabase.CursorFactory input_factory) {
        // Path-based open-or-create keyed with the resolved key; there are no flags in this
        // overload.
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), ForgeUtils.resolveKey(false), input_factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseOld(final java.lang.String path, final java.lang.String password,
       final SQLiteDatabase.CursorFactory input_factory) {
        return openOrCreateDatabaseOldAsync(path, password, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseOldAsync(final java.lang.String path, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        // Caller password converted by CipherSettings.fromKey, file resolved through
        // DatabasePaths.fileFor.
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseNew(final java.lang.String path, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        return openOrCreateDatabaseNewAsync(path, password, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseNewAsync(final java.lang.String path, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        // Goes through the synchronized openOrCreateDatabaseOld, so the class lock is taken here
        // as well.
        return openOrCreateDatabaseOld(path, password, input_factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabase(final java.lang.String path,
            final SQLiteDatabase.CursorFactory input_factory, final DatabaseErrorHandler input_errorHandler) {
        // Delegates to the lock-free twin, which adds the caller's error handler to the path-based
        // open.
        return openOrCreateDatabaseAsync(path, input_factory, input_errorHandler);
    }
    public static SQLiteDatabase openOrCreateDatabaseAsync(final java.lang.String path,
            final SQLiteDatabase.CursorFactory input_factory, final DatabaseErrorHandler input_errorHandler) {
        return DatabaseOpener.open(DatabasePaths.fileFor(null, path), ForgeUtils.resolveKey(false), input_factory, input_errorHandler);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabase(final FileRef file,
            final SQLiteDatabase.CursorFactory factory) {
        return openOrCreateDatabaseAsync(file, factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseAsync(final FileRef file,
            final SQLiteDatabase.CursorFactory factory) {
        // FileRef variants pass file.getFile() straight to DatabaseOpener and do not go through
        // DatabasePaths.
        return DatabaseOpener.open(file.getFile(), ForgeUtils.resolveKey(false), factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseOld(final FileRef file, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        return openOrCreateDatabaseOldAsync(file, password, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseOldAsync(final FileRef file, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        // FileRef variant keyed by the caller's password via CipherSettings.fromKey.
        return DatabaseOpener.open(file.getFile(), CipherSettings.fromKey(password), input_factory);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseNew(final FileRef file, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        // Calls the synchronized Old method while the class monitor is already held; Java monitors
        // are reentrant, so this does not block.
        return openOrCreateDatabaseOld(file, password, input_factory);
    }
    public static SQLiteDatabase openOrCreateDatabaseNewAsync(final FileRef file, final java.lang.String password,
        final SQLiteDatabase.CursorFactory input_factory) {
        // Stays lock-free by calling the Async Old method directly.
        return openOrCreateDatabaseOldAsync(file, password, input_factory);
    }
    
    
    /**
     * MINIMALLY IMPLEMENTED
     */
    public static boolean enableWriteAheadLogging(final SQLiteDatabase ignored) {
        // not implemented
        return false;
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabaseNew(final java.lang.String path,
            final java.lang.String password, final SQLiteDatabase.CursorFactory input_factory, final int input_flags,
            final SQLiteDatabaseHook input_hook) {
        return openDatabaseNewAsync(path, password, input_factory, input_flags, input_hook);
    }
    public static SQLiteDatabase openDatabaseNewAsync(final java.lang.String path,
            final java.lang.String password, final SQLiteDatabase.CursorFactory input_factory, final int input_flags,
            final SQLiteDatabaseHook input_hook) {
        // Hook variants call SQLiteDatabase.openDatabase directly instead of DatabaseOpener, so
        // the caller's hook is the one handed to SQLCipher.
        return SQLiteDatabase.openDatabase(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory, input_flags, input_hook);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openDatabaseNew(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags,
            final SQLiteDatabaseHook input_hook, final DatabaseErrorHandler input_errorHandler) {
        return openDatabaseNewAsync(path, password, input_factory, input_flags, input_hook, input_errorHandler);
    }
    public static SQLiteDatabase openDatabaseNewAsync(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final int input_flags,
            final SQLiteDatabaseHook input_hook, final DatabaseErrorHandler input_errorHandler) {
        // Same direct open as above, with the caller's error handler added.
        return SQLiteDatabase.openDatabase(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory, input_flags, input_hook, input_errorHandler);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseNew(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook) {
        return openOrCreateDatabaseNewAsync(path, password, input_factory, input_hook);
    }
    public static SQLiteDatabase openOrCreateDatabaseNewAsync(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook) {
        // Direct SQLiteDatabase.openOrCreateDatabase with the caller's hook. The file comes from
        // DatabasePaths.fileFor and the key from CipherSettings.fromKey.
        return SQLiteDatabase.openOrCreateDatabase(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory, input_hook);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseNew(final FileRef file, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook) {
        return openOrCreateDatabaseNewAsync(file, password, input_factory, input_hook);
    }
    public static SQLiteDatabase openOrCreateDatabaseNewAsync(final FileRef file, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook) {
        // FileRef form of the direct hook open; the file is taken from file.getFile().
        return SQLiteDatabase.openOrCreateDatabase(file.getFile(), CipherSettings.fromKey(password), input_factory, input_hook);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static synchronized SQLiteDatabase openOrCreateDatabaseNew(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook, final DatabaseErrorHandler input_errorHandler) {
        return openOrCreateDatabaseNewAsync(path, password, input_factory, input_hook, input_errorHandler);
    }
    public static SQLiteDatabase openOrCreateDatabaseNewAsync(final java.lang.String path, final java.lang.String password,
            final SQLiteDatabase.CursorFactory input_factory, final SQLiteDatabaseHook input_hook, final DatabaseErrorHandler input_errorHandler) {
        // Direct open-or-create with both the caller's hook and error handler.
        return SQLiteDatabase.openOrCreateDatabase(DatabasePaths.fileFor(null, path), CipherSettings.fromKey(password), input_factory, input_hook, input_errorHandler);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public static void bindAllArgsAsStrings(final net.sqlcipher.database.SQLiteStatement statement, final String[] bindArgs) {
        // A null array binds nothing. Otherwise each element is bound as a string at its 1-based
        // position, so {"a", "b"} binds "a" to 1 and "b" to 2.
        if (bindArgs != null) {
            for (int index = 0; index < bindArgs.length; index++) {
                // bind indices are 1-based
                statement.bindString(index + 1, bindArgs[index]);
            }
        }
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static int executeUpdateDelete(SQLiteStatement input_statement) {
        return executeUpdateDeleteAsync(input_statement);
    }
    public static int executeUpdateDeleteAsync(SQLiteStatement input_statement) {
        // Returns the number of rows the statement changed, as reported by SQLCipher.
        return input_statement.executeUpdateDelete();
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static Cursor rawQuery(SQLiteDatabase input_db, String input_sql, String input_selectionArgs[], CancellationSignal ignore) {
        return rawQueryAsync(input_db, input_sql, input_selectionArgs, ignore);
    }
    public static Cursor rawQueryAsync(SQLiteDatabase input_db, String input_sql, String input_selectionArgs[], CancellationSignal ignore) {
        // The signal is dropped, so the query cannot be cancelled through it, and a debug line is
        // logged on every call.
        Logger.d(LOG_TAG, "rawQuery called with CancellationSignal, ignoring!");
        return input_db.rawQuery(input_sql, input_selectionArgs);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static Cursor query(SQLiteDatabase input_db, boolean input_distinct, String input_table, String input_columns[],
                String input_selection, String[] input_selectionArgs, String input_groupBy, String input_having,
                String input_orderBy, String input_limit, CancellationSignal ignore) {
        return queryAsync(input_db, input_distinct, input_table, input_columns, input_selection, input_selectionArgs,
                            input_groupBy, input_having, input_orderBy, input_limit, ignore);
    }
    public static Cursor queryAsync(SQLiteDatabase input_db, boolean input_distinct, String input_table, String input_columns[],
                String input_selection, String[] input_selectionArgs, String input_groupBy, String input_having,
                String input_orderBy, String input_limit, CancellationSignal ignore) {
        Logger.d(LOG_TAG, "query called with CancellationSignal, ignoring!");
        // Same as rawQuery: the cancellation signal is ignored and the call maps onto SQLCipher's
        // query overload that takes no signal.
        return input_db.query(input_distinct, input_table, input_columns, input_selection, input_selectionArgs,
        input_groupBy, input_having, input_orderBy, input_limit);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static Cursor queryWithFactory(net.sqlcipher.database.SQLiteDatabase input_db, net.sqlcipher.database.SQLiteDatabase.CursorFactory input_cursorFactory,
            boolean input_distinct, java.lang.String input_table, java.lang.String input_columns[], java.lang.String input_selection, java.lang.String input_selectionArgs[],
            java.lang.String input_groupBy, java.lang.String input_having, java.lang.String input_orderBy, java.lang.String input_limit, CancellationSignal ignore) {
        return queryWithFactoryAsync(input_db, input_cursorFactory, input_distinct, input_table,
                input_columns, input_selection, input_selectionArgs, input_groupBy,
                input_having, input_orderBy, input_limit, ignore);
    }
    public static Cursor queryWithFactoryAsync(net.sqlcipher.database.SQLiteDatabase input_db, net.sqlcipher.database.SQLiteDatabase.CursorFactory input_cursorFactory,
            boolean input_distinct, java.lang.String input_table, java.lang.String input_columns[], java.lang.String input_selection, java.lang.String input_selectionArgs[],
            java.lang.String input_groupBy, java.lang.String input_having, java.lang.String input_orderBy, java.lang.String input_limit, CancellationSignal ignore) {
        Logger.d(LOG_TAG, "queryWithFactory called with CancellationSignal, ignoring!");
        // The caller's cursor factory is passed through; only the cancellation signal is dropped.
        return input_db.queryWithFactory(input_cursorFactory, input_distinct, input_table,
                input_columns, input_selection, input_selectionArgs, input_groupBy,
                input_having, input_orderBy, input_limit);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static Cursor rawQueryWithFactory(SQLiteDatabase input_db, SQLiteDatabase.CursorFactory input_cursorFactory, String input_sql, String[] input_selectionArgs,
                String input_editTable, CancellationSignal ignore) {
        return rawQueryWithFactoryAsync(input_db, input_cursorFactory, input_sql, input_selectionArgs, input_editTable, ignore);
    }
    public static Cursor rawQueryWithFactoryAsync(SQLiteDatabase input_db, SQLiteDatabase.CursorFactory input_cursorFactory, String input_sql, String[] input_selectionArgs,
                String input_editTable, CancellationSignal ignore) {
        Logger.d(LOG_TAG, "rawQueryWithFactory called with CancellationSignal, ignoring!");
        // The caller's cursor factory and editTable are passed through; only the cancellation
        // signal is dropped.
        return input_db.rawQueryWithFactory(input_cursorFactory, input_sql, input_selectionArgs, input_editTable);
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static net.sqlcipher.database.SQLiteDatabase create(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory) {
        return createAsync(factory);
    }
    public static net.sqlcipher.database.SQLiteDatabase createAsync(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory) {
        // Creates a database with no backing file, keyed with ForgeUtils.resolveKey(false).
        return SQLiteDatabase.create(factory, ForgeUtils.resolveKey(false));
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static net.sqlcipher.database.SQLiteDatabase createOld(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, String password) {
        return createOldAsync(factory, password);
    }
    public static net.sqlcipher.database.SQLiteDatabase createOldAsync(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, String password) {
        // Same in-memory creation, keyed with the caller's password via CipherSettings.fromKey.
        return SQLiteDatabase.create(factory, CipherSettings.fromKey(password));
    }
    
    
    /**
     * IMPLEMENTED
     */
    public synchronized static net.sqlcipher.database.SQLiteDatabase createNew(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, String password) {
        // Reenters the class monitor through the synchronized createOld.
        return createOld(factory, password);
    }
    public static net.sqlcipher.database.SQLiteDatabase createNewAsync(net.sqlcipher.database.SQLiteDatabase.CursorFactory factory, String password) {
        // Stays lock-free by forwarding to createOldAsync.
        return createOldAsync(factory, password);
    }
}
