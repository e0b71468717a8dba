package com.lormevio.notate.data.storage.db.model

import com.lormevio.notate.model.FolderClass

/**
 * A folder row inside a notebook. syncStatus and shared hold SyncStatus and SharedStatus ordinals.
 */
data class Folder(
    val id: Long,
    val parentFolderId: Long?,
    val externalHierarchySyncStatus: String?,
    val externalItemsSyncStatus: String?,
    val notebookId: Long,
    val name: String,
    val createdDate: String,
    val lastModifiedDate: String,
    val externalId: String?,
    val externalChangeKey: String?,
    val justCreated: Boolean,
    val syncStatus: Int?,
    val syncStatusBeforeLock: Int?,
    val isUserCallUpdate: Boolean,
    val shared: Int,
    val shareAccepted: Boolean,
    val shareOwner: String?,
    val folderClass: FolderClass?,
    val cloudSyncId: Long?,
    val cloudSyncChangeKey: String?,
    val cloudSyncHierarchySyncStatus: String?,
    val cloudSyncItemsSyncStatus: String?
)
