/*
 * Runs ImportActivity end to end under Robolectric. Each setUp opens a new Room database in the
 * app's files directory, builds the note, attachment and file repositories on it, and installs a
 * Kodein container on the shared App, so the activity and its ImportViewModel resolve exactly
 * these objects. share registers a byte stream under a content URI, finds the ACTION_SEND target
 * through the package manager and runs that activity until it finishes. shareIntoNewNote then
 * follows the editor launch back to the stored note and checks its one file attachment byte for
 * byte. Each subclass applies policies before sharing, because the import reads them while it
 * runs.
 */
package com.lormevio.notate.sharing

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.fenrobex.ews.attachments.AttachmentFileProvider
import com.fenrobex.ews.attachments.FileEwsAttachment
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.data.storage.authorization.AuthorizationStorage
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createImportViewModel
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.Policy
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.repository.authorizaton.IAuthorizationRepository
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.ui.imports.ImportActivity
import com.lormevio.notate.ui.imports.ImportViewModel
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.waitFor
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.valmelix.FPReflect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.kodein.di.generic.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Test helper: another app shares a stream into ImportActivity, with the Secure Apps Manager
 * installed and the MDM policies as delivered with no configuration and no licence. The wrapper
 * keeps its start state per process, so each job is a class of its own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SharingJobTest.App::class)
abstract class ImportJobTest {

    /**
     * The cast works only because of the Config above. Its kodein field is replaced in setUp, so
     * the container must be in place before any activity is built.
     */
    protected val app = RuntimeEnvironment.getApplication() as SharingJobTest.App
    /**
     * Opened in setUp and closed in tearDown. Every repository below reads and writes through this
     * one database.
     */
    private lateinit var database: AppDatabase
    protected lateinit var notes: SupportNotesRepository
    private lateinit var attachments: SupportAttachmentsRepository
    private lateinit var files: IFileSystemRepository
    /**
     * Bound into the container as the IPolicyRepository, so whatever a test applies here is what
     * the import reads.
     */
    protected val policies = PolicyStorage(DefaultPolicyStorage())
    /**
     * Stays null until share runs; tearDown uses it to walk the activity through pause, stop and
     * destroy.
     */
    private var activity: ActivityController<ImportActivity>? = null

    @Before
    fun setUp() {
        // Migration_15_16 is the only migration passed to the open.
        database = AndroidLocalDbStorage(app).openDatabase(File(app.filesDir, "notate.s3db").absolutePath,
                FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
        notes = SupportNotesRepository(database)
        attachments = SupportAttachmentsRepository(database)
        // shareIntoNewNote reads the stored copy back through this repository, so the import and
        // the check use the same file root.
        files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
        // Each binding is an instance over the objects above, so the assertions query the same
        // storage the activity writes to.
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportNotesRepository>() with instance(notes)
            bind<SupportAttachmentsRepository>() with instance(attachments)
            bind<IFileSystemRepository>() with instance(files)
            bind<IPolicyRepository>() with instance(policies)
            bind<IAuthorizationRepository>() with instance(AuthorizationStorage())
            // Created once per container, from the two bindings that its parameter types resolve
            // to.
            bind<IntentUtil>() with singleton { IntentUtil(instance(), instance()) }
            // As a provider, each ViewModelProvider request gets a new KodeinViewModelFactory over
            // the direct container.
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            // Tagged with the view model's simple class name and built anew by
            // createImportViewModel on each request.
            bindViewModel<ImportViewModel>(FPReflect.getSimpleName(ImportViewModel::class.java)) with provider {
                createImportViewModel()
            }
        }
    }

    @After
    fun tearDown() {
        // The safe calls cover tests that never called share. The database is closed only after
        // the activity is destroyed.
        activity?.pause()?.stop()?.destroy()
        database.close()
    }


