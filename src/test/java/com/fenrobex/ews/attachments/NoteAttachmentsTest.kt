/*
 * A Robolectric test of how note bodies carry attachments, using a real Room database and file
 * storage. setUp creates a notebook, a sticky-note folder and a note, records four attachments for
 * the note and writes a 40 by 20 PNG as the picture's file. Each test parses HTML with a fresh
 * HtmlParser and an AttachmentGetter bound to that note, then checks the spans. One test also
 * round-trips the result through the editor, and the other compares parsing with and without
 * attachment repair.
 */
package com.fenrobex.ews.attachments

import android.graphics.Bitmap
import android.text.Spanned
import android.text.style.URLSpan
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lormevio.notate.R
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.view.MyCustomEditText
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.sytevel.richtexteditor.AttachmentProperties
import com.sytevel.richtexteditor.attachment.ImageAttachment
import com.sytevel.richtexteditor.converter.parser.HtmlParser
import com.sytevel.richtexteditor.span.attachment.AttachmentSpan
import com.sytevel.richtexteditor.span.attachment.AudioSpan
import com.sytevel.richtexteditor.span.attachment.FileSpan
import com.sytevel.richtexteditor.span.attachment.VideoSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * A note body with attachments: each cid: reference becomes the attachment's span, with the name of
 * its stored record and (for a picture) the picture's file, and the editor writes it back.
 */
@RunWith(RobolectricTestRunner::class)
class NoteAttachmentsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The database file lives in the app's files directory and is opened with the 15-to-16
     * migration registered.
     */
    private val database = AndroidLocalDbStorage(context).openDatabase(File(context.filesDir, "notate.s3db").absolutePath,
            FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
    private val notes = SupportNotesRepository(database)
    private val attachments = SupportAttachmentsRepository(database)
    private val files = AndroidFileSystemStorage(context, Authority("com.lormevio.notate.fileprovider"))
    /**
     * Set in setUp. Every attachment and the kept body belong to this note.
     */
    private var noteId = 0L

    @Before
    fun setUp() {
        val notebookId = SupportExchangeAccountRepository(database).createNotebook(NBNotebook(0L, "jdoe@corp.example").apply { type = NotebookType.EWS })
        noteId = notes.createNote(SupportFoldersRepository(database).createFolder(notebookId, "Trips", FolderClass.StickyNote), "Trip", false, false)
        // The third argument, here IMG1, is the name that both the cid: references and
        // getFileForAttachment use. The last argument is the MIME type, except for the report,
        // which takes the library's file type.
        attachments.createAttachment("", "photo.png", "IMG1", noteId, "", "", "image/png")
        attachments.createAttachment("", "memo.m4a", "AUD1", noteId, "", "", "audio/mp4")
        attachments.createAttachment("", "clip.mp4", "VID1", noteId, "", "", "video/mp4")
        attachments.createAttachment("", "report.pdf", "DOC1", noteId, "", "", FileEwsAttachment.Type.FILE_TYPE.type)
        // Writes the picture's stored file as a 40 by 20 PNG. The image assertion later expects
        // its drawable to be 40 wide.
        AttachmentFileProvider.getFileForAttachment(files, noteId, "IMG1").outputStream().use {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    private fun parser() = HtmlParser()

    /**
     * Each parse gets a new getter bound to the current note and to the stored records and files.
     */
    private fun getter() = AttachmentGetter(context, attachments, files, noteId, AttachmentProperties(
            R.drawable.img_resize, R.drawable.img_delete, R.drawable.audio_delete, R.color.image_attachment_border, 595, -1))

    /**
     * Collects every span of type T over the whole text. Reified T supplies the class that
     * getSpans needs.
     */
    private inline fun <reified T> Spanned.spans(): List<T> = getSpans(0, length, T::class.java).toList()

    @Test
    fun bodyWithAttachmentsRoundTrips() {
        val body = HEAD + "<div>Trip <img src=\"cid:IMG1\"></div>" +
                "<div><a href=\"cid:AUD1\" type=\"audio/*\">memo.m4a</a></div>" +
                "<div><a href=\"cid:VID1\" type=\"video/*\">clip.mp4</a></div>" +
                "<div><a href=\"cid:DOC1\">report.pdf</a></div>" + TAIL

        val text = parser().parse(body, getter())

        // Each attachment collapses to one U+FFFC object replacement character, and div boundaries
        // become newlines, with none after the last div.
        assertEquals("Trip \uFFFC\n\uFFFC\n\uFFFC\n\uFFFC", text.toString())
        val image = text.spans<AttachmentSpan>().single { it.attachment is ImageAttachment }
        // 40 is the width of the PNG written in setUp.
        assertEquals(40, image.drawable.bounds.width())
        assertEquals("photo.png", image.attachment.name)
        assertEquals("memo.m4a", text.spans<AudioSpan>().single().attachment.name)
        assertEquals("video/mp4", text.spans<VideoSpan>().single().attachment.type)
        // The FileSpan query yields both the video and the PDF. Sorting makes the check
        // independent of span order.
        assertEquals(listOf("clip.mp4", "report.pdf"), text.spans<FileSpan>().map { it.attachment.name }.sorted())

        // Setting the spans into the editor and reading the HTML back must reproduce the input
        // exactly, HEAD and TAIL included.
        val editor = MyCustomEditText(context)
        editor.setText(text)
        assertEquals(body, editor.getTextHTML())
    }

    /** A body back from the server has lost the kinds of its links; the rich body kept beside it knows them. */
    @Test
    fun linksOfAServerBodyAreRepairedFromTheKeptBody() {
        // A BODY_TYPE record stands for the rich body kept beside the note. Its file is found by
        // the record's internal id.
        val kept = attachments.createAttachment("", "body", "BODY1", noteId, "", "", FileEwsAttachment.Type.BODY_TYPE.type)
        AttachmentFileProvider.getFileForAttachment(files, noteId, kept.internalId)
                .writeText(HEAD + "<div><a href=\"cid:AUD1\" type=\"audio/*\">memo.m4a</a></div>" + TAIL)
        // The server copy has lost the audio link's type and adds an ordinary web link next to the
        // two cid links.
        val server = HEAD + "<div><a href=\"cid:AUD1\">memo.m4a</a> <a href=\"cid:DOC1\">report.pdf</a> " +
                "<a href=\"https://example.com/\">site</a></div>" + TAIL

        // Only this parser gets an AttachmentRepair. The second parses the same HTML without one,
        // for comparison.
        val repaired = parser().apply { setAttachmentRepair(AttachmentRepair(context, attachments, files, notes.getNoteById(noteId))) }
                .parse(server, getter())
        val plain = parser().parse(server, getter())

        // With repair, AUD1 is an audio span again, taking the type from the kept body. DOC1 has
        // no typed link in the kept body and stays a file, and the web link stays a URLSpan.
        assertEquals(1, repaired.spans<AudioSpan>().size)
        assertTrue(repaired.spans<FileSpan>().single().attachment.name == "report.pdf")
        assertEquals("https://example.com/", repaired.spans<URLSpan>().single().url)
        // Without repair, both cid links fall back to FileSpan, hence 2.
        assertTrue(plain.spans<AudioSpan>().isEmpty())
        assertEquals(2, plain.spans<FileSpan>().size)
    }

    companion object {
        /**
         * HEAD and TAIL wrap every body, so the round-tripped HTML must carry exactly this meta
         * tag.
         */
        const val HEAD = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
        const val TAIL = "</body></html>"
    }
}
