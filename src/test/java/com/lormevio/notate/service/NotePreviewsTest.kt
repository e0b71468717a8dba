/*
 * Builds a real database with one EWS notebook and one sticky-note folder, and binds the
 * repositories the preview service and locale receiver look up in KodeinTestApp's container. Tests
 * start the service through its public entry point. They then take the started intent from
 * Robolectric and run the service's initPreviewer and onHandleIntent by reflection. Results are
 * checked through each note's stored preview, the preview-update query, and reading the preview
 * path with NotateImageDownloader.
 */
package com.lormevio.notate.service

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.NotebookType
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.receiver.LocaleChangeReceiver
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.service.sync.KodeinTestApp
import com.lormevio.notate.sync.SyncManager
import com.solmetro.gd.factories.AndroidLocalDbStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The notes' previews: the service draws each note that has none (or an old one) into a picture
 * that the notes list loads through NotateImageDownloader; a change of language clears them all.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KodeinTestApp::class)
class NotePreviewsTest {
    private val app = RuntimeEnvironment.getApplication() as KodeinTestApp
    /**
     * Opened when the test object is built, before setUp binds the repositories that wrap it.
     */
    private val database = AndroidLocalDbStorage(app).openDatabase(File(app.filesDir, "notate.s3db").absolutePath,
            FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
    private val notes = SupportNotesRepository(database)
    private val attachments = SupportAttachmentsRepository(database)
    private val files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
    private var folderId = 0L

    @Before
    fun setUp() {
        app.kodein = Kodein {
            bind<SupportNotesRepository>() with instance(notes)
            bind<SupportAttachmentsRepository>() with instance(attachments)
            bind<IFileSystemRepository>() with instance(files)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
        }
        val notebookId = SupportExchangeAccountRepository(database).createNotebook(NBNotebook(0L, "jdoe@corp.example").apply { type = NotebookType.EWS })
        folderId = SupportFoldersRepository(database).createFolder(notebookId, "Home", FolderClass.StickyNote)
    }

    private fun note(name: String, body: String): Long {
        val id = notes.createNote(folderId, name, false, false)
        // Saved through the UI update path rather than updateNote.
        notes.updateNoteFromUI(notes.getNoteById(id).apply { this.body.data = body }, false)
        return id
    }

    /**
     * Hands the service the intent that was sent to it, below the wrapper's key gate (which the
     * start tests cover): its set-up after the gate, then the intent's work.
     */
    private fun deliverStartedService() {
        // Other started services are skipped and the first preview intent is taken; first throws
        // when none was started.
        val intent = generateSequence { shadowOf(app).nextStartedService }
                .first { it.component?.className == PreviewGeneratingService::class.java.name }
        val service = Robolectric.buildService(PreviewGeneratingService::class.java, intent).get()
        // isAccessible lets reflection call each method whatever its visibility; an exception
        // thrown inside comes out wrapped in InvocationTargetException.
        PreviewGeneratingService::class.java.getDeclaredMethod("initPreviewer").apply { isAccessible = true }.invoke(service)
        PreviewGeneratingService::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
                .apply { isAccessible = true }.invoke(service, intent)
    }

    /** The preview as the notes list loads it. */
    private fun previewOf(noteId: Long): ByteArray? = notes.getNoteById(noteId).preview?.previewPath?.let { uri ->
        NotateImageDownloader(app, files).getStream(uri, null).use { it.readBytes() }
    }

    @Test
    fun notesGetPreviewsThatTheListLoads() {
        val shopping = note("Shopping", "<html><body><div><span style=\"color:#ff0000\">milk</span></div>" +
                "<div><img src=\"cid:PIC\"></div></body></html>")
        // The content id PIC matches the cid: reference in the body, and its file receives a
        // 100x60 blue PNG, so the preview has an image to draw.
        attachments.createAttachment("", "pic.png", "PIC", shopping, "", "", "image/png")
        AttachmentFileProvider.getFileForAttachment(files, shopping, "PIC").outputStream().use {
            Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
                    .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        // A note whose body is empty still gets a preview.
        val empty = note("Empty", "<html><body></body></html>")

        PreviewGeneratingService.startPreviewsGeneration(app)
        deliverStartedService()

        assertTrue(previewOf(shopping)!!.isNotEmpty())
        assertTrue(previewOf(empty)!!.isNotEmpty())
        // After one pass, no note is left waiting for a preview update.
        assertEquals(0, notes.getNotesForPreviewUpdate()!!.use { it.count })
    }

    @Test
    fun aNewLanguageClearsThePreviewsAndMakesThemAgain() {
        val id = note("Plan", "<html><body><div>plan</div></body></html>")
        PreviewGeneratingService.startPreviewsGeneration(app)
        deliverStartedService()
        assertNotNull(notes.getNoteById(id).preview)

        val localeChanged = Intent(Intent.ACTION_LOCALE_CHANGED)
        assertEquals(LocaleChangeReceiver::class.java.name,
                app.packageManager.queryBroadcastReceivers(localeChanged, 0).single().activityInfo.name)
        // below the wrapper's key gate, as for the service
        LocaleChangeReceiver::class.java.getDeclaredMethod("handleReceive", Context::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(LocaleChangeReceiver(), app, localeChanged)
        // This run handles the intent the receiver sent.
        deliverStartedService()

        // cleared; the clearing pass asked for a new generation
        assertNull(notes.getNoteById(id).preview)
        // A second run is needed before the preview is back.
        deliverStartedService()
        assertNotNull(previewOf(id))
    }
}
