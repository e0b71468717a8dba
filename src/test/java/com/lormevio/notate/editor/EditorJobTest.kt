package com.lormevio.notate.editor

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.room.migration.Migration
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.lormevio.notate.R
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.migration.Migration_15_16
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.filesystem.AndroidFileSystemStorage
import com.lormevio.notate.data.storage.policy.DefaultPolicyStorage
import com.lormevio.notate.data.storage.policy.PolicyStorage
import com.lormevio.notate.db.SupportAttachmentsRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createNoteEditorViewModel
import com.lormevio.notate.fragment.EditorAreaFragment
import com.lormevio.notate.model.inline.Authority
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.view.MyCustomEditText
import com.lormevio.notate.viewmodel.NoteEditorViewModel
import com.lormevio.notate.waitFor
import com.solmetro.gd.factories.AndroidLocalDbStorage
import com.sytevel.richtexteditor.span.type.GestureSpan
import com.valmelix.FPReflect
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import secureapps.SecureAppsInstaller
import java.io.File

/**
 * Test helper: a note opened in EditorActivity as the notes list opens it, with the Secure Apps
 * Manager installed. The wrapper keeps its start state per process, so each job is a class of its
 * own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = EditorJobTest.App::class)
abstract class EditorJobTest {

    /** Test helper: the app on a device with the manager, its container set by the test. */
    class App : NotateApp(), KodeinAware {
        override var kodein: Kodein = super.kodein

        override fun attachBaseContext(base: Context) {
            SecureAppsInstaller.install(this, base)
            super.attachBaseContext(base)
            SecureAppsInstaller.grantMasterPermission(this)
        }
    }

    protected val app = RuntimeEnvironment.getApplication() as App
    private lateinit var database: AppDatabase
    protected lateinit var notes: SupportNotesRepository
    protected lateinit var attachments: SupportAttachmentsRepository
    protected val files = AndroidFileSystemStorage(app, Authority("com.lormevio.notate.fileprovider"))
    protected var noteId = 0L
    protected var activity: ActivityController<EditorActivity>? = null

    protected val head = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
    protected val tail = "</body></html>"

    @Before
    fun setUp() {
        database = AndroidLocalDbStorage(app).openDatabase(File(app.filesDir, "notate.s3db").absolutePath,
                FrameworkSQLiteOpenHelperFactory(), setOf<Migration>(Migration_15_16()))
        notes = SupportNotesRepository(database)
        attachments = SupportAttachmentsRepository(database)
        noteId = notes.createNote(0L, "Plan", false, false)
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportNotesRepository>() with instance(notes)
            bind<SupportAttachmentsRepository>() with instance(attachments)
            bind<IFileSystemRepository>() with instance(files)
            bind<IPolicyRepository>() with instance(PolicyStorage(DefaultPolicyStorage()).apply { applyPolicies(emptySet()) })
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            bindViewModel<NoteEditorViewModel>(FPReflect.getSimpleName(NoteEditorViewModel::class.java)) with provider {
                createNoteEditorViewModel()
            }
        }
    }

    @After
    fun tearDown() {
        activity?.pause()?.stop()?.destroy()
        database.close()
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()


    /** Gives the note this body and opens it, as a tap on it in the notes list does. */
    protected fun open(body: String): EditorActivity {
        notes.updateNote(notes.getNoteById(noteId).apply { this.body.data = head + body + tail })
        return open()
    }

    /** Opens the note as it is stored, as a tap on it in the notes list does. */
    protected fun open(): EditorActivity {
        val intent = android.content.Intent(app, EditorActivity::class.java)
                .putExtra(EditorActivity.EXTRA_NOTE_ID, noteId)
                .putExtra(EditorActivity.EXTRA_NOTE_JUST_CREATED, false)
                .putExtra(EditorActivity.EXTRA_NOTE_NEED_LOCATION, false)
        activity = Robolectric.buildActivity(EditorActivity::class.java, intent).setup()
        idle()
        return activity!!.get()
    }

    protected fun editor(opened: EditorActivity): MyCustomEditText =
            (opened.supportFragmentManager.findFragmentById(R.id.note_editor_area) as EditorAreaFragment).editor

    /** Taps a button of the style toolbar, shown first with its switch. */
    protected fun tap(opened: EditorActivity, id: Int) {
        opened.findViewById<View>(R.id.btn_switch_styles).performClick()
        idle()
        opened.findViewById<View>(id).performClick()
        idle()
    }

    /** Leaves the editor with the toolbar's back arrow and waits for the note to be saved. */
    protected fun leave(opened: EditorActivity) {
        shadowOf(opened).clickMenuItem(android.R.id.home)
        waitFor("the editor to close") { opened.isFinishing }
    }

    /**
     * Taps the editor's text at a point of the span's drawn area (its close icon is in the top right
     * corner), once the text is drawn.
     */
    protected fun tapSpan(editor: MyCustomEditText, span: GestureSpan, onClose: Boolean) {
        editor.draw(Canvas(Bitmap.createBitmap(editor.width, editor.height, Bitmap.Config.ARGB_8888)))
        val area = span.drawArea
        val x = (if (onClose) area.right - 2 else area.left + 2) + editor.totalPaddingLeft - editor.scrollX
        val y = (if (onClose) area.top + 2 else area.bottom - 2) + editor.totalPaddingTop - editor.scrollY
        val now = SystemClock.uptimeMillis()
        editor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        editor.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
        idle()
    }

    /** A picture of this size made in the test, as a PNG file. */
    protected fun picture(file: File, width: Int, height: Int): File = file.apply {
        parentFile?.mkdirs()
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    protected fun body() = notes.getNoteById(noteId).body.data.removePrefix(head).removeSuffix(tail)

    protected inline fun <reified T> spansAt(text: Spanned, position: Int): List<T> =
            text.getSpans(position, position + 1, T::class.java).toList()

    protected fun checked(view: View) =
            (view.background as? android.graphics.drawable.ColorDrawable)?.color == app.getColor(R.color.control_checked)
}
