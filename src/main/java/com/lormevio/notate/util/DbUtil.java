package com.lormevio.notate.util;

import android.database.Cursor;

/**
 * Reads a column of the cursor's current row by its name.
 */
public final class DbUtil {

    private DbUtil() {
    }

    public static String getString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public static long getLong(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }
}
