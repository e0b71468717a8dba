/*
 * Declares the queries on the attachment table. Insert returns the new row id, update returns the
 * number of rows changed, and single-row lookups return null when nothing matches.
 */
package com.lormevio.notate.data.storage.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.lormevio.notate.data.storage.db.model.Attachment

@Dao
interface AttachmentDao {
    @Insert
    fun insert(entity: Attachment): Long

    @Update
    fun update(entity: Attachment): Int

    @Query("DELETE FROM attachment WHERE attachment_id = :id")
    fun deleteById(id: Long)

    @Query("SELECT * FROM attachment WHERE attachment_id = :id")
    fun findById(id: Long): Attachment?

    @Query("SELECT * FROM attachment WHERE attachment_note_id = :noteId ORDER BY attachment_id")
    fun findByNoteId(noteId: Long): List<Attachment>

    /**
     * The one string is compared with both id columns, so a match on either column is found. A
     * null argument matches no row, because = NULL is never true in SQL.
     */
    @Query("SELECT * FROM attachment WHERE attachment_note_id = :noteId AND (attachment_external_id = :externalOrInternalId OR attachment_internal_id = :externalOrInternalId)")
    fun findByIdInNote(noteId: Long, externalOrInternalId: String?): Attachment?

    @Query("DELETE FROM attachment WHERE attachment_note_id = :noteId")
    fun deleteByNoteId(noteId: Long)
}
