package com.lormevio.notate.activity.notes

import android.app.Activity
import android.content.Context
import com.lormevio.notate.app.dialog.ActionModeFinisher
import com.lormevio.notate.app.filemanager.FMController
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.sync.SyncManager

/** The notes screen's moves: notes go into another notebook folder, or into one made for them. */
class NotesController(
    private val activity: Activity,
    private val syncManager: SyncManager,
    private val fmController: FMController,
    private val exchangeAccountRepository: SupportExchangeAccountRepository,
    private val foldersRepository: SupportFoldersRepository,
    private val notesRepository: SupportNotesRepository
) : IItemsController {

    /** Each note goes into the folder and is sent again; the action mode ends. */
    override fun onMoveItems(moveToFolderId: UniId, itemsIds: LongArray, fromNBView: Boolean) {
        for (noteId in itemsIds) {
            val note = notesRepository.getNoteById(noteId) ?: continue
            note.folderId = moveToFolderId.localId
            note.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
            notesRepository.updateNote(note)
            syncManager.startSync(note)
        }
        (activity as? ActionModeFinisher)?.finishCurrentActionMode()
    }

    /** Makes a notes folder named [typedName] in the Exchange notebook, then moves the notes into it. */
    override fun createFolderAndMoveItem(context: Context, typedName: String, selectedItemIDs: LongArray, fromNBView: Boolean) {
        val notebook = fmController.getCurrentEWSNotebook() ?: return
        val folderId = foldersRepository.createFolder(notebook.id, typedName.trim(), FolderClass.StickyNote)
        syncManager.startServerSync(notebook.id)
        onMoveItems(UniId.fromServerId(folderId), selectedItemIDs, fromNBView)
    }
}
