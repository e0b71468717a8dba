/*
 * Sends notes to another app through NoteListViewModel's open-in flow and inspects the bytes that
 * app would receive. setUp opens the app database and builds the notes, attachments, file and PDF
 * export storage, then registers one share activity and the FileProvider. Each subclass makes a
 * note and calls openIn with the MIME type the share activity accepts. It then decodes the result:
 * pdfLines pulls the drawn text out of a PDF, and unzip splits a zip into named entries. The
 * subclasses differ in attachments and in the attachment-sharing preference, which decide whether
 * a PDF or a zip is sent.
 */
package com.lormevio.notate.openin

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import androidx.core.content.FPFileProvider
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.cyneren.parser.AttachFilesToNoteUseCase
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.data.storage.pdfexporter.PdfExportStorage
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.OpenInApp
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.sharing.SharingJobTest
import com.lormevio.notate.storage.openin.OpenInAndroidStorage
import com.lormevio.notate.viewmodel.NoteListViewModel
import com.lormevio.notate.waitFor
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.valmelix.transformer.wrapper.FileRef
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.Inflater
import java.util.zip.ZipInputStream

/**
 * Test helper: notes exported to PDF as the notes list opens them in another app (NoteListViewModel
 * over the open-in storage and the PDF export), with the Secure Apps Manager installed. The wrapper
 * keeps its start state per process, so each job is a class of its own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SharingJobTest.App::class)
abstract class ExportJobTest {

    protected val app = RuntimeEnvironment.getApplication() as SharingJobTest.App
    private lateinit var database: AppDatabase
    protected lateinit var notes: SupportNotesRepository
    private lateinit var attachments: SupportAttachmentsRepository
    private lateinit var files: AndroidFileSystemStorage
    protected val preferences = UserPreferencesStorage(app)
    protected lateinit var list: NoteListViewModel
    /**
     * This activity exists only in Robolectric's package manager; openIn gives it an ACTION_SEND
     * filter for the tested type.
     */
    protected val mail = ComponentName("com.example.mail", "com.example.mail.ShareActivity")

    @Before
    fun setUp() {
        database = AndroidLocalDbStorage(app).openDatabase(File(app.filesDir, "notate.s3db").absolutePath,
                FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
        notes = SupportNotesRepository(database)
        attachments = SupportAttachmentsRepository(database)
        files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
        val export = PdfExportStorage(app, preferences, files, attachments)
        list = NoteListViewModel(notes, setOf(OpenInAndroidStorage(app, notes, files, attachments, preferences, export)))
        // The registered activity becomes resolvable, and the FileProvider lets the content
        // resolver open the Uri the export hands out.
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        Robolectric.setupContentProvider(FPFileProvider::class.java)
    }

    @After
    fun tearDown() {
        database.close()
    }


    /** A note with [text], and [attached] files put in it as the app attaches them. */
    protected fun note(name: String, text: String, vararg attached: Pair<String, String>): Long {
        val id = notes.createNote(0L, name, false, false)
        notes.updateNote(notes.getNoteById(id).apply { body.data = "<p>$text</p>" })
        // Each pair is written as a cache-dir file, such as tickets.txt holding "Seat 12A", before
        // the use case attaches it; with no pairs the use case is not called.
        val made = attached.map { (fileName, content) -> FileRef(File(app.cacheDir, fileName).absolutePath).apply { writeText(content) } }
        if (made.isNotEmpty()) AttachFilesToNoteUseCase(app, notes, attachments, files)(id, made)
        return id
    }

    /**
     * Opens the selected note in the other app, which takes sends of [type]: the app is the one
     * offered, and the export goes to it with the note's name. Gives what the app receives.
     */
    protected fun openIn(noteId: Long, type: String): ByteArray {
        // The filter is added per call, so the activity takes sends of exactly the type under test
        // and the export must choose that type to reach it.
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, type))
        list.setSelectedNoteIds(listOf(noteId))
        var offered: List<OpenInApp>? = null
        // getContentIfNotHandled hands the offered list to the first observer that reads it; the
        // observer stays registered afterwards.
        list.openInAppsListEvent.observeForever { offered = it.getContentIfNotHandled() }
        list.openIn()
        waitFor("the apps") { offered != null }
        // Ids take the form package/class, so the registered activity must be the one and only app
        // offered.
        assertEquals(listOf("${mail.packageName}/${mail.className}"), offered!!.map { it.id })
        list.openInWith(offered!!.single())
        waitFor("the app") { shadowOf(app).peekNextStartedActivity() != null }
        val sent = shadowOf(app).nextStartedActivity
        assertEquals(mail, sent.component)
        assertEquals(type, sent.type)
        assertEquals(notes.getNoteById(noteId).name, sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The EXTRA_STREAM Uri is opened through the content resolver and the whole export is read
        // into memory.
        return app.contentResolver.openInputStream(sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!)!!.use { it.readBytes() }
    }

    /** The lines that the PDF's pages draw (PDFjet writes them as hex strings in compressed streams). */
    protected fun pdfLines(pdf: ByteArray): List<String> {
        // ISO-8859-1 maps each byte to one char, so indexes into raw are also byte offsets into
        // pdf.
        val raw = String(pdf, Charsets.ISO_8859_1)
        assertTrue(raw.startsWith("%PDF-"))
        // The look-behind skips the "stream" inside "endstream", so only stream openings match.
        val pages = Regex("(?<!end)stream\r?\n").findAll(raw).joinToString("\n") { start ->
            val data = pdf.copyOfRange(start.range.last + 1, raw.indexOf("endstream", start.range.last))
            val out = ByteArray(65536)
            // Each stream is inflated into 64 KiB, so anything larger is cut off; a stream that is
            // not zlib data throws DataFormatException and adds no text.
            val size = try { Inflater().apply { setInput(data) }.inflate(out) } catch (e: java.util.zip.DataFormatException) { 0 }
            String(out, 0, size, Charsets.ISO_8859_1)
        }
        // The greedy (.*) stays within one line, since . does not match line breaks. Each pair of
        // hex digits becomes one char, and the hex strings of one TJ array join into one line.
        return Regex("\\[(.*)\\] TJ").findAll(pages).map { line ->
            Regex("<([0-9A-Fa-f]*)>").findAll(line.groupValues[1]).joinToString("") { hex ->
                hex.groupValues[1].chunked(2).map { it.toInt(16).toChar() }.joinToString("")
            }
        }.toList()
    }

    /**
     * Entries are read until nextEntry returns null; readBytes right after nextEntry reads just
     * that entry's data.
     */
    protected fun unzip(zip: ByteArray): Map<String, ByteArray> = ZipInputStream(zip.inputStream()).use { input ->
        generateSequence { input.nextEntry }.associate { it.name to input.readBytes() }
    }
}

