package com.lormevio.notate.db

import android.database.Cursor
import android.text.Html
import androidx.sqlite.db.SimpleSQLiteQuery
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.model.Note
import com.lormevio.notate.data.storage.db.model.NoteBody
import com.lormevio.notate.data.storage.db.model.NotePreview
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNoteBody
import com.lormevio.notate.model.NBNotePreview
import com.lormevio.notate.model.SimpleSHA1
import com.lormevio.notate.model.SortCriteria
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import kotlinx.coroutines.flow.Flow
import java.nio.charset.StandardCharsets

/**
 * Notes with their bodies and previews. Lists come back as cursors over the note columns plus
 * `_id`, `notepreview_path` and `notebody_plain_text`; the caller closes them. With a [fileCleaner],
 * a deleted note's files are removed too.
 */
class SupportNotesRepository @JvmOverloads constructor(private val database: AppDatabase,
                                                       private val fileCleaner: FileCleaner? = null) {

    private val notes get() = database.noteDao()
    private val bodies get() = database.noteBodyDao()
    private val previews get() = database.notePreviewDao()
    private val attachments get() = database.attachmentDao()

    /** Emits after each committed write to the notes, their bodies or previews. */
    val changes: Flow<Unit> = database.changesOf("note", "notebody", "notepreview")

    private val sortColumns = mapOf<Any, String>(
            SortCriteria.SORT_BY_NAME to "note_name COLLATE NOCASE",
            SortCriteria.SORT_BY_CREATED_DATE to "note_created_date",
            SortCriteria.SORT_BY_MODIFIED_DATE to "note_lastmod_date",
            SortCriteria.SORT_BY_DUE_DATE to "note_lastmod_date")

    /** The note with its body, preview and attachments; null (unchecked) when there is none. */
    fun getNoteById(noteId: Long) = EntityMapper.toNote(notes.findById(noteId), bodies.findByNoteId(noteId),
            previews.findByNoteId(noteId), attachments.findByNoteId(noteId))

    /**
     * The notes of the list [folderId] (all notes when null), whose name or text contains
     * [filterText], sorted by [sortOrder]. Notes in the trash are left out, except in the trash list
     * and when [includeTrashed] is set.
     */
    fun getNotes(folderId: UniId?, sortOrder: SortOrder?, filterText: String?, includeTrashed: Boolean): Cursor {
        val where = WhereBuilder()
        when (folderId?.folderType) {
            FolderType.NOTES_TRASH -> where.add("note_in_trash = 1")
            FolderType.NOTES_UNFILED -> where.add("(note_folder_id IS NULL OR note_folder_id = 0)")
            FolderType.NOTES_FAVOURITES -> where.add("note_is_favorite = 1")
            FolderType.SERVER_FOLDER -> where.add("note_folder_id = ?", folderId.localId)
            FolderType.SMART_FOLDER -> EntityMapper.toSmartFolder(SupportSmartFoldersRepository.find(database, folderId.localId))
                    ?.let { where.smartNotes(it) } ?: where.add("0")
            else -> Unit
        }
        if (folderId?.folderType != FolderType.NOTES_TRASH && !includeTrashed) where.add("note_in_trash = 0")
        where.textLike(filterText, "note_name", "notebody_plain_text")
        return notes.query(SimpleSQLiteQuery(SELECT + where.sql() + orderBy(sortOrder, sortColumns, "note_note_id"),
                where.args.toTypedArray()))
    }

    /** Notes of the folder created here and not yet sent to the server. */
    fun justCreated(folderId: Long): Cursor = notes.query(SimpleSQLiteQuery(
            "$SELECT WHERE note_folder_id = ? AND note_just_created = 1 ORDER BY note_note_id", arrayOf(folderId)))

    /**
     * Adds a note named [text] to the folder and returns its id. [modified] marks it as just
     * created, so the next sync sends it. The body starts empty, as HTML; [markdown] notes are
     * stored the same way.
     */
    fun createNote(folderId: Long, text: String, modified: Boolean, markdown: Boolean): Long {
        val now = isoNow()
        var id = 0L
        database.runInTransaction {
            id = notes.insert(Note(id = 0, isFavorite = false, locationLat = null, locationLon = null, locationName = null,
                    noteBodyId = null, folderId = folderId, notePreviewId = null, name = text, createdDate = now,
                    lastModifiedDate = now, externalId = null, externalChangeKey = null, justCreated = modified,
                    syncStatus = (if (modified) SyncStatus.SYNCING_TO_EXCHANGE else SyncStatus.SYNCED).ordinal,
                    syncStatusBeforeLock = null, isOwn = true, inTrash = false, prevExtFolderId = null, cloudSyncId = null,
                    cloudSyncChangeKey = null, customJson = null, internalId = null, bodyHash = ""))
            val bodyId = bodies.insert(NoteBody(0, ByteArray(0), "", NBNoteBody.TYPE_HTML, id, null))
            notes.update(notes.findById(id)!!.copy(noteBodyId = bodyId))
        }
        return id
    }

    /** Writes the note and its body as they are. */
    fun updateNote(note: NBNote) {
        database.runInTransaction {
            val row = notes.findById(note.id) ?: return@runInTransaction
            notes.update(row.copy(isFavorite = note.isFavorite, locationLat = note.locationLat, locationLon = note.locationLon,
                    locationName = note.locationName, folderId = note.folderId, name = note.name,
                    createdDate = isoDate(note.createdDate) ?: row.createdDate,
                    lastModifiedDate = isoDate(note.lastModifiedDate) ?: row.lastModifiedDate,
                    externalId = note.externalId, externalChangeKey = note.externalChangeKey, justCreated = note.isJustCreated,
                    syncStatus = note.syncStatus?.ordinal, syncStatusBeforeLock = note.syncStatusBeforeLock?.ordinal,
                    isOwn = note.isOwn, inTrash = note.inTrash(), prevExtFolderId = note.prevExtFolderId,
                    cloudSyncChangeKey = note.cloudSyncChangeKey, customJson = note.customJson?.toString(),
                    internalId = note.internalId, bodyHash = SimpleSHA1.SHA1(note.body?.data ?: "")))
            note.body?.let { writeBody(note.id, it) }
        }
    }

    /**
     * Saves an edit made on screen: the note is stamped as modified now and, when [changed], marked
     * for sending to the server.
     */
    fun updateNoteFromUI(note: NBNote, changed: Boolean) {
        note.lastModifiedDate = java.util.Date()
        if (changed) note.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
        updateNote(note)
    }

    /** Writes only the sync status and the Exchange change key, after a sync step. */
    fun updateNoteSyncStatusAndChangeKey(note: NBNote) {
        database.runInTransaction {
            val row = notes.findById(note.id) ?: return@runInTransaction
            notes.update(row.copy(syncStatus = note.syncStatus?.ordinal, syncStatusBeforeLock = note.syncStatusBeforeLock?.ordinal,
                    externalChangeKey = note.externalChangeKey))
        }
    }

    /** Removes the note with its body, preview and attachment rows, and then its files. */
    fun deleteNote(noteId: Long) {
        database.runInTransaction {
            bodies.deleteByNoteId(noteId)
            previews.deleteByNoteId(noteId)
            attachments.deleteByNoteId(noteId)
            notes.deleteById(noteId)
        }
        fileCleaner?.postNoteRemove(noteId)
    }

    /** Forgets every preview, so all are made again. */
    fun clearNotesPreviews() = previews.deleteAll()

    /** Notes out of the trash whose preview is missing or older than their last change. */
    fun getNotesForPreviewUpdate(): Cursor? = notes.query(SimpleSQLiteQuery(
            "$SELECT WHERE note_in_trash = 0 AND (notepreview_id IS NULL OR notepreview_created_date < note_lastmod_date) ORDER BY note_note_id"))

    /** Stores the preview of its note, replacing the one there was. */
    fun updatePreview(preview: NBNotePreview) {
        database.runInTransaction {
            val old = previews.findByNoteId(preview.noteId)
            val row = NotePreview(old?.id ?: 0, preview.previewPath, isoDate(preview.createdDate), preview.noteId)
            val id = if (old == null) previews.insert(row) else old.id.also { previews.update(row) }
            preview.id = id
            notes.findById(preview.noteId)?.let { notes.update(it.copy(notePreviewId = id)) }
        }
    }

    private fun writeBody(noteId: Long, body: NBNoteBody) {
        val old = bodies.findByNoteId(noteId)
        // Searches look at the plain text, so it is made from the HTML each time the body is written.
        val plainText = body.data?.let { Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY).toString().trim() } ?: body.plainText
        val row = NoteBody(old?.id ?: 0, body.data?.toByteArray(StandardCharsets.UTF_8), plainText, body.type, noteId, body.descriptions)
        if (old == null) bodies.insert(row) else bodies.update(row)
    }

    private companion object {
        const val SELECT = "SELECT note.*, note_note_id AS _id, notepreview_path, notepreview_id, notepreview_created_date, notebody_plain_text FROM note" +
                " LEFT JOIN notepreview ON notepreview_note_id = note_note_id LEFT JOIN notebody ON notebody_note_id = note_note_id"
    }
}