    /**
     * Another app sends [content] of [type] as its stream: the send goes to the activity that the
     * app's manifest registers for it, which the import closes once it is done.
     */
    protected fun share(type: String, content: ByteArray): ImportActivity {
        // The shadow resolver returns whatever stream is registered for this URI, so no real
        // provider backs it; the stream is a single InputStream over content.
        val uri = Uri.parse("content://com.example.files/shared/1")
        shadowOf(app.contentResolver).registerInputStream(uri, content.inputStream())
        val send = Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri)
        // single() fails the test unless exactly one activity handles this send; the next line
        // pins that activity to ImportActivity.
        val target = app.packageManager.queryIntentActivities(send, 0).single().activityInfo
        assertEquals(ImportActivity::class.java.name, target.name)
        // setup() drives create, start and resume, so the import starts inside this call.
        activity = Robolectric.buildActivity(ImportActivity::class.java, send.setClassName(target.packageName, target.name)).setup()
        val shown = activity!!.get()
        // The activity is returned already finishing, and its shadow still holds any activity it
        // started.
        waitFor("the import to end") { shown.isFinishing }
        return shown
    }

    /** Shares [content] and checks that it became a new note, opened in the editor, that holds it as its one file. */
    protected fun shareIntoNewNote(type: String, extension: String, content: ByteArray): NBNote {
        val shown = share(type, content)
        // If the import started nothing, this is null and the component!! below fails the test.
        val opened = shadowOf(shown).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, opened.component!!.className)
        // -1 is only the fallback for a missing extra; a real id is needed for the lookup to find
        // the note.
        val note = notes.getNoteById(opened.getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1))
        assertTrue(opened.getBooleanExtra(EditorActivity.EXTRA_NOTE_JUST_CREATED, false))
        assertEquals(app.getString(com.lormevio.notate.ui.R.string.menu_folders_new_note), note.name)
        // Only FILE_TYPE attachments are counted, and single() requires exactly one.
        val attached = attachments.getAttachmentsByTypes(note, FileEwsAttachment.Type.FILE_TYPE).single()
        assertTrue(attached.name, attached.name.endsWith(extension))
        // The body must contain the attachment's internal id, which ties the text to the stored
        // file; each value doubles as the failure message.
        assertTrue(note.body.data, note.body.data.contains(attached.internalId))
        // Resolves the copy by note id and attachment id. Converting both sides to lists makes
        // assertEquals compare bytes by content, not by array identity.
        val copy = AttachmentFileProvider.getFileForAttachment(files, note.id, attached.internalId)
        assertEquals(content.toList(), copy.readBytes().toList())
        return note
    }
}

class ShareTextTest : ImportJobTest() {
    @Test
    fun aSharedTextBecomesANewNoteWithTheTextFile() {
        // An empty set applies no policy, and plain text must still come out as a note holding one
        // .txt file.
        policies.applyPolicies(emptySet())
        shareIntoNewNote("text/plain", ".txt", "Buy milk\nCall Ann\n".toByteArray())
    }
}

class ShareImageTest : ImportJobTest() {
    @Test
    fun aSharedImageBecomesANewNoteWithTheImageFile() {
        // With no policies applied, a PNG must be stored as a .png attachment.
        policies.applyPolicies(emptySet())
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10, 0, 0, 0, 13)
        shareIntoNewNote("image/png", ".png", png)
    }
}

class SharePdfTest : ImportJobTest() {
    @Test
    fun withoutALicenceAllowFilesIsOffAndASharedPdfIsAttachedToANewNoteNotMadeAPdfNote() {
        // The MDM turns files on, but the policy is a licensed one and no licence exists.
        policies.applyPolicies(setOf(Policy.AllowFiles(true)))
        // isPdfNote being false shows the PDF was kept as an ordinary attachment.
        val note = shareIntoNewNote("application/pdf", ".pdf", "%PDF-1.4\n%%EOF\n".toByteArray())
        assertFalse(note.isPdfNote())
    }
}

class ShareRefusedTest : ImportJobTest() {
    @Test
    fun withPastingFromOtherAppsOffTheShareIsRefusedAndNoNoteIsMade() {
        // Turning PasteFrom3rdApps off must stop the import before anything is stored.
        policies.applyPolicies(setOf(Policy.PasteFrom3rdApps(false)))
        val shown = share("text/plain", "Buy milk".toByteArray())
        // The refusal is shown as a toast with the administrator-disabled text.
        assertEquals(app.getString(com.lormevio.notate.ui.R.string.functionaly_has_been_disabled_by_administrator), ShadowToast.getTextOfLatestToast())
        // No editor is launched.
        assertNull(shadowOf(shown).nextStartedActivity)
        // Counts every note in the all-notes folder through a cursor that use closes afterwards;
        // zero shows nothing was saved.
        assertEquals(0, notes.getNotes(com.lormevio.notate.model.UniId.from(com.lormevio.notate.model.FolderType.NOTES_ALL), null, null, false).use { it.count })
    }
}
