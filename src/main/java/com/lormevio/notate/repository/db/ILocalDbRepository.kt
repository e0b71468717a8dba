package com.lormevio.notate.repository.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.lormevio.notate.data.storage.db.AppDatabase

/**
 * Opens the app's local database.
 */
interface ILocalDbRepository {
    /**
     * Opens the database kept in the file at [path] through [factory], upgrading an older file with
     * [migrations].
     */
    fun openDatabase(path: String, factory: SupportSQLiteOpenHelper.Factory, migrations: Set<Migration>): AppDatabase
}
