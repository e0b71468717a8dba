package com.solmetro.gd.factories

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.repository.db.ILocalDbRepository

/**
 * The local database on Android's own SQLite (through the given open-helper factory).
 */
class AndroidLocalDbStorage(private val context: Context) : ILocalDbRepository {

    override fun openDatabase(path: String, factory: SupportSQLiteOpenHelper.Factory, migrations: Set<Migration>): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, path)
                    .openHelperFactory(factory)
                    .addMigrations(*migrations.toTypedArray())
                    // The repositories are called synchronously, from the UI as well.
                    .allowMainThreadQueries()
                    .build()
}
