/*
 * Shows a one-line text field that starts with the folder's stored name, and on OK saves a changed
 * name and starts a server sync of the folder's notebook. The folder is looked up by id twice:
 * once to fill the field and again when OK is pressed. The second lookup means the row stored at
 * that moment is the one that gets renamed.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/** Renames a notebook or project; the next sync renames it on the server. */
class RenameFolderDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val syncManager: SyncManager by instance()

    /**
     * Only the folder id goes into the arguments. The framework recreates the fragment through the
     * no-argument constructor and restores these arguments, so the id survives recreation.
     */
    constructor(folder: NBFolder) : this() {
        arguments = Bundle().apply { putLong(FOLDER_ID, folder.id) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val folderId = requireArguments().getLong(FOLDER_ID)
        val input = EditText(requireContext()).apply {
            setSingleLine()
            // A folder that is no longer stored gives a null name, so the field starts empty.
            setText(foldersRepository.getFolderById(folderId)?.name)
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.rename_folder_title)
                .setView(input)
                .setPositiveButton(R.string.okay) { _, _ ->
                    val name = input.text.toString().trim()
                    val folder = foldersRepository.getFolderById(folderId)
                    // A blank name, a vanished folder or an unchanged name stores nothing and
                    // starts no sync. For example, "  Work " trims to "Work", and if the folder is
                    // already named "Work" the dialog just closes.
                    if (name.isNotEmpty() && folder != null && name != folder.name) {
                        folder.name = name
                        // The status is set before the update, so the stored row carries both the
                        // new name and the mark that it must be sent.
                        folder.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
                        foldersRepository.updateFolder(folder)
                        syncManager.startServerSync(folder.notebookId)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val FOLDER_ID = "folderId"
    }
}
