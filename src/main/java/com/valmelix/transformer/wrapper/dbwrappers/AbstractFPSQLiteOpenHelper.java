package com.valmelix.transformer.wrapper.dbwrappers;

import android.content.Context;

import com.valmelix.ForgeUtils;
import com.valmelix.locksmith.LockSmithWrapper;
import com.valmelix.logger.Logger;
import com.valmelix.transformer.wrapper.AppStorage;
import com.valmelix.transformer.wrapper.FPSQLiteOpenParams;
import com.valmelix.transformer.wrapper.FileRef;

import java.io.File;

import net.sqlcipher.DatabaseErrorHandler;
import net.sqlcipher.DefaultDatabaseErrorHandler;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

/**
 * SQLCipher open helper that retries a failed open once with cipher migration enabled.
 */
public abstract class AbstractFPSQLiteOpenHelper extends HookedOpenHelper<AbstractFPSQLiteOpenHelper.MigrationHook>
{
    private final static String LOG_TAG = "AbstractFPSQLiteOpenHelper";
    
    /**
     * Hook whose postKey runs after the key is applied on an open; until setOwner is called it
     * does nothing at all.
     */
    static class MigrationHook implements SQLiteDatabaseHook {
        private AbstractFPSQLiteOpenHelper owner;
        public MigrationHook() {}
        public void setOwner(AbstractFPSQLiteOpenHelper owner) { this.owner = owner; }
        @Override
        public void preKey(SQLiteDatabase db) { }
        @Override
        public void postKey(SQLiteDatabase db) {
            // The owner is still null while the superclass constructor runs, because the hook must
            // be built before `this` can be passed on.
            if (owner == null) return;
            if (owner.shouldDoMigration()) {
                Logger.w(LOG_TAG, "doing cipher migration");
                db.rawExecSQL("PRAGMA cipher_migrate");
            }

            // With an owner set, this setting is applied on every keyed open, whether or not a
            // migration was requested.
            if (CipherSettings.isMemorySecurityDisabled()) {
                db.execSQL("PRAGMA cipher_memory_security = OFF;");
            }
        }
    }

    /**
     * Set only between a failed first attempt and the retry, and cleared on the next successful
     * open; the hook reads it while that retry is running.
     */
    private boolean mDoMigration;

    public AbstractFPSQLiteOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) 
    { this(context, name, factory, version, new DefaultDatabaseErrorHandler()); }

    public AbstractFPSQLiteOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version, DatabaseErrorHandler errorHandler)
    { 
        // The hook is created here without an owner, since `this` cannot be referenced before
        // super() completes; the next statement attaches it.
        super(context, fixDatabaseName(context, name), factory, version, new MigrationHook(), errorHandler);
        this.getDatabaseHook().setOwner(this);
    }

    public AbstractFPSQLiteOpenHelper(final Context context, final String name, final int version, final FPSQLiteOpenParams params)
    {
        // A null error handler in params falls back to DefaultDatabaseErrorHandler, the same
        // default the shorter constructor uses.
        this(context, name, params.getCursorFactory(), version, 
        (params.getErrorHandler() != null) ? params.getErrorHandler() : new DefaultDatabaseErrorHandler());
    }

    /**
     * Synchronized on the helper, the monitor the open methods already hold; because the hook runs
     * inside that open on the same thread, the reentrant lock does not block it.
     */
    private synchronized boolean shouldDoMigration() { return mDoMigration; }

    /**
     * Recursion is at most two calls deep: the first passes retry true and the retry passes false.
     * A second SQLiteException therefore reaches the caller, and the flag stays true because only
     * a successful open clears it.
     */
    private synchronized SQLiteDatabase getWritableDatabase(final String password, final boolean retry) {
        try {
            final SQLiteDatabase db = super.getWritableDatabase(password);
            mDoMigration = false;
            return db;
        } catch (SQLiteException e) {
            if (retry) {
                Logger.e(LOG_TAG, "can't open database - trying to migrate cipher");
                mDoMigration = true;
                return getWritableDatabase(password, false);
            } else {
                throw e;
            }
        }
    }

    /**
     * Same single-retry pattern as the writable variant, applied to a readable open.
     */
    private synchronized SQLiteDatabase getReadableDatabase(final String password, final boolean retry) {
        try {
            final SQLiteDatabase db = super.getReadableDatabase(password);
            mDoMigration = false;
            return db;
        } catch (SQLiteException e) {
            if (retry) {
                Logger.e(LOG_TAG, "can't open database - trying to migrate cipher");
                mDoMigration = true;
                return getReadableDatabase(password, false);
            } else {
                throw e;
            }
        }
    }
    
    /**
     * The no-argument variants use the key from ForgeUtils.resolveKey(false) as it is, without
     * passing it through CipherSettings.fromKey.
     */
    public SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(ForgeUtils.resolveKey(false), true);
    }

    public SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(ForgeUtils.resolveKey(false), true);
    }

    /**
     * A caller-supplied password goes through CipherSettings.fromKey before the retrying open.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase(final String input_password) {
        return getReadableDatabase(CipherSettings.fromKey(input_password), true);
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase(final String input_password) {
        return getWritableDatabase(CipherSettings.fromKey(input_password), true);
    }
    
    public static String fixDatabaseName(final Context input_context, final String input_name)
    {
        // Null, empty and ":memory:" names (in any letter case) are returned unchanged.
        if (input_name == null || input_name.length() == 0 || input_name.equalsIgnoreCase(":memory:")) {
            return input_name;
        }
        
        // An absolute name is mapped through FileRef. If FileRef yields no file, the result is
        // null.
        if (input_name.charAt(0) == File.separatorChar) {
            final FileRef info = new FileRef(input_name);
            return info.getFile() == null ? null : info.getFile().getAbsolutePath();
            
        } else {
            // A relative name must be a bare file name. For example, "notes.db" is resolved by
            // AppStorage.resolveDatabaseFile, while "sub/notes.db" throws
            // IllegalArgumentException.
            if (input_name.indexOf(File.separatorChar) != -1) {
                throw new IllegalArgumentException("File " + input_name + " contains a path separator");
            }
            
            // A null context falls back to LockSmithWrapper.appContext.
            return AppStorage.resolveDatabaseFile(input_context == null ? LockSmithWrapper.appContext : input_context, input_name).getFile().getAbsolutePath();
        }
    }
}
