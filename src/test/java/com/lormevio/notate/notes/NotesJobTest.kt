/*
 * Drives NotesActivity under Robolectric against an account, database and repositories built by
 * ExchangeRig, with the activity's dependencies bound in a Kodein container on the test
 * application. The base class seeds two sticky-note folders and creates notes straight in the
 * repository. It then launches the list for a folder id and reads rows back by laying out the
 * ListView and taking each row's title. Each subclass acts through the menu, selection mode, row
 * clicks or dialogs, and checks both the visible names and the repository. setUp must run before
 * any helper, since note and open depend on the rig and on the bindings.
 */
package com.lormevio.notate.notes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.ActionMenuView
import androidx.lifecycle.ViewModelProvider
import com.lormevio.notate.R
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.activity.NotesActivity
import com.lormevio.notate.data.storage.userpreferences.UserPreferencesStorage
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.di.KodeinViewModelFactory
import com.lormevio.notate.di.bindViewModel
import com.lormevio.notate.di.createNoteListViewModel
import com.lormevio.notate.domain.usecases.CreateNote
import com.lormevio.notate.domain.usecases.ResolveLocalFolderId
import com.lormevio.notate.data.storage.delayedjob.DelayedJobStorage
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.SortCriteria
import com.lormevio.notate.model.SortDirection
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.model.UniId
import com.lormevio.notate.presentation.screen.folder_list.NotesFoldersFragment
import com.lormevio.notate.repository.filesystem.IFileSystemRepository
import com.lormevio.notate.repository.mdm.IMdmLifecycleListener
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.openin.IOpenInRepository
import com.lormevio.notate.repository.policy.IPolicyRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository
import com.lormevio.notate.service.ews.ExchangeRig
import com.lormevio.notate.service.permissions.IPermissionsService
import com.lormevio.notate.service.permissions.IronPermissionsService
import com.lormevio.notate.sharing.SharingJobTest
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import com.lormevio.notate.viewmodel.NoteListViewModel
import com.lormevio.notate.waitFor
import com.valmelix.FPReflect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.shadows.ShadowDialog

