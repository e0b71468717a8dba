package com.lormevio.notate.data.storage.db.model

/**
 * A task row. importance and taskStatus are Importance and TaskStatus ordinals; dueDateSorted
 * holds the due date, or a far-future date when there is none, so tasks sort by it.
 */
data class Task(
    val id: Long,
    val body: String?,
    val plainText: String?,
    val folderId: Long?,
    val importance: Int,
    val taskStatus: Int,
    val dueDate: String?,
    val dueDateSorted: String,
    val startDate: String?,
    val completeDate: String?,
    val isReminderSet: Boolean,
    val reminderDueDate: String?,
    val name: String?,
    val createdDate: String,
    val lastModifiedDate: String,
    val externalId: String?,
    val externalChangeKey: String?,
    val justCreated: Boolean,
    val syncStatus: Int?,
    val syncStatusBeforeLock: Int?,
    val inTrash: Boolean,
    val prevExtFolderId: String?,
    val orderId: Long?,
    val internalId: String?,
    val customJson: String?,
    val isOwn: Boolean,
    val reccurence: Int,
    val reccurenceInterval: Int?,
    val reccurenceDaysOfWeek: String?,
    val reccurenceDayOfMonth: Int?,
    val reccurenceDayOfWeekIndex: Int?,
    val reccurenceMonth: Int?,
    val reccurenceStartDate: String?,
    val reccurenceEndDate: String?,
    val cloudSyncId: Long?,
    val cloudSyncChangeKey: String?
)
