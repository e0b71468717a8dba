package com.lormevio.notate.service.ews

import com.lormevio.notate.model.Importance
import com.lormevio.notate.model.TaskStatus
import java.util.Date

/**
 * A flagged e-mail as Exchange holds it, with its follow-up flag dates.
 */
interface IExchangeFlaggedEmail : IExchangeItem {
    val title: String
    val body: String
    val importance: Importance
    val taskStatus: TaskStatus
    val flaggedEmailStartDate: Date?
    val flaggedEmailDueDate: Date?
    val flaggedEmailCompleteDate: Date?
    val reminderDueDate: Date?
}
