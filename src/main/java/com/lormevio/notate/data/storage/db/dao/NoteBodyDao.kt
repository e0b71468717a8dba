/*
 * Room data-access contract for the notebody table: whole-row insert and update, plus lookup and
 * deletion keyed on the owning note id.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lormevio.notate.data.storage.db.model.NoteBody

@Dao
interface NoteBodyDao {
    @Insert
    fun insert(entity: NoteBody): Long

    @Update
    fun update(entity: NoteBody): Int

    /**
     * A null result means no row has this note id.
     */
    @Query("SELECT * FROM notebody WHERE notebody_note_id = :noteId")
    fun findByNoteId(noteId: Long): NoteBody?

    @Query("DELETE FROM notebody WHERE notebody_note_id = :noteId")
    fun deleteByNoteId(noteId: Long)
}
