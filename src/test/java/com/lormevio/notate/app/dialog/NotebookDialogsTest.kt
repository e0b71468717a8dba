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
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.sync.SyncManager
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

    private fun answer(dialog: AlertDialog, name: String) {
        fun find(view: View): EditText? = view as? EditText
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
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
}
