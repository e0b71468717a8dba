/*
 * Opens a note holding a stored 80 by 60 picture and taps its span twice, once beside the close
 * icon and once on it; only the second tap removes it.
 */
package com.lormevio.notate.editor

import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan
import org.junit.Assert.assertEquals
import org.junit.Test

class DeleteAttachmentTest : EditorJobTest() {
    @Test
    fun aPicturesCloseIconTakesItOutOfTheNote() {
        attachments.createAttachment("", "photo.png", "IMG1", noteId, "", "", "image/png")
        // The picture file is written where the provider keeps attachment IMG1, which the body
        // refers to by cid:IMG1.
        picture(AttachmentFileProvider.getFileForAttachment(files, noteId, "IMG1"), 80, 60)
        val opened = open("<div>Trip <img src=\"cid:IMG1\"> home</div>")
        val editor = editor(opened)
        val span = editor.text.getSpans(0, editor.length(), AttachmentSpan::class.java).single()

        // a tap on the picture beside its close icon leaves it
        tapSpan(editor, span, onClose = false)
        assertEquals("Trip \uFFFC home", editor.text.toString())
        tapSpan(editor, span, onClose = true)
        assertEquals("Trip  home", editor.text.toString())
        leave(opened)
        // The two spaces left around the removed picture save as a space and &nbsp;.
        assertEquals("<div>Trip &nbsp;home</div>", body())
    }
}
