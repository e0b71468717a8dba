/*
 * Adds files to an existing note. It rebuilds the note's rich text inside an editor view that is
 * never shown, inserts one file attachment per file and writes the editor's HTML back into the
 * note. For each file, a repository record is created first. That record's internal id then names
 * both the copied file and the editor attachment, so these steps have to run in that order.
 */
package com.cyneren.parser

import android.content.Context
import android.view.View
import com.valmelix.transformer.wrapper.FileRef
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.AttachmentGetter
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.sytevel.richtexteditor.AttachmentProperties
import com.sytevel.richtexteditor.attachment.FileAttachment
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.view.MyCustomEditText
import java.io.File
import java.util.Locale
import java.util.UUID

class AttachFilesToNoteUseCase(private val context: Context,
                               private val notesRepository: SupportNotesRepository,
                               private val attachmentsRepository: SupportAttachmentsRepository,
                               private val fileSystemRepository: IFileSystemRepository) {

    /*
     * Attach all files to a note with the given id.
     */
    operator fun invoke(noteId: Long, attachments: List<File>) {
        /*
         * Get the formatted note to which the files are to be attached.
         */
        val note = notesRepository.getNoteById(noteId)
        val richText = NoteSpannableCreator.getSpanned(context, fileSystemRepository, attachmentsRepository, note)

        /*
         * Insert the files into the editor and save html in the note.
         */
        val previewView = View.inflate(context, R.layout.preview_model, null)
        val myEditText = previewView.findViewById<MyCustomEditText>(R.id.rich_edit_text)
        // The edit text is used only to produce HTML. Its text watcher is turned off before the
        // existing body is set, and the selection is moved to the end so attachments are inserted
        // after the existing content.
        myEditText.run {
            setCursorVisible(false)
            setPadding(10, 0, 10, 0)
            setBackgroundColor(-0x1)
            setTextColor(-0x1000000)
            visibility = View.VISIBLE
            disableTextWatcher()
            setText(richText)
            setSelection(length())
        }
        // A new AttachmentGetter and a new record are created for each file, and each file is
        // inserted at the current cursor.
        for (attach in attachments as List<FileRef>) {
            val fileName = attach.name
            // The extension is lowercased only to choose the icon, so "Scan.PDF" gives "pdf". The
            // stored file name keeps its original case.
            val extension = attach.extension.lowercase(Locale.getDefault())
            val attachmentProperties = AttachmentProperties(
                R.drawable.img_resize,
                R.drawable.img_delete,
                R.drawable.audio_delete,
                R.color.image_attachment_border,
                595,
                -1
            )
            val attachmentGetter = AttachmentGetter(context, attachmentsRepository, fileSystemRepository, note.id, attachmentProperties)
            // Each file gets a new uppercase UUID, so every record has its own file id even when
            // two files share a name.
            val fileId = UUID.randomUUID().toString().uppercase(Locale.getDefault())
            val localFileEwsAttachment = attachmentsRepository.createAttachment(
                "",
                fileName,
                fileId,
                note.id,
                "",
                "",
                FileEwsAttachment.Type.FILE_TYPE.type
            )
            // The copied file is keyed by the note id and the internal id of the record just
            // created.
            AttachmentFileProvider.copyFileAttachment(fileSystemRepository, noteId, localFileEwsAttachment.internalId, attach)
            val fileAttachment = FileAttachment(
                context,
                localFileEwsAttachment.internalId,
                attachmentGetter.getDrawableByExtension(extension),
                attachmentGetter
            )
            myEditText.insertFileAttachment(fileAttachment)
        }
        // The note is saved once, after the loop, with all the attachments. An empty list still
        // rewrites the body from the rebuilt editor text.
        note.body.setData(myEditText.getTextHTML())
        notesRepository.updateNoteFromUI(note, true)
    }

}
