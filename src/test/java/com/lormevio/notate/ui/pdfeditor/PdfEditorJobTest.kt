/*
 * Runs PdfEditorActivity on a stored PDF note under Robolectric, with the app's dependency
 * container replaced for each test. setUp opens a file-backed Room database, creates the note from
 * a small two-page PDF, marks it synced with a server attachment id, and binds the repositories,
 * permission service, open-in storage and view-model factory the activity resolves. open starts
 * the viewer and waits for its document, and editAndLeave adds an annotation and presses back to
 * raise the saving options. Each test class follows one path (save under a new name, discard, or
 * share to another app) and checks the file bytes and the note row. tearDown ends the activity
 * before it closes the database.
 */
package com.lormevio.notate.ui.pdfeditor

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FPFileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createPdfEditorViewModel
import com.lormevio.notate.domain.usecases.CreatePdfNoteUseCase
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.model.IReadableComposedNote
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.repository.pdfexporter.IPdfExportRepository
import com.lormevio.notate.storage.openin.OpenInAndroidStorage
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.waitFor
import com.pspdfkit.ui.PdfActivity
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.service.permissions.IronPermissionsService
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.valmelix.FPReflect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.inSet
import org.kodein.di.generic.setBinding
import org.kodein.di.generic.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import secureapps.SecureAppsInstaller
import java.io.File

/**
 * Test helper: a PDF note opened in PdfEditorActivity, with the Secure Apps Manager installed. The
 * wrapper keeps its start state per process, so each job is a class of its own, run in a JVM of its
 * own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PdfEditorJobTest.App::class)
abstract class PdfEditorJobTest {

    /** Test helper: the app on a device with the manager, its container set by the test. */
    class App : NotateApp(), KodeinAware {
        /**
         * The container starts as the app's own and is replaced in setUp, before any activity is
         * built, so the viewer resolves the test's bindings.
         */
        override var kodein: Kodein = super.kodein

        /**
         * install gets the base context before super attaches it, and the master permission is
         * granted only after the app has its context.
         */
        override fun attachBaseContext(base: Context) {
            SecureAppsInstaller.install(this, base)
            super.attachBaseContext(base)
            SecureAppsInstaller.grantMasterPermission(this)
        }
    }

    protected val app = RuntimeEnvironment.getApplication() as App
    private lateinit var database: AppDatabase
    protected lateinit var notes: SupportNotesRepository
    protected lateinit var pdf: File
    /**
     * Holds 0 until setUp stores the created note's id.
     */
    protected var noteId = 0L
    /**
     * Stays null until open runs, so tearDown ends only an activity that a test started.
     */
    private var activity: ActivityController<PdfEditorActivity>? = null

    /**
     * A minimal PDF written as text: a catalog, a page tree with Count 2, and two page objects,
     * which is why open expects "2 page(s)". It is read and written as ISO-8859-1, so each char is
     * one byte and the file compares equal to this string.
     */
    protected val original = "%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n" +
            "2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n" +
            "3 0 obj <</Type /Page /Parent 2 0 R>> endobj\n4 0 obj <</Type /Page /Parent 2 0 R>> endobj\n" +
            "trailer <</Root 1 0 R>>\n%%EOF\n"

    @Before
    fun setUp() {
        // The database is a file in filesDir, opened with the framework SQLite helper and the
        // 15-to-16 migration; the repositories below all share it.
        database = AndroidLocalDbStorage(app).openDatabase(File(app.filesDir, "notate.s3db").absolutePath,
                FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
        notes = SupportNotesRepository(database)
        val attachments = SupportAttachmentsRepository(database)
        val files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
        // A PDF note as an import makes it, then sent to the server by a sync.
        noteId = CreatePdfNoteUseCase(app, notes, attachments, files)(original.byteInputStream(Charsets.ISO_8859_1))
        // The note is read back to reach its PDF attachment.
        val note = notes.getNoteById(noteId)
        // Marking it synced lets the save test see the status change and the discard test see it
        // stay.
        notes.updateNote(note.apply { name = "Scan"; syncStatus = SyncStatus.SYNCED })
        // A server id on the attachment lets the tests check that a save empties it and a discard
        // keeps it.
        attachments.updateAttachment(note.pdfAttachment.apply { externalId = "AAMk1" })
        // This is the file that holds the attachment's bytes; the tests compare it with original.
        pdf = AttachmentFileProvider.getFileForAttachment(files, noteId, note.pdfAttachment.internalId)
        // The new container serves everything resolved afterwards, which is why it must be set
        // before open builds the activity.
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportNotesRepository>() with instance(notes)
            bind<SupportAttachmentsRepository>() with instance(attachments)
            bind<IFileSystemRepository>() with instance(files)
            bind<IPermissionsService>() with instance(IronPermissionsService())
            // Declares the set that the inSet binding below joins; without it that binding has no
            // set to add to.
            bind() from setBinding<IOpenInRepository>()
            bind<IOpenInRepository>().inSet() with singleton {
                // A PDF note goes out as its file; no note is exported here.
                OpenInAndroidStorage(app, notes, files, attachments, UserPreferencesStorage(app), object : IPdfExportRepository {
                    // Any export call throws UnsupportedOperationException, so a path that tried
                    // to export a note would end the test with that error.
                    override fun exportNote(note: IReadableComposedNote) = throw UnsupportedOperationException()
                })
            }
            // The factory gets the direct container dkodein and builds view models from the
            // bindings here.
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            // The view model is tagged with the simple class name that FPReflect returns.
            bindViewModel<PdfEditorViewModel>(FPReflect.getSimpleName(PdfEditorViewModel::class.java)) with provider {
                createPdfEditorViewModel()
            }
        }
    }

    @After
    fun tearDown() {
        // The ?. chain does nothing when no viewer was opened, and the activity is ended before
        // the database closes.
        activity?.pause()?.stop()?.destroy()
        database.close()
    }


    /** Opens the note in the viewer, as a tap on a PDF note does, and waits for its document. */
    protected fun open(): PdfEditorActivity {
        // newInstance builds the same intent a tap on the note uses, and setup drives the activity
        // to resumed.
        activity = Robolectric.buildActivity(PdfEditorActivity::class.java, PdfEditorActivity.newInstance(app, noteId)).setup()
        val opened = activity!!.get()
        // The document loads after start-up, so it is waited for instead of read at once.
        waitFor("the document") { opened.pdfFragment?.document != null }
        // The fragment's view is a TextView whose text ends with the page count after ": ";
        // substringAfter drops the prefix, so "2 page(s)" confirms both pages of original were
        // read.
        assertEquals("2 page(s)", (opened.pdfFragment!!.view as TextView).text.toString().substringAfter(": "))
        return opened
    }

    /** Makes a change in the viewer and leaves it with the back key, which asks to save it. */
    protected fun editAndLeave(opened: PdfEditorActivity): AlertDialog {
        // Adds a text note to page index 0; the saved file shows it as "% note on page 1", counted
        // from one.
        opened.pdfFragment!!.document!!.addNote(0, "approved")
        // Back goes through the dispatcher as the hardware key would, and with a change made it
        // raises the saving options.
        opened.onBackPressedDispatcher.onBackPressed()
        // The dialog appears later, so the latest dialog is polled until it shows.
        waitFor("the saving options") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }
}

