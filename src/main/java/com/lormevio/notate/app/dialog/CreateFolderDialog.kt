/*
 * Asks for a name, then adds a folder of the caller's chosen class to one account and starts that
 * account's server sync. Title, message and hint are string resource ids that the caller passes
 * in. All inputs are stored in the arguments, so a rebuilt dialog shows the same texts and creates
 * the same kind of folder.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/** Asks for a name and adds a notebook or project to the account; the next sync makes it on the server. */
class CreateFolderDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val syncManager: SyncManager by instance()

    /**
     * `title`, `message` and `hint` must be string resource ids; `folderClass` chooses between a
     * notebook and a project.
     */
    constructor(notebookId: Long, title: Int, message: Int, hint: Int, folderClass: FolderClass) : this() {
        arguments = Bundle().apply {
            putLong(NOTEBOOK_ID, notebookId)
            putInt(TITLE, title)
            putInt(MESSAGE, message)
            putInt(HINT, hint)
            putSerializable(FOLDER_CLASS, folderClass)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val input = EditText(requireContext()).apply {
            setHint(args.getInt(HINT))
            setSingleLine()
        }
        return AlertDialog.Builder(requireContext())
                .setTitle(args.getInt(TITLE))
                .setMessage(args.getInt(MESSAGE))
                .setView(input)
                .setPositiveButton(R.string.okay) { _, _ ->
                    val name = input.text.toString().trim()
                    // A blank or whitespace-only name closes the dialog without creating anything
                    // and without a sync.
                    if (name.isNotEmpty()) {
                        val notebookId = args.getLong(NOTEBOOK_ID)
                        // The folder class is read back from the arguments, where the secondary
                        // constructor stored it as a Serializable.
                        foldersRepository.createFolder(notebookId, name, args.getSerializable(FOLDER_CLASS) as FolderClass)
                        // The sync runs for the same notebook id the folder was created under.
                        syncManager.startServerSync(notebookId)
                    }
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val NOTEBOOK_ID = "notebookId"
        const val TITLE = "title"
        const val MESSAGE = "message"
        const val HINT = "hint"
        const val FOLDER_CLASS = "folderClass"
    }
}
