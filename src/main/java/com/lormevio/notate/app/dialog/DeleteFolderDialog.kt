/*
 * Confirms, then deletes a folder in the background. The server copy is deleted first when the
 * folder has one, then the local row. After the work, the folder id is reported through
 * SyncCallbackReceiver; the failure block shows a connection-error toast. The dialog's message
 * depends on whether the folder class is StickyNote.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.cyneren.framework.utils.UIMessage
import com.lormevio.notate.R
import com.lormevio.notate.app.filemanager.InterruptedRunnable
import com.lormevio.notate.app.filemanager.launchInBackground
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.service.ews.SyncCallbackReceiver
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.service.sync.e.ServerNotFoundException
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Asks before a notebook or project is deleted with what it holds. One that is on the server goes
 * there first, which is syncing and needs the licence; one made here only is removed here.
 */
class DeleteFolderDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val licenseRepository: ILicenseRepository by instance()
    private val exchangeServerFactory: ExchangeServerFactory by instance()

    constructor(folderId: Long, folderClass: FolderClass) : this() {
        arguments = Bundle().apply {
            putLong(FOLDER_ID, folderId)
            putSerializable(FOLDER_CLASS, folderClass)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val folderId = requireArguments().getLong(FOLDER_ID)
        // Any class other than StickyNote gets the project wording.
        val message = if (requireArguments().getSerializable(FOLDER_CLASS) == FolderClass.StickyNote)
            R.string.delete_notebook_message else R.string.delete_project_message
        return AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(R.string.okay) { _, _ -> delete(folderId) }
                .setNegativeButton(android.R.string.cancel, null)
                .create()
    }

    private fun delete(folderId: Long) {
        // A folder that is already gone ends the click with no message.
        val folder = foldersRepository.getFolderById(folderId) ?: return
        // A non-null external id marks a folder the server knows about. Only such folders need the
        // licence check and the server call.
        val onServer = folder.externalId != null
        // When syncing is not permitted, the user is alerted and nothing is deleted, not even the
        // local copy.
        if (onServer && !licenseRepository.isSyncingPermitted()) {
            UIMessage.alert(activity, R.string.error_syncing)
            return
        }
        // The application context is taken now because the callbacks run after this dialog has
        // been dismissed.
        val context: Context = requireContext().applicationContext
        launchInBackground(InterruptedRunnable {
            // The local delete below runs only after the server call returns. Any exception other
            // than ServerNotFoundException leaves the local row in place.
            if (onServer) {
                val server = exchangeServerFactory.serverFor(exchangeAccountRepository.getNotebookById(folder.notebookId))
                try {
                    // The server id is resolved from the local folder record, through the server
                    // for the folder's notebook.
                    server.deleteFolder(server.getServerId(folder))
                } catch (e: ServerNotFoundException) {
                    // Gone from the server already.
                }
            }
            // Runs both for folders only on this device and for server folders whose server delete
            // succeeded or found nothing.
            foldersRepository.deleteFolder(folderId)
        }, {
            // Reports the deleted folder's id through SyncCallbackReceiver, using the application
            // context.
            SyncCallbackReceiver.sendFolderDeleted(context, folderId)
        }, {
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
        })
    }

    private companion object {
        const val FOLDER_ID = "folderId"
        const val FOLDER_CLASS = "folderClass"
    }
}
