/*
 * Either button first checks the licence. Work then moves to a background thread, which walks
 * every item of the folder and settles only those in conflict, one way or the other. When every
 * item is stored, the folder is marked synced. Back on the main thread, a sync of the folder
 * starts on success, and a short toast is shown on any failure. The folder class travels in the
 * arguments beside the id, because items are fetched by class and id.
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
import com.lormevio.notate.db.SupportItemsRepository
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.repository.license.ILicenseRepository
import com.lormevio.notate.service.factories.ExchangeServerFactory
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * A folder holds items changed both here and on the server. Keeping this device's versions sends
 * them over the server's at the next sync; taking the server's replaces them here. Either reads the
 * server, which is syncing and needs the licence.
 */
class ResolveFolderConflictDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val foldersRepository: SupportFoldersRepository by instance()
    private val itemsRepository: SupportItemsRepository by instance()
    private val exchangeAccountRepository: SupportExchangeAccountRepository by instance()
    private val licenseRepository: ILicenseRepository by instance()
    private val exchangeServerFactory: ExchangeServerFactory by instance()
    private val syncManager: SyncManager by instance()

    /**
     * Both values go into the arguments so they survive the fragment being recreated.
     */
    constructor(folderId: Long, folderClass: FolderClass) : this() {
        arguments = Bundle().apply {
            putLong(FOLDER_ID, folderId)
            putSerializable(FOLDER_CLASS, folderClass)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val folderId = requireArguments().getLong(FOLDER_ID)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.resolve_conflict_title)
                .setMessage(R.string.resolve_conflict_message)
                .setPositiveButton(R.string.resolve_conflict_keep_mine) { _, _ -> resolve(folderId, true) }
                .setNegativeButton(R.string.resolve_conflict_take_server) { _, _ -> resolve(folderId, false) }
                .create()
    }

    private fun resolve(folderId: Long, keepMine: Boolean) {
        // When syncing is not permitted, an alert is shown and nothing is read or changed.
        if (!licenseRepository.isSyncingPermitted()) {
            UIMessage.alert(activity, R.string.error_syncing)
            return
        }
        // The application context is kept so the error toast can still be shown after the dialog
        // has closed, when requireContext would throw.
        val context: Context = requireContext().applicationContext
        // The arguments are read here on the main thread, before the work moves to the background
        // thread.
        val folderClass = requireArguments().getSerializable(FOLDER_CLASS) as FolderClass
        launchInBackground(InterruptedRunnable {
            val folder = foldersRepository.getFolderById(folderId)
            val server = exchangeServerFactory.serverFor(exchangeAccountRepository.getNotebookById(folder.notebookId))
            // The ids are copied into a list and the cursor is closed by use before any item is
            // updated. The sequence ends at the first failed moveToNext.
            val ids = itemsRepository.getAllItem(folder).use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor.getLong(cursor.getColumnIndexOrThrow("_id")) else null }.toList()
            }
            for (id in ids) {
                val item = itemsRepository.getItemById(folderClass, id)
                // Items that are not in conflict are left untouched.
                if (item.syncStatus != SyncStatus.CONFLICT) continue
                val remote = server.getServerItem(item)
                if (keepMine) {
                    // Keeping this device's version passes the server's version to
                    // setServerChangeKey along with the item, then marks the item to be sent.
                    server.setServerChangeKey(item, remote)
                    item.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
                } else {
                    // Taking the server's version writes it into the local item, then marks the
                    // item as coming from the server.
                    server.applyServerItemToLocal(item, remote)
                    item.syncStatus = SyncStatus.SYNCING_FROM_EXCHANGE
                }
                itemsRepository.updateItem(item)
            }
            // The folder is marked synced once the loop ends, even when none of its items was in
            // conflict.
            folder.syncStatus = SyncStatus.SYNCED
            foldersRepository.updateFolder(folder)
            // The folder is the work's result; it is handed to the success callback on the main
            // thread, which starts its sync.
            folder
        }, { folder ->
            syncManager.startSync(folder)
        }, {
            // Anything thrown during the work, including a failed server call, ends up here.
            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
        })
    }

    private companion object {
        /**
         * Keys of the argument bundle.
         */
        const val FOLDER_ID = "folderId"
        const val FOLDER_CLASS = "folderClass"
    }
}
