/*
 * Shows the notebook folders of the Exchange account plus a final "new folder" item. The chosen
 * notes are then moved or copied there. A move is passed to the host activity as an
 * IItemsController. A copy makes new notes in this class: each gets the source note's name and
 * body, and a sync starts for each copy. For a new folder, a second dialog asks for the name; when
 * copying, it creates the folder and starts its sync before copying.
 */
package com.lormevio.notate.app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.activity.notes.IItemsController
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.UniId
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Asks for the notebook folder that the chosen notes go to, or a new folder's name. The screen
 * ([IItemsController]) moves them; with copy, copies of them are made there instead.
 */
class MoveNotesDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val notesRepository: SupportNotesRepository by instance()
    private val syncManager: SyncManager by instance()

    constructor(noteIds: LongArray, copy: Boolean) : this() {
        arguments = Bundle().apply {
            putLongArray(NOTE_IDS, noteIds)
            putBoolean(COPY, copy)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The secondary constructor always stores this array, so it is present unless the fragment
        // was built some other way.
        val noteIds = requireArguments().getLongArray(NOTE_IDS)!!
        val copy = requireArguments().getBoolean(COPY)
        // With no Exchange notebook the folder list is empty, and the only item offered is the
        // new-folder entry.
        val folders = exchangeAccountRepository.getEWSNotebook()
                ?.let { foldersRepository.getFolders(it.id, FolderClass.StickyNote) }.orEmpty()
        // The new-folder entry is always last, at index `folders.size`. With 3 folders, items 0 to
        // 2 are folders and item 3 asks for a name.
        val names = folders.map { it.name } + getString(R.string.move_notes_new_folder)
        return AlertDialog.Builder(requireContext())
                .setTitle(if (copy) R.string.duplicate_notes_title else R.string.move_notes_title)
                .setItems(names.toTypedArray()) { _, which ->
                    if (which < folders.size) moveTo(folders[which].id, noteIds, copy) else askFolderName(noteIds, copy)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    // The name is asked after this dialog is gone, so what it needs is taken first.
    private fun askFolderName(noteIds: LongArray, copy: Boolean) {
        val activity = requireActivity()
        val notesRepository = notesRepository
        val syncManager = syncManager
        val exchangeAccountRepository = exchangeAccountRepository
        val foldersRepository = foldersRepository
        // Built on the activity and not this dialog's context, since the activity outlives this
        // dialog.
        val input = EditText(activity).apply {
            setHint(R.string.create_folder_hint)
            setSingleLine()
        }
        AlertDialog.Builder(activity)
                .setTitle(R.string.move_notes_new_folder)
                .setView(input)
                .setPositiveButton(R.string.okay) { _, _ ->
                    val name = input.text.toString().trim()
                    // A blank name closes the prompt without doing anything.
                    if (name.isEmpty()) return@setPositiveButton
                    if (copy) {
                        // Copying into a new folder needs the Exchange notebook; without one, the
                        // prompt closes and nothing is copied.
                        val notebook = exchangeAccountRepository.getEWSNotebook() ?: return@setPositiveButton
                        // The folder is created first so its new id can receive the copies. The
                        // account sync is started before the notes are copied.
                        val folderId = foldersRepository.createFolder(notebook.id, name, FolderClass.StickyNote)
                        syncManager.startServerSync(notebook.id)
                        copyNotes(activity, notesRepository, syncManager, folderId, noteIds)
                    } else {
                        (activity as? IItemsController)?.createFolderAndMoveItem(activity, name, noteIds, false)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun moveTo(folderId: Long, noteIds: LongArray, copy: Boolean) {
        // Copy and move take different paths: copies are made here, and moves go to the host as an
        // IItemsController.
        if (copy) copyNotes(requireActivity(), notesRepository, syncManager, folderId, noteIds)
        else (activity as? IItemsController)?.onMoveItems(UniId.fromServerId(folderId), noteIds, false)
    }

    /** Each note is made again in the folder with its name and body; the copies wait for the sync. */
    private fun copyNotes(activity: Activity, notesRepository: SupportNotesRepository, syncManager: SyncManager,
                          folderId: Long, noteIds: LongArray) {
        for (noteId in noteIds) {
            // Source notes that no longer exist are skipped.
            val note = notesRepository.getNoteById(noteId) ?: continue
            // `createNote` returns the new note's id, which is read back to get an editable
            // record. A note with no name is copied with an empty name.
            val copy = notesRepository.getNoteById(notesRepository.createNote(folderId, note.name ?: "", true, false))
            // Only the body data is carried over to the copy, besides the name.
            copy.body.data = note.body?.data
            notesRepository.updateNote(copy)
            // One sync is started per copy.
            syncManager.startSync(copy)
        }
        (activity as? ActionModeFinisher)?.finishCurrentActionMode()
    }

    private companion object {
        const val NOTE_IDS = "noteIds"
        const val COPY = "copy"
    }
}
