package com.lormevio.notate.db

import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.model.Folder
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.FolderType
import com.lormevio.notate.model.NBFolder
import com.lormevio.notate.model.SyncStatus
import com.lormevio.notate.model.UniId
import kotlinx.coroutines.flow.Flow

/**
 * Folders of the notebooks.
 */
class SupportFoldersRepository @JvmOverloads constructor(private val database: AppDatabase,
                                                         private val notesRepository: SupportNotesRepository = SupportNotesRepository(database)) {

    private val folders get() = database.folderDao()

    /** Emits after every change to the folder table. */
    val changes: Flow<Unit> = database.changesOf("folder")

    /** The folder, or null (unchecked) when there is none. */
    fun getFolderById(folderId: Long) = EntityMapper.toFolder(folders.findById(folderId))

    /** The folders of [folderClass] in [notebookId], by name. */
    fun getFolders(notebookId: Long, folderClass: FolderClass): List<NBFolder> =
            folders.findByNotebookId(notebookId).filter { it.folderClass == folderClass }.map { EntityMapper.toFolder(it) }

    /** The list an item of folder [folderId] belongs to: its folder, or the unfiled tasks without one. */
    fun resolveUniId(folderId: Long?): UniId =
            if (folderId != null && folders.findById(folderId) != null) UniId.fromServerId(folderId) else UniId.from(FolderType.TASK_UNFILED)

    /** Adds a folder to the notebook, to be created on the server by the next sync, and returns its id. */
    fun createFolder(notebookId: Long, name: String, folderClass: FolderClass): Long {
        val now = isoNow()
        return folders.insert(Folder(id = 0, parentFolderId = null, externalHierarchySyncStatus = null,
                externalItemsSyncStatus = null, notebookId = notebookId, name = name, createdDate = now, lastModifiedDate = now,
                externalId = null, externalChangeKey = null, justCreated = true, syncStatus = SyncStatus.SYNCING_TO_EXCHANGE.ordinal,
                syncStatusBeforeLock = null, isUserCallUpdate = false, shared = 0, shareAccepted = false, shareOwner = null,
                folderClass = folderClass, cloudSyncId = null, cloudSyncChangeKey = null, cloudSyncHierarchySyncStatus = null,
                cloudSyncItemsSyncStatus = null))
    }

    /** Writes the folder as it is; the columns it does not carry are kept. */
    fun updateFolder(folder: NBFolder) {
        database.runInTransaction {
            val row = folders.findById(folder.id) ?: return@runInTransaction
            folders.update(row.copy(parentFolderId = folder.parentFolderId.takeIf { it != 0L },
                    externalHierarchySyncStatus = folder.extHierarchySyncStatus, externalItemsSyncStatus = folder.extItemsSyncStatus,
                    notebookId = folder.notebookId, name = folder.name ?: row.name,
                    lastModifiedDate = isoDate(folder.lastModifiedDate) ?: row.lastModifiedDate,
                    externalId = folder.externalId, externalChangeKey = folder.externalChangeKey, justCreated = folder.isJustCreated,
                    syncStatus = folder.syncStatus?.ordinal, syncStatusBeforeLock = folder.syncStatusBeforeLock?.ordinal,
                    isUserCallUpdate = folder.isUserCallUpdate, shared = folder.sharedStatus.ordinal,
                    shareAccepted = folder.isShareAccepted, folderClass = folder.folderClass ?: row.folderClass,
                    cloudSyncChangeKey = folder.cloudSyncChangeKey))
        }
    }

    /** Removes the folder with the notes and tasks in it. */
    fun deleteFolder(folderId: Long) {
        database.runInTransaction {
            database.noteDao().findByFolderId(folderId).forEach { notesRepository.deleteNote(it.id) }
            database.taskDao().deleteByFolderId(folderId)
            folders.deleteById(folderId)
        }
    }
}
