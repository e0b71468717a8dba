package com.lormevio.notate.presentation.screen.folder_list

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.lormevio.notate.R
import com.lormevio.notate.app.dialog.CorrectEmailDialog
import com.lormevio.notate.app.dialog.CreateFolderDialog
import com.lormevio.notate.app.dialog.DeleteFolderDialog
import com.lormevio.notate.app.dialog.DeleteSmartFolderDialog
import com.lormevio.notate.app.dialog.NotesSmartFolderDialog
import com.lormevio.notate.app.dialog.RenameFolderDialog
import com.lormevio.notate.app.dialog.ResolveFolderConflictDialog
import com.lormevio.notate.app.filemanager.common.EditableSectionAdapter
import com.lormevio.notate.data.storage.db.FlaggedEmailsStorage
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.data.storage.deviceconfiguration.DeviceConfigurationStorage
import com.lormevio.notate.data.storage.license.LicenseStorage
import com.lormevio.notate.data.storage.synchronization.SynchronizationStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.domain.usecases.CreateNote
import com.lormevio.notate.domain.usecases.ResolveLocalFolderId
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createNotesFoldersViewModel
import com.lormevio.notate.di.createProjectListViewModel
import com.lormevio.notate.model.FlaggedEmail
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.model.inline.EwsSpecificId
import com.lormevio.notate.model.inline.FlaggedEmailId
import com.lormevio.notate.model.inline.ItemBody
import com.lormevio.notate.model.inline.Timestamp
import com.lormevio.notate.presentation.NotateApp
import com.lormevio.notate.presentation.screen.folder_list.mvvm.NotesFoldersViewModel
import com.lormevio.notate.presentation.screen.folder_list.mvvm.ProjectListViewModel
import com.lormevio.notate.repository.deviceconfiguration.IDeviceConfigurationRepository
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.synchronization.ISynchronizationRepository
import com.lormevio.notate.service.ews.EwsFlaggedItemsService
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.ews.SyncCallbackReceiver
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.sync.SyncManager
import com.valmelix.FPReflect
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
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
import org.robolectric.shadows.ShadowAlertDialog
import java.util.Date

/** Test helper: a phone's folders screen around one folder list; keeps the folders it is told to open. */
class FolderListsHost : AppCompatActivity(), KodeinAware, NotesFoldersFragment.Callbacks {
    override lateinit var kodein: Kodein
    val opened = mutableListOf<UniId>()
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
    override fun onItemActivated(folderId: UniId) { opened += folderId }
    override fun showProgress() {}
    override fun hideProgress() {}
    override fun onLoadFinished() {}
    override fun onFolderShouldBeSelected(folderId: UniId) {}
    override fun refreshList() {}
    override fun onFolderShared(notebookId: Long) {}
    override fun onFoldersEditMode(editMode: Boolean) {}
    override fun getDefaultFolder() = UniId.from(FolderType.NOTES_ALL)
    var actionMode: ActionMode? = null
    override fun onSupportActionModeStarted(mode: ActionMode) { actionMode = mode; super.onSupportActionModeStarted(mode) }
}

