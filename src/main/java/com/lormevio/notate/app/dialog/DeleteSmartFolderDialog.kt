/*
 * Asks before deleting a smart folder, deletes it from the repository, then calls back the target
 * fragment if that fragment implements Listener. The id and folder class are kept in the arguments
 * so the dialog survives being rebuilt.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.model.FolderClass
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/** Asks before a smart notebook or project is deleted, deletes it, then tells a target [Listener]. */
class DeleteSmartFolderDialog() : BaseDialogFragment(), KodeinAware {

    interface Listener {
        fun onConfirmDeleteSmartFolder(smartFolderId: Long)
    }

    override val kodein by closestKodein()
    private val smartFoldersRepository: SupportSmartFoldersRepository by instance()

    constructor(smartFolderId: Long, folderClass: FolderClass) : this() {
        arguments = Bundle().apply {
            putLong(SMART_FOLDER_ID, smartFolderId)
            putSerializable(FOLDER_CLASS, folderClass)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val smartFolderId = requireArguments().getLong(SMART_FOLDER_ID)
        // StickyNote gets the smart-notebook wording; any other class gets the smart-project
        // wording.
        val message = if (requireArguments().getSerializable(FOLDER_CLASS) == FolderClass.StickyNote)
            R.string.delete_smart_notebook_message else R.string.delete_smart_project_message
        return AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.okay) { _, _ ->
                    smartFoldersRepository.deleteSmartFolder(smartFolderId)
                    // The delete has already happened when the listener is called. A target that
                    // is missing or does not implement Listener is skipped, and the folder stays
                    // deleted. `targetFragment` is a deprecated AndroidX API, hence the
                    // suppression.
                    @Suppress("DEPRECATION")
                    (targetFragment as? Listener)?.onConfirmDeleteSmartFolder(smartFolderId)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private companion object {
        const val SMART_FOLDER_ID = "smartFolderId"
        const val FOLDER_CLASS = "folderClass"
    }
}
