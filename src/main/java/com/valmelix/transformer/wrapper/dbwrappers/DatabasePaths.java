package com.valmelix.transformer.wrapper.dbwrappers;

import android.content.Context;

/** The files of the app's encrypted databases. */
final class DatabasePaths {

    private DatabasePaths() {
    }

    /** A database named by bare name, as Context.openOrCreateDatabase names it. */
    static String fileInContext(Context context, String name) {
        return AbstractFPSQLiteOpenHelper.fixDatabaseName(context, name);
    }

    /** A database named by path; a bare name is taken against the context (the app's, if null). */
    static String fileFor(Context context, String path) {
        return AbstractFPSQLiteOpenHelper.fixDatabaseName(context, path);
    }
}
