/*
 * Schedules or cancels the alarm that later fires ReminderNotificationBroadcastReceiver for a
 * task. updateReminderNotification loads the task and resolves its folder id. It then either
 * cancels the alarm when the reminder should not fire, or builds the notification text and sets an
 * RTC_WAKEUP alarm at the reminder time. Both paths build the PendingIntent the same way, with the
 * task id as request code, so setting and cancelling refer to the same task's alarm.
 */
package com.lormevio.notate.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context

import com.valmelix.FPIntent
import com.valmelix.FPReflect
import com.valmelix.locksmith.LockSmithWrapper
import com.lormevio.notate.R
import com.lormevio.notate.db.SupportFoldersRepository
import com.lormevio.notate.db.SupportTasksRepository
import com.lormevio.notate.model.ReminderNotification
import com.lormevio.notate.model.TaskStatus
import com.lormevio.notate.model.UniId
import com.lormevio.notate.repository.notifications.ReminderNotificationsRepository
import com.lormevio.notate.repository.userpreferences.IUserPreferencesRepository

import java.util.Date

import javax.inject.Inject

import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

import timber.log.Timber

class ReminderNotificationsStorage @Inject constructor(private val context: Context,
                                                       private val tasksRepository: SupportTasksRepository,
                                                       private val foldersRepository: SupportFoldersRepository,
                                                       private val userPreferencesRepository: IUserPreferencesRepository)
    : ReminderNotificationsRepository {
    /**
     * Prints the month abbreviation, a comma, the day and the four-digit year for the notification
     * text.
     */
    private val dueFormatter: DateTimeFormatter

    /**
     * A getter rather than a stored field, so the service is fetched through LockSmithWrapper on
     * each access.
     */
    private val alarmManager: AlarmManager
        get() = LockSmithWrapper.getSystemServiceHooked(context, Context.ALARM_SERVICE) as AlarmManager

    init {
        this.dueFormatter = DateTimeFormat.forPattern("MMM, d yyyy")
    }

    override fun updateReminderNotification(taskId: Long) {
        val now = Date()
        val task = tasksRepository.getTaskById(taskId)
        val folderId = foldersRepository.resolveUniId(task.folderId)

        // Any of these cancels the alarm: task in the trash, completed task, reminder off, no
        // reminder time, a time not strictly after now, or reminder notifications disabled in
        // preferences.
        if (task.inTrash() || task.taskStatus === TaskStatus.Completed || !task.isReminder || task.reminderDueDate == null || !task.reminderDueDate!!.after(now) || !userPreferencesRepository.isReminderNotificationsEnabled) {
            cancelAlarmForReminder(taskId, folderId)
            return
        }

        // The string built here is the notification's content text, not a date: the task name plus
        // either the no-due-date label in parentheses or the is-due label followed by the
        // formatted due date.
        val date = task.dueDate
        val taskDueDate: String
        if (date == null) {
            taskDueDate = String.format("%s (%s)", task.name, context.getString(R.string.no_due_date))
        } else {
            taskDueDate = String.format("%s %s %s", task.name, context.getString(R.string.is_due), dueFormatter.print(task.dueDate!!.time))
        }
        // The alarm fires at the reminder time, not at the due date.
        updateAlarmForReminder(taskId, taskDueDate, folderId, task.reminderDueDate!!)
    }

    private fun updateAlarmForReminder(taskId: Long, taskDueDate: String, folderId: UniId, reminderDueDate: Date) {
        Timber.tag(TAG).i("updateAlarmForReminder(" + taskId + ", " + taskDueDate + ", " + folderId + ", " + reminderDueDate + ")")
        val pendingIntent = getAsPendingIntent(ReminderNotification(taskId, taskDueDate, folderId))
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device; since API 19 the system
        // may batch set() alarms and deliver them late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderDueDate.time, pendingIntent)
    }

    private fun cancelAlarmForReminder(taskId: Long, folderId: UniId) {
        Timber.tag(TAG).i("cancelAlarmForReminder(" + taskId + ", " + folderId + ")")
        // The empty title does not affect matching, because PendingIntent comparison ignores
        // extras.
        val pendingIntent = getAsPendingIntent(ReminderNotification(taskId, "", folderId))
        alarmManager.cancel(pendingIntent)
    }

    private fun getAsPendingIntent(asPendingIntent: ReminderNotification): PendingIntent {
        val intent = ReminderNotificationBroadcastReceiver.getIntent(context, asPendingIntent)
        // The request code is taskId.toInt(), giving each task its own broadcast slot.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, e.g. a new title after the
        // task is renamed and rescheduled.
        return FPIntent.getBroadcast(context, asPendingIntent.taskId.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        private val TAG = FPReflect.getSimpleName(ReminderNotificationsStorage::class.java)
    }
}
