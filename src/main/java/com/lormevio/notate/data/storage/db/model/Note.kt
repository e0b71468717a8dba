package com.lormevio.notate.data.storage.db.model

/**
 * A note row. The body and the preview live in their own tables and are joined by id.
 */
data class Note(
    val id: Long,
    val isFavorite: Boolean?,
    val locationLat: Double?,
    val locationLon: Double?,
    val locationName: String?,
    val noteBodyId: Long?,
    val folderId: Long?,
    val notePreviewId: Long?,
    val name: String?,
    val createdDate: String,
    val lastModifiedDate: String,
    val externalId: String?,
    val externalChangeKey: String?,
    val justCreated: Boolean,
    val syncStatus: Int?,
    val syncStatusBeforeLock: Int?,
    val isOwn: Boolean,
    val inTrash: Boolean,
    val prevExtFolderId: String?,
    val cloudSyncId: Long?,
    val cloudSyncChangeKey: String?,
    val customJson: String?,
    val internalId: String?,
    val bodyHash: String
)
