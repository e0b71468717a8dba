package com.lormevio.notate.model

import com.lormevio.notate.model.inline.EwsSpecificId
import com.lormevio.notate.model.inline.FlaggedEmailId
import com.lormevio.notate.model.inline.ItemBody
import com.lormevio.notate.model.inline.Timestamp
import java.util.Date

/**
 * An e-mail flagged for follow-up in the Exchange mailbox, kept here to show among the tasks;
 * completing it locally is sent back as the flag's completion.
 */
data class FlaggedEmail(
    val id: FlaggedEmailId,
    val title: String,
    val body: ItemBody,
    val importance: Importance,
    val taskStatus: TaskStatus,
    val flaggedEmailStartDate: Date?,
    val flaggedEmailDueDate: Date?,
    val flaggedEmailCompleteDate: Date?,
    val hasReminderDueDate: Boolean,
    val reminderDueDate: Date?,
    val timestamp: Timestamp,
    val ewsSpecificId: EwsSpecificId,
    val syncStatus: SyncStatus,
    val syncStatusBeforeLock: SyncStatus
) {
    /** The name it shows under: its subject. */
    val name: String get() = title
}
