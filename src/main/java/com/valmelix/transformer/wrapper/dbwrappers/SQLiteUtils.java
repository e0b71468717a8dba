/*
 * Static helpers that adapt framework-style calls to SQLCipher types: counting rows, reading a
 * blob as a file descriptor, classifying SQL, building queries, dumping loaders and comparing
 * URIs. Each method is a single delegation with at most a little argument handling.
 */
package com.valmelix.transformer.wrapper.dbwrappers;

import android.app.LoaderManager;
import android.content.Loader;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.valmelix.ForgeUtils;
import com.valmelix.transformer.wrapper.OriginalHolder;

import java.io.FileNotFoundException;
import java.io.PrintWriter;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.database.SQLiteContentHelper;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

public final class SQLiteUtils
{
    
    /**
     * prevent instances being created
     */
    private SQLiteUtils() {};
    
    public static long countRows(final SQLiteDatabase db, final String table, final String where) {
        return countRows(db, table, where, null);
    }
    
    public static long countRows(final SQLiteDatabase db, final String table, final String where, final String[] whereArgs) {
        // " where <where>" is appended only when where is non-empty. For example, table "notes"
        // with where "done = ?" queries "select count(*) from notes where done = ?".
        return DatabaseUtils.longForQuery(db, "select count(*) from " + table + (TextUtils.isEmpty(where) ? "" : " where " + where), whereArgs);
    }
    
    public static ParcelFileDescriptor getBlobColumnAsParcelFile(final SQLiteDatabase db, final String sql, final String[] args)
    throws FileNotFoundException
    {
        // The blob is read through SQLiteContentHelper as an asset file descriptor, and its
        // underlying ParcelFileDescriptor is returned.
        return SQLiteContentHelper.getBlobColumnAsAssetFile(db, sql, args).getParcelFileDescriptor();
    }
    
    public static int getStatementType(final String query)
    {
        // Uses the framework classifier, which works from the SQL text alone and needs no
        // database.
        return android.database.DatabaseUtils.getSqlStatementType(query);
    }
    
    public static String[] concatArrays(final String[] first, final String[] second) {
        // A null or empty first returns second itself, not a copy, and that may be null. Otherwise
        // a new array holds first, then second, so {a} and {b, c} give {a, b, c}. A null second
        // with a non-empty first throws NullPointerException.
        if (first == null || first.length == 0) return second;
        
        final String[] result = new String[second.length + first.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        
        return result;
    }
    
    public static String buildQuery(final SQLiteQueryBuilder builder, final String[] columns,
            String where, String groupBy, String having, String sortOrder, String limit)
    {
        // Passes null in the selectionArgs position of SQLiteQueryBuilder.buildQuery.
        return builder.buildQuery(columns, where, null, groupBy, having, sortOrder, limit);
    }
    
    public static void setStrictProjectionMap(final SQLiteQueryBuilder builder, boolean state)
    {
        builder.setStrictProjectionMap(state);
    }
    
    public static void dumpLoader(final Loader loader, final String prefix, final OriginalHolder input_fd, 
                final PrintWriter writer, final String[] args)
    {
        // The file descriptor handed to dump is taken from input_fd.getOrig().
        loader.dump(prefix, input_fd.getOrig(), writer, args);
    }
    
    public static void dumpLoaderManager(final LoaderManager manager, final String prefix, final OriginalHolder input_fd, 
                final PrintWriter writer, final String[] args)
    {
        manager.dump(prefix, input_fd.getOrig(), writer, args);
    }

    public static boolean uriEquals(final Uri self, final Object other) {
        if (other instanceof Uri) {
            // Only a Uri argument is normalized with ForgeUtils.normalizeUri before comparing;
            // self is never normalized, and other objects go to Uri.equals as they are.
            return self.equals(ForgeUtils.normalizeUri((Uri)other));
        } else {
            return self.equals(other);
        }
    }
}