/** The notes and tasks folder lists of a phone: their sections, and what each tap and button does. */
@RunWith(RobolectricTestRunner::class)
class FolderListsTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var rig: ExchangeRig
    private lateinit var smartFolders: SupportSmartFoldersRepository
    private lateinit var flagged: IFlaggedEmailsRepository
    private lateinit var host: FolderListsHost
    private lateinit var fragment: Fragment

    @Before
    fun setUp() {
        phoneApp()
        rig = ExchangeRig(app)
        rig.serverFor("corp\\jdoe", "secret")
        smartFolders = SupportSmartFoldersRepository(rig.database)
        flagged = FlaggedEmailsStorage(app, rig.files)
    }

    @After
    fun tearDown() = rig.close()

    /**
     * The screens ask the app's Application whether they run on a tablet; the tests run on a plain
     * Application, so a NotateApp over it (the app's resources: a phone) is made without its start.
     */
    private fun phoneApp() {
        val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
        val notateApp = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, NotateApp::class.java)
        android.content.ContextWrapper::class.java.getDeclaredField("mBase").apply { isAccessible = true }.set(notateApp, app)
        NotateApp::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, notateApp)
    }

    private fun open(list: Fragment) {
        val controller = Robolectric.buildActivity(FolderListsHost::class.java)
        controller.get().kodein = Kodein {
            bind<Context>() with instance(app)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportSmartFoldersRepository>() with instance(smartFolders)
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            bind<ILicenseRepository>() with instance(LicenseStorage(rig.policies))
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<IDeviceConfigurationRepository>() with instance(DeviceConfigurationStorage(app))
            bind<ISynchronizationRepository>() with instance(SynchronizationStorage())
            bind<IFlaggedEmailsRepository>() with instance(flagged)
            bind<ExchangeServerFactory>() with instance(ExchangeServerFactory(app, rig.accounts, rig.folders, rig.notes,
                    rig.tasks, rig.http, rig.files, rig.reminders, rig.policies, Dispatchers.IO))
            bind<CreateNote>() with instance(CreateNote(app, ResolveLocalFolderId(smartFolders, rig.folders), rig.notes))
            bind<IntentUtil>() with instance(IntentUtil(rig.policies, rig.notes))
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            bindViewModel<NotesFoldersViewModel>(FPReflect.getSimpleName(NotesFoldersViewModel::class.java)) with provider { createNotesFoldersViewModel() }
            bindViewModel<ProjectListViewModel>(FPReflect.getSimpleName(ProjectListViewModel::class.java)) with provider { createProjectListViewModel() }
        }
        host = controller.setup().get()
        fragment = list
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the background work (loads, list updates) has shown [done]. */
    private fun waitFor(done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
    }

    private val list get() = fragment.requireView().findViewById<ListView>(R.id.nt__folders_list)
    private val rows get() = list.adapter as EditableSectionAdapter

    private fun position(folderId: UniId) = rows.getAbsPositionByItemId(folderId.getListId())

    private fun row(position: Int): View = rows.getView(position, null, list)

    /** The row showing [text] (a folder's row or a header's add button), or -1. */
    private fun rowWith(text: String) = (0 until rows.count).indexOfFirst { pos -> allViews(row(pos)).any { (it as? android.widget.TextView)?.text == text && it.visibility == View.VISIBLE } }

    private fun allViews(view: View): List<View> =
            listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { allViews(group.getChildAt(it)) } } ?: emptyList())

    private fun tap(folderId: UniId) {
        val pos = position(folderId)
        list.performItemClick(row(pos), pos, rows.getItemId(pos))
        idle()
    }

    private fun press(position: Int, button: Int) {
        row(position).findViewById<View>(button).performClick()
        idle()
    }

    private fun pressAdd(label: Int) {
        val pos = rowWith(app.getString(label))
        press(pos, R.id.btn_fm_header_add)
    }

    private inline fun <reified D : DialogFragment> shown(): D? =
            fragment.parentFragmentManager.fragments.filterIsInstance<D>().lastOrNull()

    private fun answer(dialog: DialogFragment, text: String? = null) {
        val alert = dialog.dialog as AlertDialog
        if (text != null) allViews(alert.window!!.decorView).filterIsInstance<EditText>().first().setText(text)
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** The services started since the last call, by class name. */
    private fun started(): List<String> = generateSequence { shadowOf(app).nextStartedService }.map { it.component!!.className }.toList()

    private fun alertText() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    private fun notebook(name: String, change: (NBFolder) -> Unit = {}): Long {
        val id = rig.folders.createFolder(rig.notebook.id, name, FolderClass.StickyNote)
        rig.folders.updateFolder(rig.folders.getFolderById(id).apply { syncStatus = SyncStatus.SYNCED; change(this) })
        return id
    }

    @Test
    fun aFilterOpensItsListAndOnlyTheServerListsSyncTheAccount() {
        open(NotesFoldersFragment())
        listOf(FolderType.NOTES_ALL, FolderType.NOTES_UNFILED, FolderType.NOTES_FAVOURITES, FolderType.NOTES_RECENT, FolderType.NOTES_TRASH)
                .forEach { assertTrue(position(UniId.from(it)) > 0) }

        started()
        tap(UniId.from(FolderType.NOTES_ALL))
        assertEquals(UniId.from(FolderType.NOTES_ALL), host.opened.last())
        assertTrue(started().contains(EWSNotesService::class.java.name))

        tap(UniId.from(FolderType.NOTES_RECENT))
        assertEquals(UniId.from(FolderType.NOTES_RECENT), host.opened.last())
        assertEquals(emptyList<String>(), started())
    }

    @Test
    fun aNotebookOpensAndSyncsButAConflictOrAnUnacceptedShareIsAskedAboutFirst() {
        val plans = notebook("Plans")
        val mixed = notebook("Mixed") { it.syncStatus = SyncStatus.CONFLICT }
        val offered = notebook("Offered") { it.sharedStatus = SharedStatus.WITH_ME; it.isShareAccepted = false }
        open(NotesFoldersFragment())
        waitFor { position(UniId.fromServerId(offered)) > 0 }

        started()
        tap(UniId.fromServerId(plans))
        assertEquals(UniId.fromServerId(plans), host.opened.last())
        assertEquals(listOf(EWSNotesService::class.java.name), started())

        tap(UniId.fromServerId(mixed))
        assertNotNull(shown<ResolveFolderConflictDialog>())
        assertEquals(UniId.fromServerId(plans), host.opened.last())

        tap(UniId.fromServerId(offered))
        assertEquals(app.getString(R.string.error_syncing), alertText())
        assertEquals(UniId.fromServerId(plans), host.opened.last())
    }

    /** Marks the folder synced, as the server's answer would, and waits for the list to show it so. */
    private fun synced(id: Long) {
        rig.folders.updateFolder(rig.folders.getFolderById(id).apply { syncStatus = SyncStatus.SYNCED })
        val name = rig.folders.getFolderById(id).name
        waitFor { position(UniId.fromServerId(id)).let { it > 0 && (rows.getItem(it) as NBFolder).let { f -> f.syncStatus == SyncStatus.SYNCED && f.name == name } } }
    }

    @Test
    fun aNotebookIsAddedRenamedAndDeletedFromTheList() {
        open(NotesFoldersFragment())
        pressAdd(R.string.filemanager_add_notebook)
        answer(shown<CreateFolderDialog>()!!, "Trips")
        val id = rig.folders.getFolders(rig.notebook.id, FolderClass.StickyNote).single { it.name == "Trips" }.id
        synced(id)

        (fragment as NotesFoldersFragment).setEditState(true)
        press(position(UniId.fromServerId(id)), R.id.ib_fm_item_edit)
        answer(shown<RenameFolderDialog>()!!, "Travel")
        assertEquals("Travel", rig.folders.getFolderById(id).name)
        synced(id)
        assertTrue(rowWith("Travel") > 0)

        press(position(UniId.fromServerId(id)), R.id.ib_fm_item_delete)
        answer(shown<DeleteFolderDialog>()!!)
        waitFor { position(UniId.fromServerId(id)) < 0 }
        assertNull(rig.folders.getFolderById(id))
    }

    @Test
    fun aNotebookBeingSyncedOrSharedWithMeIsNotRenamed() {
        val busy = notebook("Busy") { it.syncStatus = SyncStatus.SYNCING_FROM_EXCHANGE }
        val theirs = notebook("Theirs") { it.sharedStatus = SharedStatus.WITH_ME; it.isShareAccepted = true }
        open(NotesFoldersFragment())
        waitFor { position(UniId.fromServerId(theirs)) > 0 }
        (fragment as NotesFoldersFragment).setEditState(true)

        press(position(UniId.fromServerId(busy)), R.id.ib_fm_item_delete)
        assertEquals(app.getString(R.string.syncking_wait_finishing), alertText())
        press(position(UniId.fromServerId(theirs)), R.id.tv_fm_item_title)
        assertEquals(app.getString(R.string.filemaneger_cant_renaming_shared_folders), alertText())
        assertNull(shown<RenameFolderDialog>())
        assertNull(shown<DeleteFolderDialog>())
    }

    @Test
    fun aSmartNotebookIsMadeEditedAndDeletedFromTheList() {
        open(NotesFoldersFragment())
        pressAdd(R.string.filemanager_add_smart_notebook)
        answer(shown<NotesSmartFolderDialog>()!!, "Voice")
        val smart = smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).single()
        waitFor { position(UniId.fromSmartId(smart.id)) > 0 }

        tap(UniId.fromSmartId(smart.id))
        assertEquals(UniId.fromSmartId(smart.id), host.opened.last())

        (fragment as NotesFoldersFragment).setEditState(true)
        press(position(UniId.fromSmartId(smart.id)), R.id.ib_fm_item_edit)
        assertNotNull(shown<NotesSmartFolderDialog>())
        press(position(UniId.fromSmartId(smart.id)), R.id.ib_fm_item_delete)
        answer(shown<DeleteSmartFolderDialog>()!!)
        waitFor { position(UniId.fromSmartId(smart.id)) < 0 }
        assertTrue(smartFolders.getSmartFoldersForUI(FolderClass.StickyNote).isEmpty())
    }

    @Test
    fun editModeStartsFromALongPressPastTheFixedRowsAndEndsWithItsActionMode() {
        notebook("Plans")
        open(NotesFoldersFragment())
        waitFor { rowWith("Plans") > 0 }
        val plans = rowWith("Plans")
        assertFalse(list.onItemLongClickListener.onItemLongClick(list, row(1), 1, rows.getItemId(1)))
        assertEquals(View.GONE, row(plans).findViewById<View>(R.id.ib_fm_item_edit).visibility)

        assertTrue(list.onItemLongClickListener.onItemLongClick(list, row(plans), plans, rows.getItemId(plans)))
        idle()
        assertEquals(View.VISIBLE, row(plans).findViewById<View>(R.id.ib_fm_item_edit).visibility)
        assertFalse(rows.isEnabled(plans))

        host.actionMode!!.finish()
        idle()
        assertEquals(View.GONE, row(plans).findViewById<View>(R.id.ib_fm_item_edit).visibility)
        assertTrue(rows.isEnabled(plans))
    }

    @Test
    fun aNewNoteIsMadeInTheNotebookLastOpenedAndShownInTheEditor() {
        val plans = notebook("Plans")
        open(NotesFoldersFragment())
        waitFor { position(UniId.fromServerId(plans)) > 0 }
        tap(UniId.fromServerId(plans))

        shadowOf(host).clickMenuItem(R.id.action_create_note)
        idle()
        val note = rig.database.noteDao().findByFolderId(plans).single()
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        assertEquals(note.id, editor.getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1))
    }

    @Test
    fun syncProblemsAreShownAndAWrongAddressIsCorrected() {
        val plans = notebook("Plans")
        open(NotesFoldersFragment())
        SyncCallbackReceiver.sendEWSEmailProblem(app, rig.notebook)
        idle()
        answer(shown<CorrectEmailDialog>()!!, "j.doe@corp.example")
        assertEquals("j.doe@corp.example", rig.accounts.getNotebookById(rig.notebook.id).externalEmail)

        SyncCallbackReceiver.sendEWSAuthProblem(app, rig.notebook)
        idle()
        assertEquals(app.getString(R.string.filemanager_was_auth_ews_notebook_title), alertText())
        SyncCallbackReceiver.sendUploadFolderError(app, rig.folders.getFolderById(plans))
        idle()
        assertEquals(app.getString(R.string.filemanager_upload_folder_error, "Plans"), alertText())
    }

    @Test
    fun theProjectsListOffersFlaggedEmailsWhileOneIsOpenAndTappingThemFetchesThem() {
        runBlocking {
            flagged.save(FlaggedEmail(FlaggedEmailId(7), "Call Ann", ItemBody("", ""), Importance.Normal, TaskStatus.NotStarted,
                    null, null, null, false, null, Timestamp(Date(), Date()), EwsSpecificId("AAMk-7", "CK"), SyncStatus.SYNCED, SyncStatus.SYNCED))
        }
        open(TasksFoldersFragment())
        waitFor { position(UniId.from(FolderType.TASK_FLAGGED)) > 0 }

        started()
        tap(UniId.from(FolderType.TASK_FLAGGED))
        assertEquals(UniId.from(FolderType.TASK_FLAGGED), host.opened.last())
        assertEquals(listOf(EwsFlaggedItemsService::class.java.name), started())
    }
}
