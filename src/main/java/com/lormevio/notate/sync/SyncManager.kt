package com.lormevio.notate.sync

import android.content.Context
import com.lormevio.notate.model.DelayedConstraints
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNotebookItem
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.repository.delayedjob.IDelayedJobRepository
import com.lormevio.notate.service.ews.EWSNotesService
import com.lormevio.notate.service.ews.EWSTasksService
import com.lormevio.notate.service.ews.EwsFlaggedItemsService
import com.lormevio.notate.service.sync.SyncCommand
import com.lormevio.notate.service.sync.SyncService
import com.valmelix.FPIntent

/**
 * What the screens ask of the sync: start the services' commands and read the sync state of a
 * folder or an item. An account's sync (its notes, tasks and flagged e-mails) is started again
 * each time the network comes back.
 */
class SyncManager(
    private val context: Context,
    private val delayedJobRepository: IDelayedJobRepository
) {
    private val resyncedAccounts = mutableSetOf<Long>()

    private fun serviceFor(folderClass: FolderClass?): Class<out SyncService> =
        if (folderClass == FolderClass.Task) EWSTasksService::class.java else EWSNotesService::class.java

    fun startServerSync(notebookId: Long) {
        SyncCommand.startSyncServer(EWSNotesService::class.java, context, notebookId)
        SyncCommand.startSyncServer(EWSTasksService::class.java, context, notebookId)
        FPIntent.startService(context, EwsFlaggedItemsService.getIntent(context))
        synchronized(resyncedAccounts) {
            if (resyncedAccounts.add(notebookId)) {
                delayedJobRepository.enqueue(DelayedConstraints.RequiredConnected) { startServerSync(notebookId) }
            }
        }
    }

    fun clearLocked(notebookId: Long) {
        SyncCommand.clearLockedStatus(EWSNotesService::class.java, context, notebookId)
        SyncCommand.clearLockedStatus(EWSTasksService::class.java, context, notebookId)
    }

    fun startSync(folder: NBFolder) {
        SyncCommand.startSyncFolder(serviceFor(folder.folderClass), context, folder.id)
    }

    fun startSync(item: NBNotebookItem) {
        val folderClass = if (item is NBTask) FolderClass.Task else FolderClass.StickyNote
        SyncCommand.startSyncItem(serviceFor(folderClass), folderClass, context, item.id)
    }

    fun isSyncing(item: NBNotebookItem): Boolean =
        item.syncStatus == SyncStatus.SYNCING_TO_EXCHANGE || item.syncStatus == SyncStatus.SYNCING_FROM_EXCHANGE

    fun isConflicted(item: NBNotebookItem): Boolean = item.syncStatus == SyncStatus.CONFLICT

    /** A note's preview is made once its attachments have arrived. */
    fun isPreviewReady(note: NBNote): Boolean = note.syncStatus != SyncStatus.SYNCING_FROM_EXCHANGE

    /** An edited task is to be sent; one in conflict stays as it is. */
    fun trySyncingToServer(task: NBTask) {
        if (task.syncStatus != SyncStatus.CONFLICT) {
            task.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
        }
    }

    /**
     * A task left unchanged by the editor but whose send failed or was held while it was locked
     * is sent again; true when its status was changed for that.
     */
    fun trySyncingToServerAfterLock(task: NBTask?): Boolean {
        if (task == null || task.syncStatus != SyncStatus.SYNC_TO_EXCHANGE_FAIL) {
            return false
        }
        task.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
        return true
    }
}