class ExportNoteTest : ExportJobTest() {
    @Test
    fun aNoteWithoutAttachmentsGoesToTheAppAsAPdfOfItsText() {
        val id = note("Shopping", "Buy milk")
        // With no attachments, the export is a plain PDF.
        assertEquals(listOf("Buy milk"), pdfLines(openIn(id, "application/pdf")))
    }
}

class ExportNoteWithAttachmentsTest : ExportJobTest() {
    @Test
    fun aNoteWithAttachmentsGoesToTheAppAsAZipOfThePdfAndTheFiles() {
        val id = note("Trip", "Tickets attached", "tickets.txt" to "Seat 12A")
        val zipped = unzip(openIn(id, "application/zip"))
        // Two entries: the PDF, whose name is checked only by its extension, and the attachment
        // under its own file name.
        assertEquals(2, zipped.size)
        val pdf = zipped.entries.single { it.key.endsWith(".pdf") }.value
        assertEquals(listOf("Tickets attached"), pdfLines(pdf))
        assertEquals("Seat 12A", String(zipped.getValue("tickets.txt")))
    }
}

class ExportWithoutSharingAttachmentsTest : ExportJobTest() {
    @Test
    fun withAttachmentSharingOffANoteWithAttachmentsGoesAsThePdfAlone() {
        // Sharing is turned off before the note is made, so the attachments exist but are left out
        // of the send.
        preferences.isAttachmentsSharingEnabled = false
        val id = note("Trip", "Tickets attached", "tickets.txt" to "Seat 12A")
        assertEquals(listOf("Tickets attached"), pdfLines(openIn(id, "application/pdf")))
    }
}
