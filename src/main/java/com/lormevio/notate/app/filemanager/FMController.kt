package com.lormevio.notate.app.filemanager

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.lormevio.notate.app.dialog.ActionModeFinisher
import com.lormevio.notate.app.dialog.DeletePreparator
import com.lormevio.notate.app.dialog.MoveNotesDialog
import com.lormevio.notate.app.dialog.DeleteTaskDialog
import com.lormevio.notate.db.SupportExchangeAccountRepository
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportNotesRepository
import com.lormevio.notate.db.SupportSmartFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.domain.usecases.CreateNote
import com.lormevio.notate.interactor.CreateTask
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.NBNotebook
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.sync.SyncManager
import com.lormevio.notate.util.IntentUtil
import org.kodein.di.DKodein
import org.kodein.di.KodeinAware
import org.kodein.di.direct
import org.kodein.di.generic.instance
import java.util.Date

/**
 * The folder screens' common work on notebooks and folders, and the notes and task lists' actions.
 * A controller made with its screen ([host], an activity of the app's container) also creates
 * notes and stores a list's custom order.
 */
class FMController @JvmOverloads constructor(
        private val exchangeAccountRepository: SupportExchangeAccountRepository,
        private val foldersRepository: SupportFoldersRepository,
        private val smartFoldersRepository: SupportSmartFoldersRepository,
        private val host: Activity? = null) {

    /** Told when an action is done, so the list reloads. */
    fun interface PostCallback {
        fun post()
    }

    /** The Exchange notebook, or null before the account is set up. */
    fun getCurrentEWSNotebook(): NBNotebook? = exchangeAccountRepository.getEWSNotebook()

    /** Whether notes or tasks live in the folder; a folder that is gone counts as neither. */
    fun resolveFolderClass(folderId: UniId): FolderClass? = when (folderId.folderType) {
        FolderType.SERVER_FOLDER -> foldersRepository.getFolderById(folderId.localId)?.folderClass
        FolderType.SMART_FOLDER -> smartFoldersRepository.getSmartFolderById(folderId.localId)?.folderClass
        FolderType.NOTES_ALL, FolderType.NOTES_UNFILED, FolderType.NOTES_FAVOURITES,
        FolderType.NOTES_RECENT, FolderType.NOTES_TRASH -> FolderClass.StickyNote
        else -> FolderClass.Task
    }

    /** Fixed folders always exist; a notebook or smart folder exists while the database holds it. */
    fun checkFolderExists(folderId: UniId): Boolean = when (folderId.folderType) {
        FolderType.SERVER_FOLDER -> foldersRepository.getFolderById(folderId.localId) != null
        FolderType.SMART_FOLDER -> smartFoldersRepository.getSmartFolderById(folderId.localId) != null
        else -> true
    }

    /** Stores the Exchange account's notebook (a new one, or its changed settings) and returns it as stored. */
    fun saveEWSNotebook(notebook: NBNotebook): NBNotebook =
        if (notebook.id == 0L) exchangeAccountRepository.getNotebookById(exchangeAccountRepository.createNotebook(notebook))
        else notebook.also { exchangeAccountRepository.updateNotebook(it) }

    /** Makes a note in the list [folderId] and opens it in the editor. */
    fun createNote(folderId: UniId) {
        val activity = host ?: return
        val container = container(activity)
        val noteId = container.instance<CreateNote>().invoke(folderId)
        container.instance<IntentUtil>().openNote(activity, noteId, true, true, false)
    }

    fun openNote(fragment: Fragment, noteId: Long) {
        container(fragment).instance<IntentUtil>().openNote(fragment.requireActivity(), noteId, false, false, false)
    }

    fun openTask(fragment: Fragment, taskId: Long) {
        container(fragment).instance<IntentUtil>().openTask(fragment.requireActivity(), taskId, false, false)
    }

    /** Makes a task in the list [folderId] and opens it in the editor, which asks for its title. */
    fun createTask(activity: Activity, folderId: UniId) {
        val container = container(activity)
        val taskId = container.instance<CreateTask>().invoke(folderId)
        container.instance<IntentUtil>().openTask(activity, taskId, true, false)
    }

    fun favoriteToggling(noteId: Long, favorite: Boolean, callback: PostCallback, fragment: Fragment) {
        val notesRepository = container(fragment).instance<SupportNotesRepository>()
        val note = notesRepository.getNoteById(noteId) ?: return
        note.isFavorite = favorite
        notesRepository.updateNote(note)
        callback.post()
    }

    /** Takes the note out of the trash, back into its folder, and sends it again. */
    fun putBackNote(noteId: Long) {
        val container = container(host ?: return)
        val notesRepository = container.instance<SupportNotesRepository>()
        val note = notesRepository.getNoteById(noteId) ?: return
        note.setInTrash(false)
        note.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
        notesRepository.updateNote(note)
        container.instance<SyncManager>().startSync(note)
    }

    /** Marks the task done (or not done), sends it, and sets or drops its reminder. */
    fun completeTask(taskId: Long, completed: Boolean, callback: PostCallback, fragment: Fragment) {
        val container = container(fragment)
        val tasksRepository = container.instance<SupportTasksRepository>()
        val task = tasksRepository.getTaskById(taskId) ?: return
        task.taskStatus = if (completed) TaskStatus.Completed else TaskStatus.NotStarted
        task.completeDate = if (completed) Date() else null
        tasksRepository.updateTaskFromUI(task, true)
        container.instance<SyncManager>().startSync(task)
        container.instance<ReminderNotificationsRepository>().updateReminderNotification(taskId)
        callback.post()
    }

    /** Stores the order of a custom-order list: each task's place is its index in [taskIds]. */
    fun applyCustomOrder(folderId: UniId, taskIds: LongArray) {
        val tasksRepository = container(host ?: return).instance<SupportTasksRepository>()
        taskIds.forEachIndexed { index, taskId ->
            val task = tasksRepository.getTaskById(taskId) ?: return@forEachIndexed
            task.orderId = index.toLong()
            tasksRepository.updateTask(task)
        }
    }

    companion object {
        private fun container(context: Context): DKodein = ((context as? KodeinAware)
                ?: context.applicationContext as KodeinAware).direct

        private fun container(fragment: Fragment): DKodein = (fragment as? KodeinAware)?.direct
                ?: container(fragment.requireActivity())

        /** Puts the notes in the trash; the next sync deletes them on the server. */
        @JvmStatic
        fun deleteNotes(fragment: Fragment, noteIds: List<Long>, folderId: UniId?) {
            (fragment.activity as? DeletePreparator)?.onNotePrepareToDelete()
            val container = container(fragment)
            val notesRepository = container.instance<SupportNotesRepository>()
            for (noteId in noteIds) {
                val note = notesRepository.getNoteById(noteId) ?: continue
                note.setInTrash(true)
                note.syncStatus = SyncStatus.SYNCING_TO_EXCHANGE
                notesRepository.updateNote(note)
                container.instance<SyncManager>().startSync(note)
            }
            (fragment.activity as? ActionModeFinisher)?.finishCurrentActionMode()
        }

        @JvmStatic
        fun deleteSingleNote(fragment: Fragment, noteId: Long) = deleteNotes(fragment, listOf(noteId), null)

        /** Asks for the folder that the notes go to, or, with [copy], that their copies go to. */
        @JvmStatic
        fun moveNotesTo(fragment: Fragment, noteIds: List<Long>, copy: Boolean) {
            MoveNotesDialog(noteIds.toLongArray(), copy).show(fragment.childFragmentManager, "move_notes")
        }

        /** Asks, then puts the task in the trash; the next sync deletes it on the server. */
        @JvmStatic
        fun deleteSingleTask(fragment: Fragment, taskId: Long) {
            DeleteTaskDialog(taskId).show(fragment.childFragmentManager, "delete_task")
        }
    }
}