/**
 * Test helper: the notes list of one notebook folder through NotesActivity, with the Secure Apps
 * Manager installed (the app of the sharing tests) and the notes made here. The wrapper keeps its
 * start state per process, so each job is a class of its own, run in a JVM of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = SharingJobTest.App::class)
abstract class NotesJobTest {

    protected val app = RuntimeEnvironment.getApplication() as SharingJobTest.App
    protected lateinit var rig: ExchangeRig
    protected lateinit var preferences: IUserPreferencesRepository
    /**
     * Ids of the Work and Home folders made in setUp; work is note's default folder and home is
     * the move target.
     */
    protected var work = 0L
    protected var home = 0L
    /**
     * Set by open so tearDown can run the activity down; it stays null in a test that never opens
     * the list.
     */
    private var controller: ActivityController<NotesActivity>? = null

    @Before
    fun setUp() {
        rig = ExchangeRig(app)
        rig.serverFor("corp\\jdoe", "secret")
        // Both folders belong to the rig's notebook, which lets the folder dialogs in
        // AddToFolderTest and DuplicateTest offer them by name.
        work = rig.folders.createFolder(rig.notebook.id, "Work", FolderClass.StickyNote)
        home = rig.folders.createFolder(rig.notebook.id, "Home", FolderClass.StickyNote)
        // Real preference storage, so SortTest can seed a sort order before open and read back the
        // one the screen saved.
        preferences = UserPreferencesStorage(app)
        val smartFolders = SupportSmartFoldersRepository(rig.database)
        // The container holds the very objects the test reads through rig and preferences, so
        // writes made by the screen are visible to the assertions.
        app.kodein = Kodein {
            bind<Context>() with instance(app)
            // Empty sets register no MDM listeners and, below, no open-in targets.
            bind<Set<IMdmLifecycleListener>>() with instance(emptySet())
            bind<SupportExchangeAccountRepository>() with instance(rig.accounts)
            bind<SupportFoldersRepository>() with instance(rig.folders)
            bind<SupportSmartFoldersRepository>() with instance(smartFolders)
            bind<SupportNotesRepository>() with instance(rig.notes)
            bind<SupportTasksRepository>() with instance(rig.tasks)
            bind<IFileSystemRepository>() with instance(rig.files)
            bind<ReminderNotificationsRepository>() with instance(rig.reminders)
            bind<IPolicyRepository>() with instance(rig.policies)
            bind<IPermissionsService>() with instance(IronPermissionsService())
            bind<Set<IOpenInRepository>>() with instance(emptySet())
            bind<IUserPreferencesRepository>() with instance(preferences)
            bind<SyncManager>() with instance(SyncManager(app, DelayedJobStorage(app)))
            // singleton keeps one IntentUtil for the container, while the provider bindings build
            // a new use case, factory or view model on each lookup.
            bind<IntentUtil>() with singleton { IntentUtil(instance(), instance()) }
            bind() from provider { ResolveLocalFolderId(instance(), instance<SupportFoldersRepository>()) }
            bind() from provider { CreateNote(instance(), instance(), instance()) }
            // dkodein gives the factory the direct container, so the view models it makes resolve
            // from these bindings.
            bind<ViewModelProvider.Factory>() with provider { KodeinViewModelFactory(dkodein) }
            // The binding is tagged with the view model's simple class name as FPReflect returns
            // it.
            bindViewModel<NoteListViewModel>(FPReflect.getSimpleName(NoteListViewModel::class.java)) with provider { createNoteListViewModel() }
        }
    }

    @After
    fun tearDown() {
        // The ?. chain skips the lifecycle calls when no activity was built; the activity is
        // destroyed before the rig is closed, so its shutdown still finds the rig open.
        controller?.pause()?.stop()?.destroy()
        rig.close()
    }

    /**
     * Creates a note in the repository, not through the screen. Empty text leaves the body as
     * createNote made it; otherwise the body becomes one paragraph, so text "milk" gives
     * <p>milk</p>, which the search and duplicate tests rely on.
     */
    protected fun note(name: String, folderId: Long = work, text: String = ""): Long {
        val id = rig.notes.createNote(folderId, name, false, false)
        if (text.isNotEmpty()) rig.notes.updateNote(rig.notes.getNoteById(id).apply { body.data = "<p>$text</p>" })
        return id
    }


    /** Opens the list, and waits until it shows [count] notes. */
    protected fun open(list: UniId, count: Int): NotesActivity {
        // The folder travels as a UniId extra under NotesFoldersFragment's key, and setup() moves
        // the activity through create, start and resume.
        val intent = Intent(app, NotesActivity::class.java).putExtra(NotesFoldersFragment.EXTRA_COMPLEX_FOLDER_ID, list)
        controller = Robolectric.buildActivity(NotesActivity::class.java, intent).setup()
        val activity = controller!!.get()
        // The rows are polled until there are [count] of them instead of being read once, because
        // the list may fill after setup returns.
        waitFor("$count notes") { names(activity).size == count }
        return activity
    }

    protected fun list(activity: NotesActivity): ListView = activity.findViewById(android.R.id.list)

    protected fun names(activity: NotesActivity): List<String> {
        val list = list(activity)
        // A forced measure and a layout at 1000x4000 pixels make the ListView create a child for
        // each row that fits; childCount counts only those children.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 4000)
        // Titles are read child by child, so the result's order is the order on screen.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_note_title).text.toString() }
    }

    /**
     * Gives -1 when [name] is not shown, and the first position when two rows share the name.
     */
    protected fun row(activity: NotesActivity, name: String): Int = names(activity).indexOf(name)

    protected fun click(activity: NotesActivity, name: String) {
        val list = list(activity)
        val position = row(activity, name)
        // The click passes the row's view, position and adapter id as a tap would; idling the main
        // looper then runs whatever the click posted.
        list.performItemClick(list.getChildAt(position), position, list.adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts selecting from the screen's menu and checks the rows. */
    protected fun select(activity: NotesActivity, vararg rows: String): ActionMenuView {
        // After this menu item starts selection mode, each row click checks that row instead of
        // opening the note.
        shadowOf(activity).clickMenuItem(R.id.mi_select_notes)
        rows.forEach { click(activity, it) }
        // The !! fails the test when no action menu holding a delete item is on screen.
        return actionMenu(activity.window.decorView)!!
    }

    /**
     * Elvis binds looser than ?., so the mi_delete check applies to menus found under a group and
     * not to a view that is itself an ActionMenuView; each group takes the first child that yields
     * a result.
     */
    private fun actionMenu(view: View): ActionMenuView? = view as? ActionMenuView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { actionMenu(group.getChildAt(it)) } }
            ?.takeIf { it.menu.findItem(R.id.mi_delete) != null }

    /**
     * The dialog Robolectric saw shown last, cast to the AppCompat type; the cast throws if no
     * dialog was shown or the last one is of another kind.
     */
    protected fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Picks the folder [name] in the folder question. */
    protected fun chooseFolder(name: String) {
        // Idling first lets the dialog opened by the preceding menu action appear before its list
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        val list = latestAlert().listView
        // Each adapter item is compared to [name], so the dialog's items must equal the folder
        // names; first throws NoSuchElementException when none matches.
        list.performItemClick(null, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)
    }
}

