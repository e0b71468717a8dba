/*
 * A thin static front over SQLCipher's SQLiteDatabase factories. Overloads without flags go to
 * openOrCreateDatabase, and those with flags go to openDatabase. Each passes the key through
 * unchanged.
 */
package com.valmelix.transformer.wrapper.dbwrappers;

import java.io.File;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the app's encrypted databases with their key: without flags a database is opened or
 * created, with flags it is opened as they say.
 */
final class DatabaseOpener {

    /**
     * No instances; callers use only the static overloads.
     */
    private DatabaseOpener() {
    }

    static SQLiteDatabase open(String path, String key, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(path, key, factory);
    }

    static SQLiteDatabase open(File file, String key, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(file, key, factory);
    }

    /**
     * The null fills the slot that SQLCipher keeps for a SQLiteDatabaseHook, so no hook runs
     * around keying; the error handler is passed on.
     */
    static SQLiteDatabase open(String path, String key, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(path, key, factory, null, errorHandler);
    }

    static SQLiteDatabase open(String path, String key, SQLiteDatabase.CursorFactory factory, int flags) {
        return SQLiteDatabase.openDatabase(path, key, factory, flags);
    }

    /**
     * As above, but the flags decide how the file is opened, instead of always opening or creating
     * it.
     */
    static SQLiteDatabase open(String path, String key, SQLiteDatabase.CursorFactory factory, int flags, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openDatabase(path, key, factory, flags, null, errorHandler);
    }
}
