/*
 * Brings a Room database from schema version 15 to 16 by creating the smart_folder table in one
 * SQL statement. Room calls migrate when it opens a database stored at version 15 while version 16
 * is declared.
 */
package com.lormevio.notate.data.storage.db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Version 16 added the smart_folder table; the other tables are unchanged.
 */
class Migration_15_16 : Migration(15, 16) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // IF NOT EXISTS turns the statement into a no-op when the table is already there, so
        // running it again does not throw. Room checks the schema after migrating, so the column
        // names, types and NOT NULL flags must match the version-16 entity exactly. Only the
        // filter text and filter folder columns may be null.
        database.execSQL("CREATE TABLE IF NOT EXISTS `smart_folder` (`smart_folder_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `smart_folder_name` TEXT NOT NULL, `smart_folder_sort_type` INTEGER NOT NULL, `smart_folder_filter_text` TEXT, `smart_folder_filter_audio` INTEGER NOT NULL, `smart_folder_filter_image` INTEGER NOT NULL, `smart_folder_filter_video` INTEGER NOT NULL, `smart_folder_filter_document` INTEGER NOT NULL, `smart_folder_filter_pdf_document` INTEGER NOT NULL, `smart_folder_filter_fav` INTEGER NOT NULL, `smart_folder_filter_shared_by_me` INTEGER NOT NULL, `smart_folder_filter_share_with_me` INTEGER NOT NULL, `smart_folder_sort_direction` INTEGER NOT NULL, `smart_folder_filter_date` INTEGER NOT NULL, `smart_folder_filter_date_range` INTEGER NOT NULL, `smart_folder_filter_completed` INTEGER NOT NULL, `smart_folder_filter_incompleted` INTEGER NOT NULL, `smart_folder_filter_high_priority` INTEGER NOT NULL, `smart_folder_filter_normal_priority` INTEGER NOT NULL, `smart_folder_filter_low_priority` INTEGER NOT NULL, `smart_folder_filter_with_reminder` INTEGER NOT NULL, `smart_folder_filter_without_reminder` INTEGER NOT NULL, `smart_folder_filter_folder` INTEGER, `smart_folder_class` INTEGER NOT NULL)")
    }
}
