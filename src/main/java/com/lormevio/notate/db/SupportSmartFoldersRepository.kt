package com.lormevio.notate.db

import com.lormevio.notate.data.storage.db.AppDatabase
import com.lormevio.notate.data.storage.db.model.SmartFolder
import com.lormevio.notate.model.FolderClass
import com.lormevio.notate.model.NBSmartFolder
import com.lormevio.notate.model.SortOrder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.runBlocking

/**
 * Smart folders: saved filters and sorts over the notes or the tasks. The calls block until the
 * database answers.
 */
class SupportSmartFoldersRepository(private val database: AppDatabase) {

    private val smartFolders get() = database.smartFolderDao()

    /** Emits after every change to the smart_folder table. */
    val changes: Flow<Unit> = database.changesOf("smart_folder")

    /** The smart folder, or null (unchecked) when there is none. */
    fun getSmartFolderById(smartFolderId: Long) = EntityMapper.toSmartFolder(find(database, smartFolderId))

    /** The smart folders of [folderClass], by name. */
    fun getSmartFoldersForUI(folderClass: FolderClass): List<NBSmartFolder> =
            runBlocking { smartFolders.findByClass(folderClass) }.map { EntityMapper.toSmartFolder(it) }

    /** Adds the smart folder (id 0) or replaces the stored one with its id. */
    fun saveSmartFolder(folder: NBSmartFolder) = runBlocking {
        smartFolders.save(SmartFolder(folder.id, folder.name, folder.sortCriteria ?: SortOrder.natural.criteria, folder.filterText,
                folder.isFilterAudio, folder.isFilterImage, folder.isFilterVideo, folder.isFilterDocument, folder.isFilterPdfDocument,
                folder.isFilterFav, folder.isFilterSharedByMe, folder.isFilterSharedWithMe,
                folder.sortDirection ?: SortOrder.natural.direction, folder.filterDate, folder.filterDateRange,
                folder.isFilterCompleted, folder.isFilterIncompleted, folder.isFilterHighPriority, folder.isFilterNormalPriority,
                folder.isFilterLowPriority, folder.isFilterWithReminder, folder.isFilterWithoutReminder, folder.filterFolderId,
                folder.folderClass))
    }

    fun deleteSmartFolder(smartFolderId: Long) = runBlocking { smartFolders.deleteById(smartFolderId) }

    companion object {
        internal fun find(database: AppDatabase, smartFolderId: Long): SmartFolder? =
                runBlocking { database.smartFolderDao().findById(smartFolderId) }
    }
}
