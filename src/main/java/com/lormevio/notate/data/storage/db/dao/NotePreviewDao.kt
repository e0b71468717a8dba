/*
 * Declares the preview table operations: insert and update whole rows, fetch one row by its note
 * id, and delete by note id or wholesale. Every method blocks the calling thread.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lormevio.notate.data.storage.db.model.NotePreview

@Dao
interface NotePreviewDao {
    @Insert
    fun insert(entity: NotePreview): Long

    @Update
    fun update(entity: NotePreview): Int

    @Query("SELECT * FROM notepreview WHERE notepreview_note_id = :noteId")
    fun findByNoteId(noteId: Long): NotePreview?

    @Query("DELETE FROM notepreview WHERE notepreview_note_id = :noteId")
    fun deleteByNoteId(noteId: Long)

    @Query("DELETE FROM notepreview")
    fun deleteAll()
}
