/*
 * Declares the note table's data access: single-row writes and lookups keyed by note_note_id, a
 * filter on note_folder_id, and a raw query that runs caller-built SQL and returns a cursor
 * instead of Note objects.
 */
package com.lormevio.notate.data.storage.db.dao

import android.database.Cursor
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SupportSQLiteQuery
import com.lormevio.notate.data.storage.db.model.Note

@Dao
interface NoteDao {
    @Insert
    fun insert(entity: Note): Long

    @Update
    fun update(entity: Note): Int

    @Query("DELETE FROM note WHERE note_note_id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM note WHERE note_note_id = :id")
    fun findById(id: Long): Note?

    @Query("SELECT * FROM note WHERE note_folder_id = :folderId")
    fun findByFolderId(folderId: Long): List<Note>

    @RawQuery
    fun query(query: SupportSQLiteQuery): Cursor
}
