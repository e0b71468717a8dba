package com.lormevio.notate.app.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.common.BaseFragment
import com.lormevio.notate.data.storage.license.LicenseStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.sync.SyncManager
import android.widget.CheckBox
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helper: a screen holding the app's container. */
class ContainerActivity : FragmentActivity(), KodeinAware {
    override lateinit var kodein: Kodein
}

/** Test helper: a folders screen's fragment, the dialogs' host; keeps the smart folder it is told of. */
class NotebooksFragment : BaseFragment(), DeleteSmartFolderDialog.Listener {
    var deleted: Long? = null
    override fun onConfirmDeleteSmartFolder(smartFolderId: Long) { deleted = smartFolderId }
}

@RunWith(RobolectricTestRunner::class)
class NotebookDialogsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var rig: ExchangeRig
    private lateinit var smartFolders: SupportSmartFoldersRepository
    private lateinit var fragment: NotebooksFragment

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        rig.serverFor("corp\\jdoe", "secret")
        smartFolders = SupportSmartFoldersRepository(rig.database)
    }

    @After
    fun tearDown() = rig.close()

    private fun show(dialog: BaseDialogFragment, targeted: Boolean = false): AlertDialog {
        val controller = Robolectric.buildActivity(ContainerActivity::class.java)
        controller.get().kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportSmartFoldersRepository>() with instance(smartFolders)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<ILicenseRepository>() with instance(LicenseStorage(rig.policies))
        }
        val host = controller.setup().get()
        fragment = NotebooksFragment()
        host.supportFragmentManager.beginTransaction().add(fragment, "folders").commitNow()
        @Suppress("DEPRECATION")
        if (targeted) dialog.setTargetFragment(fragment, 0)
        fragment.showDialog(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun allViews(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    private fun answer(dialog: AlertDialog, name: String, vararg checks: Int) {
        allViews(dialog.window!!.decorView).filterIsInstance<EditText>().first().setText(name)
        val boxes = allViews(dialog.window!!.decorView).filterIsInstance<CheckBox>()
        checks.forEach { label -> boxes.single { it.text == app.getString(label) }.isChecked = true }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper until the background work has handed its end over. */
    private fun waitFor(done: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    @Test
    fun aNotebookIsCreatedThenRenamedAndEachChangeWaitsForTheServer() {
        answer(show(CreateFolderDialog(rig.notebook.id, R.string.filemanager_new_notebook_title,
                R.string.filemanager_new_notebook_message_for_create, R.string.create_folder_hint, FolderClass.StickyNote)), "  Plans ")
        val created = rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).single { it.name == "Plans" }
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, created.syncStatus)
        assertNotNull(shadowOf(app).nextStartedService)

        created.syncStatus = SyncStatus.SYNCED
        rig.folders.updateFolder(created)
        answer(show(RenameFolderDialog(created)), "Ideas")
        val renamed = rig.folders.getFolderById(created.id)
        assertEquals("Ideas", renamed.name)
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, renamed.syncStatus)
    }

    @Test
    fun aSmartNotebookIsDeletedOnceConfirmedAndItsListIsTold() {
        smartFolders.saveSmartFolder(NBSmartFolder(FolderClass.StickyNote).apply { name = "Audio" })
        val id = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single { it.name == "Audio" }.id
        show(DeleteSmartFolderDialog(id, FolderClass.StickyNote), targeted = true)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, smartFolders.getSmartFolderById(id))
        assertEquals(id, fragment.deleted)
    }

    @Test
    fun aNotebookMadeHereOnlyIsDeletedWithItsNotes() {
        val id = rig.folders.createFolder(rig.notebook.id, "Drafts", FolderClass.StickyNote)
        rig.notes.createNote(id, "", false, false)
        show(DeleteFolderDialog(id, FolderClass.StickyNote)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { rig.folders.getFolderById(id) == null }
        assertEquals(null, rig.folders.getFolderById(id))
        assertTrue(rig.database.noteDao().findByFolderId(id).isEmpty())
    }

    @Test
    fun changesThatMustReachTheServerAreRefusedWithoutTheLicence() {
        val id = rig.folders.createFolder(rig.notebook.id, "Shared", FolderClass.StickyNote)
        val folder = rig.folders.getFolderById(id).apply { setExchangeId("AAMk-1"); syncStatus = SyncStatus.CONFLICT }
        rig.folders.updateFolder(folder)

        show(DeleteFolderDialog(id, FolderClass.StickyNote)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error_syncing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertNotNull(rig.folders.getFolderById(id))

        show(ResolveFolderConflictDialog(id, FolderClass.StickyNote)).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.error_syncing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertEquals(SyncStatus.CONFLICT, rig.folders.getFolderById(id).syncStatus)
    }

    @Test
    fun smartNotebooksAndProjectsAreMadeAndEditedWithTheirFilters() {
        answer(show(NotesSmartFolderDialog(rig.notebook.id, R.string.filemanager_new_smart_notebook_title, null)),
                "Voice memos", R.string.smart_filter_audio)
        val made = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single()
        assertEquals("Voice memos", made.name)
        assertTrue(made.isFilterAudio)

        answer(show(NotesSmartFolderDialog(rig.notebook.id, R.string.filemanager_edit_smart_notebook_title, made)),
                "Recordings", R.string.smart_filter_favourites)
        val edited = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single()
        assertEquals(made.id to "Recordings", edited.id to edited.name)
        assertTrue(edited.isFilterAudio && edited.isFilterFav)

        answer(show(TasksSmartFolderDialog(rig.notebook.id, R.string.filemanager_smart_project_add, null)),
                "Done", R.string.smart_filter_completed)
        val project = smartFolders.getSmartFoldersForUI(FolderClass.Task).single()
        assertTrue(project.name == "Done" && project.isFilterCompleted && !project.isFilterIncompleted)
    }
}
