package com.lormevio.notate.db

import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.model.Attachment
import com.lormevio.notate.model.IReadableComposedNote
import com.lormevio.notate.model.NBAttachment
import com.lormevio.notate.model.NBNote

/**
 * The attachments of the notes. An attachment's type is its content type, and the attachment
 * kinds (FileEwsAttachment.Type) match it by its leading part. With a [fileCleaner], a deleted
 * attachment's file is removed too.
 */
class SupportAttachmentsRepository @JvmOverloads constructor(private val database: AppDatabase,
                                                             private val fileCleaner: FileCleaner? = null) {

    private val attachments get() = database.attachmentDao()

    /** The attachment of the note with this Exchange id or local id, or null (unchecked). */
    fun getAttachment(attachmentId: String?, noteId: Long) =
            EntityMapper.toAttachment(attachments.findByIdInNote(noteId, attachmentId))

    /** The first attachment of the note whose type starts with [type], or null (unchecked). */
    fun getAttachmentByType(note: NBNote, type: String) =
            EntityMapper.toAttachment(attachments.findByNoteId(note.id).firstOrNull { it.type?.startsWith(type) == true })

    fun getAttachmentsByTypes(note: IReadableComposedNote, vararg types: FileEwsAttachment.Type): List<NBAttachment> =
            attachments.findByNoteId(note.id)
                    .filter { row -> types.any { row.type?.startsWith(it.type) == true } }
                    .map { EntityMapper.toAttachment(it) }

    fun getAttachmentsByTypes(note: NBNote, types: Array<FileEwsAttachment.Type>): List<NBAttachment> =
            getAttachmentsByTypes(note as IReadableComposedNote, *types)

    /** Stores a new attachment of the note and returns it with its id. */
    fun createAttachment(externalId: String?, name: String?, internalId: String?, noteId: Long, description: String?,
                         location: String?, type: String?): NBAttachment {
        val id = attachments.insert(Attachment(0, internalId, externalId, name, description, location, type, noteId))
        return EntityMapper.toAttachment(attachments.findById(id))
    }

    fun updateAttachment(attachment: NBAttachment) {
        attachments.update(Attachment(attachment.id, attachment.internalId, attachment.externalId, attachment.name,
                attachment.description, attachment.location, attachment.type, attachment.noteId))
    }

    fun deleteAttachment(attachment: NBAttachment) {
        attachments.deleteById(attachment.id)
        fileCleaner?.postAttachmentRemove(attachment.noteId, attachment.internalId)
    }
}