class SavePdfNoteTest : PdfEditorJobTest() {
    @Test
    fun aChangedPdfIsSavedToTheNoteUnderTheGivenNameAndWaitsForTheServer() {
        val opened = open()
        val options = editAndLeave(opened)
        // The positive button chooses to save, which opens a second dialog for the name.
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A new latest dialog means the naming dialog has replaced the options.
        waitFor("the name dialog") { ShadowDialog.getLatestDialog() !== options }
        val naming = ShadowDialog.getLatestDialog() as AlertDialog
        val field = findEditText(naming)
        // The name field starts with the note's current name.
        assertEquals("Scan", field.text.toString())
        field.setText("Signed contract")
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // isFinishing turns true once the save has closed the viewer.
        waitFor("the viewer to close") { opened.isFinishing }

        // The annotation is added as a PDF comment line after the original bytes, so the file
        // equals original plus that line.
        assertEquals(original + "% note on page 1: approved\n", pdf.readText(Charsets.ISO_8859_1))
        val note = notes.getNoteById(noteId)
        assertEquals("Signed contract", note.name)
        // After the save the note waits for the server: its status has left SYNCED and the
        // attachment's server id set in setUp is gone.
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, note.syncStatus)
        assertEquals("", note.pdfAttachment.externalId)
    }

    /**
     * Depth-first search of the dialog's views for the first EditText; the !! fails the test if
     * the dialog has none.
     */
    private fun findEditText(dialog: AlertDialog): EditText {
        fun find(view: android.view.View): EditText? = view as? EditText
                ?: (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }
}

class DiscardPdfChangesTest : PdfEditorJobTest() {
    @Test
    fun discardedChangesLeaveTheNoteAsItWas() {
        val opened = open()
        // The negative button leaves the viewer without saving.
        editAndLeave(opened).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the viewer to close") { opened.isFinishing }

        // The file, name, status and server id all still match what setUp stored.
        assertEquals(original, pdf.readText(Charsets.ISO_8859_1))
        val note = notes.getNoteById(noteId)
        assertEquals("Scan", note.name)
        assertEquals(SyncStatus.SYNCED, note.syncStatus)
        assertEquals("AAMk1", note.pdfAttachment.externalId)
    }
}

class OpenPdfNoteInAnotherAppTest : PdfEditorJobTest() {
    @Test
    fun theNotesPdfGoesToTheAppChosenFromTheViewersShare() {
        // A stand-alone app is registered with an ACTION_SEND filter for application/pdf, so the
        // chooser has exactly one entry.
        val mail = ComponentName("com.example.mail", "com.example.mail.ShareActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND, "application/pdf"))
        val opened = open()
        // The viewer's share option reaches the fragment the way a menu tap would.
        opened.pdfFragment!!.onOptionsItemSelected(RoboMenuItem(PdfActivity.MENU_OPTION_SHARE))
        waitFor("the apps") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val apps = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        assertEquals(1, apps.adapter.count)
        shadowOf(apps).performItemClick(0)
        // The send is read from the application's shadow, where the started intent is recorded.
        waitFor("the app") { shadowOf(app).peekNextStartedActivity() != null }

        val sent = shadowOf(app).nextStartedActivity
        assertEquals(mail, sent.component)
        assertEquals("application/pdf", sent.type)
        // The subject is the note's name.
        assertEquals("Scan", sent.getStringExtra(Intent.EXTRA_SUBJECT))
        // The stream URI is served by FPFileProvider, so that provider must be set up before the
        // content resolver can open it.
        Robolectric.setupContentProvider(FPFileProvider::class.java)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream holds the unchanged PDF, not an exported note.
        assertEquals(original, String(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }, Charsets.ISO_8859_1))
    }
}
