/*
 * Drives the folders screen through FoldersJobTest, with one test per class. Each test opens the
 * phone or tablet activity, finds rows by their UniId position or by shown text, and taps rows,
 * menu items and dialog buttons. It then checks the activity or service the screen started, the
 * alert it showed, or what the repositories now hold. A position above zero means a row is listed,
 * and rows that load in the background are awaited with waitFor before they are touched.
 * FlaggedEmailsTest also runs a stub Exchange server through a full sign-in and two flagged syncs.
 */
package com.lormevio.notate.folders

import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.lormevio.notate.R
import com.lormevio.notate.activity.EditorActivity
import com.lormevio.notate.activity.FoldersActivity
import com.lormevio.notate.activity.FoldersItemsActivity
import com.lormevio.notate.activity.NotesActivity
import com.lormevio.notate.activity.SettingsDetailsActivity
import com.lormevio.notate.activity.SettingsListActivity
import com.lormevio.notate.activity.SettingsTabletActivity
import com.lormevio.notate.activity.TasksActivity
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.inline.EwsSpecificId
import com.lormevio.notate.repository.flaggedemail.IFlaggedEmailsRepository
import com.lormevio.notate.service.ews.EwsFlaggedItemsService
import com.lormevio.notate.service.ews.determineExchangeStorage
import com.lormevio.notate.service.ews.mail
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.ews.SyncCallbackReceiver
import com.lormevio.notate.model.UniId
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.settings.logIn
import com.lormevio.notate.waitFor
import exchangestub.StubExchangeServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

