/*
 * Routes notebook item operations to the notes repository or the tasks repository, choosing by the
 * folder class (StickyNote or Task) or by the item's runtime type (NBNote or NBTask). Folder
 * lookups go to the folders repository. Other folder classes and item types raise
 * IllegalArgumentException, except in deleteItemById, which ignores them. The class holds no state
 * of its own beyond the three injected repositories.
 */
package com.lormevio.notate.db

import android.database.Cursor

import com.valmelix.FPReflect
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.NBNote
import com.lormevio.notate.model.NBNotebookItem
import com.lormevio.notate.model.NBTask
import com.lormevio.notate.model.SortOrder
import com.lormevio.notate.model.UniId

class SupportItemsStorage(
        private val foldersRepository: SupportFoldersRepository,
        private val tasksRepository: SupportTasksRepository,
        private val notesRepository: SupportNotesRepository
) : SupportItemsRepository {
  /**
   * Only these two column names are ever returned; any other folder class throws instead of
   * falling back to a default.
   */
  override fun getItemIdColumnName(folderClass: FolderClass): String {
    return when (folderClass) {
      FolderClass.StickyNote -> "note_note_id"
      FolderClass.Task -> "task_task_id"
      else ->throw IllegalArgumentException("This action is restricted for the flagged items")
    }
  }

  /**
   * Any other folder class does nothing here instead of throwing.
   */
  override fun deleteItemById(itemId: Long, folderClass: FolderClass) {
    when (folderClass) {
      FolderClass.StickyNote -> notesRepository.deleteNote(itemId)
      FolderClass.Task -> tasksRepository.deleteTask(itemId)
      else -> Unit
    }
  }
  
  /**
   * The !! turns a null result from getFolderById, such as a dangling folderId, into a
   * NullPointerException rather than a null return.
   */
  override fun getFolderByItem(item: NBNotebookItem): NBFolder {
    return when (item) {
      is NBNote -> foldersRepository.getFolderById(item.folderId)!!
      is NBTask -> foldersRepository.getFolderById(item.folderId)!!
      else -> throw IllegalArgumentException("Unknown type of item ${FPReflect.getSimpleName(item.javaClass)}")
    }
  }

  /**
   * The folder's id is wrapped with UniId.fromServerId before the query; both branches ask for
   * natural sort order with the same null and true arguments.
   */
  override fun getAllItem(folder: NBFolder): Cursor {
    val folderClass = folder.folderClass
    return when (folderClass) {
      FolderClass.StickyNote -> {
        return notesRepository.getNotes(UniId.fromServerId(folder.id), SortOrder.natural, null, true)
      }

      FolderClass.Task -> {
        return tasksRepository.getTasks(UniId.fromServerId(folder.id), SortOrder.natural, null, true)
      }
      else -> throw IllegalArgumentException("This action is restricted for the flagged items")
    }
  }

  override fun updateItem(item: NBNotebookItem) {
    when (item) {
      is NBNote -> notesRepository.updateNote(item)
      is NBTask -> tasksRepository.updateTask(item)
      else -> throw IllegalArgumentException("Unknown type of item ${FPReflect.getSimpleName(item.javaClass)}")
    }
  }

  override fun getItemById(folderClass: FolderClass, itemId: Long): NBNotebookItem {
    return when (folderClass) {
      FolderClass.StickyNote -> notesRepository.getNoteById(itemId)
      FolderClass.Task -> tasksRepository.getTaskById(itemId)
      else -> throw IllegalArgumentException("This action is restricted for the flagged items")
    }
  }

  /**
   * Unlike deleteItemById, an unsupported item type throws here; the id comes from the item
   * itself.
   */
  override fun deleteItem(item: NBNotebookItem) {
    when (item) {
      is NBNote -> notesRepository.deleteNote(item.id)
      is NBTask -> tasksRepository.deleteTask(item.id)
      else -> throw IllegalArgumentException("Unknown type of item ${FPReflect.getSimpleName(item.javaClass)}")
    }
  }

  /**
   * The annotation lets Java callers see the InterruptedException declared here; both branches
   * delegate to the matching repository's justCreated with the raw folderId.
   */
  @Throws(InterruptedException::class)
  override fun justCreated(folderId: Long, folderClass: FolderClass): Cursor {
    return when (folderClass) {
      FolderClass.StickyNote -> notesRepository.justCreated(folderId)
      FolderClass.Task -> tasksRepository.justCreated(folderId)
      else -> throw IllegalArgumentException("This action is restricted for the flagged items")
    }
  }

  /**
   * Writes the new item, then reads it back by the returned id, so the caller gets the stored
   * version. isJustCreated is passed as the modified flag, and notes are always created with
   * markdown off.
   */
  override fun createItem(folder: NBFolder, name: String, isJustCreated: Boolean): NBNotebookItem {
    val folderClass = folder.folderClass
    return when (folderClass) {
      FolderClass.StickyNote -> {
        val id = notesRepository.createNote(
                folderId = folder.id,
                text = name,
                modified = isJustCreated,
                markdown = false
        )
        return notesRepository.getNoteById(id)
      }

      FolderClass.Task -> {
        val id = tasksRepository.createTask(
                folderId = folder.id,
                text = name,
                modified = isJustCreated
        )
        return tasksRepository.getTaskById(id)
      }
      else -> throw IllegalArgumentException("This action is restricted for the flagged items")
    }
  }
}