class NewNoteTest : NotesJobTest() {
    @Test
    fun aNewNoteIsMadeInTheFolderAndOpensInTheEditor() {
        // One existing note gives open a count of 1 to wait for before the menu is used.
        note("Alpha")
        val activity = open(UniId.fromServerId(work), 1)
        // The new note is found through the editor intent's id extra (-1 when absent) and must sit
        // in the opened folder with the default name string and the just-created flag set.
        shadowOf(activity).clickMenuItem(R.id.mi_new_note)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, started.component!!.className)
        val created = rig.notes.getNoteById(started.getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1))
        assertEquals(work, created.folderId)
        assertEquals(app.getString(R.string.menu_folders_new_note), created.name)
        assertTrue(started.getBooleanExtra(EditorActivity.EXTRA_NOTE_JUST_CREATED, false))
    }
}

class FolderListTest : NotesJobTest() {
    @Test
    fun theListShowsTheFoldersNotesOutOfTheTrash() {
        note("Alpha")
        note("Beta")
        // Elsewhere lives in Home and Gone is trashed, so a count of 2 shows the list leaves out
        // both.
        note("Elsewhere", home)
        rig.notes.updateNote(rig.notes.getNoteById(note("Gone")).apply { setInTrash(true) })
        val activity = open(UniId.fromServerId(work), 2)
        assertEquals(setOf("Alpha", "Beta"), names(activity).toSet())
        // The action bar title is the opened folder's name.
        assertEquals("Work", activity.supportActionBar!!.title)
    }
}

class SearchTest : NotesJobTest() {
    @Test
    fun typingFiltersByNameOrTextAndClearingShowsAll() {
        note("Alpha")
        note("Beta", text = "shopping list")
        note("Gamma")
        val activity = open(UniId.fromServerId(work), 3)
        // Only Beta's body holds "shop", and no note's name does, so the single match comes from
        // the note's text.
        activity.findViewById<EditText>(R.id.tv_search_input).setText("shop")
        waitFor("the search result") { names(activity) == listOf("Beta") }
        // Clearing the query brings back all three notes.
        activity.findViewById<View>(R.id.iv_search_clear).performClick()
        waitFor("all notes") { names(activity).size == 3 }
    }
}

class SortTest : NotesJobTest() {
    @Test
    fun theChosenSortOrdersTheListAndIsKept() {
        // The notes are made in the order Beta, Alpha, Gamma, so creation order differs from name
        // order.
        note("Beta")
        note("Alpha")
        note("Gamma")
        // Set before open, so the screen starts in ascending creation order.
        preferences.notebookSortOrder = SortOrder(SortCriteria.SORT_BY_CREATED_DATE, SortDirection.ASC)
        val activity = open(UniId.fromServerId(work), 3)
        assertEquals(listOf("Beta", "Alpha", "Gamma"), names(activity))
        // Position 0 of the criteria spinner sorts by name, as the next wait and the saved order
        // confirm.
        activity.findViewById<Spinner>(R.id.sort_criteria).setSelection(0)
        waitFor("the names in order") { names(activity) == listOf("Alpha", "Beta", "Gamma") }
        // The direction button turns ascending into descending.
        activity.findViewById<View>(R.id.sort_direction).performClick()
        waitFor("the names backwards") { names(activity) == listOf("Gamma", "Beta", "Alpha") }
        // The screen writes the changed criteria and direction back to preferences.
        assertEquals(SortOrder(SortCriteria.SORT_BY_NAME, SortDirection.DESC), preferences.notebookSortOrder)
    }
}

class OpenNoteTest : NotesJobTest() {
    @Test
    fun aTappedNoteOpensInTheEditor() {
        note("Alpha")
        val beta = note("Beta")
        val activity = open(UniId.fromServerId(work), 2)
        click(activity, "Beta")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, started.component!!.className)
        assertEquals(beta, started.getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1))
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(started.getBooleanExtra(EditorActivity.EXTRA_NOTE_JUST_CREATED, true))
    }
}

class FavouriteTest : NotesJobTest() {
    @Test
    fun theStarMakesANoteAFavourite() {
        val alpha = note("Alpha")
        val activity = open(UniId.fromServerId(work), 1)
        // The assertion follows the click with no idle or wait, so the favourite flag is written
        // during the click itself.
        list(activity).getChildAt(0).findViewById<CheckBox>(R.id.cb_note_favorite).performClick()
        assertTrue(rig.notes.getNoteById(alpha).isFavorite)
        // The favourites folder's cursor is read row by row until moveToNext returns false, and
        // must hold Alpha's id alone.
        assertEquals(listOf(alpha), rig.notes.getNotes(UniId.from(FolderType.NOTES_FAVOURITES), null, null, false).use {
            generateSequence { if (it.moveToNext()) it.getLong(it.getColumnIndexOrThrow("_id")) else null }.toList()
        })
    }
}

