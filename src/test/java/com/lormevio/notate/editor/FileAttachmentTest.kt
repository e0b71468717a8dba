/*
 * Attaches a PDF to a stored note through AttachFilesToNoteUseCase before the editor opens. It
 * then checks that the opened editor shows one file span with the PDF icon, that the stored copy
 * has the file's bytes, and that the saved body links the file by cid:.
 */
package com.lormevio.notate.editor

import android.graphics.drawable.BitmapDrawable
import com.cyneren.parser.AttachFilesToNoteUseCase
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.R
import com.sytevel.richtexteditor.span.attachment.FileSpan
import com.valmelix.transformer.wrapper.FileRef
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FileAttachmentTest : EditorJobTest() {
    /** A file shared into a note (the open-in import, as the files policy is off) shows in the editor. */
    @Test
    fun aFileAttachedToTheNoteShowsWithTheIconOfItsKind() {
        notes.updateNote(notes.getNoteById(noteId).apply { body.data = head + "<div>Report</div>" + tail })
        val file = FileRef(app.cacheDir.path, "report.pdf").apply { writeBytes("%PDF-1.4 report".toByteArray()) }
        // The body is stored just before, so the link is added after "Report"; the use case takes
        // the note id and the list of files.
        AttachFilesToNoteUseCase(app, notes, attachments, files)(noteId, listOf(file))

        val opened = open()
        val span = editor(opened).text.getSpans(0, editor(opened).length(), FileSpan::class.java).single()
        assertEquals("report.pdf", span.attachment.name)
        // The span's bitmap must match the attachment_pdf drawable pixel for pixel.
        assertTrue((span.drawable as BitmapDrawable).bitmap.sameAs((app.getDrawable(R.drawable.attachment_pdf) as BitmapDrawable).bitmap))
        // The span's source is cid: plus the attachment id, which also locates the stored file.
        val id = span.source.removePrefix("cid:")
        assertArrayEquals(file.readBytes(), AttachmentFileProvider.getFileForAttachment(files, noteId, id).readBytes())
        assertEquals("<div>Report</div><div><a href=\"cid:$id\">report.pdf</a></div>", body())
    }
}
