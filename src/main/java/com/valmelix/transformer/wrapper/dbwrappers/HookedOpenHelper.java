/*
 * Keeps a typed reference to the SQLiteDatabaseHook passed to the SQLiteOpenHelper constructor, so
 * a subclass can reach its own hook instance after construction, for example to attach an owner.
 */
package com.valmelix.transformer.wrapper.dbwrappers;

import android.content.Context;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

abstract class HookedOpenHelper<T extends SQLiteDatabaseHook> extends SQLiteOpenHelper
{
    private T mHook;

    HookedOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version,
            final T hook, DatabaseErrorHandler errorHandler)
    {
        super(context, name, factory, version, hook, errorHandler);
        mHook = hook;
     }

    T getDatabaseHook() { return mHook; }
}
