/*
 * Covers notebook changes from the folders screen: adding one from the header's add button, and
 * renaming and deleting in edit mode. It also covers the refusals for notebooks that are syncing,
 * shared with me, offered to me or in conflict. Each test seeds notebooks through the helper,
 * which saves them as synced, then opens the screen and waits for their rows. It then checks both
 * the alert shown and what the folders and notes repositories hold.
 */
package com.lormevio.notate.folders

import com.lormevio.notate.R
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.SharedStatus
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.kodein.di.direct
import org.kodein.di.generic.instance
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A notebook made from the list's add button goes to the server: it waits as syncing, and the account syncs. */
class NewNotebookTest : FoldersJobTest() {
    @Test
    fun aNotebookIsAddedFromTheListAndSentToTheServer() {
        open()
        // Drains the services started on open, so the check below sees only the one the new
        // notebook starts.
        startedServices()
        pressAdd(R.string.filemanager_add_notebook)
        // The name is typed with spaces around it, and the stored notebook is expected under the
        // trimmed name "Trips".
        answer("  Trips ")
        val trips = folders.getFolders(account.id, FolderClass.StickyNote).single { it.name == "Trips" }
        // A new notebook waits as SYNCING_TO_EXCHANGE until the server answers.
        assertEquals(SyncStatus.SYNCING_TO_EXCHANGE, trips.syncStatus)
        assertTrue(startedServices().contains(EWSNotesService::class.java.name))
        waitFor("Trips") { rowWith("Trips") > 0 }
    }
}

class RenameNotebookTest : FoldersJobTest() {
    @Test
    fun aNotebookIsRenamedInEditMode() {
        val plans = notebook("Plans")
        open()
        waitFor("Plans") { rowWith("Plans") > 0 }
        // The edit menu item turns on edit mode, where the rows' edit and delete icons can be
        // pressed.
        shadowOf(screen).clickMenuItem(R.id.mi_edit)
        press(position(UniId.fromServerId(plans)), R.id.ib_fm_item_edit)
        answer("Travel")
        // A rename also marks the notebook for sending to the server.
        assertEquals("Travel" to SyncStatus.SYNCING_TO_EXCHANGE, folders.getFolderById(plans).let { it.name to it.syncStatus })
        // Marks it synced and waits for its row to show the new name as synced.
        synced(plans)
        assertTrue(rowWith("Travel") > 0)
    }
}

/** A notebook made here only (never on the server) is deleted at once, with its notes. */
class DeleteNotebookTest : FoldersJobTest() {
    @Test
    fun aNotebookIsDeletedWithItsNotesOnceConfirmed() {
        val drafts = notebook("Drafts")
        val notes = app.kodein.direct.instance<SupportNotesRepository>()
        // The note in Drafts must be deleted together with the notebook.
        val idea = notes.createNote(drafts, "Idea", false, false)
        open()
        waitFor("Drafts") { rowWith("Drafts") > 0 }
        shadowOf(screen).clickMenuItem(R.id.mi_edit)
        press(position(UniId.fromServerId(drafts)), R.id.ib_fm_item_delete)
        // With no text, answer only confirms the delete dialog.
        answer()
        // Deletion finishes in the background, and a negative position means the row is gone.
        waitFor("Drafts gone") { position(UniId.fromServerId(drafts)) < 0 }
        assertNull(folders.getFolderById(drafts))
        assertNull(notes.getNoteById(idea))
    }
}

/** A notebook that is syncing, or that another user shares with me, is not changed here. */
class BusyOrSharedNotebookTest : FoldersJobTest() {
    @Test
    fun aNotebookBeingSyncedOrSharedWithMeIsNotRenamed() {
        // The change runs after the helper sets SYNCED, so SYNCING_FROM_EXCHANGE replaces it.
        val busy = notebook("Busy") { it.syncStatus = SyncStatus.SYNCING_FROM_EXCHANGE }
        // Shared with me and accepted, unlike the offered notebook in UnlicensedNotebookTest.
        val theirs = notebook("Theirs") { it.sharedStatus = SharedStatus.WITH_ME; it.isShareAccepted = true }
        open()
        waitFor("Theirs") { rowWith("Theirs") > 0 }
        shadowOf(screen).clickMenuItem(R.id.mi_edit)

        press(position(UniId.fromServerId(busy)), R.id.ib_fm_item_delete)
        assertEquals(app.getString(R.string.syncking_wait_finishing), alertText())
        // In edit mode, a tap on a shared notebook's title is refused with an alert.
        press(position(UniId.fromServerId(theirs)), R.id.tv_fm_item_title)
        assertEquals(app.getString(R.string.filemaneger_cant_renaming_shared_folders), alertText())
        // Neither refusal changed a name.
        assertEquals("Busy" to "Theirs", folders.getFolderById(busy).name to folders.getFolderById(theirs).name)
    }
}

/**
 * Without the licence (the MDM client hands out none) what must reach the server is refused: a
 * notebook offered to me is not opened, a conflict is not resolved, a server's notebook not deleted.
 */
class UnlicensedNotebookTest : FoldersJobTest() {
    @Test
    fun anOfferedOrConflictedNotebookIsRefusedWithoutTheLicence() {
        // Shared with me but not yet accepted, which makes it an offer.
        val offered = notebook("Offered") { it.sharedStatus = SharedStatus.WITH_ME; it.isShareAccepted = false }
        // The Exchange id makes it a server's notebook, and CONFLICT replaces the helper's SYNCED.
        val mixed = notebook("Mixed") { it.setExchangeId("AAMk-1"); it.syncStatus = SyncStatus.CONFLICT }
        open()
        waitFor("Mixed") { rowWith("Mixed") > 0 }

        tap(UniId.fromServerId(offered))
        assertEquals(app.getString(R.string.error_syncing), alertText())
        assertNull(shadowOf(screen).nextStartedActivity)

        // Keeps the alert shown so far, so the check after confirming proves that a new refusal
        // alert appeared.
        var refusal = ShadowAlertDialog.getLatestAlertDialog()
        tap(UniId.fromServerId(mixed))
        // Tapping the conflicted notebook opens a dialog, and confirming it is the step that gets
        // refused.
        answer()
        assertNotSame(refusal, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(app.getString(R.string.error_syncing), alertText())
        // The conflict stays unresolved and nothing is opened.
        assertEquals(SyncStatus.CONFLICT, folders.getFolderById(mixed).syncStatus)
        assertNull(shadowOf(screen).nextStartedActivity)

        refusal = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(screen).clickMenuItem(R.id.mi_edit)
        press(position(UniId.fromServerId(mixed)), R.id.ib_fm_item_delete)
        // Confirms the delete, and the refusal then leaves the notebook in place.
        answer()
        assertNotSame(refusal, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(app.getString(R.string.error_syncing), alertText())
        assertEquals("Mixed", folders.getFolderById(mixed).name)
    }
}
