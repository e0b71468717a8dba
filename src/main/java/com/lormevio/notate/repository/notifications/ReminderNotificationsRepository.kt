package com.lormevio.notate.repository.notifications

interface ReminderNotificationsRepository {
    /** Schedules, moves or cancels the reminder notification of the task, as the task now says. */
    fun updateReminderNotification(taskId: Long)
}
