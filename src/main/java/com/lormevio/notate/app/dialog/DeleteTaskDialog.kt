/*
 * Confirms, then moves each chosen task to the trash and marks it for syncing to Exchange. For
 * each task it saves the task, refreshes its reminder and starts its sync. It then tells the host
 * activity through whichever callback interfaces it implements. Cancel reports only a negative
 * result, and only to an OnDialogFinished host.
 */
package com.lormevio.notate.app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.sync.SyncManager
import org.kodein.di.KodeinAware
import org.kodein.di.android.x.closestKodein
import org.kodein.di.generic.instance

/**
 * Asks before tasks are deleted, puts them in the trash for the next sync to delete on the server,
 * then tells the host screen: the editor ([BaseDialogFragment.OnDialogFinished]) or the list
 * ([ActionModeFinisher]).
 */
class DeleteTaskDialog() : BaseDialogFragment(), KodeinAware {

    override val kodein by closestKodein()
    private val tasksRepository: SupportTasksRepository by instance()
    private val syncManager: SyncManager by instance()
    private val reminders: ReminderNotificationsRepository by instance()

    /**
     * The vararg ids are stored as a long array, so one task or many can be deleted with the same
     * dialog.
     */
    constructor(vararg taskIds: Long) : this() {
        arguments = Bundle().apply { putLongArray(TASK_IDS, taskIds) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.delete_task_message)
                .setPositiveButton(R.string.okay) { _, _ ->
                    for (taskId in requireArguments().getLongArray(TASK_IDS)!!) {
                        // Ids whose task no longer exists are skipped. The remaining tasks are
                        // still processed.
                        val task = tasksRepository.getTaskById(taskId) ?: continue
                        // The trash flag and the SYNCING_TO_EXCHANGE status are set together, so
                        // the sync sees a trashed task that still has to reach the server.
                        task.setInTrash(true)
                        task.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
                        tasksRepository.updateTask(task)
                        // Refreshed after the task has been saved, so the reminder is worked out
                        // from the trashed state.
                        reminders.updateReminderNotification(taskId)
                        // One sync is started per task, inside the loop.
                        syncManager.startSync(task)
                    }
                    (activity as? OnDialogFinished)?.onPositiveResult()
                    (activity as? ActionModeFinisher)?.finishCurrentActionMode()
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> (activity as? OnDialogFinished)?.onNegativeResult() }
                .create()

    private companion object {
        const val TASK_IDS = "taskIds"
    }
}
