package com.valmelix.transformer.wrapper;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;

/** How an encrypted database is opened: its cursor factory and error handler (each may be null). */
public class FPSQLiteOpenParams {

    private final SQLiteDatabase.CursorFactory cursorFactory;
    private final DatabaseErrorHandler errorHandler;

    public FPSQLiteOpenParams(SQLiteDatabase.CursorFactory cursorFactory, DatabaseErrorHandler errorHandler) {
        this.cursorFactory = cursorFactory;
        this.errorHandler = errorHandler;
    }

    public SQLiteDatabase.CursorFactory getCursorFactory() {
        return cursorFactory;
    }

    public DatabaseErrorHandler getErrorHandler() {
        return errorHandler;
    }
}