class DeleteNotesTest : NotesJobTest() {
    @Test
    fun selectedNotesGoToTheTrashAndSharingStaysOff() {
        val alpha = note("Alpha")
        val beta = note("Beta")
        note("Gamma")
        val activity = open(UniId.fromServerId(work), 3)
        // With two of three rows selected, the share item is hidden while delete is enabled.
        val menu = select(activity, "Alpha", "Beta")
        assertFalse(menu.menu.findItem(R.id.mi_share).isVisible)
        assertTrue(menu.menu.findItem(R.id.mi_delete).isEnabled)
        // performIdentifierAction runs the item as a tap on it would.
        menu.menu.performIdentifierAction(R.id.mi_delete, 0)
        waitFor("the shorter list") { names(activity) == listOf("Gamma") }
        // Deleting here moves both notes to the trash instead of removing them.
        assertTrue(rig.notes.getNoteById(alpha).inTrash() && rig.notes.getNoteById(beta).inTrash())
    }
}

class AddToFolderTest : NotesJobTest() {
    @Test
    fun selectedNotesMoveToTheChosenFolder() {
        val alpha = note("Alpha")
        note("Beta")
        val activity = open(UniId.fromServerId(work), 2)
        select(activity, "Alpha").menu.performIdentifierAction(R.id.mi_addto_folder, 0)
        // The move asks for a target folder; choosing Home takes Alpha out of the opened list.
        chooseFolder("Home")
        waitFor("the shorter list") { names(activity) == listOf("Beta") }
        assertEquals(home, rig.notes.getNoteById(alpha).folderId)
    }
}

class DuplicateTest : NotesJobTest() {
    @Test
    fun aSelectedNoteIsCopiedWithItsBody() {
        note("Alpha", text = "milk")
        val activity = open(UniId.fromServerId(work), 1)
        select(activity, "Alpha").menu.performIdentifierAction(R.id.mi_duplicate, 0)
        // Copying into the same folder leaves two rows named Alpha.
        chooseFolder("Work")
        waitFor("the copy") { names(activity) == listOf("Alpha", "Alpha") }
        // The repository is counted as well, since the screen shows two rows with the same name;
        // both bodies must keep the text.
        val ids = rig.notes.getNotes(UniId.fromServerId(work), null, null, false).use {
            generateSequence { if (it.moveToNext()) it.getLong(it.getColumnIndexOrThrow("_id")) else null }.toList()
        }
        assertEquals(2, ids.size)
        assertTrue(ids.all { rig.notes.getNoteById(it).body.data.contains("milk") })
    }
}

class PutBackTest : NotesJobTest() {
    @Test
    fun aNoteInTheTrashIsPutBack() {
        val alpha = note("Alpha")
        rig.notes.updateNote(rig.notes.getNoteById(alpha).apply { setInTrash(true) })
        // The trash view is opened through its pseudo-folder id instead of a server folder.
        val activity = open(UniId.from(FolderType.NOTES_TRASH), 1)
        val menu = select(activity, "Alpha")
        // mi_delete exists but is hidden here; actionMenu still finds the menu, because findItem
        // returns items whatever their visibility.
        assertFalse(menu.menu.findItem(R.id.mi_delete).isVisible)
        menu.menu.performIdentifierAction(R.id.mi_put_back, 0)
        waitFor("the empty trash") { names(activity).isEmpty() }
        assertFalse(rig.notes.getNoteById(alpha).inTrash())
    }
}

class EmptyTrashTest : NotesJobTest() {
    @Test
    fun emptyingTheTrashDeletesItsNotes() {
        val alpha = note("Alpha")
        val beta = note("Beta")
        // Only Alpha is trashed, so Beta must survive emptying.
        rig.notes.updateNote(rig.notes.getNoteById(alpha).apply { setInTrash(true) })
        val activity = open(UniId.from(FolderType.NOTES_TRASH), 1)
        shadowOf(activity).clickMenuItem(R.id.mi_empty_trash)
        // Idling shows the confirmation dialog before its positive button is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the empty trash") { names(activity).isEmpty() }
        // Emptying removes the note outright, so the lookup gives null rather than a trashed note.
        assertEquals(null, rig.notes.getNoteById(alpha))
        assertEquals("Beta", rig.notes.getNoteById(beta).name)
    }
}
