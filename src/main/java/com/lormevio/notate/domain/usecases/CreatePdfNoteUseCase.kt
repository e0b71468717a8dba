package com.lormevio.notate.domain.usecases

import android.content.Context
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.NBNoteBody
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import java.io.InputStream
import java.util.Locale
import java.util.UUID

/**
 * A new PDF note made from a PDF stream: the PDF is stored as the note's attachment and the note's
 * body says that it is a PDF note. Returns the note's id.
 */
class CreatePdfNoteUseCase(
    private val context: Context,
    private val notesRepository: SupportNotesRepository,
    private val attachmentsRepository: SupportAttachmentsRepository,
    private val fileSystemRepository: IFileSystemRepository,
) {
    operator fun invoke(pdf: InputStream): Long {
        val name = context.getString(R.string.menu_folders_new_note)
        val noteId = notesRepository.createNote(0L, name, true, false)
        val attachment = attachmentsRepository.createAttachment("", "$name.pdf",
            UUID.randomUUID().toString().uppercase(Locale.getDefault()), noteId, "", "", FileEwsAttachment.Type.FILE_TYPE.type)
        val file = AttachmentFileProvider.getFileForAttachment(fileSystemRepository, noteId, attachment.internalId)
        fileSystemRepository.getFileOutputStream(file).use { pdf.copyTo(it) }
        val note = notesRepository.getNoteById(noteId)
        note.body.type = NBNoteBody.TYPE_PDF
        notesRepository.updateNoteFromUI(note, true)
        return noteId
    }
}