class TabsTest : FoldersJobTest() {
    @Test
    fun theNotesAndTasksTabsShowTheirLists() {
        open()
        assertEquals(listOf("Notes", "Tasks"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The notes tab shows the smart notebooks header, the notebooks header and the
        // add-notebook row, each found by its label's text.
        assertTrue(listOf(R.string.filemanager_smart_notebooks, R.string.filemanager_notebooks, R.string.filemanager_add_notebook)
                .all { rowWith(app.getString(it)) >= 0 })
        assertTrue(position(UniId.from(FolderType.NOTES_UNFILED)) > 0)

        // Tab 1 is Tasks, which has the today filter and the smart projects header.
        selectTab(1)
        assertTrue(position(UniId.from(FolderType.TASK_TODAY)) > 0)
        assertTrue(rowWith(app.getString(R.string.filemanager_smart_projects)) >= 0)
    }
}

/** A filter opens its notes list; only the lists of the server's notes (All, Unfiled) sync the account first. */
class FilterTest : FoldersJobTest() {
    @Test
    fun aFilterOpensItsNotesListAndTheServerListsSyncTheAccount() {
        open()
        // Drains the services that opening started, so the next call sees only those the tap
        // starts.
        startedServices()
        tap(UniId.from(FolderType.NOTES_UNFILED))
        assertEquals(NotesActivity::class.java.name to UniId.from(FolderType.NOTES_UNFILED), started())
        // Unfiled lists the server's notes, so tapping it starts the notes sync.
        assertTrue(startedServices().contains(EWSNotesService::class.java.name))

        tap(UniId.from(FolderType.NOTES_FAVOURITES))
        assertEquals(NotesActivity::class.java.name to UniId.from(FolderType.NOTES_FAVOURITES), started())
        // Favourites starts no service at all.
        assertEquals(emptyList<String>(), startedServices())
    }
}

class OpenNotebookTest : FoldersJobTest() {
    @Test
    fun aNotebookOpensIntoItsNotesList() {
        val plans = notebook("Plans")
        open()
        // The notebook's row is loaded in the background, so the tap waits until its position is
        // found.
        waitFor("Plans") { position(UniId.fromServerId(plans)) > 0 }
        tap(UniId.fromServerId(plans))
        assertEquals(NotesActivity::class.java.name to UniId.fromServerId(plans), started())
    }
}

class OpenTasksListTest : FoldersJobTest() {
    @Test
    fun aTasksFilterOpensIntoItsTasksList() {
        open()
        selectTab(1)
        tap(UniId.from(FolderType.TASK_TODAY))
        assertEquals(TasksActivity::class.java.name to UniId.from(FolderType.TASK_TODAY), started())
    }
}

class SettingsCommandTest : FoldersJobTest() {
    @Test
    fun theMenusSettingsCommandOpensTheSettingsList() {
        open()
        shadowOf(screen).clickMenuItem(R.id.mi_settings)
        // At the phone's size the command opens the settings list, while TabletSettingsCommandTest
        // covers the tablet size.
        assertEquals(SettingsListActivity::class.java.name, started().first)
    }
}

/**
 * The sw600dp qualifiers make Robolectric configure a tablet-sized screen, and
 * FoldersItemsActivity is opened for it.
 */
@Config(qualifiers = "sw600dp-w1024dp-h768dp")
class TabletSettingsCommandTest : FoldersJobTest() {
    @Test
    fun onATabletTheSettingsCommandOpensTheTabletSettings() {
        open(FoldersItemsActivity::class.java)
        shadowOf(screen).clickMenuItem(R.id.mi_settings)
        assertEquals(SettingsTabletActivity::class.java.name, started().first)
    }
}

@Config(qualifiers = "sw600dp-w1024dp-h768dp")
class TabletFoldersTest : FoldersJobTest() {
    @Test
    fun theTabletsFoldersScreenShowsTheListsAndOpensAFilter() {
        open(FoldersItemsActivity::class.java)
        // The tablet screen keeps the same two tabs.
        assertEquals(2, tabs.tabCount)
        tap(UniId.from(FolderType.NOTES_RECENT))
        assertEquals(NotesActivity::class.java.name to UniId.from(FolderType.NOTES_RECENT), started())
    }
}

/** Without an Exchange account a phone goes on from the folders screen to the account's setup. */
class NoAccountTest : FoldersJobTest() {
    @Test
    fun withoutAnAccountThePhoneGoesToTheExchangeSetup() {
        // Deleting the account that signIn made leaves the screen with no Exchange account.
        accounts.deleteNotebook(account)
        open(FoldersActivity::class.java)
        assertEquals(SettingsDetailsActivity::class.java.name, started().first)
        // The folders screen finishes itself once it has handed over to the setup.
        assertTrue(screen.isFinishing)
    }
}

/** Edit mode starts from a long press past the fixed rows, and ends with its action mode. */
class EditModeTest : FoldersJobTest() {
    @Test
    fun editModeStartsFromALongPressAndEndsWithItsActionMode() {
        notebook("Plans")
        open()
        waitFor("Plans") { rowWith("Plans") > 0 }
        val plans = rowWith("Plans")
        // Builds a fresh row view on each call, so the edit icon's visibility reflects the
        // adapter's current state.
        fun editShown() = row(plans).findViewById<View>(R.id.ib_fm_item_edit).visibility == View.VISIBLE
        // Row 1 is a fixed row, so a long press there is not consumed and starts no edit mode.
        assertFalse(list.onItemLongClickListener.onItemLongClick(list, row(1), 1, rows.getItemId(1)))
        assertFalse(editShown())

        // A long press on a notebook is consumed and starts edit mode.
        assertTrue(list.onItemLongClickListener.onItemLongClick(list, row(plans), plans, rows.getItemId(plans)))
        idle()
        // In edit mode the row shows its edit icon and is disabled as a list item.
        assertTrue(editShown() && !rows.isEnabled(plans))

        // Closing the action mode ends edit mode and restores the row.
        screen.findViewById<View>(androidx.appcompat.R.id.action_mode_close_button).performClick()
        idle()
        assertTrue(!editShown() && rows.isEnabled(plans))
    }
}

/** The screen's new note goes into the notebook opened last, and opens in the editor. */
class NewNoteFromFoldersTest : FoldersJobTest() {
    @Test
    fun aNewNoteIsMadeInTheNotebookLastOpenedAndShownInTheEditor() {
        val plans = notebook("Plans")
        open()
        waitFor("Plans") { position(UniId.fromServerId(plans)) > 0 }
        tap(UniId.fromServerId(plans))
        // Takes the notes list's start off the queue, so the started activity read below is the
        // one from the create command.
        started()

        shadowOf(screen).clickMenuItem(R.id.action_create_note)
        idle()
        val editor = shadowOf(app).nextStartedActivity
        assertEquals(EditorActivity::class.java.name, editor.component!!.className)
        // Reads the note by the id that the editor was started with.
        val note = app.kodein.direct.instance<SupportNotesRepository>().getNoteById(editor.getLongExtra(EditorActivity.EXTRA_NOTE_ID, -1))
        assertEquals(plans, note.folderId)
    }
}

/** The account's sync problems are shown on the screen, and a wrong address is corrected. */
class SyncProblemsTest : FoldersJobTest() {
    @Test
    fun syncProblemsAreShownAndAWrongAddressIsCorrected() {
        val plans = notebook("Plans")
        open()
        // An e-mail problem shows a dialog with a name field. answer types the corrected address
        // into it and confirms.
        SyncCallbackReceiver.sendEWSEmailProblem(app, account)
        idle()
        answer("j.doe@corp.example")
        assertEquals("j.doe@corp.example", accounts.getNotebookById(account.id).externalEmail)

        SyncCallbackReceiver.sendEWSAuthProblem(app, account)
        idle()
        // For an auth problem, the alert's message is the auth title string.
        assertEquals(app.getString(R.string.filemanager_was_auth_ews_notebook_title), alertText())
        SyncCallbackReceiver.sendUploadFolderError(app, folders.getFolderById(plans))
        idle()
        // An upload error names the folder in its message.
        assertEquals(app.getString(R.string.filemanager_upload_folder_error, "Plans"), alertText())
    }
}

/**
 * A new account's flagged e-mails come in with its first sync and show in the tasks tab's Flagged
 * Items list; one ticked there is completed on the server by the next flagged sync.
 */
class FlaggedEmailsTest : FoldersJobTest() {
    /**
     * Started with the test instance, so each test gets its own server, which stopExchange stops
     * after the test.
     */
    private val exchange = StubExchangeServer("jdoe", "corp", "secret", StubExchangeServer.Auth.NTLM).start()

    @After
    fun stopExchange() = exchange.stop()

    /** Runs the flagged e-mails' sync that the app started last. */
    private fun syncFlagged() = Robolectric.buildIntentService(EwsFlaggedItemsService::class.java, generateSequence { shadowOf(app).nextStartedService }
            .last { it.component?.className == EwsFlaggedItemsService::class.java.name }).create().handleIntent()

    @Test
    fun theFlaggedEmailsComeInShowInTheirListAndOneTickedIsCompletedOnTheServer() {
        // Without an account, opening goes to the setup screen. That screen is then built from the
        // intent the folders screen started and signed in against the stub server.
        accounts.deleteNotebook(account)
        open()
        val setup = Robolectric.buildActivity(SettingsDetailsActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        logIn(setup, exchange, "secret")
        waitFor("the login") { setup.isFinishing }
        // The server and mailbox are resolved for the newly signed-in account, so that mail can be
        // put into it.
        val server = app.kodein.direct.instance<ExchangeServerFactory>().serverFor(accounts.getEWSNotebook()!!)
        val mailbox = accounts.determineExchangeStorage(app.kodein.direct.instance(), app.kodein.direct.instance(), Dispatchers.IO)!!
        // Two mails are made with true and one with false. The list later expects only the first
        // two, and call keeps the first for the final check.
        val call = exchange.mail(server, mailbox, "Call Ann", true)
        exchange.mail(server, mailbox, "Send report", true)
        exchange.mail(server, mailbox, "Newsletter", false)
        // Runs the flagged sync that the app started last. syncFlagged drains every started
        // service and keeps the last EwsFlaggedItemsService intent.
        syncFlagged()

        // The folders screen is opened anew after the sign-in.
        open()
        selectTab(1)
        waitFor("the Flagged Items row") { position(UniId.from(FolderType.TASK_FLAGGED)) > 0 }
        tap(UniId.from(FolderType.TASK_FLAGGED))
        // The tasks list is built from the intent that the tap on Flagged Items started.
        val list = Robolectric.buildActivity(TasksActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
                .findViewById<ListView>(android.R.id.list)
        // Maps each row's title to its position. It is rebuilt on every call, so the waits see the
        // adapter's latest contents.
        val rows = { (0 until list.adapter.count).associateBy { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tv_task_title).text.toString() } }
        // Newsletter, made with false, must not be listed.
        waitFor("the flagged e-mails") { rows().keys == setOf("Call Ann", "Send report") }
        list.adapter.getView(rows().getValue("Call Ann"), null, list).findViewById<CheckBox>(R.id.cb_task_complete).performClick()
        val flagged = app.kodein.direct.instance<IFlaggedEmailsRepository>()
        // The tick is first stored locally, and the wait ends once any flagged e-mail in the
        // repository is Completed.
        waitFor("the tick") { runBlocking { flagged.findAll() }.any { it.taskStatus == TaskStatus.Completed } }
        // The second sync sends the completion to the server, where the first mail is read back by
        // its id.
        syncFlagged()
        assertEquals(TaskStatus.Completed, runBlocking { mailbox.getFlaggedEmail(EwsSpecificId(call.f1_id, "")) }.taskStatus)
    }
}
